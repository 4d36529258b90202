/*
 * Links a user to a venue with a role, logo, address, coordinates and a status code.
 */
package org.rendara.badminton.beans;

public class VenueUser {
	public String venue_user_id;
	public String venue_name;
	public String venue_role;
	public String venue_identifier;
	public String venue_logo;
	public String venue_address;
	public String venue_lng;
	public String venue_lat;
	public int status=0;
	public String getLogo(){
		return venue_logo;
	}
	
	/**
	 * Status 1 gives the agreed label and 2 the refused label; 0 and any other code give the
	 * awaiting-confirmation label.
	 */
	public String getStatusStr(){
		String statusStr="待确认";
		if(status==1){
			statusStr="已同意";
		} else if(status==2){
			statusStr="已拒绝";
		}
		return statusStr;
	}
	
}

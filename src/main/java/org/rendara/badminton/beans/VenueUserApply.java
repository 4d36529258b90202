/*
 * Has the same fields as VenueUser, status starting at 0, but without its logo and status helpers.
 */
package org.rendara.badminton.beans;

public class VenueUserApply {
	public String venue_user_id;
	public String venue_name;
	public String venue_role;
	public String venue_identifier;
	public String venue_logo;
	public String venue_address;
	public String venue_lng;
	public String venue_lat;
	public int status=0;
}

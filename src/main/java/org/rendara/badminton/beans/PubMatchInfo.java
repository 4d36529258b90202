/*
 * Describes a published match with its time, venue, location and counts, and turns its status code
 * into a label.
 */
package org.rendara.badminton.beans;

public class PubMatchInfo {
	public String identifier;
	public String title;
	public int genre;
	public String match_time;
	public int doubles;
	public String doubles_name;
	public String limit_people;
	public String note;
	public String venue_id;
	public String venue_name;
	public String distance;
	public String lat;
	public String lng;
	public int status;
	public String megagame_clubs_count;
	public String megagame_users_count;
	
	/**
	 * Only status 2 gives the ended label; 0, 1 and any other value give the registration-open
	 * label.
	 */
	public String getStatusStr(){
		String matchStatus="";
		if(status==0){
			matchStatus="报名中";
		} else if(status==1) {
			matchStatus="报名中";
		} else if(status==2){
			matchStatus="已结束";
		} else  {
			matchStatus="报名中";
		}
		return matchStatus;
	}
}

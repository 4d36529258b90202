/*
 * Collects user profile fields, with most strings defaulting to empty and good_at, gender and
 * status to -1 rather than 0; lng, lat, token and username start null.
 */
package org.rendara.badminton.beans;

public class SuserItem {
	public String realname="";
	public String avatar="";
	public String mobile="";
	public String experience="";
	public int good_at=-1;
	public int gender=-1;
	public String level="";
	public String handicap="";
	public int status=-1;
	public String id_card="";
	public String birthday="";
	public String district_id="";
	public String frontIds="";
	public String behindIds="";
	public String lng;
	public String lat;
	public String token;
	public String username;
	public String code="";
}

/*
 * Fields for updating a match; the numbers start at -1 and the strings at empty rather than 0 or
 * null.
 */
package org.rendara.badminton.beans;

public class UpdateMatchInfo {
	public int status=-1;
	public String referee="";
	public int match_duration=-1;
	public int left_side_score=-1;
	public int right_side_score=-1;
	public String yard_id="";
	public int can_quiz=-1;
}

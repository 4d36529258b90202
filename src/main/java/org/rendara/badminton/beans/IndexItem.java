/*
 * One row of a mixed home list. The type field selects which of the three child lists getItemCount
 * reads, and status selects the label from getStatusStr.
 */
package org.rendara.badminton.beans;

import java.util.ArrayList;

public class IndexItem {

    /**
     * These are static but not final, so any code can reassign them. type starts at 1, which
     * equals TYPE_VENUE.
     */
    public static int TYPE_TITLE = 0;
    public static int TYPE_VENUE = 1;
    public static int TYPE_ACTION = 2;
    public static int TYPE_CLUB = 3;
    public static int TYPE_HEADER = 5;

    public String uname;
    public String date;
    public int status;
    public String price;
    public String itemText;
    public String itemRightText;

    public String id;
    public String clubId = "";

    public String avator;

    public String desc;
    public int type = 1;
    public String title;
    public String typeStr;

    public String logo;
    public String addr;
    public String distance;
    public String club_name = "";
    public float rank;// 评分
    public String phone;

    public ArrayList<ClubInfo> clubs;
    public ArrayList<ActivityInfo> activitys;
    public ArrayList<VenueInfo> venues;

    /**
     * Counts only the list that matches type: clubs, activities or venues. A null list and any
     * other type, such as TYPE_TITLE or TYPE_HEADER, give 0.
     */
    public int getItemCount(){
        int count = 0;

        if(type == TYPE_CLUB){
            count = clubs !=null ? clubs.size() : 0;
        }else if(type == TYPE_ACTION){
            count = activitys !=null ? activitys.size() : 0;
        }else if(type == TYPE_VENUE){
            count = venues !=null ? venues.size() : 0;
        }

        return count;
    }

    /**
     * Unlike ActivityInfo, 0 means open for registration, and 1 to 4 mean full, in progress, ended
     * and closed. Any other value also gives the open label.
     */
    public String getStatusStr() {
        if (status == 0) {
            return "报名中";
        } else if (status == 1) {
            return "已满员";
        } else if (status == 2) {
            return "进行中";
        } else if (status == 3) {
            return "已结束";
        } else if (status == 4) {
            return "截止报名";
        }  else {
            return "报名中";
        }
    }
}

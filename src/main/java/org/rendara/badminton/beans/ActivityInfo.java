/*
 * Serializable holder for one activity record: registration limits, cost figures as a number and
 * as strings, date and time, organiser, venue location and contact, club, the joined user list and
 * join flags. Only one method has a branch: getStatusStr turns the numeric status into a Chinese
 * label for display.
 */
package org.rendara.badminton.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityInfo implements Serializable {

public int venueFrom = 0;
    public int limit_people = 0;
    public String club_id;
    /**
     * A double initialised from a float literal, so it starts at 0.0.
     */
    public double cost = 0f;//活动费用

    public String member_male_cost;
    public String member_female_cost;

    public String temp_male_cost;
    public String temp_female_cost;

    public String date;
    public String time;
    public String users_count;
    public String identifier;
    public String user_id;
    public String user_name;
    public String user_avatar;
    public String note;
    public String venue_id;
    public String venue_lat;
    public String venue_lng;
    public String venue_address;
    public String beg_off;
    public String club_logo;
    public String club_name;
    public String level;
    public String venue_name;
    public String venue_phone;
    public String venue_map_id;
    public String distance;

    public String ball = "";
    public String end_at;
    public boolean attention = false;
    public int status;//状态

    public String members;
    public ArrayList<UserInfo> users;

    public String club_members_count;
    public String club_activity_times;

    public String yard_id;
    public String punishment;
    public String field;
    public boolean joined = false;
    public boolean can_join = false;
    public String deadline;
    public String limit_handicap = "";
    public String reg_deadline;
    public String getClubLogo(){
        if(TextUtils.isEmpty(club_logo)){

        }
        return club_logo;
    }

    /**
     * Maps status 1 to 4 to full, in progress, ended and registration closed. Status 0 and any
     * other value, such as 7 or -1, fall through to open for registration.
     */
    public String getStatusStr() {
        if (status == 1) {
            return "已满员";
        } else if (status == 2) {
            return "正在进行";
        } else if (status == 3) {
            return "活动结束";
        } else if (status == 4) {
            return "截止报名";
        } else {
            return "正在报名";
        }
    }
}

/*
 * Serializable club detail record: profile, member counts, the viewer's role and status, and
 * weekly activity slots. The nested ActionTime turns a slot's raw day, time and coordinates into a
 * weekday label, a two-line time and a map point.
 */
package org.rendara.badminton.beans;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;

public class ClubDetailInfo implements Serializable{

//    intro	String	俱乐部介绍
//    logo	String	俱乐部logo
//    qrcode	String	俱乐部二维码
//    activity_times	Object[]	每周活动时间点

    public String intro;
    public String logo;
    public String qrcode;
    public int club_user_status = 0;

    public String name;
    public String short_name;
    public String identifier;
    public String users_count;
    public String average_level;
    public String owner;
    public String males;
    public String females;
    public int club_role_id;
    public String club_role_name;

    public ArrayList<ActionTime> activity_times;
    public int member_status;

    /**
     * Any club_user_status other than 1, including the default 0, yields the rest label; 1 yields
     * the participating label.
     */
    public String getStatusStr() {
        String str = "休息";
        if (club_user_status == 1) {
            str = "参赛";
        }
        return str;

    }

    /**
     * One weekly activity slot with its venue details. Its getters read only day, time, lat and
     * lng.
     */
    public static class ActionTime implements Serializable {
        public String club_Id;
        public String venue;

        public String day;
        public String time;
        public String identifier;
        public String address;

        public String end_time;
        public String lat;
        public String lng;

        public String venue_address;
        public String venue_lat;
        public String venue_lng;
        public String venue_map_id;
        public String venue_name;
        public String venue_phone;


        public int type = 0;
        public int fromType = 0;
        /**
         * Parses day with Integer.valueOf, which throws NumberFormatException when day is null or
         * not numeric. Both 0 and 7 map to Sunday. Values outside 0 to 7 give the unknown label.
         */
        public String getDay(){
            int week = Integer.valueOf(day);
            if (week == 1) {
                return "星期一";
            } else if (week == 2) {
                return "星期二";
            } else if (week == 3) {
                return "星期三";
            } else if (week == 4) {
                return "星期四";
            } else if (week == 5) {
                return "星期五";
            } else if (week == 6) {
                return "星期六";
            } else if (week == 7) {
                return "星期日";
            } else if (week == 0) {
                return "星期日";
            } else {
                return "未知";
            }
        }

        /**
         * Rewrites the time field in place, and only when a hyphen appears after the first
         * character. Spaces are removed and the hyphen becomes a line break, so "18:00 - 21:00"
         * becomes "18:00\n21:00". Later calls find no hyphen and return the stored value
         * unchanged.
         */
        public String getTimeStr(){
            if(!TextUtils.isEmpty(time) && time.indexOf("-") >0){
                time = time.replace(" ","");
                time = time.replace("-","\n");
            }

            return time;
        }

        /**
         * Returns null when either coordinate string is null or empty. Otherwise both are parsed
         * with Float.valueOf, which throws NumberFormatException on non-numeric text.
         */
        public LatLng getLatLng(){
            LatLng mLatlng = null;
            if(!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)){
                float la = Float.valueOf(lat);
                float ln = Float.valueOf(lng);
                mLatlng = new LatLng(la,ln);
            }
            return mLatlng;
        }

    }
}

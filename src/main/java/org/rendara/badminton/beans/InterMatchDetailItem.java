/*
 * Holds a detail page: a list of dates and a list of megagames. Each megagame can flatten its
 * matches and users into one typed row list, and can turn its genre string into a display name.
 */
package org.rendara.badminton.beans;

import android.text.TextUtils;

import java.util.ArrayList;

public class InterMatchDetailItem {
    public ArrayList<InterDate> dates;
    public ArrayList<MegagameItem> megagames;

    /**
     * A date value paired with its display text.
     */
    public static class InterDate{
        public String date;
        public String date_text;
    }

    public static class MegagameItem{
        public String identifier;
        public String title;
        public String club_id;
        public String club_name;
        public String genre;
        public String note;
        public ArrayList<InnerMatchInfo> matches;
        public ArrayList<MatchUser> megagame_users;

        /**
         * Same flattening as in CampaignMatcheItem: match rows (type 0) come first, then user rows
         * (type 1). The first row of each run gets isfirst 1, and each user's index is set in
         * place from 1 upward. With no matches and 2 users, the result is 2 user rows, indexed 1
         * and 2.
         */
        public ArrayList<MegagameAndUserItem> getMatchAndUserList(){
            ArrayList<MegagameAndUserItem> all = new ArrayList<>();

            if(matches !=null && matches.size()>0){
                int mlen = matches.size();
                for(int i=0;i<mlen;i++){
                    MegagameAndUserItem item = new MegagameAndUserItem();
                    item.childMatch = matches.get(i);
                    item.type = 0;
                    if(i ==0){
                        item.isfirst = 1;
                    }else{
                        item.isfirst = 0;
                    }

                    all.add(item);
                }
            }
            if(megagame_users !=null && megagame_users.size()>0){
                int ulen = megagame_users.size();
                for(int j=0;j<ulen;j++){
                    MegagameAndUserItem item = new MegagameAndUserItem();
                    item.childUser = megagame_users.get(j);
                    item.childUser.index = j+1;
                    item.type = 1;
                    if(j ==0){
                        item.isfirst = 1;
                    }else{
                        item.isfirst = 0;
                    }

                    all.add(item);
                }
            }

            return all;
        }

        /**
         * A null or empty genre returns the initial string. Any numeric genre returns the other
         * string, since both inner branches assign the same value. A non-numeric genre makes
         * Integer.valueOf throw NumberFormatException.
         */
        public String genreName(){
            String genreName = "循坏赛";
            if (TextUtils.isEmpty(genre)) {
                genreName = "循坏赛";
            } else {
                int genreId = Integer.valueOf(genre);
                if (genreId == 1) {
                    genreName = "循环赛";
                } else {
                    genreName = "循环赛";
                }
            }
            return genreName;
        }
    }

    /**
     * Row type 0 uses childMatch and row type 1 uses childUser; the unused child stays null.
     */
    public static class MegagameAndUserItem{
        public int type = 0;//0:match 1:user
        public InnerMatchInfo childMatch;
        public MatchUser childUser;
        public String title;
        public int isfirst = 0;
    }
}

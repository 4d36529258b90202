/*
 * Groups an activity with its megagames. getMatchAndUserList flattens each megagame's matches and
 * users into one typed list for a list display. In that list, match rows come first, then user
 * rows. Each run marks its first row through isfirst, and user rows get 1-based positions.
 */
package org.rendara.badminton.beans;

import java.util.ArrayList;

public class CampaignMatcheItem {
    public ActivityInfo campaign;
    public ArrayList<MegagameItem> megagames;

    /**
     * Stored status starts at 0 until set. genre is kept as a string here.
     */
    public static class MegagameItem{
//        identifier	String	联赛项标识
//        title	String	标题
//        club_id	String	俱乐部标识
//        club_name	String	俱乐部名称
//        status	int	分站赛状态 0:未开赛 1:进行中 2:结束
//        matches	Object[]	分站赛
//        megagame_users	Object[]	用户数据
//        note	String	注释

        public String identifier;
        public String title;
        public String club_id;
        public String club_name;
        public String genre;
        public int status = 0;
        public String note;
        public ArrayList<InnerMatchInfo> matches;
        public ArrayList<MatchUser> megagame_users;

        /**
         * Builds a new list on each call: one row per match with type 0, then one row per user
         * with type 1. For example, 2 matches and 3 users give 5 rows. The isfirst values are 1,0
         * for the matches and 1,0,0 for the users, and the users get index 1, 2 and 3. A null or
         * empty list adds no rows.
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
                    // Writes the position onto the shared MatchUser object itself, not a copy.
                    // Repeated calls set the same values again.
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
    }

    /**
     * One row of the flattened list. Only the child matching type is set; the other stays null.
     */
    public static class MegagameAndUserItem{
        public int type = 0;//0:match 1:user
        public InnerMatchInfo childMatch;
        public MatchUser childUser;
        public String title;
        public int isfirst = 0;
    }
}

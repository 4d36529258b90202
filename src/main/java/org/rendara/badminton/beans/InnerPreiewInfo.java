package org.rendara.badminton.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The first five fields are stage settings; the rest describe the generated preview. Being
 * Serializable, this class needs MemberInfo and InnerMatchInfo to stay Serializable, which they
 * are.
 */
public class InnerPreiewInfo implements Serializable{

//        genre	String	分站赛类型 0: 双方循环 1: 双方淘汰 2：循环赛
//        is_handicap	int	是否平衡
//        matches_count	String	每人比赛场次
//        matches_time	String	每场比赛时间 分钟
//        clubId	String	俱乐部ID
    public String genre = "2";
    public int is_handicap = 0;
    public String matches_count;
    public String matches_time;
    public String clubId;


   //    megagame_title	String	分站赛标题
//    user_ids	Object[]	分站赛用户标识
//    matches	Object[]	比赛
//    identifier	String	比赛标识
//    left_side_handicap	string	左方让分
//            right_side_handicap	string	右方让分
//    left_side_p1	string	左方选手1
//            left_side_p1_avatar	string	左方选手头像
//    left_side_p2	string	左方选手2
//            left_side_p2_avatar	string	左方选手头像
//    right_side_p1	string	右方选手1
//            right_side_p1_avatar	string	右方选手头像
//    right_side_p2	string	右方选手2
//            right_side_p2_avatar	string	右方选手头像
//    left_original_score	String	左方原始分
//    right_original_score	String	右方原始分
//    number	String	周次
//    note	String	比赛说明
//    members	Object[]	成员
//    match_key	string	号码

    public String megagame_title;
    public String match_key;
    public ArrayList<MemberInfo> members;
    public ArrayList<InnerMatchInfo> matches;
    public String[] user_ids;

    /**
     * Same joining rule as ActivityMatchPreviewInfo: {"a","b"} gives "a,b", and a null or empty
     * array gives "". Keep both in step if the format changes.
     */
    public String getUserIdStr(){
        String ids = "";
        if(user_ids != null && user_ids.length > 0){
            StringBuffer sb = new StringBuffer();
            for(int i=0;i<user_ids.length;i++){
                sb.append(user_ids[i]);
                sb.append(",");
            }

            String str = sb.toString();
            ids = str.substring(0, str.length()-1);
        }
        return ids;
    }
}

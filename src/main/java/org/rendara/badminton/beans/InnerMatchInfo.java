package org.rendara.badminton.beans;

import java.io.Serializable;

/**
 * Must stay Serializable, because ActivityMatchPreviewInfo and InnerPreiewInfo are Serializable
 * and hold lists of it.
 */
public class InnerMatchInfo implements Serializable{

//    identifier	String	分站赛标识
//    left_side_win	boolean	左方是否获胜
//    left_side_handicap	String	左方让分
//    right_side_handicap	String	右方让分
//    left_side_p1	String	左方选手1
//    left_side_p1_avatar	String	左方选手1头像
//    left_side_p1_id	String	左方选手1标识
//    left_side_p2	String	左方选手2
//    left_side_p2_avatar	String	左方选手2头像
//    left_side_p2_id	String	左方选手2标识
//    right_side_p1	String	右方选手1
//    right_side_p1_avatar	String	右方选手1头像
//    right_side_p1_id	String	右方选手1标识
//    right_side_p2	String	右方选手2
//    right_side_p2_avatar	String	右方选手2头像
//    right_side_p2_id	String	右方选手2标识
//    right_side_win	boolean	右方是否获胜
//    left_original_score	int	左方原始分
//    right_original_score	int	右方原始分
//    left_side_score	String	左方得分
//    right_side_score	String	右方得分
//    status	int	分站赛状态 0:未开赛 1:进行中 2:结束
//    title	String	分站赛标题
    public String match_result;

    public String created_date;
    public String identifier;

    public boolean left_side_win = false;
    public boolean right_side_win = false;

    public String left_side_handicap;
    public String right_side_handicap;

    public String left_side_p1;
    public String left_side_p1_avatar;
    public String left_side_p1_id;

    public String left_side_p2;
    public String left_side_p2_avatar;
    public String left_side_p2_id;

    public String right_side_p1;
    public String right_side_p1_avatar;
    public String right_side_p1_id;

    public String right_side_p2;
    public String right_side_p2_avatar;
    public String right_side_p2_id;

    /**
     * Original scores are ints here, though the side scores stay strings.
     */
    public int left_original_score;
    public int right_original_score;

    public String left_side_score;
    public String right_side_score;

    public int status;
    public String club_id;
    public String club_name;
    public String title;
    public String note;


    public int number;
    /**
     * genre defaults to 1 here; BaseMatchInfo leaves genre at 0.
     */
    public int genre = 1;
    /**
     * Any status other than 1 or 2 reads as not started.
     */
    public String getStatus(){
        if(status ==0){
            return "未开始";
        }else if(status ==1){
            return "进行中";
        }else if(status ==2){
            return "结束";
        }
        return "未开始";
    }
}

package org.rendara.badminton.beans;

public class BaseMatchInfo {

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
//    left_original_score	String	左方原始分
//    right_original_score	String	右方原始分
//    left_side_score	String	左方得分
//    right_side_score	String	右方得分
//    status	int	分站赛状态 0:未开赛 1:进行中 2:结束
//    megagame_id	String	分站赛标识
//    megagame_title	String	联赛标题
//    title	String	分站赛标题
//    match_time	String	比赛时间

    public String identifier;

    /**
     * Both win flags can be false at once, for example before a result exists, and nothing here
     * keeps them exclusive.
     */
    public boolean left_side_win;
    public boolean right_side_win;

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

    public String left_original_score;
    public String right_original_score;

    /**
     * Scores and handicaps are strings as received, so parse them before comparing or adding.
     */
    public String left_side_score;
    public String right_side_score;

    public int status;
    public String megagame_id;
    public String megagame_title;
    public String title;
    public String match_time;

    public int genre;
    public String number;
    /**
     * Labels status 0 as not started, 1 as in progress and 2 as ended. Any other code also falls
     * back to not started.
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

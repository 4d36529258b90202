package org.rendara.badminton.beans;

/**
 * Here the winner flags are ints, unlike the boolean flags in InnerMatchInfo. final_winner is a
 * separate string field.
 */
public class ExchangeMatchInfo {
    public String identifier;
    public int genre;

//    left_side	String	左方
//    right_side	String	右方
//    left_side_logo	String	左方logo
//    right_side_logo	String	右方logo
//    final_winner	String	胜利方
//    left_side_winner	int	左方获胜
//    right_side_winner	int	右方获胜
//    title	String	标题
//    note	String	描述
//    status int 状态 0未开始 1进行中 2完结
//    left_side_club_id	String	
//    right_side_club_id	String	

    public String left_side;
    public String right_side;
    public String left_side_logo;
    public String right_side_logo;

    public String final_winner;

    public int left_side_winner;
    public int right_side_winner;
    public String title;
    public String note;
    public int status;
    public String left_side_club_id;
    public String right_side_club_id;
}

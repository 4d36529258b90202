package org.rendara.badminton.beans;

public class MatchUser {

//    identifier	String	用户标识
//    avatar	String	用户头像
//    index	int	序号
//    username	String	用户姓名
//    matches_count	String	本次比赛场数
//    win_count	String	本次胜利场数
//    lose_count	String	本次输掉场数
//    net_points	String	本次净胜分
//    total_matches_count	String	总共场数

    public String identifier;
    public String avatar;
    public String username;
    public String matches_count;
    public String win_count;
    public String lose_count;
    public String net_points;
    public String total_matches_count;

    public String id;
    /**
     * index starts at 1 and is overwritten with the 1-based list position by getMatchAndUserList
     * in both megagame item classes.
     */
    public int index = 1;
}

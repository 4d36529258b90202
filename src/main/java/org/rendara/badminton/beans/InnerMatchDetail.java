package org.rendara.badminton.beans;

import java.util.ArrayList;

/**
 * Detail of one stage match. Unlike InnerMatchInfo, the original scores and the win flags are
 * strings here, so the win flags cannot be tested as booleans directly.
 */
public class InnerMatchDetail {
//    identifier	String	分站赛标识
//    genre	int	分站赛类型 0:双方循环 1:双方淘汰 2:循环赛
//    genre_name	String	分站赛类型 0:双方循环 1:双方淘汰 2:循环赛
//    status	int	分站赛状态 0:未开赛 1:进行中 2:结束
//    status_name	String	分站赛状态名称
//    number	int	分站赛序号/阶段
//    title	String	分站赛标题
//    match_duration	int	分站赛时长 分钟
//    match_time	String
//    yard_id	String	球场标识
//    yard_name	String	球场名称
//    referee	String	裁判名称
//    venue_id	String	场馆标识
//    joined	boolean	是否已参加
//    join_quizzes	boolean	是否可以参与竞猜
//    can_quiz	boolean	所有轮是否竞猜过
//    left_side_handicap	String	左方让分
//    right_side_handicap	String	右方让分
//    left_side_p1	String	左方选手1
//    left_side_p1_avatar	String	左方选手1头像
//    left_side_p2	String	左方选手2
//    left_side_p2_avatar	String	左方选手2头像
//    right_side_p1	String	右方选手1
//    right_side_p1_avatar	String	右方选手1头像
//    right_side_p2	String	右方选手2
//    right_side_p2_avatar	String	右方选手2头像
//    left_quizzes_score	int	左方竞猜分
//    right_quizzes_score	int	右方竞猜分
//    left_original_score	String	左方原始分
//    right_original_score	String	右方原始分
//    left_side_score	String	左方得分
//    right_side_score	String	右方得分
//    left_side_win	String	左方赢了
//    right_side_win	String	右方赢了
//    no_match_rounds	boolean	是否循环赛
//    rounds	Object[]	循环赛轮，status 0:未开赛 1:进行中 2:结束
//    identifier	String	对轮赛标识
//    number	int	序号
//    match_time	String	比赛时间
//    status	int	状态
//    status_name	String	状态名称
//    left_side_score	String	左方得分
//    right_side_score	String	右方得分

    public String identifier;
    public int genre;
    public String genre_name;
    public int status;
    public String status_name;
    public int number;
    public String title;
    public int match_duration;
    public String match_time;
    public String yard_id;
    public String yard_name;
    public String referee;
    public String venue_id;
    public boolean joined;
    public boolean join_quizzes;
    public boolean can_quiz;
    public String left_side_handicap;
    public String right_side_handicap;
    public String left_side_p1;
    public String left_side_p1_avatar;
    public String left_side_p2;
    public String left_side_p2_avatar;
    public String right_side_p1;
    public String right_side_p1_avatar;
    public String right_side_p2;
    public String right_side_p2_avatar;
    /**
     * Quiz scores are ints while match scores stay strings, so parse the strings before comparing
     * the two.
     */
    public int left_quizzes_score;
    public int right_quizzes_score;
    public String left_original_score;
    public String right_original_score;
    public String left_side_score;
    public String right_side_score;
    public String left_side_win;
    public String right_side_win;
    /**
     * rounds may be null. Each entry uses status 0 not started, 1 in progress and 2 ended.
     */
    public boolean no_match_rounds;
    public ArrayList<RoundInfo> rounds;

    /**
     * One round of a stage. number orders the rounds, and its scores stay strings as received.
     */
    public static class RoundInfo{
        public String identifier;
        public int number;
        public String match_time;
        public int status;
        public String status_name;
        public String left_side_score;
        public String right_side_score;
    }



}

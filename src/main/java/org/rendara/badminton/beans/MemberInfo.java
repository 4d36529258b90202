/*
 * Serializable club member record. Its getters turn raw status, review state and handicap into
 * labels for display. Every handicap getter treats a null or empty handicap as not yet assessed.
 */
package org.rendara.badminton.beans;

import java.io.Serializable;

public class MemberInfo implements Serializable{


//    club_role	String	用户俱乐部角色
//    identifier	String	用户标识
//    name	String	用户姓名
//    avatar	String	用户头像
//    level	String	用户等级
//    gender	int	性别
//    status	int	0:休息 1:参赛
//    handicap	String	让分
//    win_rate	String	胜率
//    user_matches_count	String	用户比赛场次

    public int gender;
    public String level;
    public String avatar;
    public String name;
    public String identifier;
    public String club_role;
    public int club_role_id;
    /**
     * Defaults to "0", so a member whose handicap is never set counts as assessed with handicap 0.
     */
    public String handicap ="0";

    public String user_matches_count;
    public String win_rate;
    public int status;//0:休息 1:参赛
    public boolean reviewed;
    public boolean check = false;
    public String fee_end_at;

    /**
     * Only status 0 gives the rest label; every other value gives the participating label.
     */
    public String getStatusStr() {
        if (status == 0) {
            return "休息";
        } else {
            return "参赛";
        }
    }


    /**
     * Private field with no setter in this class.
     */
    private int revieweStatus = 0;
    /**
     * reviewed true always gives 1. Otherwise revieweStatus 0 gives 0, 1 gives -1, and any other
     * value gives 1.
     */
    public int getRevieweStatus(){
        if(reviewed){
            return 1;
        }else{
            if(revieweStatus ==0){
                return 0;
            }else if(revieweStatus ==1){
                return -1;
            }else{
                return 1;
            }
        }
    }

    public String getRole() {
        return club_role;
    }

    public String getHandicap(){
        if(handicap ==null || handicap.isEmpty()){
            return "尚未评测";
        }else{
            return handicap;
        }
    }

    public String getHandicapTitle(){
        if(handicap ==null || handicap.isEmpty()){
            return "尚未评测";
        }else{
            return "球技让分 "+handicap;
        }
    }

    /**
     * Concatenates user_matches_count directly, so a null count appears as the text "null".
     */
    public String getUserHandicapTitle(){

        if(handicap ==null || handicap.isEmpty()){
            return "尚未评测";
        }else{
            return "球技让分 "+ handicap +" 总赛"+ user_matches_count+"场";
        }
    }

    /**
     * True exactly when handicap is non-null and non-empty, the same test the label getters use.
     */
    public boolean isetHandicap(){
        if(handicap ==null || handicap.isEmpty()){
            return false;
        }else{
            return true;
        }
    }
}

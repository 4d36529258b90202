/*
 * Holds a user's profile, location, statistics and notification flags, and supplies helpers that
 * turn codes into Chinese labels. Most helpers only read fields, but getAvator rewrites the avatar
 * field on each call. Fields are declared both before and after the helpers; getAddr reads
 * city_name and area_name from the later group.
 */
package org.rendara.badminton.beans;

import android.text.TextUtils;

import java.io.Serializable;

public class UserInfo implements Serializable {
	public String token;
	public String username;
	public String mobile="";
	public String name;
	public int role=0;
	public boolean claim=false;
	public String avatar;
	public String level="";
	public String handicap;
	public String experience;
	public int status=0;// 0休息，1正常
	public double coin=0;
	public int vip=0;//vip等级
	public int campaign_users_count=0;//活动数量
	public int win_count=0;//胜利数
	public int lose_count=0;//失败数
	public String win_rate="0%";//胜率
	public String lat="";
	public String lng="";
	public int gender=0;//0=保密 1=男 2=女
	public String identifier;//唯一用户标识
	public String realname;
	public String good_at="";
	public String id_card="";
	public double balance=0;
	
	
	public String getUserId(){
		return identifier;
	}
	
	/**
	 * good_at is compared as a string: "1" and "2" pick the doubles and mixed labels, and anything
	 * else, including null or empty, gives the singles label.
	 */
	public String getGoodAt(){
		String goodAtStr="单打";
		if("1".equals(good_at)){
			goodAtStr="双打";
		} else if("2".equals(good_at)){
			goodAtStr="混双";
		}
		return goodAtStr;
	}
	
	/**
	 * Only status 1 gives the normal label; 0 and every other value give the rest label.
	 */
	public String getStatus(){
		String statuStr="休息";
		if(status==1){
			statuStr="正常";
		}else if(status==0){
			statuStr="休息";
		} else{
			statuStr="休息";
		}
		return statuStr;
	}
	
	public String getGenderStr(){
		String g="保密";
		if(gender==1){
			g="男";
		} else if(gender==2){
			g="女";
		}
		return g;
	}
	
	/**
	 * Returns the unknown label unless both city_name and area_name are non-empty, then joins them
	 * with no separator.
	 */
	public String getAddr(){
		String addrStr="未知";
		if(!TextUtils.isEmpty(city_name)&&!TextUtils.isEmpty(area_name)){
			addrStr=city_name+area_name;
		}
		return addrStr;
	}
	
	/**
	 * Appends "?r=" and a random number from 0 up to 100 and stores the result back into avatar,
	 * so a second call appends a further "?r=" part to the already changed value; a null or empty
	 * avatar is returned unchanged.
	 */
	public String getAvator(){
		if(!TextUtils.isEmpty(avatar)){
			String rand=Math.random()*100+"";
			avatar=avatar+"?r="+rand;
		}
		
		return avatar;
	}
	
	/**
	 * Falls back to the not-set label when handicap is null or empty; isetHandicap reports the
	 * same test as a boolean.
	 */
	public String getHandicap(){
		String handicapStr="未设置";
		if(!TextUtils.isEmpty(handicap)){
			handicapStr=handicap;
		}
		return handicapStr;
	}
	
	public boolean isetHandicap(){
		boolean flag=false;
		if(!TextUtils.isEmpty(handicap)){
			flag=true;
		} 
		return flag;
	}
	public String back_of_id_card;
	public String front_of_id_card;
	public int province_code;
	public int city_code;
	public int area_code;
	public String province_name;
	public String city_name;
	public String area_name;
	public int clubs_count;
	public int topics_count;
	public String birthday="";
	public String district;
	public int point=0;
	public String credit;
	public int recent_match_count;
	public String addr="";
	public boolean has_venue=false;
	public int campaigns_count=0;
	public int match_count=0;
	public int recent_win_count=0;
	public int recent_lose_count=0;
	public String recent_win_rate="0%";
	public boolean has_new_megagame=false;//是否有新的约战
	/**
	 * Converts the flag to 1 or 0; hasNotice does the same for has_new_notice.
	 */
	public int hasNewMegagame(){
		return has_new_megagame?1:0;
	}
	public boolean has_new_notice=false;//是否有新的通知 
	public int hasNotice(){
		return has_new_notice?1:0;
	}
	public boolean followed=false;
	
}

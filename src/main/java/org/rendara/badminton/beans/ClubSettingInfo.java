package org.rendara.badminton.beans;

public class ClubSettingInfo {
//    identifier	String	俱乐部标识
//            name	String	俱乐部名称
//    short_name	String	俱乐部简称
//    logo	String	俱乐部logo
//    intro	String	俱乐部简介
//    address	String	详细地址
//    lat	String	纬度
//    lng	String	经度
//    venue_id	String	场馆ID
//    join_review	boolean	是否申请审核
//    join_agree	boolean	是否申请允许
//    club_fee	String	俱乐部入会费用

    public String identifier;
    public String name;
    public String short_name;
    public String logo;
    public String intro;
    public String address;
    public String lat;
    public String lng;
    public String venue_id;
    public String district_id;
    public boolean join_agree = false;
    public boolean join_review = false;
    public String clubId;
    /**
     * The *_int fields start at -1, a value distinct from 0 or 1, so an unset choice can be told
     * apart from either explicit answer. The boolean fields above start false.
     */
    public int join_agree_int = -1;
    public int join_review_int = -1;
    public String club_fee;
}

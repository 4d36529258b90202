package org.rendara.badminton.beans;

/**
 * Club list item. Here males, females and club_users_count are ints, while ClubDetailInfo keeps
 * males and females as strings.
 */
public class ClubInfo {

//    venue_id	String	俱乐部所在场馆标识
//    venue_map_id	String	俱乐部所在场馆的地图标识
//    venue_name	String	俱乐部所在场馆名称
//    venue_address	String	俱乐部所在场馆详细地址
//    venue_phone	String	俱乐部所在场馆联系方式

    public String identifier;//标识
    public String name;// 俱乐部名称
    public String short_name;// 俱乐部简称
    public String logo;//logo ,
    public String intro;
    public int club_users_count = 0;

    public String venue_id;
    public String venue_map_id;
    public String venue_name;
    public String venue_address;
    public String venue_phone;
    public String venue_lat;
    public String venue_lng;

    public String address  ;
    public String district  ;
    public int level = 0;
    public int join_review;

    public String venue_distance;

    public int venueFrom = 0;
    public int males;
    public int females;
    public int club_role_id;
    public String club_role_name;
}

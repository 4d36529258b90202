/*
 * Event object for data changes such as city, venue, field, activity, club, match and notice
 * updates: an id from the constants below, plus a string value that is empty by default. Ids 16 to
 * 22 are the same numbers AccountEvent uses, so an event's class, not its id alone, tells the two
 * apart.
 */
package org.rendara.badminton.data.message;

public class DataEvent {

    //更新用户所在位置命名
    public static final int TYPE_UPDATE_CITY = 16;
    //场馆选择
    public static final int TYPE_SELECT_VENUES = 17;
    //场地选择
    public static final int TYPE_SELECT_FIELD = 18;

    //活动更新
    public static final int TYPE_UPDATE_ACTIVITY = 19;
    //活动赛程
    public static final int TYPE_UPDATE_ACTIVITY_MATCH = 20;

    //创建俱乐部更新
    public static final int TYPE_CREATE_CLUB = 21;
    //俱乐部信息更新
    public static final int TYPE_UPDATE_CLUB_DETAIL = 22;
    //场馆信息更新

    public static final int TYPE_UPDATE_VENUE = 33;

    //提醒更新
    public static final int TYPE_UPDATE_HAS_MATCH = 289;
    /**
     * Notice reminder id, numbered right after the match reminder id 289.
     */
    public static final int TYPE_UPDATE_HAS_NOTICE = 290;

    //约赛列表更新
    public static final int TYPE_UPDATE_MATCH_LIST = 291;

    //约赛添加成功
    public static final int TYPE_ADD_MATCH_FINISH = 292;

    public int eventId = 0;
    public String value = "";

    /**
     * Only the id is set; value stays empty unless a caller assigns it.
     */
    public DataEvent(int id) {
        eventId = id;
    }

}

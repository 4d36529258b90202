/*
 * Holds the server endpoint URLs as string constants, each built when the class loads by joining
 * one of two base hosts with a path: HOST for the data API and HOST2 for mobile web pages. Entries
 * containing %s are templates for String.format, filled in order with identifiers such as a venue,
 * club, campaign, match, order or user id. Entries ending in "?" or "&" expect the caller to
 * append query parameters directly. The class has no state or methods; callers read the constants
 * and build the final request URL themselves.
 */
package org.rendara.badminton.http;

public class Api {

    //host_api
    public static final String HOST = "https://api.courtclub.example/";

    //host_web
    public static final String HOST2 = "https://www.courtclub.example/";

    /**
     * The trailing "?" means query parameters are appended straight after the path.
     */
    public static final String INDEX_LIST = HOST + "home_page?";

    /**
     * 获取banner数据
     */
    public static final String GET_INDEX_BANNER = HOST + "/advert/portal";

    /**
     * 获取合作馆列表
     */
    public static final String GET_VENUES_LIST = HOST + "/venues";

    /**
     * 获取合作馆详情
     */
    public static final String GET_VENUES_DETAIL = HOST + "/venues/%s";
    /**
     * The same string as GET_VENUES_DETAIL, filled with the same venue identifier.
     */
    public static final String UPDATE_VENUES = HOST + "/venues/%s";

    /**
     * Version check; query parameters follow the trailing "?".
     */
    public static final String CHECK_VERSION = HOST + "check_version?";
    public static final String ADD_FEEDBACK = HOST + "/users/send_feedback?";

    /**
     * Account endpoints for the signed-in user; the sign-in and sign-up entries end in "?" for
     * appended parameters.
     */
    public static final String GET_USER_INFO = HOST + "/users/info";
    public static final String UPDATE_USER_INFO = HOST + "/users/update_info";
    public static final String UPDATE_MOBILE = HOST + "/users/update_mobile";
    public static final String UPDATE_PWD = HOST + "/users/update_password";
    public static final String FIND_PWD = HOST + "users/find_password";
    public static final String SEND_CODE = HOST + "/users/mobile_code";
    public static final String SIGN_IN = HOST + "/users/sign_in?";
    public static final String SIGN_OUT = HOST + "/users/sign_out";
    /**
     * The WeChat pair signs in with WeChat and binds a mobile number to that account.
     */
    public static final String SIGN_IN_BY_WX = HOST + "/users/sign_in_with_wechat";
    public static final String BIND_MOBILE_WITH_WX = HOST + "/users/wechat_band_mobile";
    public static final String SIGN_UP = HOST + "/users/sign_up?";

    /**
     * 获取消息
     */
    public static final String GET_MESSAGES = HOST + "/users/messages";
    /**
     * Message query sits at the top level rather than under the users path.
     */
    public static final String GET_MESSAGE_QUERY = HOST + "/message_query";
    public static final String SEND_MESSAGE = HOST + "/users/send_message";

    /**
     * 获取地址列表
     */
    public static final String GET_ADDRESSES = HOST + "/users/addresses";
    public static final String ADD_ADDRESSE = HOST + "/users/create_address";
    public static final String DELETE_ADDRESSE = HOST + "/users/delete_address";
    public static final String UPDATE_ADDRESSE = HOST + "/users/update_address";

    /**
     * 请等级说明
     */
    public static final String CHECK_SKILL_URL = HOST2 + "/mobile/questions";
    /**
     * 认领场馆
     */
    public static final String CLAIM_VENUES = HOST + "/venues/%s/claim";

    /**
     * 获取城市列表
     */
    public static final String GET_ALL_CITY = HOST + "/district_with_areas?";

    /**
     * 我的比赛
     */
    public static final String GET_ACTIVITYS = HOST + "/campaigns";
    public static final String GET_MY_ACTION_LIST = HOST + "/users/my_megagames";

    /**
     * 比赛获取轮数配置
     */
    public static final String GET_ACTIVITY_ROUND_TIMES = HOST + "/megagames/get_round_times?";

    /**
     * 马拉松赛助手
     */
    public static final String GET_ACTIVITY_DETAIL = HOST + "/campaigns/%s";
    public static final String GET_ACTIVITY_SCHEDULES = HOST + "/campaigns/%s/schedules";
    /**
     * Deletes a megagame by identifier, unlike the campaign-keyed entries around it.
     */
    public static final String DEL_ACTIVE_MATCH = HOST + "/megagames/%s";
    public static final String GET_ACTIVITYS_OPTIONS = HOST + "/campaigns/campaign_options";
    public static final String ADD_ACTIVITY = HOST + "/campaigns";
    public static final String UPDATE_ACTIVITY= HOST + "/campaigns/%s";

    public static final String GET_VENUE_OPTIONS= HOST + "/venue_options";
    /**
     * The creation entries here have no placeholder; ADD_CLUBS is the path for creating a new
     * club.
     */
    public static final String ADD_VENUES= HOST + "/venues";
    public static final String ADD_CLUBS= HOST + "/clubs";
    public static final String JOIN_ACTIVITY= HOST + "/campaigns/%s/join";
    public static final String FOLLOW_ACTIVITY= HOST + "/campaigns/%s/follow";
    public static final String UNFOLLOW_ACTIVITY= HOST + "/campaigns/%s/unfollow";
    public static final String GET_JOINED_USERS= HOST + "/campaigns/%s/users";
    public static final String GET_CREATE_SCHEDULES= HOST + "/campaigns/%s/create_auto_schedule";
    public static final String GET_SCHEDULES= HOST + "/campaigns/%s/auto_schedule";
    public static final String GET_SCHEDULE_OPTION= HOST + "/campaigns/%s/manual_schedule";

    /**
     * 用户场馆/球馆
     */
    public static final String GET_MY_CAMPAIGNS= HOST + "/users/my_campaigns";
    public static final String GET_MY_VENUES= HOST + "/users/my_venues";
    /**
     * FOLLOW and UNFOLLOW take the target user's identifier.
     */
    public static final String FOLLOW= HOST + "/users/%s/follow";
    public static final String UNFOLLOW= HOST + "/users/%s/unfollow";

    /**
     * 用户球会列表
     */
    public static final String GET_USER_CLUB_LIST = HOST + "/users/%s/club_list";

    /**
     * 用户邀请列表
     */
    public static final String GET_VENUE_USERS = HOST + "/users/venue_users";
    public static final String OPTION_VENUE_USER_STATUS = HOST + "/users/confirm_venue_user";

    /**
     * 球会列表
     */
    public static final String GET_MY_CLUBS = HOST + "/users/my_clubs?";
    public static final String GET_CLUBS = HOST + "/clubs";
    public static final String GET_CLUB_DETAIL = HOST + "/clubs/%s";
    public static final String GET_CLUB_SETTING = HOST + "/clubs/%s/setting";
    public static final String LEAVE_CLUB = HOST + "/clubs/%s/leave";
    public static final String JOIN_CLUB = HOST + "/clubs/%s/join";
    public static final String UPDATE_CLUB_SETTING = HOST + "/clubs/%s/update_setting";
    public static final String GET_CLUB_MEMBERS = HOST + "/clubs/%s/members";
    /**
     * Member detail uses the users path, filled with the member's user identifier rather than a
     * club identifier.
     */
    public static final String GET_CLUB_MEMBER_DETAIL = HOST + "/users/%s";
    public static final String GET_CLUB_PENDING_MEMBER = HOST + "/clubs/%s/pending_members";
    public static final String DEL_CLUB_REMOVE_MEMBER = HOST + "/clubs/%s/remove_member";
    public static final String CODE_CLUB_AGREE = HOST + "/clubs/%s/agree_join_in";
    /**
     * The one club endpoint besides GET_CLUBS that has no placeholder.
     */
    public static final String UPDATE_USER_STATUS = HOST + "/clubs/update_user_status";
    public static final String CODE_CLUB_REFUND_JOIN = HOST + "/clubs/%s/refuse_join_in";
    public static final String CREATE_CLUB_ACTIVITY = HOST + "/clubs/%s/create_activity";
    public static final String UPDATE_CLUB_ACTIVITY = HOST + "/clubs/%s/update_activity";
    public static final String DELETE_CLUB_ACTIVITY = HOST + "/clubs/%s/delete_activity";
    public static final String CODE_CLUB_UPDATE_ROLE = HOST + "/clubs/%s/update_role";
    public static final String GET_CLUBS_ACTIVITYS = HOST + "/clubs/%s/activities";


    /**
     * 附近的场地
     */
    public static final String SEARCH_VENUES = HOST + "/venues/search";

    /**
     * 场地列表
     */
    public static final String GET_VENUE_FIELD_LIST = HOST + "/venues/%s/yards";

    /**
     * 场地详情
     */
    public static final String APPLY_YARDS = HOST2 + "/mobile/venues/%s/yards?";

    /**
     * 取消预定
     */
    public static final String ORDER_REFUND_URL = HOST + "/orders/%s/refund";
    /**
     * Filled with the order identifier.
     */
    public static final String VENUE_RECEIVE_RONFIRM_URL = HOST + "/orders/%s/receive_confirm";
    /**
     * 场馆商城
     */
    public static final String MALL_URL = HOST2 + "/mobile/venues/%s/mall";
    /**
     * 场馆详情购物车列表
     */
    public static final String VENUE_GOODS_CART_URL = HOST2 + "/mobile/user_cart";
    /**
     * 商品列表
     */
    public static final String VENUE_GOODS_URL = HOST2 + "/mobile/venues/%s/venue_products";
    /**
     * 商品详情
     */
    public static final String VENUE_GOODS_DETAIL_URL = HOST2 + "/mobile/venues/%s/venue_products/%s";
    /**
     * 商品资料
     */
    public static final String ADD_PRODUCT_DETAIL = HOST + "/venue_products";
    /**
     * The same path as ADD_PRODUCT_DETAIL.
     */
    public static final String GET_PRODUCTS =  HOST + "/venue_products";
    
    /**
     * 创建预定订单
     */
    public static final String ADD_ORDERS = HOST + "/orders";

    /**
     * 获取订单列表
     */
    public static final String GET_ORDERS = HOST + "/orders";

    public static final String GET_ORDER_DETAIL = HOST + "/orders/%s";

    /*
    订单支付
     */
    public static final String PAYMENT = HOST + "/orders/%s/payment";

    /*
     获取用户比赛列表
     */
    public static final String GET_MY_MATCH_LIST = HOST + "/users/my_matches";
    /*
     获取用户对战
     */
    public static final String GET_RECENT_MATCH_LIST = HOST + "/users/%s/recent_matches";
    /*
     获取用户历史比赛
     */
    public static final String GET_ALL_MATCH_LIST = HOST + "/users/%s/matches";
    /*
     * 获取用户关注列表
     * */
    public static final String GET_FAVORITE_LIST = HOST + "/users/my_attentions";

    /*
        公告
     */
    public static final String GET_NOTICE_LIST = HOST + "/users/notices?";


    /**
     * 体验赛列表
     */
    public static final String GET_MATCHS_LIST = HOST + "/megagames/";

    /**
     * Three placeholders filled in order with genre, left club id and right club id; the trailing
     * "&" lets further parameters be appended.
     */
    public static final String ADD_EXCHANGE_MATCH = HOST2 + "/mobile/megagames/new?genre=%s&left_side_club_id=%s&right_side_club_id=%s&";
    /**
     * The same string as ADD_INNER_MATCH and DEL_INNER_MATCH.
     */
    public static final String UPDATE_EXCHANGE_MATCH = HOST + "/megagames/create_inside_megagame?";

    public static final String GET_LEVEL_OPTION = HOST + "/users/level_options?";

    /**
     * 添加比赛
     */
    public static final String ADD_INNER_MATCH = HOST + "/megagames/create_inside_megagame?";
    public static final String UPDATE_INNER_MATCH = HOST + "/matches/%s";
    /**
     * The match templates take the match identifier as their single %s.
     */
    public static final String UPDATE_ROUND_MATCH = HOST + "/matches/%s/update_round";
    public static final String QUIZZES_MATCH = HOST + "/matches/%s/quizzes";
    public static final String DEL_INNER_MATCH = HOST + "/megagames/create_inside_megagame?";
    /**
     * Inside members and schedule submission take query parameters after the trailing "?".
     */
    public static final String GET_INNER_MEMBERS = HOST + "/megagames/inside_members?";
    public static final String SUBMIT_INNER_MATCH = HOST + "/megagames/inside_schedule?";
    public static final String GET_INNER_MATCH_DETAIL = HOST + "/matches/%s";
    public static final String GET_QUIZZES_LIST = HOST + "/matches/%s/quizzes_list";

    // system调用

    public static final String GET_CITYS = HOST + "/district";
}

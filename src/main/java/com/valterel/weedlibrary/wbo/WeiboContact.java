/*
 * Constants for Sina Weibo OAuth authorization: the application key, the redirect address and the
 * requested permission scope.
 */
package com.valterel.weedlibrary.wbo;

public interface WeiboContact {

    String APP_KEY      = "xxx";

    String REDIRECT_URL = "http://open.weibo.com/apps/YOUR_APP_ID/privilege/oauth";

    /**
     * 作用是请求用户授权Sina微博同时为新浪微博休息接口获取数据授权时使用。
     */
    String SCOPE        = "email,direct_messages_read,direct_messages_write," +
            "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
            "follow_app_official_microblog," + "invitation_write";

}

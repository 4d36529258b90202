/*
 * Holds the app credentials and the action strings used for login and share.
 */
package com.valterel.tools.qq;

public class AppConstants {
    public static final String WX_APP_ID = "";//替换成自己的应用ID
    public static final String WX_APP_SECRET = "";//替换成自己的应用Secret

    public static final String ACTION_LOGIN_WX = "wx.action.login";
    public static final String ACTION_SHARE_WX = "wx.action.share";

}

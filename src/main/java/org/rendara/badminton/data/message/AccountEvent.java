/*
 * Event object for account and payment changes: an id taken from the type constants below, plus a
 * string value that is empty by default.
 */
package org.rendara.badminton.data.message;

public class AccountEvent {

    //通知账户重新登录
    public static final int TYPE_RELOGIN_ACCOUNT = 16;

    //登录信息更新成功
    public static final int TYPE_LOGIN_ACCOUNT_SUCCESS = 17;

    //获取登录的用户资料
    public static final int TYPE_LOGIN_GET_USERINFO = 18;

    //支付成功
    public static final int TYPE_PAY_SUCCESS = 19;
    //支付失败
    public static final int TYPE_PAY_FAILD = 20;
    /**
     * Payment cancelled, following the success and failure ids.
     */
    public static final int TYPE_PAY_CANCEL = 21;

    //获取用户资料
    public static final int TYPE_GET_USER_DETAIL = 22;


    public int eventId = 0;
    public String value = "";

    /**
     * Only the id is set here; value stays empty unless a caller assigns it.
     */
    public AccountEvent(int id) {
        eventId = id;
    }

}

/*
 * Wraps the account server calls of the app. Each public method fills a string map of form fields
 * and hands it to the HttpManager singleton, together with a path, an anonymous RequestCallBack
 * and one of the request codes. Results arrive in that callback, which turns the body into raw
 * text, a bean or a list of beans and forwards it to the single BaseCallBack given to the
 * constructor; failures go through onFaild. The sign-up, sign-in, Wx login and Wx bind paths also
 * write the session into ShareApp, chain a HttpGetUserInfo request and post AccountEvent messages
 * on the default EventBus. The state these methods share is that one callback plus the token and
 * user that ShareApp keeps.
 */
package org.rendara.badminton.presenters;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.valterel.tools.http.RequestCallBack;
import com.valterel.tools.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.beans.ActivityInfo;
import org.rendara.badminton.beans.AddrInfo;
import org.rendara.badminton.beans.BaseMatchInfo;
import org.rendara.badminton.beans.ClubInfo;
import org.rendara.badminton.beans.InnerMatchInfo;
import org.rendara.badminton.beans.InterMatchDetailItem;
import org.rendara.badminton.beans.SuserItem;
import org.rendara.badminton.beans.UserInfo;
import org.rendara.badminton.beans.WxUserInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.AccountEvent;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.http.HttpManager;

public class UserPresenter extends BasePresenter {

    /**
     * Request codes, one per request kind, each passed as the last argument of the matching
     * HttpManager call. All values are distinct, though the mixed hex spellings hide how far apart
     * some are: 0X1611 is 5649 and 0X1612 is 5650, while 0X16 is 22. They are public non-final
     * instance fields, so a caller reads them from the presenter object it created.
     */
    public int CODE_SIGN_UP=0X10;
    public int CODE_SIGN_IN=0X11;
    public int CODE_FIND_PWD=0x12;
    public int CODE_CHANGE_PWD=0x13;
    public int CODE_LOGOUT=0x14;
    public int CODE_GET_USERINFO=0X15;
    public int CODE_ADD_ADDR = 0X16;
    public int CODE_UPDATE_ADDR = 0X1611;
    public int CODE_DEL_ADDR = 0X1612;
    public int CODE_GET_ADDRS = 0X17;
    public int CODE_GET_MY_CLUBS = 0X18;
    public int CODE_GET_MEMBER_DETAIL = 0X19;
    public int CODE_FOLLOW =0X20;
    public int CODE_NUFOLLOW =0X22;
    public int CODE_UPDATE_INFO =0X24;
    public int CODE_GET_FAVORITE_LIST =0X25;
    public int CODE_GET_MATCH_LIST =0X26;
    public int CODE_GET_ACTIVITY_LIST =0X28;
    public int CODE_LOGIN_BY_WX = 0X29;
    public int CODE_BIND_WX = 0X30;
    public int CODE_UPDATE_MOBILE = 0X31;
    public int CODE_GET_RECENT_MATCH = 0X33;
    public int CODE_GET_ALL_MATCH = 0X34;

    /**
     * The single receiver of every result. It may be null, which is why each callback tests it
     * before use; in several methods that test also decides whether the body is parsed at all.
     */
    BaseCallBack back;

    /**
     * One presenter reports all of its requests to this one callback, and each forwarded result
     * carries the callId that HttpManager handed to the inner callback.
     */
    public UserPresenter(BaseCallBack callBack) {
        this.back = callBack;
    }

    /**
     * Registers a phone account with the sms code and, on success, treats the reply as a login: it
     * stores the token, saves a minimal user, requests the full profile, then tells the receiver
     * and EventBus listeners. Unlike HttpSignIn, the whole success path sits under the null check
     * of back, so with no receiver nothing is stored.
     */
    public void HttpSignUp(String phone, String pwd, String code){
        HashMap<String, String> map= new HashMap<>();
        map.put("mobile",phone);
        map.put("password",pwd);
        map.put("code",code);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(), "http://api.badminton.example//users/sign_up?", map, new RequestCallBack() {
            @Override
            public void onSuccess(final int callId, String content, String msg) {
                if(back!=null){
                    try {
                        JSONObject u = new JSONObject(content);
                        if(u!=null){
                            // optString returns a default instead of throwing when a key is
                            // absent, so a reply lacking one of these fields still runs the rest
                            // of the login path.
                            String token = u.optString("token");
                            String phone = u.optString("mobile");
                            String id = u.optString("identifier");
                            ShareApp.getInstance().setToken(token);

                            // Only the fields in the reply are known at this point. username and
                            // realname take the mobile number as placeholders until
                            // HttpGetUserInfo saves the full profile from the server.
                            UserInfo user = new UserInfo();
                            user.identifier=id;
                            user.mobile = phone;
                            user.token = token;
                            user.username=phone;
                            user.realname = phone;
                            // The user is saved before HttpGetUserInfo is started. That nested
                            // request reports to the same receiver, which therefore gets a second
                            // onSuccess later.
                            ShareApp.getInstance().saveUser(user);
                            HttpGetUserInfo();
                            if(back!=null){
                                // The receiver hears of the login before the AccountEvent is
                                // posted. It gets the raw reply text with a fixed message, not the
                                // server's msg.
                                back.onSuccess(callId, 1, content, "登录成功");
                                EventBus.getDefault().post(new AccountEvent(AccountEvent.TYPE_LOGIN_ACCOUNT_SUCCESS));
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged here; neither onSuccess nor onFaild
                        // reaches the receiver.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    // Transport or server errors pass straight through with the code and message
                    // HttpManager supplied, and no local state changes.
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_SIGN_UP);
    }

    /**
     * Logs in with mobile and password, then follows the same steps as HttpSignUp: store the
     * token, save a minimal user, fetch the full profile, notify the receiver and post the login
     * event. Here parsing and storing run whenever the body is non-empty, even with a null
     * receiver; an empty body ends the call with no callback.
     */
    public void HttpSignIn(String phone, String pwd){
        HashMap<String, String> map= new HashMap<>();
        map.put("mobile",phone);
        map.put("password",pwd);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(), "http://api.badminton.example//users/sign_in?", map, new RequestCallBack() {
            @Override
            public void onSuccess(final int callId, String content, String msg) {
                // 返回用户信息
                if(!TextUtils.isEmpty(content)){
                    try {
                        JSONObject u = new JSONObject(content);
                        if(u!=null){
                            String token = u.optString("token");
                            String phone = u.optString("mobile");
                            String id = u.optString("identifier");
                            // The token goes into ShareApp before the user is saved and before
                            // HttpGetUserInfo runs, so the nested request is started only after
                            // the new token has been handed over.
                            ShareApp.getInstance().setToken(token);

                            UserInfo user = new UserInfo();
                            user.identifier=id;
                            user.mobile = phone;
                            user.token = token;
                            user.username=phone;
                            user.realname = phone;
                            ShareApp.getInstance().saveUser(user);
                            HttpGetUserInfo();
                            if(back!=null){
                                back.onSuccess(callId, 1, content, "登录成功");
                                EventBus.getDefault().post(new AccountEvent(AccountEvent.TYPE_LOGIN_ACCOUNT_SUCCESS));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_SIGN_IN);
    }

    //找回密码
    public void HttpFindPwd(String phone, String pwd, String code){
        // Resets the password for the account behind the mobile number, checked by the sms code,
        // as a PATCH. The reply is passed on as raw text with a fixed message; unlike HttpSignUp,
        // no token or user is stored.
        HashMap<String, String> map= new HashMap<>();
        map.put("mobile",phone);
        map.put("password",pwd);
        map.put("code",code);
        HttpManager.getInstance().PatchRequest(ShareApp.getInstance(), "http://api.badminton.example/users/find_password", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(back!=null){
                    back.onSuccess(callId, 1, content, "请求成功");
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_FIND_PWD);
    }

    //修改密码
    public void HttpChgPwd(String oldPwd, String newpwd){
        // Changes the password by sending the old and new values as a PATCH. The map carries no
        // user id or token, so the account is not named in the form itself.
        HashMap<String, String> map= new HashMap<>();
        map.put("old_password",oldPwd);
        map.put("new_password",newpwd);
        HttpManager.getInstance().PatchRequest(ShareApp.getInstance(), "http://api.badminton.example//users/update_password", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(back!=null){
                    back.onSuccess(callId, 1, content, "修改成功");
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_CHANGE_PWD);
    }

    //退出登录
    public void HttpLogOut(){
        // Ends the session with a DELETE and an empty map. The token in ShareApp is cleared only
        // when the server call succeeds; on failure it stays in place.
        HashMap<String, String> map= new HashMap<>();
        HttpManager.getInstance().DeleteRequest(ShareApp.getInstance(), "http://api.badminton.example//users/sign_out", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                // clearToken runs before the receiver is told, so a screen reacting to onSuccess
                // runs after the token was cleared.
                ShareApp.getInstance().clearToken();
                if(back!=null){
                    back.onSuccess(callId, 1, content, msg);
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_LOGOUT);
    }

    //获取当前用户信息
    public void HttpGetUserInfo(){
        // Fetches the full profile of the current user and spreads it: it saves the profile in
        // ShareApp, posts a profile event, stores the two new-item flags in preferences and posts
        // the matching DataEvents. Every login path in this class calls it, and its request
        // carries CODE_GET_USERINFO to the same receiver.
        HashMap<String, String> map= new HashMap<>();
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://api.badminton.example//users/info", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                LogUtil.show(content);
                if(!TextUtils.isEmpty(content)){
                    try {
                        // Exception is caught, not only JSONException, which also covers Gson's
                        // unchecked parse errors. Any throw skips the remaining steps in order;
                        // for example, a throw in saveUser means no event is posted and no flags
                        // are written.
                        Gson gson = new Gson();
                        UserInfo u = gson.fromJson(content,UserInfo.class);
                        ShareApp.getInstance().saveUser(u);
                        EventBus.getDefault().post(new AccountEvent(AccountEvent.TYPE_LOGIN_GET_USERINFO));
                        // The flags are written before the two DataEvents are posted, so a
                        // listener that reads these keys on receipt does so after the writes were
                        // made.
                        PrefManager.setPrefInt("has_new_megagame",u.hasNewMegagame());
                        PrefManager.setPrefInt("notice_has_new",u.hasNotice());
                        EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_HAS_NOTICE));
                        EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_HAS_MATCH));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // The receiver is told of success even when the body was empty or failed to parse.
                // It gets the raw text, not the parsed UserInfo.
                if(back!=null){
                    back.onSuccess(callId, 1, content, msg);
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_GET_USERINFO);
    }

    //添加地址
    public void editAddress(AddrInfo addr){
        // Creates a new address, posting name, mobile, detail and district. The district form
        // field is filled from the district_id of the bean. No identifier is sent; updateAddress
        // is the variant that sends one to change an existing entry.
        HashMap<String, String> map= new HashMap<>();
        map.put("name",addr.name);
        map.put("mobile",addr.mobile);
        map.put("detail",addr.detail);
        map.put("district",addr.district_id);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(), "http://api.badminton.example//users/create_address", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                LogUtil.show(content);
                if(back!=null){
                    back.onSuccess(callId, 1, content, msg);
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_ADD_ADDR);
    }

    //编辑地址
    public void updateAddress(AddrInfo addr){
        // Sends the same fields as editAddress plus identifier, which names the address to change,
        // as a PATCH. The reply is forwarded raw.
        HashMap<String, String> map= new HashMap<>();
        map.put("identifier",addr.identifier);
        map.put("name",addr.name);
        map.put("mobile",addr.mobile);
        map.put("detail",addr.detail);
        map.put("district",addr.district_id);
        HttpManager.getInstance().PatchRequest(ShareApp.getInstance(), "http://api.badminton.example//users/update_address", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                LogUtil.show(content);
                if(back!=null){
                    back.onSuccess(callId, 1, content, msg);
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_UPDATE_ADDR);
    }

    //删除地址
    public void deleteAddress(String addrId){
        // Removes the address with the given identifier through a DELETE whose map holds only that
        // id.
        HashMap<String, String> map= new HashMap<>();
        map.put("identifier",addrId);
        HttpManager.getInstance().DeleteRequest(ShareApp.getInstance(), "http://api.badminton.example//users/delete_address", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                LogUtil.show(content);
                if(back!=null){
                    back.onSuccess(callId, 1, content, msg);
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_DEL_ADDR);
    }

    //获得地址列表
    public void getAddresses( ){
        // Loads the address list. The body must be an object whose addresses key holds an array,
        // and each element becomes an AddrInfo through Gson. A present but empty array gives
        // onSuccess with an empty list; a missing key or bad JSON falls through to onFaild with -3
        // and the server msg.
        HashMap<String, String> map= new HashMap<>();
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://api.badminton.example//users/addresses", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                LogUtil.show(content);
                try{
                    JSONObject root = new JSONObject(content);
                    JSONArray addrs = root.optJSONArray("addresses");
                    if(addrs!=null){
                        ArrayList<AddrInfo> addrInfos = new ArrayList<>();
                        for (int i = 0; i < addrs.length(); i++) {
                            JSONObject obj = addrs.optJSONObject(i);
                            Gson gson = new Gson();
                            AddrInfo info = gson.fromJson(obj.toString(), AddrInfo.class);
                            addrInfos.add(info);
                        }
                        if(back!=null){
                            // The return skips the failure report below. With no receiver it is
                            // not reached, and the final null check keeps the fall-through quiet
                            // as well.
                            back.onSuccess(callId, 1, addrInfos, msg);
                            return;
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                if(back!=null){
                    back.onFaild(callId,-3,msg);
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_GET_ADDRS);
    }

    //获得我的俱乐部列表
    public void getMyClubList(){
        // Loads the clubs of the current user. Unlike getAddresses, the body is a bare array and
        // an empty one counts as failure: a reply of [] gives onFaild with -1 and the fixed
        // no-data message, not an empty list.
        HashMap<String, String> map= new HashMap<>();
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://api.badminton.example//users/my_clubs?", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                LogUtil.show(content);
                try{
                    JSONArray root = new JSONArray(content);
                    // The length test is what turns an empty array into the failure branch below,
                    // since the loop would otherwise produce an empty list.
                    if(root!=null&&root.length()>0){
                        ArrayList<ClubInfo> clubInfos = new ArrayList<>();
                        for (int i = 0; i < root.length(); i++) {
                            JSONObject obj = root.optJSONObject(i);
                            Gson gson = new Gson();
                            ClubInfo info = gson.fromJson(obj.toString(), ClubInfo.class);
                            clubInfos.add(info);
                        }
                        if(back!=null){
                            back.onSuccess(callId, 1, clubInfos, msg);
                            return;
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                if(back!=null){
                    back.onFaild(callId,-1,"没有数据");
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_GET_MY_CLUBS);
    }

    //获得会员详情
    public void getMemberDetail(String uid){
        // Loads another user's profile by putting uid into the path with String.format. uid is
        // inserted unencoded, and a null uid becomes the text null in the path. The whole body
        // maps to one UserInfo, and an empty body gives no callback at all.
        HashMap<String, String> map= new HashMap<>();
        String url = String.format("http://api.badminton.example//users/%s",uid);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), url, map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                LogUtil.show(content);
                if(!TextUtils.isEmpty(content)){
                    Gson gson = new Gson();
                    UserInfo info = gson.fromJson(content,UserInfo.class);
                    if(back!=null){
                        back.onSuccess(callId, 1, info, msg);
                    }
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_GET_MEMBER_DETAIL);
    }

    //关注会员
    public void followUser(String uid){
        // Follows the user uid through a POST with an empty form, so the uid travels only in the
        // path. The reply text is forwarded with a fixed message.
        HashMap<String, String> map= new HashMap<>();
        String url = String.format("http://api.badminton.example//users/%s/follow",uid);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(), url, map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(back!=null){
                    back.onSuccess(callId, 1, content, "关注成功");
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_FOLLOW);
    }

    //取消关注会员
    public void unfollowUser(String uid){
        // Mirror of followUser on the unfollow path; its request code is CODE_NUFOLLOW.
        HashMap<String, String> map= new HashMap<>();
        String url = String.format("http://api.badminton.example//users/%s/unfollow",uid);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(), url, map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(back!=null){
                    back.onSuccess(callId, 1, content, "已取消关注");
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_NUFOLLOW);
    }

    /**
     * Sends a partial profile update as a multipart POST. Text fields go into map, while the
     * avatar and the two id-card entries go into fileMap, which MultPost receives separately. A
     * field is sent only when it is set, so the server gets just the fields the bean fills.
     */
    public void updateUser(SuserItem user){
        HashMap<String, String> map= new HashMap<>();
        HashMap<String,String> fileMap=new HashMap<>();
        if(!TextUtils.isEmpty(user.avatar)){
            fileMap.put("avatar",user.avatar);
        }

        if(!TextUtils.isEmpty(user.username)){
            map.put("username",user.username);
        }

        // Numeric fields use -1 as "not set". A gender of 0 is sent as "0", while a gender of -1
        // is left out; good_at and status follow the same rule.
        if(user.gender>-1){
            map.put("gender",""+user.gender);
        }

        if(!TextUtils.isEmpty(user.experience)){
            map.put("experience",""+user.experience);
        }

        if(user.good_at>-1){
            map.put("good_at",""+user.good_at);
        }

        if(!TextUtils.isEmpty(user.realname)){
            map.put("realname",""+user.realname);
        }

        if(!TextUtils.isEmpty(user.id_card)){
            map.put("id_card",user.id_card);
        }

        if(user.status>-1){
            map.put("status",""+user.status);
        }

        if(!TextUtils.isEmpty(user.birthday)){
            map.put("birthday",user.birthday);
        }
        if(!TextUtils.isEmpty(user.district_id)){
            map.put("district_id",user.district_id);
        }
        // Coordinates go only as a pair, so with lat set and lng empty neither is sent.
        if(!TextUtils.isEmpty(user.lat)&&!TextUtils.isEmpty(user.lng)){
            map.put("lat",user.lat);
            map.put("lng",user.lng);
        }
        if(!TextUtils.isEmpty(user.handicap)){
            map.put("handicap",user.handicap);
        }
        if(!TextUtils.isEmpty(user.frontIds)){
            fileMap.put("front_of_id_card",user.frontIds);
        }
        if(!TextUtils.isEmpty(user.behindIds)){
            fileMap.put("back_of_id_card",user.behindIds);
        }
        // The verification code is sent only when the bean carries one.
        if(!TextUtils.isEmpty(user.code)){
            map.put("code",user.code);
        }

        HttpManager.getInstance().MultPost(ShareApp.getInstance(), "http://api.badminton.example//users/update_info", map, fileMap, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                // The reply text is passed on with a fixed message. ShareApp's saved user is not
                // touched here; HttpGetUserInfo is the method in this class that refreshes it.
                if(back!=null){
                    back.onSuccess(callId, 1, content, "更新成功");
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_UPDATE_INFO);
    }

    //获得我的关注
    public void getMyFavoritList(final int genre, int page){
        // Loads one page of the user's followed items, with genre picking the kind: 0 yields a
        // list of UserInfo and 1 a list of ActivityInfo. genre is final because the anonymous
        // callback reads it to choose the bean type. Any other genre, an empty body or bad JSON
        // ends in onFaild with -3.
        HashMap<String, String> map= new HashMap<>();
        map.put("page",""+page);
        map.put("genre",""+genre);

        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://api.badminton.example//users/my_attentions", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                // The whole parse sits inside the receiver check, so with no receiver the body is
                // never read.
                if(back!=null){
                    if(!TextUtils.isEmpty(content)){
                        try {
                            JSONArray root = new JSONArray(content);
                            if (root!=null){
                                // 人
                                if(genre == 0){
                                    ArrayList<UserInfo> userInfos = new ArrayList<>();
                                    for (int i = 0; i <root.length() ; i++) {
                                        JSONObject uobj = root.optJSONObject(i);
                                        Gson gson = new Gson();
                                        UserInfo user = gson.fromJson(uobj.toString(),UserInfo.class);
                                        userInfos.add(user);
                                    }
                                    back.onSuccess(callId, 1, userInfos, msg);
                                    return;
                                }else if(genre == 1){
                                    // 活动
                                    ArrayList<ActivityInfo> activityInfos = new ArrayList<>();
                                    for (int i = 0; i <root.length() ; i++) {
                                        JSONObject uobj = root.optJSONObject(i);
                                        Gson gson = new Gson();
                                        ActivityInfo activity = gson.fromJson(uobj.toString(),ActivityInfo.class);
                                        activityInfos.add(activity);
                                    }
                                    back.onSuccess(callId, 1, activityInfos, msg);
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    back.onFaild(callId,-3,msg);
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_GET_FAVORITE_LIST);
    }

    //获得我的约球
    public void getMyMatchList(int page){
        // Loads one page of the user's matches, mapping each array element to BaseMatchInfo. A
        // valid empty array gives onSuccess with an empty list; an empty body or bad JSON gives
        // onFaild with -3.
        HashMap<String, String> map= new HashMap<>();
        map.put("page",""+page);

        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://api.badminton.example//users/my_matches", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(back!=null){
                    if(!TextUtils.isEmpty(content)){
                        try {
                            JSONArray root = new JSONArray(content);
                            if (root!=null){
                                ArrayList<BaseMatchInfo> matchInfos = new ArrayList<>();
                                for (int i = 0; i <root.length() ; i++) {
                                    JSONObject uobj = root.optJSONObject(i);
                                    Gson gson = new Gson();
                                    BaseMatchInfo match = gson.fromJson(uobj.toString(),BaseMatchInfo.class);
                                    matchInfos.add(match);
                                }
                                back.onSuccess(callId, 1, matchInfos, msg);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    back.onFaild(callId,-3,msg);
                 }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_GET_MATCH_LIST);
    }

    //获得我的活动
    public void getMyActivityList(int page){
        // Same flow as getMyMatchList for the user's activities, read from the my_megagames path
        // into ActivityInfo beans.
        HashMap<String, String> map= new HashMap<>();
        map.put("page",""+page);

        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://api.badminton.example//users/my_megagames", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(back!=null){
                    if(!TextUtils.isEmpty(content)){
                        try {
                            JSONArray root = new JSONArray(content);
                            if (root!=null){
                                ArrayList<ActivityInfo> activityInfos = new ArrayList<>();
                                for (int i = 0; i <root.length() ; i++) {
                                    JSONObject uobj = root.optJSONObject(i);
                                    Gson gson = new Gson();
                                    ActivityInfo activity = gson.fromJson(uobj.toString(),ActivityInfo.class);
                                    activityInfos.add(activity);
                                }
                                back.onSuccess(callId, 1, activityInfos, msg);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    back.onFaild(callId,-3,msg);
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_GET_ACTIVITY_LIST);
    }

    //wx登录
    public void loginByWx(String code){
        // Trades the Wx code for a login, and the reply maps to WxUserInfo. When its registered
        // flag is set, the session is saved, the profile fetched and the login event posted. The
        // receiver gets the WxUserInfo either way, so it can branch on registered itself.
        HashMap<String, String> map= new HashMap<>();
        // ""+code turns a null code into the text null instead of leaving the key out.
        map.put("code",""+code);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(), "http://api.badminton.example//users/sign_in_with_wechat", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(back!=null&&!TextUtils.isEmpty(content)){
                    Gson gson = new Gson();
                    WxUserInfo user = gson.fromJson(content,WxUserInfo.class);
                    if(user.registered){
                        // Unlike HttpSignIn, ShareApp.setToken is not called here and realname
                        // stays unset; the token travels only inside the saved UserInfo.
                        UserInfo u = new UserInfo();
                        u.token = user.token;
                        u.identifier = user.identifier;
                        u.username = user.username;
                        u.mobile = user.mobile;
                        ShareApp.getInstance().saveUser(u);
                        HttpGetUserInfo();
                        EventBus.getDefault().post(new AccountEvent(AccountEvent.TYPE_LOGIN_ACCOUNT_SUCCESS));
                    }
                    // For an unregistered reply nothing is stored. The receiver is told only after
                    // any login steps above have run, and after the event was posted.
                    back.onSuccess(callId, 1, user, msg);
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_LOGIN_BY_WX);
    }

    /**
     * Binds a mobile number to a Wx account, sending code, mobile, openid, username and avatar
     * from info. It treats the reply as a login in the same way as a registered loginByWx. Each
     * value goes through ""+, so a null field is sent as the text null.
     */
    public void bindMobileByWx(WxUserInfo info){
        HashMap<String, String> map= new HashMap<>();
        map.put("code",""+info.code);
        map.put("mobile",""+info.mobile);
        map.put("openid",""+info.openid);
        map.put("username",""+info.username);
        map.put("avatar",""+info.avatar);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(), "http://api.badminton.example//users/wechat_band_mobile", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(back!=null&&!TextUtils.isEmpty(content)){
                    Gson gson = new Gson();
                    WxUserInfo user = gson.fromJson(content,WxUserInfo.class);
                    UserInfo u = new UserInfo();
                    u.token = user.token;
                    u.identifier = user.identifier;
                    u.username = user.username;
                    u.mobile = user.mobile;
                    ShareApp.getInstance().saveUser(u);
                    HttpGetUserInfo();
                    // Here the receiver is told before the event is posted, the opposite order
                    // from loginByWx.
                    back.onSuccess(callId, 1, content, "绑定成功");
                    EventBus.getDefault().post(new AccountEvent(AccountEvent.TYPE_LOGIN_ACCOUNT_SUCCESS));
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_BIND_WX);
    }

    /**
     * Changes the account's mobile number, checked by code, through a POST. An empty reply gives
     * no callback, and nothing is saved here, so ShareApp's user keeps the old number until the
     * profile is fetched again.
     */
    public void updateMobile(String mobile,String code){
        HashMap<String, String> map= new HashMap<>();
        map.put("code",""+code);
        map.put("mobile",""+mobile);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(), "http://api.badminton.example//users/update_mobile", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(back!=null&&!TextUtils.isEmpty(content)){
                    back.onSuccess(callId, 1, content, "更新成功");
                 }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_UPDATE_MOBILE);
    }

    /**
     * Loads a user's recent matches: the body is an object whose matches array maps to
     * InnerMatchInfo beans. An empty array is a failure here: matches as [] gives onFaild with -3,
     * whereas getAddresses gives an empty list.
     */
    public void getRecentMatchs(String uid){
        HashMap<String, String> map= new HashMap<>();
        String url =String.format("http://api.badminton.example//users/%s/recent_matches",uid);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), url, map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(back!=null&&!TextUtils.isEmpty(content)){
                    try {
                        JSONObject uobj = new JSONObject(content);
                        JSONArray arr = uobj.optJSONArray("matches");
                        if(arr!=null&&arr.length()>0){
                            ArrayList<InnerMatchInfo> inners = new ArrayList<>();
                            for (int i = 0; i <arr.length() ; i++) {
                                JSONObject obj = arr.optJSONObject(i);
                                Gson gson = new Gson();
                                InnerMatchInfo info = gson.fromJson(obj.toString(),InnerMatchInfo.class);
                                inners.add(info);
                            }
                            back.onSuccess(callId, 1, inners, "更新成功");
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached when the array is missing or empty or the JSON is bad, but only
                    // inside the receiver check, so an empty body gives no callback.
                    back.onFaild(callId,-3,msg);
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_GET_RECENT_MATCH);
    }

    /**
     * Loads all matches of a user as one InterMatchDetailItem built from the whole body, not as a
     * list. An empty body gives no callback.
     */
    public void getAllMatchs(String uid){
        HashMap<String, String> map= new HashMap<>();
        String url =String.format("http://api.badminton.example//users/%s/matches",uid);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), url, map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(back!=null&&!TextUtils.isEmpty(content)){
                    Gson gson = new Gson();
                    InterMatchDetailItem info = gson.fromJson(content,InterMatchDetailItem.class);
                    back.onSuccess(callId, 1, info, "更新成功");
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(back!=null){
                    back.onFaild(callId,errorId,msg);
                }
            }
        },CODE_GET_ALL_MATCH);
    }

}

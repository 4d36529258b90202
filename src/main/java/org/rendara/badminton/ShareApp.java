/*
 * Application subclass that holds process-wide login state and starts shared services at launch.
 * onCreate starts location, loads the stored user and token, records the screen size, initializes
 * analytics and push, reads the selected city code and initializes the X5 web core. The user and
 * token fields are kept in step with UserInfoDb: getUserInfo loads the user lazily and copies its
 * token, saveUser writes both, and logout and clearToken clear both. The location callback writes
 * the fix into PrefManager and posts a city-update event on EventBus, and login and logout post a
 * match-list update.
 */
package org.rendara.badminton;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.model.LatLng;
import com.tencent.smtt.sdk.QbSdk;
import com.valterel.tools.location.LocationHelper;
import com.valterel.tools.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.rendara.badminton.beans.UserInfo;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.UserInfoDb;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.data.message.JPushCenter;

public class ShareApp extends Application{

    /**
     * Set by the constructor, which runs when the system creates the application, so getInstance
     * normally returns that instance.
     */
    private static ShareApp shareApp;
    private String token = "";

    private UserInfo user;


    Handler handler;
    public ShareApp() {
        shareApp = this;
    }

    public void onCreate() {
        super.onCreate();
        //注册定位服务

        initLocation();

        // Caches the stored user and its token for getToken and the push alias.
        user = getUserInfo();
        if(user != null){
            token = user.token;
        }

        initSize();

        //统计
        JAnalyticsInterface.init(this);
        JAnalyticsInterface.setDebugMode(true);


        //极光推送
        initPush();

        PrefManager.getPrefString(ShareGlobal.PRE_SELECTED_CITY_CODE, ShareGlobal.DEFAULT_CITY_CODE);



        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                LogUtil.show("app"," onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(),  cb);

    }

    public static ShareApp getInstance() {
        // Only reached if no ShareApp has been constructed yet.
        if (shareApp == null) {
            shareApp = new ShareApp();
        }

        return shareApp;
    }

    private void initSize(){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display=wm.getDefaultDisplay();
        display.getMetrics(dm);
        // Stores the shorter side as width whatever the orientation: for example, metrics of
        // 1920x1080 give width 1080 and height 1920.
        if(dm.widthPixels < dm.heightPixels){
            ShareGlobal.screenWidth = dm.widthPixels;
            ShareGlobal.screenHeight = dm.heightPixels;
        }else {
            ShareGlobal.screenWidth = dm.heightPixels;
            ShareGlobal.screenHeight = dm.widthPixels;
        }
    }

    public String getToken() {
        // Refills an empty token only from the cached user, without reading UserInfoDb.
        if(TextUtils.isEmpty(token) && user != null){
            token = user.token;
        }

        return token;
    }

    public void setToken(String mtoken) {
        this.token = mtoken;
    }

    public void clearToken(){
        // Does nothing when no user is cached, so a token set through setToken alone is kept.
        if(user != null){
            user = null;
            token = "";
            UserInfoDb.clearUserInfo();
        }


    }

    public void initLocation(){
        final LocationHelper helper = LocationHelper.getInstance(getApplicationContext());
        helper.initMap();

        helper.setLocationCallBack(new LocationHelper.LocationCallBack() {
            @Override
            public void onChanged(String detail, String city,String cityId, LatLng latLng) {
                // Stops after the first fix, so one startLocation call produces one set of stored
                // values.
                helper.stopLocation();
                PrefManager.setPrefString(ShareGlobal.PRE_LOCATION_CITY,city);

                String curentCity = PrefManager.getPrefString(ShareGlobal.PRE_CURRENT_CITY,"");
                // Seeds the current city only when it is empty, keeping any existing value.
                if(TextUtils.isEmpty(curentCity)){
                    PrefManager.setPrefString(ShareGlobal.PRE_CURRENT_CITY,city);
                }

                String defaultCode = PrefManager.getPrefString(ShareGlobal.PRE_SELECTED_CITY_CODE, "");
                if(TextUtils.isEmpty(defaultCode)){
                    // An empty cityId is stored unchanged; otherwise the last two characters
                    // become 00, so 441302 becomes 441300; substring needs at least four
                    // characters.
                    PrefManager.setPrefString(ShareGlobal.PRE_SELECTED_CITY_CODE,TextUtils.isEmpty(cityId)?cityId:cityId.substring(0,4)+"00");
                }

                if(latLng != null){
                    LogUtil.show("location：" + latLng.latitude+latLng.longitude);
                    PrefManager.setPrefString(ShareGlobal.PRE_LOCATION_LAT,latLng.latitude+"");
                    PrefManager.setPrefString(ShareGlobal.PRE_LOCATION_LNG,latLng.longitude+"");
                }

                // Posted for every fix, even when no preference changed.
                EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_CITY));
            }
        });
        helper.startLocation();
    }

    public UserInfo getUserInfo(){
        // Reads UserInfoDb only while no user is cached; whenever a user exists, its token then
        // replaces token.
        if(user == null){
            user = UserInfoDb.getUser();
        }
        if(user != null){
            token = user.token;
        }
        return user;
    }

    public void saveUser(UserInfo u){
        if(u != null){
            this.user = u;
            String mToken = u.token;

            // When the incoming user has no token, the current token is written into u before
            // saving, so the stored record still carries one.
            if(!TextUtils.isEmpty(mToken)){
                token = mToken;
            }else {
                u.token = token;
            }

            UserInfoDb.saveUser(u);
        }
    }

    public boolean isLogin(){
        user = getUserInfo();
        return user != null;
    }

    public void logout(){
        user = null;
        UserInfoDb.clearUserInfo();
        token = "";
        //发登出通知
        EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_MATCH_LIST));
    }

    public void onLogin(){
        ShareApp.getInstance().loginPush();
        EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_MATCH_LIST));
    }

    public String getCityId(){
        String cityId = PrefManager.getPrefString(ShareGlobal.PRE_SELECTED_CITY_CODE, ShareGlobal.DEFAULT_CITY_CODE)+"";

        return cityId;
    }


    public Handler getHandler() {
        // Created lazily on the first call; the no-argument Handler binds to the calling thread's
        // Looper, so that first caller's thread is where its messages run.
        if(handler == null){
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            };
        }

        return handler;
    }

    public void initPush(){
        JPushInterface.init(this);
        JPushCenter.getInstance().initPush();

        if(isLogin()){
            // isLogin has just refreshed user, so it is non-null in this branch.
            String phone = user.mobile;

            JPushCenter.getInstance().setAlias(phone);
        }
    }

    public void loginPush(){
        user = getUserInfo();

        if(user != null) {
            String phone = user.mobile;
            // The mobile number becomes the push alias; nothing happens when no user is stored.
            JPushCenter.setAlias(phone);
        }
    }
}

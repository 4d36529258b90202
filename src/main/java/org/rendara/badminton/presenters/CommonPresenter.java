/*
 * Presenter that sends GET requests to the backend through the HttpManager singleton, using the
 * ShareApp instance as context, and passes each result to one shared CommonCallBack. Each public
 * method builds a query map and tags the request with a request code. The code comes back as
 * callId, so the callback can tell which request finished. The response body is parsed into beans
 * or lists before success is reported. An empty or unparsable body is reported through onFaild
 * instead. Some handlers also cache the raw JSON to files, store unread flags in PrefManager, or
 * post DataEvent messages on the default EventBus. Every handler returns without doing anything
 * when callBack is null.
 */
package org.rendara.badminton.presenters;

import android.Manifest;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valterel.tools.beans.CityBean;
import com.valterel.tools.beans.SortCityInfo;
import com.valterel.tools.http.RequestCallBack;
import com.valterel.tools.http.ResultCode;
import com.valterel.tools.runtimepermissions.PermissionsManager;
import com.valterel.tools.utils.FileUtil;
import com.valterel.tools.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.beans.BannerAd;
import org.rendara.badminton.beans.IndexInfo;
import org.rendara.badminton.beans.LevelOption;
import org.rendara.badminton.beans.VersionInfo;
import org.rendara.badminton.callbacks.CommonCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.http.HttpManager;

public class CommonPresenter extends BasePresenter {
    /**
     * Sign-up and find-password flags; SendCode sends one of them as the "genre" parameter.
     */
    public static int FLAG_SIGN_UP = 0;
    public static int FLAG_FIND_PWD = 2;

    /**
     * Request codes handed to HttpManager as the call id. They come back as callId in
     * CommonCallBack, so one callback object can branch on which request finished.
     */
    public static int CODE_INDEX=260;
    public static int CODE_GET_ALL_CITYS=261;
    public static int CODE_CHECK_UPDATE=263;
    public static int CODE_GET_LEVEL_HAND=264;
    public static int CODE_GET_INDEX_BANNER=265;
    public static int CODE_GET_MESSAGE=288;
    /**
     * Receives every result. When it is null, each handler skips all work, including the file
     * caching and preference updates.
     */
    CommonCallBack callBack=null;

    /**
     * These two codes are instance fields, unlike the static codes above, so callers need the
     * presenter instance to compare against them.
     */
    public int CODE_SEND_CODE=257;
    public int CODE_GET_CITY=259;
    public CommonPresenter(CommonCallBack c){
        this.callBack=c;
    }

    /**
     * Requests a verification code for the given phone number. The flag is sent as its decimal
     * string, so FLAG_FIND_PWD becomes genre "2".
     */
    public void SendCode(String phone,int flag){
        HashMap<String,String> map=new HashMap<>();
        map.put("mobile",phone);
        map.put("genre",""+flag);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://service.example//users/mobile_code", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(null!=callBack){
                    // The response body is passed on unparsed and always reported as RESULT_OK,
                    // whatever it contains.
                    callBack.onSuccess(callId, ResultCode.RESULT_OK,content,msg);
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(null!=callBack){
                    callBack.onFaild(callId,errorId,msg);
                }
            }
        },CODE_SEND_CODE);

    }
    /**
     * Fetches the district list and turns it into SortCityInfo entries for a sorted city picker.
     * It fails with RESULT_IO_ERROR when the body is empty, when "districts" is missing or empty,
     * or when the JSON does not parse.
     */
    public void getCityList(){
        HashMap<String, String> map = new HashMap<>();
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://service.example//district", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(null!=callBack){
                    if(!TextUtils.isEmpty(content)){
                        try {
                            // The raw JSON is cached to ShareGlobal.CITY_JSON only if
                            // write-storage permission is already granted. Without the permission,
                            // parsing still goes ahead and nothing is saved.
                            if(PermissionsManager.getInstance().hasPermission(ShareApp.getInstance(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                FileUtil.saveFile(ShareGlobal.CITY_JSON,content);
                            }
                            // Compared with each district name below. When a name matches, that
                            // district's code is stored as the location city id. If several
                            // districts match, the last one's code is kept.
                            String locationCityName= PrefManager.getPrefString("pre.app.location_city_name","");
                            JSONObject cityRoots=new JSONObject(content);
                            JSONArray cityArr= cityRoots.optJSONArray("districts");
                            JSONArray commendArr=cityRoots.optJSONArray("recommended");
                            if(null!=cityArr&&cityArr.length()>0){
                                int len=cityArr.length();
                                ArrayList<SortCityInfo> citys=new ArrayList<>();
                                for(int i=0;i<len;i++){
                                    JSONObject cityObj=cityArr.optJSONObject(i);
                                    String cityNameCn=cityObj.optString("name");
                                    String cityNamePinYin=cityObj.optString("en_name");
                                    String first_letter=cityObj.optString("first_letter");
                                    String cityCode=cityObj.optString("code");
                                    // The display name and en_name go into the constructor, while
                                    // first_letter becomes the sort key that groups the entry.
                                    SortCityInfo city=new SortCityInfo(cityNameCn,cityNamePinYin);
                                    city.cityCode=cityCode;
                                    city.setSortStr(first_letter);
                                    if(cityNameCn.equals(locationCityName)){
                                        PrefManager.setPrefString("pre.app.location_city_id",cityCode);
                                    }
                                    citys.add(city);
                                }
                                // Recommended cities are only read when "districts" is non-empty.
                                // They are appended after all districts with "#" as both pinyin
                                // and sort key, so they sort into their own group. A recommended
                                // city can therefore appear twice in the list.
                                if(null!=commendArr&&commendArr.length()>0){
                                    int clen=commendArr.length();
                                    for(int j=0;j<clen;j++){
                                        JSONObject cobj=commendArr.optJSONObject(j);
                                        String cityNameCn=cobj.optString("name");
                                        String cityNamePinYin="#";
                                        String cityCode=cobj.optString("code");
                                        SortCityInfo ccity=new SortCityInfo(cityNameCn,cityNamePinYin);
                                        ccity.cityCode=cityCode;
                                        ccity.setSortStr("#");
                                        citys.add(ccity);
                                    }
                                }
                                // The return skips the failure report below, which every other
                                // path reaches.
                                callBack.onSuccess(callId, ResultCode.RESULT_OK,citys,msg);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    callBack.onFaild(callId,ResultCode.RESULT_IO_ERROR,msg);
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(null!=callBack){
                    callBack.onFaild(callId,errorId,msg);
                }
            }
        },CODE_GET_CITY);
    }
    /**
     * Loads the home page data for the current city, sending ShareApp's city id as "district".
     */
    public void getIndexList(){
        HashMap<String, String> map = new HashMap<>();
        String district=ShareApp.getInstance().getCityId();
        map.put("district",district);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://service.example/home_page?", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(null!=callBack){
                    LogUtil.show(content);
                    if(!TextUtils.isEmpty(content)){
                        Gson gson=new Gson();
                        // The whole body is mapped to one IndexInfo by Gson.
                        IndexInfo info=gson.fromJson(content,IndexInfo.class);
                        if(null!=info){
                            // The flags are written before the events are posted, so subscribers
                            // that reread these preferences on TYPE_UPDATE_HAS_MATCH or
                            // TYPE_UPDATE_HAS_NOTICE see the new values.
                            PrefManager.setPrefInt("has_new_megagame",info.hasNewMegagame());
                            PrefManager.setPrefInt("notice_has_new",info.hasNotice());
                            EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_HAS_MATCH));
                            EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_HAS_NOTICE));
                        }
                        // Success is reported even when Gson returned null, in which case the
                        // preferences and events were skipped.
                        callBack.onSuccess(callId, ResultCode.RESULT_OK,info,msg);
                    }else {
                        callBack.onFaild(callId,-3,msg);
                    }
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(null!=callBack){
                    callBack.onFaild(callId,errorId,msg);
                }
            }
        },CODE_INDEX);
    }
    /**
     * Fetches every city with its areas as a top-level JSON array. Each element becomes one
     * CityBean.
     */
    public void getAllCityList(){
        HashMap<String, String> map = new HashMap<>();
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://service.example//district_with_areas?", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(null!=callBack){
                    if(!TextUtils.isEmpty(content)){
                        final String json=content;
                        // The raw JSON is saved to ShareGlobal.ALL_CITY_JSON on a separate thread,
                        // so the file write does not hold up parsing. The write may still be
                        // running when the callback receives the list.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FileUtil.saveFile(ShareGlobal.ALL_CITY_JSON, json);
                            }
                        }).start();
                        try {
                            JSONArray root=new JSONArray(content);
                            if(null!=root&&root.length()>0){
                                ArrayList<CityBean> citys=new ArrayList<>();
                                for(int i=0;i<root.length();i++){
                                    // optString returns each array element as JSON text, which
                                    // Gson then maps to a CityBean.
                                    String child=root.optString(i);
                                    Gson gson=new Gson();
                                    CityBean info=gson.fromJson(child,CityBean.class);
                                    citys.add(info);
                                }
                                callBack.onSuccess(callId, ResultCode.RESULT_OK,citys,msg);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached on an empty body, an empty array, or a JSONException. The error code
                    // -3 is used here, not RESULT_IO_ERROR as in getCityList.
                    callBack.onFaild(callId,-3,msg);
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(null!=callBack){
                    callBack.onFaild(callId,errorId,msg);
                }
            }
        },CODE_GET_ALL_CITYS);
    }
    /**
     * Asks the server for version information, sending platform_id "2", and returns it as a
     * VersionInfo.
     */
    public void checkVersion(){
        HashMap<String, String> map = new HashMap<>();
        map.put("platform_id","2");
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://service.example/check_version?", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(null!=callBack){
                    LogUtil.show(content);
                    if(!TextUtils.isEmpty(content)){
                        Gson gson=new Gson();
                        VersionInfo info=gson.fromJson(content,VersionInfo.class);
                        // A non-empty body counts as success even if Gson maps it to null.
                        callBack.onSuccess(callId, ResultCode.RESULT_OK,info,msg);
                    }else {
                        callBack.onFaild(callId,-3,msg);
                    }
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(null!=callBack){
                    callBack.onFaild(callId,errorId,msg);
                }
            }
        },CODE_CHECK_UPDATE);
    }
    /**
     * Loads the level options list. Each array element is turned back into a string and mapped by
     * Gson to a LevelOption. An empty array, an empty body or a JSONException all end in onFaild
     * with -3.
     */
    public void getLevelOption(){
        HashMap<String, String> map = new HashMap<>();
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://service.example//users/level_options?", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(null!=callBack){
                    LogUtil.show(content);
                    if(!TextUtils.isEmpty(content)){
                        try {
                            JSONArray arr=new JSONArray(content);
                            if(null!=arr&&arr.length()>0){
                                ArrayList<LevelOption> options=new ArrayList<>();
                                // A new Gson instance is created on each pass. The results keep
                                // the server's order.
                                for(int i=0;i<arr.length();i++){
                                    Gson gson=new Gson();
                                    JSONObject obj=arr.optJSONObject(i);
                                    LevelOption info=gson.fromJson(obj.toString(),LevelOption.class);
                                    options.add(info);
                                }
                                callBack.onSuccess(callId, ResultCode.RESULT_OK,options,msg);
                                return;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    callBack.onFaild(callId,-3,msg);
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(null!=callBack){
                    callBack.onFaild(callId,errorId,msg);
                }
            }
        },CODE_GET_LEVEL_HAND);
    }
    /**
     * Loads the portal banner ads in the same way as getLevelOption, but maps each element to a
     * BannerAd. The callback gets the list in server order, or -3 on an empty or broken response.
     */
    public void getIndexBanner(){
        HashMap<String, String> map = new HashMap<>();
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://service.example//advert/portal", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(null!=callBack){
                    LogUtil.show(content);
                    if(!TextUtils.isEmpty(content)){
                        try {
                            JSONArray arr=new JSONArray(content);
                            if(null!=arr&&arr.length()>0){
                                ArrayList<BannerAd> ads=new ArrayList<>();
                                for(int i=0;i<arr.length();i++){
                                    Gson gson=new Gson();
                                    JSONObject obj=arr.optJSONObject(i);
                                    BannerAd info=gson.fromJson(obj.toString(),BannerAd.class);
                                    ads.add(info);
                                }
                                callBack.onSuccess(callId, ResultCode.RESULT_OK,ads,msg);
                                return;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    callBack.onFaild(callId,-3,msg);
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(null!=callBack){
                    callBack.onFaild(callId,errorId,msg);
                }
            }
        },CODE_GET_INDEX_BANNER);
    }
    /**
     * Polls for unread state. It stores the same two preference keys and posts the same two events
     * as getIndexList, so either request can refresh the unread indicators.
     */
    public void getMessage(){
        HashMap<String, String> map = new HashMap<>();
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://service.example//message_query", map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(null!=callBack){
                    LogUtil.show(content);
                    if(!TextUtils.isEmpty(content)){
                        try {
                            JSONObject mObj=new JSONObject(content);
                            // optInt gives 0 when a key is missing, so a response without either
                            // field clears that flag.
                            int match=mObj.optInt("has_new_megagame");
                            int notice=mObj.optInt("has_new_notice");
                            PrefManager.setPrefInt("has_new_megagame",match);
                            PrefManager.setPrefInt("notice_has_new",notice);
                            EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_HAS_MATCH));
                            EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_HAS_NOTICE));
                            // The callback gets the raw body rather than a parsed object; the
                            // parsed values only go to preferences.
                            callBack.onSuccess(callId, ResultCode.RESULT_OK,content,msg);
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callBack.onFaild(callId,-3,msg);
                }
            }

            @Override
            public void onFail(int callId, int errorId, String msg) {
                if(null!=callBack){
                    callBack.onFaild(callId,errorId,msg);
                }
            }
        },CODE_GET_MESSAGE);
    }
}

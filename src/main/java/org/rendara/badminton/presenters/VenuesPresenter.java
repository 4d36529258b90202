/*
 * Wraps the venue endpoints of the server: each public method builds a parameter map (and, for
 * uploads, a file map), sends it through the HttpManager singleton with the application context,
 * and hands an anonymous RequestCallBack the job of turning the response body into beans with
 * org.json or Gson. Every result goes to the single BaseCallBack given to the constructor:
 * successes with status 1 and the parsed object or raw text, failures with the transport errorId
 * or with -3 for empty or unusable content. The callback field is the only shared state, and each
 * method sends one independent request, so no call order is required. Each method tags its request
 * with its own code, and the handlers forward callId unchanged, which lets one receiver tell
 * responses apart.
 */
package org.rendara.badminton.presenters;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.valterel.tools.http.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.beans.FieldInfo;
import org.rendara.badminton.beans.MyVenueInfo;
import org.rendara.badminton.beans.OptionInfo;
import org.rendara.badminton.beans.OptionItem;
import org.rendara.badminton.beans.RoomItem;
import org.rendara.badminton.beans.VenueDetail;
import org.rendara.badminton.beans.VenueInfo;
import org.rendara.badminton.beans.VenueUser;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.http.HttpManager;

public class VenuesPresenter extends BasePresenter{
    /**
     * Each of the twelve values is distinct, and each request method passes exactly one of them as
     * the last HttpManager argument. They are public, non-final instance fields, so a value
     * changed on one presenter affects only that presenter's later requests.
     */
    public int CODE_GET_OPTION = 512;//参数选项
    public int CODE_GET_ROOMS = 513;//场馆列表
    public int CODE_GET_FIELDS = 515;//场地列表
    public int CODE_GET_DETAIL = 516;//场馆详情
    public int CODE_FAVORTE_IT = 514;//收藏场馆
    public int CODE_CLAIM_IT = 520;//申请管理
    public int CODE_GET_VENUE_USERS = 522;//场馆人员列表
    public int CODE_OPTION_VENUE_USERS = 517;//操作场馆人员(拒绝,同意)
    public int CODE_SEARCH_VENUES_MAP = 518;//搜索 场馆(Map内)
    public int CODE_ADD_VENUE = 519;//新增场馆
    public int CODE_GET_MY_VENUE = 521;//获取我的场馆管理
    public int CODE_UPDATE_VENUE = 528;//更新场馆信息

    /**
     * Receiver of every result, set once by the constructor and read by every response handler.
     * Each handler checks it for null before use, so a presenter built with null still sends its
     * requests but every result is dropped.
     */
    BaseCallBack back;
    public VenuesPresenter(BaseCallBack callBack){
        this.back = callBack;

    }

    /**
     * 获取 场馆可选 参数
     */
    public void getVenueOption(String district){
        // Only district is sent, and it is put in the map as given, with no empty check.
        HashMap<String,String> map = new HashMap<>();
        map.put("district",district);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://api.venues.example//venue_options", map,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String content, String msg) {
                        // Stays null unless the body parses as a JSON object; if the JSONObject
                        // constructor throws, this null is still delivered through onSuccess with
                        // status 1, so receivers of CODE_GET_OPTION have to handle a null result.
                        OptionInfo optionInfo = null;
                        try {
                            // new JSONObject throws JSONException for a body that is not an
                            // object, for example an empty string or a top-level array, which
                            // lands in the catch below.
                            JSONObject root = new JSONObject(content);
                            if (root != null){
                                optionInfo = new OptionInfo();
                                // Each of the three arrays is optional: a missing key leaves the
                                // matching OptionInfo list at whatever OptionInfo starts with,
                                // while a present but empty array yields an empty list.
                                JSONArray districtsArr = root.optJSONArray("districts");
                                if (districtsArr != null){
                                    ArrayList<OptionItem> districtList = new ArrayList<OptionItem>();
                                    for(int i = 0 ; i < districtsArr.length() ;i ++){
                                        JSONObject obj = districtsArr.optJSONObject(i);
                                        OptionItem objInfo = new OptionItem();
                                        // Districts are the only options that read code as well as
                                        // id and name; a missing key gives 0 from optInt and an
                                        // empty string from optString.
                                        objInfo.id = obj.optInt("id");
                                        objInfo.code = obj.optString("code");
                                        objInfo.name = obj.optString("name");
                                        districtList.add(objInfo);
                                    }
                                    optionInfo.districtsList = districtList;
                                }
                                // The server key is the singular order, while the other two arrays
                                // use plural keys. Orders and services read only id and name, so
                                // their OptionItem.code keeps its default.
                                JSONArray ordersArr = root.optJSONArray("order");
                                if (ordersArr != null){
                                    ArrayList<OptionItem> orderList = new ArrayList<OptionItem>();
                                    for(int i = 0 ; i < ordersArr.length() ;i ++){
                                        JSONObject obj = ordersArr.optJSONObject(i);
                                        OptionItem objInfo = new OptionItem();
                                        objInfo.id = obj.optInt("id");
                                        objInfo.name = obj.optString("name");
                                        orderList.add(objInfo);
                                    }
                                    optionInfo.orderList = orderList;
                                }
                                JSONArray servicesArr = root.optJSONArray("services");
                                if (servicesArr != null){
                                    ArrayList<OptionItem> serviceList = new ArrayList<OptionItem>();
                                    for(int i = 0 ; i < servicesArr.length() ;i ++){
                                        JSONObject obj = servicesArr.optJSONObject(i);
                                        OptionItem objInfo = new OptionItem();
                                        objInfo.id = obj.optInt("id");
                                        objInfo.name = obj.optString("name");
                                        serviceList.add(objInfo);
                                    }
                                    optionInfo.serviceList = serviceList;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after a successful parse and after a caught parse error alike;
                        // status 1 is passed in both cases.
                        if (back != null){
                            back.onSuccess(callId,1,optionInfo,msg);
                        }
                    }

                    @Override
                    public void onFail(int callId, int errorId, String msg) {
                        // Transport failures are passed on with the errorId and msg exactly as the
                        // HTTP layer gave them.
                        if (back != null)
                            back.onFaild(callId,errorId,msg);
                    }
                },CODE_GET_OPTION);
    }

    /**
     * 获取场馆列表
     * @param district 区县Id
     * @param order 排序方式
     * @param keyword 搜索关键字
     * @param services 其它服务
     * @param page 页
     */
    public void getVenues(String district,int order,String keyword,String services,int page){
        // district, order and page always go into the query, while keyword and services are added
        // only when non-empty. Numbers become strings by concatenation, so order 2 and page 1 are
        // sent as "2" and "1".
        HashMap<String,String> map = new HashMap<>();
        map.put("district",district);
        map.put("order",""+order);
        if (!TextUtils.isEmpty(keyword))
            map.put("keyword",""+keyword);
        map.put("page",""+page);
        if (!TextUtils.isEmpty(services))
            map.put("services",""+services);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://api.venues.example//venues", map,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String content, String msg) {
                        JSONArray arr = null;
                        try {
                            arr = new JSONArray(content);
                            // Only a non-empty array counts as success. An empty array or a
                            // JSONException falls through to the -3 failure with "没有数据!" below, so
                            // a page past the last one, say page 4 of 3, reaches the receiver as
                            // onFaild rather than as an empty list.
                            if (arr != null && arr.length() > 0){
                                ArrayList<RoomItem>  rooms = new ArrayList<>();
                                for(int i = 0 ; i < arr.length() ;i ++){
                                    JSONObject obj = arr.optJSONObject(i);
                                    // Each element is turned back into text with toString and
                                    // mapped by Gson onto RoomItem, so the mapping follows
                                    // RoomItem's field names; a new Gson is made for every
                                    // element.
                                    Gson gson = new Gson();
                                    RoomItem item = gson.fromJson(obj.toString(),RoomItem.class);
                                    // fromType 0 marks items from this list request;
                                    // searchVenueByMap sets 1 on items it builds by hand from map
                                    // search results.
                                    item.fromType = 0;
                                    rooms.add(item);
                                }
                                if (back != null) {
                                    back.onSuccess(callId,1,rooms,msg);
                                    // The return keeps the failure report below from also firing.
                                    // It only runs when back is set; without a callback, control
                                    // reaches the final check, which then does nothing.
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // -3 is the code most methods here pass when content is empty or unusable,
                        // as opposed to the errorId handed to onFail.
                        if (back != null)
                            back.onFaild(callId,-3,"没有数据!");
                    }

                    @Override
                    public void onFail(int callId, int errorId, String msg) {
                        if (back != null)
                            back.onFaild(callId,errorId,msg);
                    }
                },CODE_GET_ROOMS);
    }


    /**
     * 获取场地列表
     * @param venueId 场馆Id
     * @param page 页
     */
    public void getFieldList(String venueId,int page) {
        // The query map stays empty; the venue id travels in the path instead.
        HashMap<String, String> map = new HashMap<>();
        // String.format writes "null" into the path if venueId is null, so the request is still
        // sent.
        String url = String.format("http://api.venues.example//venues/%s/yards", venueId);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), url, map,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String content, String msg) {
                        JSONArray arr = null;
                        // Unlike getVenues, any array, even an empty one, counts as success and
                        // gives an empty list. On a JSONException rooms stays null and is still
                        // delivered with status 1.
                        ArrayList<FieldInfo> rooms = null;

                        try {
                            arr = new JSONArray(content);
                            if (arr != null){
                                rooms = new ArrayList<>();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.optJSONObject(i);
                                    Gson gson = new Gson();
                                    // Each yard is mapped by Gson onto FieldInfo from its own
                                    // toString text, just as getVenues does for rooms.
                                    FieldInfo item = gson.fromJson(obj.toString(), FieldInfo.class);
                                    rooms.add(item);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (back != null)
                            back.onSuccess(callId,1,rooms,msg);

                    }

                    @Override
                    public void onFail(int callId, int errorId, String msg) {
                        if (back != null)
                            back.onFaild(callId,errorId,msg);
                    }
                },CODE_GET_FIELDS);
    }
    /**
     * 获取场馆详情
     * @param venueId 场馆ID
     */
    public void getVenueDetail(String venueId){
        HashMap<String,String> map = new HashMap<>();
        // The same path template is used by favorteVenue and, with a different verb, by
        // updateVenue.
        String url = String.format("http://api.venues.example//venues/%s",venueId);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), url, map,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String content, String msg) {
                        Gson gson;
                        VenueDetail item;
                        // Emptiness is the only check before the whole body is mapped onto
                        // VenueDetail in one Gson call; empty content fails with -3 and the
                        // server's msg rather than a fixed text.
                        if (!TextUtils.isEmpty(content)){
                            gson = new Gson();
                            item = gson.fromJson(content, VenueDetail.class);
                            if (back != null)
                                back.onSuccess(callId,1,item,msg);
                        }else{
                            if (back != null)
                                back.onFaild(callId,-3,msg);
                        }

                    }

                    @Override
                    public void onFail(int callId, int errorId, String msg) {
                        if (back != null)
                            back.onFaild(callId,errorId,msg);
                    }
                },CODE_GET_DETAIL);
    }
    /**
     * 收藏场馆,请求的是场馆详情接口
     * @param venueId 场馆ID
     */
    public void favorteVenue(String venueId){
        HashMap<String,String> map = new HashMap<>();
        String url = String.format("http://api.venues.example//venues/%s",venueId);

        // The request and parsing match getVenueDetail step for step; only CODE_FAVORTE_IT
        // differs, so a receiver that serves both methods has to branch on callId to know which
        // one answered.
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), url, map,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String content, String msg) {
                        Gson gson;
                        VenueDetail item;
                        if (!TextUtils.isEmpty(content)){
                            gson = new Gson();
                            item = gson.fromJson(content, VenueDetail.class);
                            if (back != null)
                                back.onSuccess(callId,1,item,msg);
                        }else{
                            if (back != null)
                                back.onFaild(callId,-3,msg);
                        }

                    }

                    @Override
                    public void onFail(int callId, int errorId, String msg) {
                        if (back != null)
                            back.onFaild(callId,errorId,msg);
                    }
                },CODE_FAVORTE_IT);
    }

    /**
     * 认领场馆
     * @param venueId 场馆Id
     * @param business_license 营业执照
     * @param manage_license 经营许可证
     * @param safe_license 安全生产
     * @param health_license 特种卫生
     * @param tax_license 税务登记
     */
    public void claimVenue(String venueId,String business_license,String manage_license,String safe_license,
                           String health_license,String tax_license){
        // The plain map stays empty, so everything in this request travels in fileMap through
        // MultPost.
        HashMap<String,String> map = new HashMap<>();
        HashMap<String, String> fileMap = new HashMap<>();
        // business_license is always put, even when empty or null, while the other four are added
        // only when non-empty. Three are sent under keys that differ from their parameter names:
        // manage_license as exequatur, safe_license as safety_certificate and tax_license as
        // tax_certificate.
        fileMap.put("business_license",business_license);
        if (!TextUtils.isEmpty(manage_license))
            fileMap.put("exequatur",manage_license);
        if (!TextUtils.isEmpty(safe_license))
            fileMap.put("safety_certificate",safe_license);
        if (!TextUtils.isEmpty(health_license))
            fileMap.put("health_license",health_license);
        if (!TextUtils.isEmpty(tax_license))
            fileMap.put("tax_certificate",tax_license);
        String url = String.format("http://api.venues.example//venues/%s/claim",venueId);
        HttpManager.getInstance().MultPost(ShareApp.getInstance(), url, map,fileMap,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String content, String msg) {
                        // The raw response text is the result; nothing is parsed, and only an
                        // empty body is turned into the -3 failure.
                        if (!TextUtils.isEmpty(content)){
                            if (back != null)
                                back.onSuccess(callId,1,content,msg);
                        }else{
                            if (back != null)
                                back.onFaild(callId,-3,msg);
                        }
                    }

                    @Override
                    public void onFail(int callId, int errorId, String msg) {
                        if (back != null)
                            back.onFaild(callId,errorId,msg);
                    }
                },CODE_CLAIM_IT);
    }

    /**
     * 获取场馆人员列表
     */
    public void getVenueUsers(){
        // No parameters are sent; the list is whatever the server returns for the current session.
        HashMap<String,String> map = new HashMap<>();
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://api.venues.example//users/venue_users", map,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String content, String msg) {
                        JSONArray arr = null;
                        // Empty content, an empty array and a JSONException each end in onFaild
                        // with -3 and the server's msg; a body is only parsed when back is set.
                        if (!TextUtils.isEmpty(content)){
                            if (back != null) {
                                try {
                                    arr = new JSONArray(content);
                                    if (arr != null && arr.length() > 0){
                                        ArrayList<VenueUser> users = new ArrayList<>();
                                        for(int i = 0 ; i < arr.length() ;i ++){
                                            JSONObject obj = arr.optJSONObject(i);
                                            Gson gson = new Gson();
                                            // Each element is mapped by Gson onto VenueUser from
                                            // its own toString text.
                                            VenueUser user = gson.fromJson(obj.toString(), VenueUser.class);
                                            users.add(user);
                                        }
                                        // The return keeps the -3 report below from running after
                                        // a successful delivery.
                                        back.onSuccess(callId, 1, users, msg);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Reached for an empty array or after a caught JSONException.
                                if (back != null)
                                    back.onFaild(callId, -3, msg);
                            }
                        }else{
                            if (back != null)
                                back.onFaild(callId,-3,msg);
                        }
                    }

                    @Override
                    public void onFail(int callId, int errorId, String msg) {
                        if (back != null)
                            back.onFaild(callId,errorId,msg);
                    }
                },CODE_GET_VENUE_USERS);
    }

    /**
     * 操作场馆人员申请
     */
    public void optionVenueUserStatus(String cid){
        HashMap<String,String> map = new HashMap<>();
        // Only the id is sent, under the key venue_user_id, in a PATCH; the request carries no
        // separate accept or reject value.
        map.put("venue_user_id",cid);
        HttpManager.getInstance().PatchRequest(ShareApp.getInstance(), "http://api.venues.example//users/confirm_venue_user", map,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String content, String msg) {
                        // The raw body goes back as the result, and an empty body becomes the -3
                        // failure.
                        if (!TextUtils.isEmpty(content)){
                            if (back != null)
                                back.onSuccess(callId,1,content,msg);
                        }else{
                            if (back != null)
                                back.onFaild(callId,-3,msg);
                        }
                    }

                    @Override
                    public void onFail(int callId, int errorId, String msg) {
                        if (back != null)
                            back.onFaild(callId,errorId,msg);
                    }
                },CODE_OPTION_VENUE_USERS);
    }

    /**
     * Map上搜索场馆
     * @param keyword 搜索 关键字
     * @param district 区县Id
     */
    public void searchVenueByMap(String keyword,String district,int page){
        HashMap<String,String> map = new HashMap<>();
        // The key is keywords, plural, unlike the keyword key in getVenues, and keyword and
        // district are put in even when empty; page is sent as a string.
        map.put("keywords",keyword);
        map.put("district",district);
        map.put("page",""+page);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://api.venues.example//venues/search", map,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String content, String msg) {
                        JSONArray arr = null;

                        if (!TextUtils.isEmpty(content)){
                            try {
                                arr = new JSONArray(content);
                                // Any array counts as success here, so a search with no hits gives
                                // an empty list rather than a failure.
                                if (arr != null){
                                    ArrayList<RoomItem>  rooms = new ArrayList<>();
                                    for(int i = 0 ; i < arr.length() ;i ++){
                                        JSONObject obj = arr.optJSONObject(i);
                                        // Items are filled by hand from the venue_ prefixed keys
                                        // instead of by Gson, and venue_map_id becomes identifier;
                                        // fields not read here keep RoomItem's defaults. For
                                        // example {"venue_name":"A","venue_lat":"30.1"} gives name
                                        // "A", lat "30.1" and empty strings for address, phone,
                                        // lng and identifier.
                                        String tname = obj.optString("venue_name");
                                        String venue_address = obj.optString("venue_address");
                                        String venue_phone = obj.optString("venue_phone");
                                        String lat = obj.optString("venue_lat");
                                        String lng = obj.optString("venue_lng");
                                        String tid = obj.optString("venue_map_id");
                                        RoomItem item = new RoomItem();
                                        item.name = tname;
                                        item.address = venue_address;
                                        item.lat = lat;
                                        item.lng = lng;
                                        item.phone = venue_phone;
                                        item.identifier = tid;
                                        item.fromType = 1;
                                        rooms.add(item);
                                    }
                                    if (back != null)
                                        back.onSuccess(callId,1,rooms,msg);
                                }
                            } catch (JSONException e) {
                                // Unlike getFieldList and getVenueOption, a parse error here is
                                // reported as onFaild with -3.
                                e.printStackTrace();
                                if (back != null)
                                    back.onFaild(callId,-3,msg);
                            }
                        }else{
                            // Empty content also fails with -3 and the server's msg.
                            if (back != null)
                                back.onFaild(callId,-3,msg);
                        }
                    }

                    @Override
                    public void onFail(int callId, int errorId, String msg) {
                        if (back != null)
                            back.onFaild(callId,errorId,msg);
                    }
                },CODE_SEARCH_VENUES_MAP);
    }

    /**
     * 新增场馆
     * @param info 信息
     */
    public void createVenu(VenueInfo info){
        // Only name, address and district are sent in this POST; phone, coordinates and logo are
        // sent by updateVenue.
        HashMap<String,String> map = new HashMap<>();
        map.put("name",info.name);
        map.put("address",info.address);
        map.put("venue_district",info.district);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(), "http://api.venues.example//venues", map,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String content, String msg) {
                        // The raw body is handed on unparsed, and an empty body becomes the -3
                        // failure.
                        if (!TextUtils.isEmpty(content)){
                            if (back != null)
                                back.onSuccess(callId,1,content,msg);
                        }else{
                            if (back != null)
                                back.onFaild(callId,-3,msg);
                        }
                    }

                    @Override
                    public void onFail(int callId, int errorId, String msg) {
                        if (back != null)
                            back.onFaild(callId,errorId,msg);
                    }
                },CODE_ADD_VENUE);
    }

    /**
     * 获取场馆管理列表
     */
    public void getMyVenu(int page){
        HashMap<String,String> map = new HashMap<>();
        // page is the only parameter and is sent as a string.
        map.put("page",""+page);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), "http://api.venues.example//users/my_venues", map,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String content, String msg) {
                        JSONArray arr = null;

                        // Any array, including an empty one, is delivered as a list of
                        // MyVenueInfo; an empty body or a JSONException gives onFaild with -3.
                        if (!TextUtils.isEmpty(content)){
                            if (back != null) {
                                try {
                                    arr = new JSONArray(content);
                                    if (arr != null){
                                        ArrayList<MyVenueInfo> myVenueInfos = new ArrayList<>();
                                        for (int i = 0; i < arr.length(); i++) {
                                            JSONObject obj = arr.optJSONObject(i);
                                            Gson gson = new Gson();
                                            // Each element is mapped by Gson onto MyVenueInfo from
                                            // its own toString text.
                                            MyVenueInfo myInfo = gson.fromJson(obj.toString(), MyVenueInfo.class);
                                            myVenueInfos.add(myInfo);
                                        }
                                        back.onSuccess(callId, 1, myVenueInfos, msg);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // No null check is needed here, since this line is inside the
                                // branch that already checked back.
                                back.onFaild(callId,-3,msg);
                            }
                        }else{
                            if (back != null)
                                back.onFaild(callId,-3,msg);
                        }
                    }

                    @Override
                    public void onFail(int callId, int errorId, String msg) {
                        if (back != null)
                            back.onFaild(callId,errorId,msg);
                    }
                },CODE_GET_MY_VENUE);
    }

    /**
     * 更新场馆信息,有LOGO时作为文件一并上传
     */
    public void updateVenue(VenueInfo info) {
        // All six text fields are put in the map on every update; HttpManager leaves the null ones
        // out, so the server keeps those.
        HashMap<String,String> map = new HashMap<>();
        map.put("name",info.name);
        map.put("address",info.address);
        map.put("phone",info.phone);
        map.put("venue_lng",info.lng);
        map.put("venue_lat",info.lat);
        map.put("venue_district",info.district);
        // The logo goes into the file map only when non-empty, so an update without a new logo
        // sends the text fields alone.
        HashMap<String, String> fileMap = new HashMap<>();
        if (!TextUtils.isEmpty(info.logo))
            fileMap.put("logo",info.logo);
        // info.identifier chooses the venue in the path; this multipart PATCH goes to the same URL
        // that getVenueDetail reads.
        String url = String.format("http://api.venues.example//venues/%s",info.identifier);
        HttpManager.getInstance().MultPatchRequest(ShareApp.getInstance(), url, map, fileMap,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String content, String msg) {
                        // The raw body goes back as the result, and an empty body becomes the -3
                        // failure with the server's msg.
                        if (!TextUtils.isEmpty(content)){
                            if (back != null)
                                back.onSuccess(callId,1,content,msg);
                        }else{
                            if (back != null)
                                back.onFaild(callId,-3,msg);
                        }

                    }

                    @Override
                    public void onFail(int callId, int errorId, String msg) {
                        // Transport failures of the update go to the receiver with the HTTP
                        // layer's errorId.
                        if (back != null)
                            back.onFaild(callId,errorId,msg);
                    }
                },CODE_UPDATE_VENUE);

    }
}

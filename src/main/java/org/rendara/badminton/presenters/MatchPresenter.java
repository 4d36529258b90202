/*
 * Requests badminton match data from the club API and hands parsed results or errors to the one
 * BaseCallBack given at construction. Each public method builds its own string-keyed parameter
 * map, issues a GET, POST, PATCH or DELETE through the HttpManager singleton with the ShareApp
 * instance, and tags that call with one of the CODE_ integer fields. Its anonymous RequestCallBack
 * turns the body into a list of beans, a single bean or the raw string and forwards it to
 * callBack.onSuccess, while transport failures go to callBack.onFaild unchanged. The methods share
 * no state besides callBack, so they need no particular call order.
 */
package org.rendara.badminton.presenters;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.valterel.tools.http.RequestCallBack;
import com.valterel.tools.http.ResultCode;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.beans.ExchangeMatchInfo;
import org.rendara.badminton.beans.InnerMatchDetail;
import org.rendara.badminton.beans.InnerPreiewInfo;
import org.rendara.badminton.beans.InterMatchDetailItem;
import org.rendara.badminton.beans.PubMatchInfo;
import org.rendara.badminton.beans.UpdateMatchInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.http.HttpManager;

public class MatchPresenter extends BasePresenter {
    /**
     * Receives every success and failure from this presenter. It is set once by the constructor,
     * and each handler checks it for null before calling, so with a null callback results are
     * silently dropped.
     */
    BaseCallBack callBack = null;
    /**
     * Request codes: one distinct value per public method, passed as the last argument of that
     * method's HttpManager call.
     */
    public int CODE_GET_PUB_MATCHS = 0x20;
    public int CODE_GET_INNER_MATCHS = 0x21;
    public int CODE_GET_DOUBLE_MATCHS = 0x22;
    public int CODE_ADD_INNER_MATCHS = 0x23;
    public int CODE_GET_INNER_MATCH_DETAIL = 0x25;
    public int CODE_UPDATE_INNER_MATCH_DETAIL = 0x26;
    public int CODE_DEL_INNER_MATCH = 0x28;
    public MatchPresenter(final BaseCallBack c)
    {
      callBack = c;
    }
    /**
     * Fetches public matches (genre "3") for a club from the megagames endpoint, always page 1.
     * lng and lat are sent as empty strings. Example: club_id "12" sends genre=3, club_id=12,
     * district=<stored code>, lng=, lat=, page=1.
     */
    public void getPubMatchList(String club_id)
    {
        HashMap<String , String> map = new HashMap<>();
        map.put("genre", "3");
        map.put("club_id", club_id);
        // Read from preferences on every call, so a change of selected city takes effect on the
        // next request; the second argument is the fallback passed when reading.
        String district = PrefManager.getPrefString("pre.app.selected_city_code", "441300");
        map.put("district", district);
        String lng = "";
        String lat = "";
        map.put("lng", lng);
        map.put("lat", lat);
        map.put("page", "1");
        HttpManager.getInstance().getRequest(ShareApp.getInstance(),"http://api.badminton-club.example/" + "/megagames/",
                map, new RequestCallBack() {
            @Override
            public void onSuccess(int callid, String resultStr, String attach) {
                // An empty or null body is reported as failure -3 with the fixed no-data message,
                // not as an empty list.
                if(TextUtils.isEmpty(resultStr))
                {
                    if(callBack != null)
                        callBack.onFaild(callid, -3, "没有数据");
                }
                else {
                    try {
                        // The body must be a top-level JSON array; anything else throws
                        // JSONException and lands in the catch below. An empty array "[]" gives a
                        // successful empty list.
                        JSONArray alist = new JSONArray(resultStr);
                        ArrayList<PubMatchInfo> matchInfos = null;
                        if(alist != null)
                            matchInfos = new ArrayList<PubMatchInfo>();
                        for(int i = 0; i < alist.length(); i++)
                        {
                            JSONObject obj = alist.optJSONObject(i);
                            // Each element is re-serialized to text and mapped onto PubMatchInfo
                            // by field name with Gson.
                            Gson gson = new Gson();
                            PubMatchInfo info = gson.fromJson(obj.toString(), PubMatchInfo.class);
                            matchInfos.add(info);
                        }
                        // Lists are reported with ResultCode.RESULT_OK, whereas the create,
                        // detail, update and delete calls report a literal 1.
                        if(callBack != null)
                            callBack.onSuccess(callid, ResultCode.RESULT_OK, matchInfos, attach);
                    } catch (JSONException e) {
                        // A parse failure uses the same -3 code and message as an empty body, so
                        // the caller receives the two cases identically.
                        e.printStackTrace();
                        if(callBack != null)
                            callBack.onFaild(callid, -3, "没有数据");
                    }
                }
            }
            @Override
            public void onFail(int callId, int errorCod, String msg) {
                if(callBack != null)
                    callBack.onFaild(callId, errorCod, msg);
            }
        }, CODE_GET_PUB_MATCHS);

    }
    /**
     * Fetches one page of internal matches (genre "1") for a club on a given date; page is sent as
     * text, so 2 becomes "2". Unlike the other list calls, the body is parsed as one JSON object
     * into InterMatchDetailItem, not as an array of items.
     */
    public void getInnerMatchList(String club_id, final String dateStr, int page)
    {
        HashMap<String , String> map = new HashMap<>();
        map.put("genre", "1");
        map.put("club_id", club_id);
        map.put("date", dateStr);
        map.put("page", "" + page);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(),"http://api.badminton-club.example/" + "/megagames/",
                map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callid, String resultStr, String attach) {
                        if(TextUtils.isEmpty(resultStr))
                        {
                            if(callBack != null)
                                callBack.onFaild(callid, -3, "没有数据");
                        }
                        else {

                            Gson gson = new Gson();
                            InterMatchDetailItem info = gson.fromJson(resultStr, InterMatchDetailItem.class);
                            if(callBack != null)
                                callBack.onSuccess(callid, ResultCode.RESULT_OK, info, attach);
                        }
                    }
                    @Override
                    public void onFail(int callId, int errorCod, String msg) {
                        if(callBack != null)
                            callBack.onFaild(callId, errorCod, msg);
                    }
                }, CODE_GET_INNER_MATCHS);
    }
    /**
     * Same request and parsing as getPubMatchList, but with genre "2" and each array element
     * mapped to ExchangeMatchInfo; page is fixed at 1 and the district comes from the same
     * preference.
     */
    public void getDoubleMatchList(String club_id)
    {
        HashMap<String , String> map = new HashMap<>();
        map.put("genre", "2");
        map.put("club_id", club_id);
        String district = PrefManager.getPrefString("pre.app.selected_city_code", "441300");
        map.put("district", district);
        String lng = "";
        String lat = "";

        map.put("lng", lng);
        map.put("lat", lat);
        map.put("page", "1");
        HttpManager.getInstance().getRequest(ShareApp.getInstance(),"http://api.badminton-club.example/" + "/megagames/",
                map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callid, String resultStr, String attach) {
                        if(TextUtils.isEmpty(resultStr))
                        {
                            if(callBack != null)
                                callBack.onFaild(callid, -3, "没有数据");
                        }
                        else {
                            try {
                                // Same array-only contract as the public list: a non-array body
                                // goes to onFaild with -3, and "[]" succeeds with an empty list.
                                JSONArray alist = new JSONArray(resultStr);
                                ArrayList<ExchangeMatchInfo> matchInfos = null;
                                if(alist != null)
                                    matchInfos = new ArrayList<ExchangeMatchInfo>();
                                for(int i = 0; i < alist.length(); i++)
                                {
                                    JSONObject obj = alist.optJSONObject(i);
                                    Gson gson = new Gson();
                                    ExchangeMatchInfo info = gson.fromJson(obj.toString(), ExchangeMatchInfo.class);
                                    matchInfos.add(info);
                                }
                                if(callBack != null)
                                    callBack.onSuccess(callid, ResultCode.RESULT_OK, matchInfos, attach);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if(callBack != null)
                                    callBack.onFaild(callid, -3, "没有数据");
                            }
                        }
                    }
                    @Override
                    public void onFail(int callId, int errorCod, String msg) {
                        if(callBack != null)
                            callBack.onFaild(callId, errorCod, msg);
                    }
                }, CODE_GET_DOUBLE_MATCHS);
    }
    /**
     * Creates an internal match by POSTing the preview's users, match key, club, genre and
     * handicap flag. Fields joined with "" become strings, a null one as the text "null". The raw
     * response string is returned with code 1, without parsing.
     */
    public void addInnerMatch(InnerPreiewInfo info)
    {
        HashMap<String , String> map = new HashMap<>();
        map.put("user_ids", "" + info.getUserIdStr());
        map.put("match_key", "" + info.match_key);
        map.put("club_id", info.clubId);
        map.put("genre", info.genre);
        map.put("is_handicap", "" + info.is_handicap);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(),"http://api.badminton-club.example/" + "/megagames/create_inside_megagame?",
                map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callid, String resultStr, String attach) {
                        if(callBack != null)
                            callBack.onSuccess(callid, 1, resultStr, attach);
                    }
                    @Override
                    public void onFail(int callId, int errorCod, String msg) {
                        if(callBack != null)
                            callBack.onFaild(callId, errorCod, msg);
                    }
                }, CODE_ADD_INNER_MATCHS);
    }

    /**
     * Loads one match from /matches/<mid> with an empty parameter map; for example mid "15" gives
     * a URL ending in /matches/15. The body goes straight to Gson as InnerMatchDetail with no
     * empty-body check.
     */
    public void getInnerMatchDetail(String mid)
    {
        HashMap<String , String> map = new HashMap<>();
        // String.format inserts mid as given, without URL-encoding it.
        final String url = String.format("http://api.badminton-club.example/" + "/matches/%s", mid);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(),url,
                map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callid, String resultStr, String attach) {
                        // Parsing happens only when a callback is set; with none, the body is
                        // ignored.
                        if(callBack != null) {
                            Gson gson = new Gson();
                            InnerMatchDetail detail = gson.fromJson(resultStr, InnerMatchDetail.class);
                            callBack.onSuccess(callid, 1, detail, attach);
                        }
                    }
                    @Override
                    public void onFail(int callId, int errorCod, String msg) {
                        if(callBack != null)
                            callBack.onFaild(callId, errorCod, msg);
                    }
                }, CODE_GET_INNER_MATCH_DETAIL);
    }
    /**
     * Sends a PATCH to /matches/<mid> containing only the fields the caller set, and returns the
     * response body raw with code 1.
     */
    public void updateInnerMatch(String mid, UpdateMatchInfo info)
    {
        HashMap<String , String> map = new HashMap<>();
        final String url = String.format("http://api.badminton-club.example/" + "/matches/%s", mid);

        // -1 marks a numeric field as not set, and an empty or null referee is treated the same
        // way, so those are left out of the request. Example: status 2, referee "", duration -1,
        // left score 21, right score -1 give the map {status=2, left_side_score=21}.
        if(info.status != -1)
        {
            map.put("status", "" + info.status);
        }
        if(!TextUtils.isEmpty(info.referee))
        {
            map.put("referee", info.referee);
        }
        if(info.match_duration != -1)
        {
            map.put("match_duration", "" + info.match_duration);
        }
        if(info.left_side_score != -1)
        {
            map.put("left_side_score", "" + info.left_side_score);
        }
        if(info.right_side_score != -1)
        {
            map.put("right_side_score", "" + info.right_side_score);
        }
        // If no field was set, the PATCH is sent with an empty map.
        HttpManager.getInstance().PatchRequest(ShareApp.getInstance(),url,
                map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callid, String resultStr, String attach) {
                        if(callBack != null)
                        {
                            callBack.onSuccess(callid, 1, resultStr, attach);
                        }
                    }
                    @Override
                    public void onFail(int callId, int errorCod, String msg) {
                        if(callBack != null)
                            callBack.onFaild(callId, errorCod, msg);
                    }
                }, CODE_UPDATE_INNER_MATCH_DETAIL);
    }
    /**
     * Deletes a match through /megagames/<mid>, a different path from the /matches/<mid> used by
     * the detail and update calls; the raw body is returned with code 1.
     */
    public void delInnerMatch(String mid)
    {
        HashMap<String , String> map = new HashMap<>();
        final String url = String.format("http://api.badminton-club.example/" + "/megagames/%s", mid);

        HttpManager.getInstance().DeleteRequest(ShareApp.getInstance(),url,
                map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callid, String resultStr, String attach) {
                        if(callBack != null)
                        {
                            callBack.onSuccess(callid, 1, resultStr, attach);
                        }
                    }
                    @Override
                    public void onFail(int callId, int errorCod, String msg) {
                        if(callBack != null)
                            callBack.onFaild(callId, errorCod, msg);
                    }
                }, CODE_DEL_INNER_MATCH);
    }


}

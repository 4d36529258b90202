/*
 * Wraps the activity (campaign) endpoints of the web API, one method per call. Each method builds
 * a string-to-string parameter map and sends it through the HttpManager singleton with the
 * application instance and a request code. The reply then goes to the one BaseCallBack given at
 * construction. Read calls turn the body into bean objects with Gson or org.json before calling
 * onSuccess. Write calls pass the raw body on. Transport failures are forwarded unchanged through
 * onFaild, and every reply handler checks the callback for null first.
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
import org.rendara.badminton.beans.ActivityInfo;
import org.rendara.badminton.beans.ActivityMatchPreviewInfo;
import org.rendara.badminton.beans.CampaignMatcheItem;
import org.rendara.badminton.beans.JoinPeopleListInfo;
import org.rendara.badminton.beans.RoundTimeInfo;
import org.rendara.badminton.beans.WxPayInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.http.HttpManager;

/**
 * Keeps no per-request state, only the callback and the request codes. One instance can therefore
 * have several requests in flight, and all of their replies reach the same callback.
 */
public class ActivityPresenter extends BasePresenter {
    /**
     * Receives every result and failure this presenter produces. If it is null, every reply
     * handler skips its work and the result is dropped without notice.
     */
    BaseCallBack callBack = null;
    //活动列表
    public int CODE_GET_ACTIVITYS = 257;
    //活动详细
    public int CODE_GET_ACTIVITY_DETAIL = 258;
    //参与人员列表
    public int CODE_GET_ACTIVITY_DETAIL_ENROLL = 259;
    //创建活动
    public int CODE_CREATE_ACTIVITY = 260;
    //加入活动
    public int CODE_ACTIVITY_JOIN = 261;
    //我参加的活动列表
    public static int GET_MY_CAMPAIGNS = 262;
    //更新活动
    public int CODE_UPDATE_ACTIVITY = 263;
    //关注活动
    public int CODE_FOLLOW_ACTIVITY = 264;
    //取消关注
    public int CODE_UNFOLLOW_ACTIVITY = 265;
    //赛程列表
    public int CODE_ACTIVITY_MATCHS = 272;
    //获取轮次
    public int CODE_GET_ACTIVITY_ROUND_TIMES = 273;
    //获取赛程
    public int CODE_GET_ACTIVITY_AUTO_MATCHS = 274;
    //提交赛程
    public int CODE_SUBMIT_ACTIVITY_AUTO_MATCHS = 275;

    /**
     * The callback is set only here and there is no setter. Sending results to a different
     * receiver needs a new presenter.
     */
    public ActivityPresenter(BaseCallBack call) {
        this.callBack = call;
    }

    /**
     * 活动列表
     *
     * @param date  筛选日期
     * @param order 排序
     * @param page  页码
     */
    public void getActivityList(String date, String order, int page) {
        // Query parameters for the list request. The page number is sent as decimal text, so page
        // 2 becomes "2".
        HashMap<String, String> map = new HashMap<>();
        map.put("date", date);
        map.put("order", order);
        // The district is not a parameter. It is read from stored preferences, so the list follows
        // whichever city code was last saved under that key, or the fixed default when none is
        // stored.
        String district = PrefManager.getPrefString("pre.app.selected_city_code", "441300");
        map.put("district", district);
        map.put("page", page + "");
        // The final argument, CODE_GET_ACTIVITYS, is the request code handed to HttpManager with
        // this request.
        HttpManager.getInstance().getRequest(ShareApp.getInstance(),
                "http://api.courtapp.example//campaigns", map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String josnString, String message) {
                        // An empty body is reported as failure code -3 rather than as an empty
                        // list.
                        if (TextUtils.isEmpty(josnString)) {
                            if (callBack != null)
                                callBack.onFaild(callId, -3, "没有数据");
                        } else {
                            try {
                                // The body must be a top-level JSON array. Any other shape throws
                                // JSONException and ends in the -3 failure below.
                                JSONArray alist = new JSONArray(josnString);
                                ArrayList<ActivityInfo> activityInfos = null;
                                if (alist != null)
                                    activityInfos = new ArrayList<>();
                                // Each element is turned back into text and mapped onto
                                // ActivityInfo by Gson, keeping server order. A three-element
                                // array gives a list of three beans.
                                for (int i = 0; i < alist.length(); i++) {
                                    JSONObject obj = alist.optJSONObject(i);
                                    Gson gson = new Gson();
                                    ActivityInfo info = gson.fromJson(obj.toString(), ActivityInfo.class);
                                    activityInfos.add(info);
                                }
                                // The early return means the fallback failure below runs only
                                // after a JSONException, or when there is no callback.
                                if (callBack != null) {
                                    callBack.onSuccess(callId, ResultCode.RESULT_OK, activityInfos, message);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached after a parse error. Reports code -3 with a fixed message
                            // instead of the server's message.
                            if (callBack != null)
                                callBack.onFaild(callId, -3, "暂无数据");
                        }
                    }

                    @Override
                    public void onFail(int callId, int errorCode, String message) {
                        // Errors from HttpManager keep their own code and message.
                        if (callBack != null)
                            callBack.onFaild(callId, errorCode, message);
                    }
                }, CODE_GET_ACTIVITYS);
    }

    /**
     * 活动详细
     */
    public void getActivityDetail(String activity_id) {
        // Sends an empty map. The only input is the id placed in the path.
        HashMap<String, String> map = new HashMap<>();
        // String.format inserts activity_id as is, with no encoding, so the id must already be
        // valid inside a URL path.
        String url = String.format("http://api.courtapp.example//campaigns/%s", activity_id);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(),
                url, map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String josnString, String message) {
                        if (TextUtils.isEmpty(josnString)) {
                            if (callBack != null)
                                callBack.onFaild(callId, -3, "没有数据");
                        } else {
                            try {
                                Gson gson = new Gson();
                                // The whole body is read as a single ActivityInfo object, not an
                                // array.
                                ActivityInfo info = gson.fromJson(josnString, ActivityInfo.class);
                                if (callBack != null) {
                                    callBack.onSuccess(callId, ResultCode.RESULT_OK, info, message);
                                }
                            } catch (Exception e) {
                                // A parse exception here is only printed. The callback then gets
                                // neither onSuccess nor onFaild for this request.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(int callId, int errorCode, String message) {
                        if (callBack != null)
                            callBack.onFaild(callId, errorCode, message);
                    }
                }, CODE_GET_ACTIVITY_DETAIL);
    }

    /**
     * 参与者列表
     */
    public void getActivityPeoples(String activity_id, String keyWord) {
        HashMap<String, String> map = new HashMap<>();
        // The keyword is put in the map unchanged, including when it is empty.
        map.put("keyword", keyWord);
        String url = String.format("http://api.courtapp.example//campaigns/%s/users", activity_id);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(),
                url, map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String josnString, String message) {
                        if (TextUtils.isEmpty(josnString)) {
                            if (callBack != null)
                                callBack.onFaild(callId, -3, "没有数据");
                        } else {
                            try {
                                Gson gson = new Gson();
                                // The body is one object mapped onto JoinPeopleListInfo, which
                                // carries the participant list.
                                JoinPeopleListInfo info = gson.fromJson(josnString, JoinPeopleListInfo.class);
                                if (callBack != null) {
                                    callBack.onSuccess(callId, ResultCode.RESULT_OK, info, message);
                                }
                            } catch (Exception e) {
                                // As in the detail call, a parse exception is printed and no
                                // callback is made.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(int callId, int errorCode, String message) {
                        if (callBack != null)
                            callBack.onFaild(callId, errorCode, message);
                    }
                }, CODE_GET_ACTIVITY_DETAIL_ENROLL);
    }

    /**
     * 创建活动
     */
    public void createActivity(ActivityInfo info) {
        HashMap<String, String> map = new HashMap<>();
        // A venueFrom of 1 means the venue is described in full: map id, name, address, phone and
        // coordinates. Any other value sends only venue_id. The two groups of fields are never
        // sent together.
        if (info.venueFrom == 1) {
            map.put("venue_map_id", info.venue_map_id);
            map.put("venue_name", info.venue_name);
            // String concatenation turns a null address into the text "null" rather than leaving
            // the value null.
            map.put("venue_address", info.venue_address + "");
            map.put("venue_phone", info.venue_phone);
            map.put("venue_lng", info.venue_lng);
            map.put("venue_lat", info.venue_lat);
        } else {
            map.put("venue_id", info.venue_id);
        }
        // The bean's date field is sent as begin_at. The remaining fields map one to one onto
        // request keys.
        map.put("begin_at", info.date);
        map.put("end_at", info.end_at);
        // limit_people is converted by concatenation, so 16 is sent as "16".
        map.put("limit_people", info.limit_people + "");
        map.put("level", info.level);
        map.put("yard_id", info.yard_id);
        map.put("ball", info.ball);
        map.put("limit_handicap", info.limit_handicap);
        map.put("member_male_cost", info.member_male_cost);
        map.put("member_female_cost", info.member_female_cost);
        map.put("temp_male_cost", info.temp_male_cost);
        map.put("temp_female_cost", info.temp_female_cost);
        map.put("club_id", info.club_id);
        map.put("deadline", info.deadline);
        map.put("beg_off", info.beg_off);
        map.put("punishment", info.punishment);
        map.put("note", info.note);
        // The bean's user_id is sent under the key members.
        map.put("members", info.user_id);
        // POST creates the activity. The reply body is not parsed here.
        HttpManager.getInstance().postRequest(ShareApp.getInstance(),
                "http://api.courtapp.example//campaigns", map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String josnString, String message) {
                        // Success always reports code 1 with the raw body and a fixed message,
                        // ignoring the server's message.
                        if (callBack != null)
                            callBack.onSuccess(callId, 1, josnString, "创建成功");
                    }

                    @Override
                    public void onFail(int callId, int errorCode, String message) {
                        if (callBack != null)
                            callBack.onFaild(callId, errorCode, message);
                    }
                }, CODE_CREATE_ACTIVITY);
    }

    /**
     * 加入活动
     */
    public void joinActivity(String activity_id, String payType) {
        HashMap<String, String> map = new HashMap<>();
        // payment_mode is added only when a pay type is given. An empty or null payType sends a
        // join request with no parameters.
        if (!TextUtils.isEmpty(payType))
            map.put("payment_mode", payType);
        String url = String.format("https://api.courtapp.example//campaigns/%s/join", activity_id);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(),
                url, map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String josnString, String message) {
                        if (callBack != null) {
                            try {
                                // Only identifier and paid are read into the WxPayInfo. optString
                                // and optBoolean return "" and false for missing keys, so a reply
                                // without them still reaches onSuccess.
                                JSONObject jsonObj = new JSONObject(josnString);
                                WxPayInfo wxPay = new WxPayInfo();
                                wxPay.identifier = jsonObj.optString("identifier");
                                wxPay.paid = jsonObj.optBoolean("paid");
                                callBack.onSuccess(callId, 1, wxPay, message);
                            } catch (JSONException e) {
                                // A body that is not a JSON object is only printed, and the
                                // callback is not called.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail(int callId, int errorCode, String message) {
                        if (callBack != null)
                            callBack.onFaild(callId, errorCode, message);
                    }
                }, CODE_ACTIVITY_JOIN);
    }

    /**
     * 我的所有活动
     */
    public void getMyCampaingns(int page) {
        HashMap<String, String> map = new HashMap<>();
        // The only parameter is the page number, sent as decimal text.
        map.put("page", page + "");
        HttpManager.getInstance().getRequest(ShareApp.getInstance(),
                "http://api.courtapp.example//users/my_campaigns", map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String josnString, String message) {
                        if (callBack != null) {
                            try {
                                // Unlike getActivityList, there is no empty-body check first. An
                                // empty body fails to parse as an array and ends in the -3 failure
                                // below.
                                JSONArray roots = new JSONArray(josnString);
                                if (roots != null) {
                                    ArrayList<ActivityInfo> infos = new ArrayList<>();
                                    for (int i = 0; i < roots.length(); i++) {
                                        JSONObject obj = roots.optJSONObject(i);
                                        Gson gson = new Gson();
                                        // Each element is mapped onto ActivityInfo in the same way
                                        // as the public activity list.
                                        ActivityInfo info = gson.fromJson(obj.toString(), ActivityInfo.class);
                                        infos.add(info);
                                    }
                                    // Success is reported with the literal code 1 here, not
                                    // ResultCode.RESULT_OK as in getActivityList.
                                    callBack.onSuccess(callId, 1, infos, message);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached after a parse error. Unlike the public list, it forwards the
                            // server's message along with code -3.
                            if (callBack != null)
                                callBack.onFaild(callId, -3, message);
                        }
                    }

                    @Override
                    public void onFail(int callId, int errorCode, String message) {
                        if (callBack != null)
                            callBack.onFaild(callId, errorCode, message);
                    }
                }, GET_MY_CAMPAIGNS);
    }

    /**
     * 更新活动信息
     */
    public void updateActivity(ActivityInfo info) {
        // Builds the same venue fields as createActivity. It leaves out begin_at, end_at, club_id
        // and members, and adds status.
        HashMap<String, String> map = new HashMap<>();
        if (info.venueFrom == 1) {
            map.put("venue_map_id", info.venue_map_id);
            map.put("venue_name", info.venue_name);
            map.put("venue_address", info.venue_address + "");
            map.put("venue_phone", info.venue_phone);
            map.put("venue_lng", info.venue_lng);
            map.put("venue_lat", info.venue_lat);
        } else {
            map.put("venue_id", info.venue_id);
        }
        map.put("limit_people", info.limit_people + "");
        // level is left out when it is empty or the literal text "null". This catches a value that
        // was turned into text from null.
        if (!TextUtils.isEmpty(info.level) && !"null".equals(info.level))
            map.put("level", info.level);
        // limit_handicap is left out only when empty. The text "null" is still sent.
        if (!TextUtils.isEmpty(info.limit_handicap))
            map.put("limit_handicap", info.limit_handicap);
        map.put("yard_id", info.yard_id);
        map.put("ball", info.ball);
        map.put("member_male_cost", info.member_male_cost);
        map.put("member_female_cost", info.member_female_cost);
        map.put("temp_male_cost", info.temp_male_cost);
        map.put("temp_female_cost", info.temp_female_cost);
        map.put("deadline", info.deadline);
        map.put("beg_off", info.beg_off);
        map.put("punishment", info.punishment);
        map.put("note", info.note);
        // status is converted to text by concatenation, like limit_people.
        map.put("status", info.status + "");
        // The activity is addressed by info.identifier in the path, so the bean must carry the
        // server-side id.
        String url = String.format("http://api.courtapp.example//campaigns/%s", info.identifier);
        // A PATCH request, so any key left out of the map above is simply not sent in this update.
        HttpManager.getInstance().PatchRequest(ShareApp.getInstance(),
                url, map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String josnString, String message) {
                        // Reports code 1 with the raw body and a fixed message, as createActivity
                        // does.
                        if (callBack != null)
                            callBack.onSuccess(callId, 1, josnString, "更新成功");
                    }

                    @Override
                    public void onFail(int callId, int errorCode, String message) {
                        if (callBack != null)
                            callBack.onFaild(callId, errorCode, message);
                    }
                }, CODE_UPDATE_ACTIVITY);
    }

    /**
     * 关注活动
     */
    public void followActivity(String activity_id) {
        HashMap<String, String> map = new HashMap<>();
        // Following needs only the id in the path. The POST is sent with an empty map.
        String url = String.format("http://api.courtapp.example//campaigns/%s/follow", activity_id);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(),
                url, map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String josnString, String message) {
                        // Uses the same fixed success text as updateActivity and passes the raw
                        // reply body on.
                        if (callBack != null)
                            callBack.onSuccess(callId, 1, josnString, "更新成功");
                    }

                    @Override
                    public void onFail(int callId, int errorCode, String message) {
                        if (callBack != null)
                            callBack.onFaild(callId, errorCode, message);
                    }
                }, CODE_FOLLOW_ACTIVITY);
    }

    /**
     * 取消关注
     */
    public void unfollowActivity(String activity_id) {
        HashMap<String, String> map = new HashMap<>();
        // The counterpart of followActivity: the same empty POST to the unfollow path of the same
        // id.
        String url = String.format("http://api.courtapp.example//campaigns/%s/unfollow", activity_id);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(),
                url, map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String josnString, String message) {
                        // Success is reported exactly as for following. The caller can tell the
                        // two apart only by the request code.
                        if (callBack != null)
                            callBack.onSuccess(callId, 1, josnString, "更新成功");
                    }

                    @Override
                    public void onFail(int callId, int errorCode, String message) {
                        if (callBack != null)
                            callBack.onFaild(callId, errorCode, message);
                    }
                }, CODE_UNFOLLOW_ACTIVITY);
    }


    /**
     * 赛程列表
     */
    public void getActivitySchedules(String aid) {
        HashMap<String, String> map = new HashMap<>();
        // No parameters. The activity id is the only input and goes into the path.
        String url = String.format("http://api.courtapp.example//campaigns/%s/schedules", aid);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), url, map,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String josnString, String message) {
                        if (callBack != null) {
                            Gson gson = new Gson();
                            // The body is mapped straight onto CampaignMatcheItem with no empty
                            // check and no try block, so it is expected to be one JSON object.
                            CampaignMatcheItem item = gson.fromJson(josnString, CampaignMatcheItem.class);
                            callBack.onSuccess(callId, 1, item, message);
                        }
                    }

                    @Override
                    public void onFail(int callId, int errorCode, String message) {
                        if (callBack != null)
                            callBack.onFaild(callId, errorCode, message);
                    }
                }, CODE_ACTIVITY_MATCHS);
    }

    /**
     * 获取赛事轮次
     *
     * @param count  参赛人数
     * @param genre  赛事类型
     */
    public void getMatchRoundTime(int count, String genre) {
        HashMap<String, String> map = new HashMap<>();
        // The player count is sent as decimal text, so 8 becomes "8". genre is passed as given.
        map.put("members_count", count + "");
        map.put("genre", genre);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(),
                "http://api.courtapp.example//megagames/get_round_times?", map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String josnString, String message) {
                        if (callBack != null) {
                            try {
                                // A normal reply is a JSON array of round-time entries.
                                JSONArray arr = new JSONArray(josnString);
                                if (arr != null) {
                                    ArrayList<RoundTimeInfo> times = new ArrayList<>();
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject obj = arr.optJSONObject(i);
                                        Gson gson = new Gson();
                                        // Each element becomes one RoundTimeInfo, in server order.
                                        RoundTimeInfo item = gson.fromJson(obj.toString(), RoundTimeInfo.class);
                                        times.add(item);
                                    }
                                    callBack.onSuccess(callId, 1, times, message);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Not an array: try to read the server's error message
                            try {
                                JSONObject object = new JSONObject(josnString);
                                // The server's message field replaces the transport message. If
                                // the field is missing, optString gives "" and that empty text is
                                // reported.
                                message = object.optString("message");
                                callBack.onFaild(callId, -3, message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The body is neither an array nor an object, so the original
                                // message from HttpManager is kept with code -3.
                                callBack.onFaild(callId, -3, message);
                            }
                        }
                    }

                    @Override
                    public void onFail(int callId, int errorCode, String message) {
                        if (callBack != null)
                            callBack.onFaild(callId, errorCode, message);
                    }
                }, CODE_GET_ACTIVITY_ROUND_TIMES);
    }

    /**
     * 获取自动生成的赛程预览
     *
     * @param aid         赛事ID
     * @param uids        选手的id
     * @param is_handicap 是否让分
     * @param roundTime   轮次
     * @param genre       赛事类型
     */
    public void getAutoMatch(String aid, String uids, int is_handicap, String roundTime, int genre) {
        HashMap<String, String> map = new HashMap<>();
        // round_times is sent as the caller gives it. genre and is_handicap are ints converted to
        // decimal text, so is_handicap 1 becomes "1".
        map.put("round_times", roundTime);
        map.put("genre", genre + "");
        // user_ids is one string holding all selected players. The method does not split or check
        // it.
        map.put("user_ids", uids);
        map.put("is_handicap", is_handicap + "");
        String url = String.format("http://api.courtapp.example//campaigns/%s/auto_schedule", aid);
        // Fetches a generated schedule for preview with a GET. Saving a schedule is the separate
        // PATCH in submitAutoMatch.
        HttpManager.getInstance().getRequest(ShareApp.getInstance(),
                url, map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String josnString, String message) {
                        if (callBack != null) {
                            Gson gson = new Gson();
                            // The body is mapped straight onto ActivityMatchPreviewInfo with no
                            // empty check.
                            ActivityMatchPreviewInfo info = gson.fromJson(josnString, ActivityMatchPreviewInfo.class);
                            callBack.onSuccess(callId, 1, info, message);
                        }
                    }

                    @Override
                    public void onFail(int callId, int errorCode, String message) {
                        if (callBack != null)
                            callBack.onFaild(callId, errorCode, message);
                    }
                }, CODE_GET_ACTIVITY_AUTO_MATCHS);
    }

    /**
     * 提交赛程
     *
     * @param aid       赛事id
     * @param match_key match_key
     * @param user_ids  选手的id
     */
    public void submitAutoMatch(String aid, String match_key, String user_ids) {
        HashMap<String, String> map = new HashMap<>();
        // match_key and user_ids are both passed through unchanged. The activity id goes into the
        // path.
        map.put("match_key", match_key);
        map.put("user_ids", user_ids);
        String url = String.format("http://api.courtapp.example//campaigns/%s/create_auto_schedule", aid);
        // Uses PATCH, like updateActivity, against the create_auto_schedule path.
        HttpManager.getInstance().PatchRequest(ShareApp.getInstance(),
                url, map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callId, String josnString, String message) {
                        if (callBack != null) {
                            // Unlike the other write calls, success forwards the server's own
                            // message together with the raw body.
                            callBack.onSuccess(callId, 1, josnString, message);
                        }
                    }

                    @Override
                    public void onFail(int callId, int errorCode, String message) {
                        if (callBack != null)
                            callBack.onFaild(callId, errorCode, message);
                    }
                }, CODE_SUBMIT_ACTIVITY_AUTO_MATCHS);
    }
}

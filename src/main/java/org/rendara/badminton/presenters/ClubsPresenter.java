/*
 * Builds requests for the club server's endpoints and turns their responses into bean objects for
 * a single BaseCallBack. Each public method fills a HashMap of form parameters, plus a map of file
 * fields for the two multipart calls. It then formats a URL from SERVER_URL and path pieces and
 * hands both to the HttpManager singleton, together with one of the CODE_ request codes and an
 * anonymous RequestCallBack. That callback either parses the body with org.json and Gson when a
 * typed result is wanted, or passes the raw body through, then forwards the result to back. The
 * callback reference set in the constructor is the only shared state; no method changes it, so the
 * calls are independent and can run in any order.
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
import org.rendara.badminton.beans.ClubDetailInfo;
import org.rendara.badminton.beans.ClubInfo;
import org.rendara.badminton.beans.ClubSettingInfo;
import org.rendara.badminton.beans.InnerPreiewInfo;
import org.rendara.badminton.beans.MemberInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.http.HttpManager;

/**
 * Wraps the club-related HTTP endpoints. Every result is reported to back in one of two forms.
 * Success is onSuccess(code, 1, data, msg). Failure is onFaild(code, errorId, msg), where
 * -3 marks an empty or unusable response body.
 */
public class ClubsPresenter extends BasePresenter {
    //服务器地址
    private static final String SERVER_URL = "https://club-server.example/";

    /**
     * Request codes, one per endpoint, each passed as the last argument of the matching
     * HttpManager call. The response callbacks forward their CallBackCode to back unchanged, so a
     * screen that shares one BaseCallBack across several requests can branch on these values. The
     * fields are public and not final, so an instance's codes can be reassigned. Keep them
     * distinct if a caller switches on them.
     */
    public int CODE_GET_CLUBS = 16;//获取球会列表
    public int CODE_CREATE_CLUBS = 17;//创建球会
    public int CODE_GET_CLUB_DETAIL = 18;//获取球会详情
    public int CODE_GET_CLUB_MEMBERS = 19;//获取球会成员
    public int CODE_JOIN_CLUB = 20;//加入球会
    public int CODE_LEAVE_CLUB = 21;//离开球会
    public int CODE_GET_CLUB_INNER_MEMBERS = 23;//获取球会内分赛选手
    public int CODE_SUBMIT_CLUB_INNER = 24;//提交球会内分赛
    public int CODE_GET_MY_CLUBS = 25;//获取我的球会列表
    public int CODE_GET_MY_CLUB_ACTIVITYS = 32;//获取球会活动列表
    public int CODE_CREATE_CLUB_ACTIVITY = 33;//创建球会活动
    public int CODE_DEL_CLUB_ACTIVITY = 34;//删除球会活动
    public int CODE_GET_PENING_LIST = 36;//获取待审核成员列表
    public int CODE_AGREE_JOIN = 37;//同意加入
    public int CODE_REFUSE_JOIN = 38;//拒绝加入
    public int CODE_DEL_MEMBER = 39;//删除成员
    public int CODE_UPDATE_MEMBER = 40;//更新成员角色
    public int CODE_UPDATE_STATUS = 48;//更新成员状态
    public int CODE_GET_CLUB_SETTING = 49;//获取球会设置
    public int CODE_UPDATE_CLUB_SETTING = 50;//更新球会设置

    /**
     * Receiver of every result. It is set once by the constructor and read inside each
     * asynchronous callback. Each use is guarded by a null check, so with a null receiver requests
     * are still sent but every response is dropped without an exception.
     */
    BaseCallBack back;

    public ClubsPresenter(BaseCallBack backs) {
        back = backs;
    }

    //获取球会列表
    public void getClubs(String district, int page) {
        // Both values go as parameters of a GET, and the page number becomes text by string
        // concatenation. For example, getClubs("east", 2) sends district=east and page=2.
        HashMap<String, String> pamas = new HashMap<>();
        pamas.put("district", district);
        pamas.put("page", "" + page);
        String url = SERVER_URL + "/clubs";
        // The request is asynchronous: this method returns before either callback runs, and
        // results reach the caller only through back.
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {

            // Turns a JSON array body into an ArrayList of ClubInfo, one element per array entry,
            // each decoded by Gson from that entry's JSON text. For example, a body holding two
            // objects gives a list of size 2, passed to onSuccess with result flag 1 and the
            // server's msg.
            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {
                if (back != null) {
                    // An empty body, an empty array and a parse error all go to onFaild with -3.
                    // In each case the server's msg is passed as the message.
                    if (TextUtils.isEmpty(content)) {
                        back.onFaild(CallBackCode, -3, msg);
                        return;
                    }
                    try {
                        JSONArray ary = new JSONArray(content);
                        ArrayList<ClubInfo> clubs;
                        if (ary != null && ary.length() > 0) {
                            clubs = new ArrayList<ClubInfo>();
                            for (int a = 0; a < ary.length(); a++) {
                                JSONObject data = ary.optJSONObject(a);
                                Gson gs = new Gson();
                                ClubInfo club = gs.fromJson(data.toString(), ClubInfo.class);
                                clubs.add(club);
                            }
                            back.onSuccess(CallBackCode, 1, clubs, msg);
                        } else {
                            back.onFaild(CallBackCode, -3, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        back.onFaild(CallBackCode, -3, msg);
                    }

                }
            }

            // Transport or server failure: the errorId supplied by HttpManager is forwarded
            // unchanged rather than replaced by -3. Every method in this class handles onFail the
            // same way.
            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_GET_CLUBS);
    }

    //创建球会
    public void createClub(ClubInfo club) {
        // Most values are prefixed with "" + so that non-String fields such as join_review are
        // sent as their text form. name and venue_id are put as they stand.
        HashMap<String, String> pamas = new HashMap<>();
        pamas.put("name", club.name);
        pamas.put("short_name", "" + club.short_name);
        pamas.put("intro", "" + club.intro);
        pamas.put("address", "" + club.address);
        pamas.put("district", "" + club.district);
        pamas.put("venue_id", club.venue_id);
        pamas.put("join_review", "" + club.join_review);
        // The logo value is kept apart from the text parameters and given to MultPost as its file
        // map under the key "logo".
        HashMap<String, String> files = new HashMap<>();
        files.put("logo", club.logo);
        String url = SERVER_URL + "/clubs";
        HttpManager.getInstance().MultPost(ShareApp.getInstance(), url, pamas, files, new RequestCallBack() {

            // No parsing here. The raw body string is the success data, so the caller has to
            // decode it.
            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {
                if (back != null) {
                    back.onSuccess(CallBackCode, 1, content, msg);
                }
            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_CREATE_CLUBS);
    }

    //获取球会详情
    public void getClubDetail(String club_id) {
        HashMap<String, String> pamas = new HashMap<>();
        // The club id travels in the path and the parameter map stays empty. For example, club_id
        // "7" gives a URL whose path ends in /clubs/7.
        String url = String.format("%s/clubs/%s", SERVER_URL, club_id);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {

            // A non-empty body is read as one JSON object into a ClubDetailInfo and passed as the
            // success data together with the server's msg.
            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {
                if (back != null) {
                    if (TextUtils.isEmpty(content)) {
                        // Unlike the other loaders, this one passes a fixed text as the message
                        // instead of the server's msg.
                        back.onFaild(CallBackCode, -3, "没有数据");
                    } else {
                        Gson gson = new Gson();
                        ClubDetailInfo club = gson.fromJson(content, ClubDetailInfo.class);
                        back.onSuccess(CallBackCode, 1, club, msg);
                    }

                }
            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_GET_CLUB_DETAIL);
    }

    //获取球会成员
    public void getClubMembers(String club_id, int page) {
        HashMap<String, String> pamas = new HashMap<>();
        pamas.put("page", "" + page);
        // Pagination uses the page parameter while the club is named in the path. The parsing
        // below yields MemberInfo items instead of ClubInfo.
        String url = String.format("%s/clubs/%s/members", SERVER_URL, club_id);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {

            // Same array-to-list flow as getClubs, but structured differently: only a non-empty
            // parsed array with a non-null back returns after onSuccess. Every other path falls
            // through to the single onFaild(-3) at the end.
            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {
                if (TextUtils.isEmpty(content)) {
                    if (back != null) {
                        back.onFaild(CallBackCode, -3, msg);
                    }
                    return;
                }
                // The try covers parsing only. A JSONException is logged and control drops to the
                // shared failure report below.
                try {
                    JSONArray ary = new JSONArray(content);
                    ArrayList<MemberInfo> members;
                    if (ary != null && ary.length() > 0) {
                        members = new ArrayList<MemberInfo>();
                        for (int a = 0; a < ary.length(); a++) {
                            JSONObject data = ary.optJSONObject(a);
                            Gson gs = new Gson();
                            MemberInfo member = gs.fromJson(data.toString(), MemberInfo.class);
                            members.add(member);
                        }
                        if (back != null) {
                            back.onSuccess(CallBackCode, 1, members, msg);
                            return;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached for an empty array or a parse error; the message is the server's msg,
                // not a fixed text.
                if (back != null) {
                    back.onFaild(CallBackCode, -3, msg);
                }
            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_GET_CLUB_MEMBERS);
    }

    //加入球会
    public void joinClub(String club_id, String verify) {
        // "from" is added only for a non-empty verify, because TextUtils.isEmpty is true for both
        // null and "". So joinClub(id, null) and joinClub(id, "") both POST an empty form.
        HashMap<String, String> pamas = new HashMap<>();
        if (!TextUtils.isEmpty(verify))
            pamas.put("from", verify);
        String url = String.format("%s/clubs/%s/join", SERVER_URL, club_id);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {

            // The raw body is passed through unparsed, as in every write endpoint of this class
            // except createClubActivity and updateClubSetting.
            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {
                if (back != null) {
                    back.onSuccess(CallBackCode, 1, content, msg);
                }

            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_JOIN_CLUB);
    }

    //离开球会
    public void leaveClub(String club_id) {
        HashMap<String, String> pamas = new HashMap<>();
        // A DELETE with no parameters: the club is identified only by the path.
        String url = String.format("%s/clubs/%s/leave", SERVER_URL, club_id);
        HttpManager.getInstance().DeleteRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {
            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {
                if (back != null) {
                    back.onSuccess(CallBackCode, 1, content, msg);
                }

            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_LEAVE_CLUB);
    }

    //获取球会内分赛选手
    public void getInnerClubMembers(String club_id) {
        HashMap<String, String> pamas = new HashMap<>();
        // Here the club goes as a club_id parameter rather than in the path, unlike the /clubs/
        // endpoints.
        pamas.put("club_id", "" + club_id);
        String url = String.format("%s/megagames/inside_members?", SERVER_URL);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {

            // Each decoded member has check set to true before it is added, so every entry in the
            // list arrives with check already true. An empty body, an empty array or a
            // JSONException does not report failure. Control falls through to onSuccess with null
            // data, so callers must accept a null list on the success path.
            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {
                // This unbraced if governs the whole try/catch, so an empty body skips straight to
                // the null-data success below.
                if (!TextUtils.isEmpty(content))
                    try {
                        JSONArray ary = new JSONArray(content);
                        ArrayList<MemberInfo> members;
                        if (ary != null && ary.length() > 0) {
                            members = new ArrayList<MemberInfo>();
                            for (int a = 0; a < ary.length(); a++) {
                                JSONObject data = ary.optJSONObject(a);
                                Gson gs = new Gson();
                                MemberInfo member = gs.fromJson(data.toString(), MemberInfo.class);
                                member.check = true;
                                members.add(member);
                            }
                            if (back != null) {
                                back.onSuccess(CallBackCode, 1, members, msg);
                                return;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                if (back != null) {
                    back.onSuccess(CallBackCode, 1, null, msg);
                }
            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_GET_CLUB_INNER_MEMBERS);
    }

    //提交球会内预览赛
    public void submitInnerMatch(String club_id, String ids, int isHandicap, String games_turns, int type) {
        // Players are sent as the single user_ids string exactly as given. isHandicap and type are
        // sent as decimal text: isHandicap 1 and type 2 give is_handicap=1 and genre=2.
        // games_turns is sent unchanged under round_times.
        HashMap<String, String> pamas = new HashMap<>();
        pamas.put("club_id", "" + club_id);
        pamas.put("user_ids", "" + ids);
        pamas.put("is_handicap", "" + isHandicap);
        pamas.put("genre", "" + type);
        pamas.put("round_times", games_turns);
        String url = String.format("%s/megagames/inside_schedule?", SERVER_URL);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {

            // A non-empty body is decoded into one InnerPreiewInfo and passed to onSuccess with
            // flag 1.
            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {
                if (!TextUtils.isEmpty(content)) {

                    Gson gs = new Gson();
                    InnerPreiewInfo datas = gs.fromJson(content, InnerPreiewInfo.class);
                    if (back != null) {
                        back.onSuccess(CallBackCode, 1, datas, msg);
                    }

                }
            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_SUBMIT_CLUB_INNER);
    }

    //获取用户球会列表
    public void getMyClubs(int page) {
        HashMap<String, String> pamas = new HashMap<>();
        // Only the page is sent; unlike getClubs, there is no district filter.
        pamas.put("page", "" + page);
        String url = String.format("%s/users/my_clubs?", SERVER_URL);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {

            // Same parsing and failure mapping as getClubs: an empty body, an empty array and a
            // JSONException each give onFaild(-3).
            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {
                if (back != null) {
                    if (TextUtils.isEmpty(content)) {
                        back.onFaild(CallBackCode, -3, msg);
                    } else
                        try {
                            JSONArray ary = new JSONArray(content);
                            ArrayList<ClubInfo> clubs;
                            if (ary != null && ary.length() > 0) {
                                clubs = new ArrayList<ClubInfo>();
                                for (int a = 0; a < ary.length(); a++) {
                                    JSONObject data = ary.optJSONObject(a);
                                    Gson gs = new Gson();
                                    ClubInfo club = gs.fromJson(data.toString(), ClubInfo.class);
                                    clubs.add(club);
                                }
                                back.onSuccess(CallBackCode, 1, clubs, msg);
                            } else {
                                back.onFaild(CallBackCode, -3, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            back.onFaild(CallBackCode, -3, msg);
                        }

                }
            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_GET_MY_CLUBS);
    }

    //获取球会活动列表
    public void getMyClubActivitys(String club_id) {
        HashMap<String, String> pamas = new HashMap<>();
        // A parameterless GET; the club id appears only in the path.
        String url = String.format("%s/clubs/%s/activities", SERVER_URL, club_id);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {

            // The body is expected to be an object with an "activities" array rather than a bare
            // array. optJSONArray returns null when that key is missing or not an array, and the
            // same branch as an empty array handles that null, giving onFaild(-3). For example,
            // {"activities":[{...}]} gives a one-element list of ActionTime.
            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {
                if (back != null) {
                    if (TextUtils.isEmpty(content)) {
                        back.onFaild(CallBackCode, -3, msg);
                    } else
                        try {
                            JSONObject obj=new JSONObject(content);
                            JSONArray ary=obj.optJSONArray("activities");
                            ArrayList<ClubDetailInfo.ActionTime> activities;
                            if (ary != null && ary.length() > 0) {
                                activities = new ArrayList<ClubDetailInfo.ActionTime>();
                                for (int a = 0; a < ary.length(); a++) {
                                    JSONObject data = ary.optJSONObject(a);
                                    Gson gs = new Gson();
                                    ClubDetailInfo.ActionTime activity = gs.fromJson(data.toString(), ClubDetailInfo.ActionTime.class);
                                    activities.add(activity);
                                }
                                back.onSuccess(CallBackCode, 1, activities, msg);
                            } else {
                                back.onFaild(CallBackCode, -3, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            back.onFaild(CallBackCode, -3, msg);
                        }

                }
            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_GET_MY_CLUB_ACTIVITYS);
    }

    //创建球会活动
    public void createClubActivity(final ClubDetailInfo.ActionTime action) {
        // A null action returns at once, with no request and no callback of either kind.
        if(action!=null) {
            HashMap<String, String> pamas = new HashMap<>();
            // day, begin_at and end_at are sent on every request; only the venue fields depend on
            // fromType.
            pamas.put("day", action.day);
            pamas.put("begin_at", action.time);
            pamas.put("end_at", action.end_time);
            // fromType 1 sends the six map-venue fields (id, name, address, phone, longitude,
            // latitude). Any other value sends only the single venue field.
            if (action.fromType == 1) {
                pamas.put("venue_map_id", action.venue_map_id);
                pamas.put("venue_name", action.venue_name);
                pamas.put("venue_address", action.venue_address);
                pamas.put("venue_phone", action.venue_phone);
                pamas.put("venue_lng", action.venue_lng);
                pamas.put("venue_lat", action.venue_lat);
            } else {
                pamas.put("venue", action.venue);
            }
            // The club id is taken from the action itself, so club_Id must be set on it before
            // calling.
            String club_id = action.club_Id;
            String url = String.format("%s/clubs/%s/create_activity", SERVER_URL, club_id);
            HttpManager.getInstance().postRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {

                // Success requires a JSON object body that has an identifier key, and the raw body
                // string, not the parsed object, is then the success data. An empty body, a body
                // that is not a JSON object, or an object without that key gives onFaild(-3).
                @Override
                public void onSuccess(int CallBackCode, String content, String msg) {
                    if (back != null) {
                        if (TextUtils.isEmpty(content)) {
                            back.onFaild(CallBackCode, -3, msg);
                        } else
                            try {
                                JSONObject obj = new JSONObject(content);
                                if (obj.has("identifier"))
                                    back.onSuccess(CallBackCode, 1, content, msg);
                                else
                                    back.onFaild(CallBackCode, -3, msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                back.onFaild(CallBackCode, -3, msg);
                            }

                    }
                }

                @Override
                public void onFail(int CallBackCode, int errorId, String msg) {
                    if (back != null) {
                        back.onFaild(CallBackCode, errorId, msg);
                    }
                }

            }, CODE_CREATE_CLUB_ACTIVITY);
        }
    }
    //删除球会活动
    public void delClubActivity(String club_id,String aid) {
        HashMap<String, String> pamas = new HashMap<>();
        // The activity id goes as a parameter of the DELETE, while the club id is in the path.
        pamas.put("activity_id",aid);
        String url = String.format("%s/clubs/%s/delete_activity", SERVER_URL, club_id);
        HttpManager.getInstance().DeleteRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {

            // The body is not checked: any success reported by HttpManager reaches back as a
            // success with the raw content.
            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {
                if (back != null) {
                  back.onSuccess(CallBackCode, 1, content, msg);

                }
            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_DEL_CLUB_ACTIVITY);
    }

    //获取待审成员列表
    public void getClubPendingList(String club_id,int page) {
        HashMap<String, String> pamas = new HashMap<>();
        pamas.put("page",""+page);
        String url = String.format("%s/clubs/%s/pending_members", SERVER_URL, club_id);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {

            // Unlike the other list loaders, an empty JSON array is a success here, giving
            // onSuccess with an ArrayList of size 0 for the body "[]". Only an empty body or a
            // JSONException leads to onFaild(-3).
            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {

                if (TextUtils.isEmpty(content)) {
                    if (back != null) {
                        back.onFaild(CallBackCode, -3, msg);
                    }
                    return;
                } else {
                    try {
                        JSONArray ary = new JSONArray(content);
                        if (ary != null) {
                            ArrayList<MemberInfo> list = new ArrayList<MemberInfo>();
                            for (int a = 0; a < ary.length(); a++) {
                                JSONObject data = ary.optJSONObject(a);
                                Gson gs = new Gson();
                                MemberInfo item = gs.fromJson(data.toString(), MemberInfo.class);
                                list.add(item);
                            }
                            if (back != null) {
                                back.onSuccess(CallBackCode, 1, list, msg);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                        // Reached after a JSONException, or when back is null, in which case
                        // nothing is reported.
                        if (back != null) {
                            back.onFaild(CallBackCode, -3, msg);
                            return;
                        }
                }


            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_GET_PENING_LIST);
    }
    //同意加入
    public void agreeJoin(String club_id,String uid) {
        HashMap<String, String> pamas = new HashMap<>();
        // The applicant goes as user_id and the club in the path. refuseJoin and delMember build
        // the same one-field form for other paths.
        pamas.put("user_id",""+uid);
        String url = String.format("%s/clubs/%s/agree_join_in", SERVER_URL, club_id);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {

            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {
              if (back != null) {
                    back.onSuccess(CallBackCode, 1, content, msg);
                }
            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_AGREE_JOIN);
    }
    //拒绝加入
    public void refuseJoin(String club_id,String uid) {
        HashMap<String, String> pamas = new HashMap<>();
        // Same form as agreeJoin; only the path differs.
        pamas.put("user_id",""+uid);
        String url = String.format("%s/clubs/%s/refuse_join_in", SERVER_URL, club_id);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {

            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {
                if (back != null) {
                    back.onSuccess(CallBackCode, 1, content, msg);
                }
            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_REFUSE_JOIN);
    }
    //删除成员
    public void delMember(String club_id,String uid) {
        HashMap<String, String> pamas = new HashMap<>();
        // Sent as a DELETE, with the member to remove given as user_id.
        pamas.put("user_id",""+uid);
        String url = String.format("%s/clubs/%s/remove_member", SERVER_URL, club_id);
        HttpManager.getInstance().DeleteRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {

            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {
               if (back != null) {
                    back.onSuccess(CallBackCode, 1, content, msg);
                }
            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_DEL_MEMBER);
    }
    //更改成员角色
    public void updateMember(String club_id,String uid,int role_id) {
        HashMap<String, String> pamas = new HashMap<>();
        // A PATCH carrying the new role as decimal text; for example, role_id 3 sends role_id=3.
        pamas.put("user_id",""+uid);
        pamas.put("role_id",""+role_id);
        String url = String.format("%s/clubs/%s/update_role", SERVER_URL, club_id);
        HttpManager.getInstance().PatchRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {

            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {
                if (back != null) {
                    back.onSuccess(CallBackCode, 1, content, msg);
                }
            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_UPDATE_MEMBER);
    }
    //更改成员状态
    public void updateClubStatus(String uid, String club_id,String status) {
        HashMap<String, String> pamas = new HashMap<>();
        // The argument order is uid then club_id, unlike the other member calls. user_id is left
        // out when uid is null or empty, so the request then carries only club_id and status. Here
        // the club goes as a parameter, not in the path.
        if(!TextUtils.isEmpty(uid))
        pamas.put("user_id",""+uid);
        pamas.put("club_id",club_id);
        pamas.put("status",status);
        String url = String.format("%s/clubs/update_user_status", SERVER_URL);
        HttpManager.getInstance().PatchRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {

            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {
                if (back != null) {
                    back.onSuccess(CallBackCode, 1, content, msg);
                }
            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_UPDATE_STATUS);
    }
    //获取球会设置
    public void getClubSetting(String club_id) {
        HashMap<String, String> pamas = new HashMap<>();
        String url = String.format("%s/clubs/%s/setting", SERVER_URL, club_id);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), url, pamas, new RequestCallBack() {

            // A non-empty body becomes one ClubSettingInfo decoded by Gson; an empty body gives
            // onFaild(-3) with the server's msg.
            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {

                if (back != null) {
                    if (!TextUtils.isEmpty(content)) {
                        Gson gs = new Gson();
                        ClubSettingInfo set = gs.fromJson(content, ClubSettingInfo.class);
                        back.onSuccess(CallBackCode, 1, set, msg);
                    } else {
                        if (back != null) {
                            back.onFaild(CallBackCode, -3, msg);
                        }
                    }
                }

            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_GET_CLUB_SETTING);
    }
    //更新球会设置
    public void updateClubSetting(ClubSettingInfo info) {
        // Builds a partial update in which a field is sent only when it is set. For the two join
        // flags, a matching _int field of -1 means leave it out; any other value sends the
        // join_agree or join_review field itself. Text fields are left out when null or empty.
        // Example: join_agree_int -1, join_review_int -1, name "A" and everything else empty give
        // the single parameter name=A and an empty file map.
        HashMap<String, String> pamas = new HashMap<>();
        // The club id is used only to build the path and is not sent as a parameter.
        String club_id=info.clubId;
        if(info.join_agree_int!=-1)
            pamas.put("join_agree",""+info.join_agree);
        if(info.join_review_int!=-1)
            pamas.put("join_review",""+info.join_review);
        if(!TextUtils.isEmpty(info.intro))
            pamas.put("intro",info.intro);
        if(!TextUtils.isEmpty(info.club_fee))
            pamas.put("club_fee",info.club_fee);
        if(!TextUtils.isEmpty(info.name))
            pamas.put("name",info.name);
        if(!TextUtils.isEmpty(info.short_name))
            pamas.put("short_name",info.short_name);
        if(!TextUtils.isEmpty(info.address))
            pamas.put("address",info.address);
        if(!TextUtils.isEmpty(info.lng))
            pamas.put("lng",info.lng);
        if(!TextUtils.isEmpty(info.lat))
            pamas.put("lat",info.lat);
        if(!TextUtils.isEmpty(info.district_id))
            pamas.put("district_id",info.district_id);
        HashMap<String,String> files=new HashMap<>();
        // logo becomes a file entry only when it is non-empty; otherwise MultPatchRequest receives
        // an empty file map.
        if(!TextUtils.isEmpty(info.logo))
            files.put("logo",info.logo);
        String url = String.format("%s/clubs/%s/update_setting", SERVER_URL, club_id);
        HttpManager.getInstance().MultPatchRequest(ShareApp.getInstance(), url, pamas,files, new RequestCallBack() {

            // The reply is decoded into a new ClubSettingInfo, so the caller gets an object built
            // from the server's response rather than the info that was passed in.
            @Override
            public void onSuccess(int CallBackCode, String content, String msg) {

                if (back != null) {
                    if (!TextUtils.isEmpty(content)) {
                        Gson gs = new Gson();
                        ClubSettingInfo set = gs.fromJson(content, ClubSettingInfo.class);
                        back.onSuccess(CallBackCode, 1, set, msg);
                    } else {
                        if (back != null) {
                            back.onFaild(CallBackCode, -3, msg);
                        }
                    }
                }

            }

            @Override
            public void onFail(int CallBackCode, int errorId, String msg) {
                if (back != null) {
                    back.onFaild(CallBackCode, errorId, msg);
                }
            }

        }, CODE_UPDATE_CLUB_SETTING);
    }
}

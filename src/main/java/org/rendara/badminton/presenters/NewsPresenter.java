/*
 * Loads one page of notices and passes them to the BaseCallBack given at construction as a list of
 * NewsInfo beans. The body is expected to be a JSON object holding a "notices" array, and each
 * element is mapped with Gson. Empty bodies and JSON errors are reported as failure -3, and
 * transport failures pass through unchanged.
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
import org.rendara.badminton.beans.NewsInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.http.HttpManager;

public class NewsPresenter extends BasePresenter {
    /**
     * Receives all results; a null value means they are dropped.
     */
    BaseCallBack callBack = null;
    public int CODE_GET_NOTICE = 0x230;
    public NewsPresenter(final BaseCallBack c)
    {
        callBack = c;
    }
    /**
     * page is sent as text, so 3 becomes "3".
     */
    public void getNewsList(int page)
    {
        HashMap<String , String> map = new HashMap<>();
        map.put("page", "" + page);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(),"http://api.badminton-club.example/" + "/users/notices?",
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
                                // A top-level array or other non-object body throws JSONException
                                // here and goes to the catch. If the object has no "notices"
                                // array, optJSONArray returns null, newsInfos stays null and
                                // onSuccess is still called, with a null list rather than an empty
                                // one.
                                JSONArray alist = new JSONObject(resultStr).optJSONArray("notices");;
                                ArrayList<NewsInfo> newsInfos = null;
                                if(alist != null)
                                    newsInfos = new ArrayList<NewsInfo>();
                                // The null test in the loop condition keeps the loop from touching
                                // a missing array.
                                for(int i = 0; alist != null && i < alist.length(); i++)
                                {
                                    JSONObject obj = alist.optJSONObject(i);
                                    Gson gson = new Gson();
                                    NewsInfo info = gson.fromJson(obj.toString(), NewsInfo.class);
                                    newsInfos.add(info);
                                }
                                if(callBack != null)
                                    callBack.onSuccess(callid, ResultCode.RESULT_OK, newsInfos, attach);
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
                }, CODE_GET_NOTICE);
    }
}

/*
 * Fetches a user's messages and submits feedback text through the HttpManager singleton, reporting
 * to the BaseCallBack given at construction. getMessages expects a top-level JSON array and turns
 * each element into a MessageInfo with Gson, while submitFeedBack forwards the raw response. Each
 * tags its request with one of the CODE_ fields, and transport failures are passed on unchanged.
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
import org.rendara.badminton.beans.MessageInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.http.HttpManager;

public class MessagePresenter extends BasePresenter {
    /**
     * Shared by both handlers; each checks it for null, so a null callback makes every result
     * disappear silently.
     */
    BaseCallBack callBack = null;
    /**
     * Request codes, one per public method, passed as the last argument of its HttpManager call.
     */
    public int CODE_GET_MESSAGE = 0x30;
    public int CODE_ADD_FEEDBACK = 0x31;
    public MessagePresenter(final BaseCallBack c)
    {
        callBack = c;
    }
    /**
     * Requests only page 1 of the messages for uid. An empty body and non-array JSON both become
     * failure -3 with the same message, while "[]" succeeds with an empty list.
     */
    public void getMessages(String uid)
    {
        HashMap<String , String> map = new HashMap<>();
        map.put("user_id", uid);
        map.put("page", "1");
        HttpManager.getInstance().getRequest(ShareApp.getInstance(),"http://api.badminton-club.example/" + "/users/messages",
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
                                // Throws JSONException for anything but a top-level array, which
                                // the catch below turns into the -3 failure.
                                JSONArray alist = new JSONArray(resultStr);
                                ArrayList<MessageInfo> messageInfos = null;
                                if(alist != null)
                                    messageInfos = new ArrayList<MessageInfo>();
                                for(int i = 0; i < alist.length(); i++)
                                {
                                    JSONObject obj = alist.optJSONObject(i);
                                    Gson gson = new Gson();
                                    // Each element is re-serialized to text and mapped by field
                                    // name onto MessageInfo.
                                    MessageInfo info = gson.fromJson(obj.toString(), MessageInfo.class);
                                    messageInfos.add(info);
                                }
                                if(callBack != null)
                                    callBack.onSuccess(callid, ResultCode.RESULT_OK, messageInfos, attach);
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
                }, CODE_GET_MESSAGE);
    }
    /**
     * POSTs msg as the content field; the response text is passed through with RESULT_OK and is
     * not parsed.
     */
    public void submitFeedBack(String msg)
    {
        HashMap<String , String> map = new HashMap<>();
        map.put("content", msg);
        HttpManager.getInstance().postRequest(ShareApp.getInstance(),"http://api.badminton-club.example/" + "/users/send_feedback?",
                map, new RequestCallBack() {
                    @Override
                    public void onSuccess(int callid, String resultStr, String attach) {
                        if(callBack != null)
                                callBack.onSuccess(callid, ResultCode.RESULT_OK, resultStr, attach);
                    }
                    @Override
                    public void onFail(int callId, int errorCod, String msg) {
                        if(callBack != null)
                            callBack.onFaild(callId, errorCod, msg);
                    }
                }, CODE_ADD_FEEDBACK);
    }
}

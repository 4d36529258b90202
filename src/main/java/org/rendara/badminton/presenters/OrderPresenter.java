/*
 * Lists, loads, pays for, cancels and refunds orders through the HttpManager singleton, reporting
 * to the BaseCallBack stored in back. Lists come from a top-level JSON array and single orders
 * from one object, both mapped into OrderItem with Gson; payment parses its result according to
 * the payment mode, and cancel and refund return the raw body. Success is always reported with
 * code 1 and local parse failures with -3, while transport failures pass through unchanged.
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
import org.rendara.badminton.beans.AliPayInfo;
import org.rendara.badminton.beans.OrderItem;
import org.rendara.badminton.beans.WxPayInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.http.HttpManager;

public class OrderPresenter extends BasePresenter {
    /**
     * Request codes, one distinct value per public method, passed as the last argument of its
     * HttpManager call.
     */
    public int CODE_GET_ORDER_LIST = 0x1000;
    public int CODE_GET_ORDER_DETAIL = 0x1001;
    public int CODE_PAYMENT = 0x1002;
    public int CODE_CANCEL = 0x1004;
    public int CODE_REFUND = 0x1012;
    /**
     * Receives all results; every handler checks it for null first.
     */
    BaseCallBack back;
    public OrderPresenter(BaseCallBack callBack)
    {
        back = callBack;
    }
    /**
     * All three filters are sent as decimal strings, for example genre 1, status 0, page 2 become
     * "1", "0", "2".
     */
    public void getOrderList(int genre, int status, int page)
    {
        HashMap<String , String> map = new HashMap<>();
        map.put("genre", ""+genre);
        map.put("status", ""+status);
        map.put("page", ""+page);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(),"http://api.badminton-club.example/" + "/orders",map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                // When no callback is set, nothing is parsed and nothing is reported.
                if(back != null) {
                    try {
                        // An empty or non-array body throws JSONException, and the handler then
                        // falls through to onFaild with -3; the message passed there is the
                        // handler's third argument, not a fixed text.
                        JSONArray root = new JSONArray(content);
                        if(root != null) {
                            ArrayList<OrderItem> items = new ArrayList<>();
                            for (int i = 0; i < root.length(); i++) {
                                JSONObject obj = root.optJSONObject(i);
                                Gson gson = new Gson();
                                OrderItem detail = gson.fromJson(obj.toString(), OrderItem.class);
                                items.add(detail);
                            }
                            back.onSuccess(callId, 1, items, msg);
                            // This return keeps the failure call below from also firing after a
                            // successful parse.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    back.onFaild(callId, -3, msg);
                }
            }

            @Override
            public void onFail(int callId, int errorCod, String msg) {
                if(back != null)
                    back.onFaild(callId, errorCod, msg);
            }
        }, CODE_GET_ORDER_LIST);
    }
    /**
     * Loads one order from /orders/<ordId> and maps the whole body to OrderItem, with no
     * empty-body check.
     */
    public void getOrderDetail(String ordId)
    {
        HashMap<String , String> map = new HashMap<>();
        final String url = String.format("http://api.badminton-club.example/" + "/orders/%s", ordId);
        HttpManager.getInstance().getRequest(ShareApp.getInstance(),url, map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(back != null) {
                    Gson gson = new Gson();
                    OrderItem detail = gson.fromJson(content, OrderItem.class);
                    back.onSuccess(callId, 1, detail, msg);
                }
            }

            @Override
            public void onFail(int callId, int errorCod, String msg) {
                if(back != null)
                    back.onFaild(callId, errorCod, msg);
            }
        }, CODE_GET_ORDER_DETAIL);
    }
    /**
     * PATCHes /orders/<ordId>/payment over https with the payment mode and, when they are
     * non-empty, the address id and note. payment_mode is final because the anonymous handler
     * reads it to decide how to parse the response.
     */
    public void payment(String ordId, final int payment_mode, String address_id, String note)
    {
        HashMap<String , String> map = new HashMap<>();
        map.put("payment_mode", ""+payment_mode);
        if(!TextUtils.isEmpty(address_id))
            map.put("address_id", address_id);
        if(!TextUtils.isEmpty(note))
            map.put("note",note);
        final String url = String.format("https://api.badminton-club.example/" + "/orders/%s/payment", ordId);
        HttpManager.getInstance().PatchRequest(ShareApp.getInstance(),url, map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(back != null) {
                    // Mode 1 returns the raw body, mode 2 builds a WxPayInfo field by field, and
                    // mode 3 maps the body to AliPayInfo with Gson; any other mode reaches neither
                    // onSuccess nor onFaild.
                    if(payment_mode == 1) {
                        back.onSuccess(callId, 1, content, msg);
                    }
                    else if(payment_mode == 2)
                    {
                        try {
                            JSONObject jsonObj = new JSONObject(content);
                            WxPayInfo wxPay = new WxPayInfo();
                            // optString gives an empty string for a missing key, so absent fields
                            // become "" instead of failing; the JSON key "package" is stored in
                            // packageStr because package is a Java keyword.
                            wxPay.identifier = jsonObj.optString("identifier");
                            wxPay.partnerid = jsonObj.optString("partnerid");
                            wxPay.prepayid = jsonObj.optString("prepayid");
                            wxPay.noncestr = jsonObj.optString("noncestr");
                            wxPay.packageStr = jsonObj.optString("package");
                            wxPay.timestamp = jsonObj.optString("timestamp");
                            wxPay.sign = jsonObj.optString("sign");
                            back.onSuccess(callId, 1, wxPay, msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Only a body that is not a JSON object reaches this failure path.
                            back.onFaild(callId, -3, msg);
                        }
                    }
                    else if(payment_mode == 3)
                    {
                        Gson gson = new Gson();
                        AliPayInfo aliPayInfo = gson.fromJson(content, AliPayInfo.class);
                        back.onSuccess(callId, 1, aliPayInfo, msg);
                    }
                }
            }

            @Override
            public void onFail(int callId, int errorCod, String msg) {
                if(back != null)
                    back.onFaild(callId, errorCod, msg);
            }
        }, CODE_PAYMENT);
    }
    /**
     * PATCHes /orders/<ordId>/refund with no parameters and returns the raw body with code 1; the
     * request is the same as refundOrder's except for the code CODE_CANCEL.
     */
    public void cancelOrder(String ordId)
    {
        HashMap<String , String> map = new HashMap<>();
        final String url = String.format("http://api.badminton-club.example/" + "/orders/%s/refund", ordId);
        HttpManager.getInstance().PatchRequest(ShareApp.getInstance(),url, map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(back != null) {
                    back.onSuccess(callId, 1, content, msg);
                }
            }

            @Override
            public void onFail(int callId, int errorCod, String msg) {
                if(back != null)
                    back.onFaild(callId, errorCod, msg);
            }
        }, CODE_CANCEL);
    }
    /**
     * The same PATCH to /orders/<ordId>/refund as cancelOrder, tagged with CODE_REFUND instead.
     */
    public void refundOrder(String ordId)
    {
        HashMap<String , String> map = new HashMap<>();
        final String url = String.format("http://api.badminton-club.example/" + "/orders/%s/refund", ordId);
        HttpManager.getInstance().PatchRequest(ShareApp.getInstance(),url, map, new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String content, String msg) {
                if(back != null) {
                    back.onSuccess(callId, 1, content, msg);
                }
            }

            @Override
            public void onFail(int callId, int errorCod, String msg) {
                if(back != null)
                    back.onFaild(callId, errorCod, msg);
            }
        }, CODE_REFUND);
    }
}

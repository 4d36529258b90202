/*
 * Receives JPush broadcasts and acts on each by its action. Custom messages and received
 * notifications trigger a message fetch through a CommonPresenter whose results are dropped. An
 * opened notification reads the type field of its extra JSON and starts MainActivity, then the
 * screen for that type. Registration, rich push, connection and unknown broadcasts are only logged
 * or ignored.
 */
package org.rendara.badminton.data.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.rendara.badminton.MainActivity;
import org.rendara.badminton.activitys.ActivityDetailActivity;
import org.rendara.badminton.activitys.CampaignScheduleActivity;
import org.rendara.badminton.activitys.MemberApplyActivity;
import org.rendara.badminton.activitys.OrderDetailActivity;
import org.rendara.badminton.activitys.OrderVenueActivity;
import org.rendara.badminton.activitys.VenueUsersApplyActivity;
import org.rendara.badminton.callbacks.CommonCallBack;
import org.rendara.badminton.presenters.CommonPresenter;

/**
 * Jpush 点击处理
 *
 */

public class MyReceiver extends BroadcastReceiver {
    public String TAG = "jpush";
    /**
     * Created on the first fetch and reused by this receiver instance for later ones.
     */
    CommonPresenter commonPresenter;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Registration broadcasts are matched but nothing is done with them.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            dealMessag(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            dealMessag(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            dealClickEvent(context, bundle);
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Reads false when the extra is absent.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * A null bundle or empty extra does nothing, and JSON that fails to parse is logged and
     * skipped. Any extra that parses, whatever its type, leads to the same getMessage call.
     */
    public void dealMessag(Context context, Bundle bundle) {
        if (bundle != null) {
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            if (!TextUtils.isEmpty(extra)) {
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    json.optInt("type", 0);
                    getMessage();
                } catch (JSONException e) {
                    Log.e("push", "Get message extra JSON error!");
                }

            }
        }

    }

    /**
     * A null bundle opens nothing, a bundle with no extra opens only MainActivity, and extra JSON
     * that fails to parse is logged and opens nothing.
     */
    public void dealClickEvent(Context context, Bundle bundle) {
        if (bundle != null) {
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            if (!TextUtils.isEmpty(extra)) {
                try {
                    JSONObject json = new JSONObject(extra);
                    // Type is matched as exact text; a missing type reads as empty and falls to
                    // the final branch, which opens only MainActivity.
                    String type = json.optString("type", "");
                    //球馆申请
                    if ("venue_record".equals(type)) {
                        // MainActivity is started before the target screen, the same order every
                        // branch below follows.
                        MainActivity.startMainActivityForPush(context);
                        VenueUsersApplyActivity.startApplyActivityOut(context);
                    }
                    //内部比赛邀请
                    else if ("join_inside_megagame".equals(type)) {
                        json.optString("megagame_id");
                        // This type opens no separate screen and goes through MainActivity's own
                        // inner entry point instead.
                        MainActivity.startMainActivityToInner(context);
                    }
                    //校内比赛邀请
                    else if ("join_campaign".equals(type)) {
                        // A missing campaign_id reads as an empty string and is passed on as it
                        // is.
                        String mid = json.optString("campaign_id");
                        MainActivity.startMainActivityForPush(context);
                        ActivityDetailActivity.startActivityDetailActivityForPush(context, mid);
                    }
                    //校内比赛赛程
                    else if ("campaign_schedule".equals(type)) {
                        String mid = json.optString("campaign_id");
                        MainActivity.startMainActivityForPush(context);
                        CampaignScheduleActivity.startCampaignScheduleActivityForPush(context, mid);
                    } else if ("join_club_request".equals(type)) {
                        // club_id is handed to the member application screen.
                        String mid = json.optString("club_id");
                        MainActivity.startMainActivityForPush(context);
                        MemberApplyActivity.startMemberApplyActivityByOut(context, mid);
                    }//订单支付
                    else if ("pay_order".equals(type)) {
                        String mid = json.optString("order_id");
                        // genre picks the screen: 1 opens order detail, 0 the venue order, 3 the
                        // campaign's detail. A missing genre reads as 0. Any other value leaves only
                        // MainActivity.
                        int typeId = json.optInt("genre");
                        MainActivity.startMainActivityForPush(context);
                        if (typeId == 1) {
                            OrderDetailActivity.startOrderDetailActivityForPush(context, mid);
                        } else if (typeId == 0) {
                            OrderVenueActivity.startOrderVenueActivityForPush(context, mid);
                        } else if (typeId == 3) {
                            // For genre 3 the screen's id comes from campaign_id, not order_id.
                            ActivityDetailActivity.startActivityDetailActivityForPush(context, json.optString("campaign_id"));
                        }
                    } else {
                        // Any other type opens only MainActivity.
                        MainActivity.startMainActivityForPush(context);
                    }
                } catch (JSONException e) {
                    Log.e("jpush", "Get message extra JSON error!");
                }
            } else {
                MainActivity.startMainActivityForPush(context);
            }
        }

    }

    /**
     * Builds the presenter lazily with empty callbacks, so this receiver ignores what the fetch
     * returns and any failure it reports.
     */
    private void getMessage() {
        if (commonPresenter == null) {
            commonPresenter = new CommonPresenter(new CommonCallBack() {
                @Override
                public void onSuccess(int callId, int status, Object obj, String message) {

                }

                @Override
                public void onFaild(int callId, int errorId, String message) {

                }
            });
        }
        commonPresenter.getMessage();
    }
}

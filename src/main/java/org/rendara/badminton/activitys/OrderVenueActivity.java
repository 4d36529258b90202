/*
 * Shows a venue booking order and lets the user pay it with account balance, WeChat Pay or Alipay.
 * The order number comes from the intent. OrderPresenter fetches the order detail and later
 * submits the payment, and onSuccess tells the two results apart by callId. payModel records the
 * chosen method, selectedView the lit checkmark, and canPay whether the cached balance covers the
 * amount. A balance payment completes as soon as the payment call succeeds. A WeChat result
 * arrives later as an AccountEvent over EventBus, and an Alipay result through mHandler, and each
 * success leads to the room order list.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.valterel.tools.utils.LogUtil;
import com.valterel.tools.utils.ToastUtil;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.AliPayInfo;
import org.rendara.badminton.beans.OrderItem;
import org.rendara.badminton.beans.PayResult;
import org.rendara.badminton.beans.WxPayInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.message.AccountEvent;
import org.rendara.badminton.presenters.OrderPresenter;
import org.rendara.badminton.utils.PayUtil;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;

/**
 * 场地订单页
 */
public class OrderVenueActivity extends BaseActivity implements BaseCallBack, View.OnClickListener {
    /**
     * Extra key shared by both static starters and read in initView.
     */
    public static String KEY_ORDER_NO = "order_no";
    OrderPresenter orderPresenter;
    TopView topView;

    /**
     * WeChat API handle set up in initView and passed to PayUtil.startWxPay when a WeChat payment
     * is returned.
     */
    IWXAPI wxApi;

    TextView tipTv;
    TextView ordIdTv;       //订单编号
    TextView roomTv;        //球场
    TextView timeTv;        //时间
    TextView yartTv;        //码数
    TextView mobileTv;      //手机号
    TextView roomNameTv;    //球场名
    TextView addrTv;        //地址
    ImageView phoneIv;      //球馆电话
    RowView totalRow;       //总
    TextView payTv;         //支付文本
    TextView moneyTv;       //钱
    ImageView checkIv;      //选中
    TextView exchangeTv;    //积分兑换

    OrderItem item;
    ImageView wxCheckIv;
    ImageView aliCheckIv;

    private String ordNo = "";
    /**
     * 1= 余额支付 2＝微信，3=支付宝
     */
    private int payModel = 1;
    /**
     * User balance read once from ShareApp in initView and compared with the order amount in
     * initData.
     */
    private double money = 0;
    /**
     * Set to 1 when the order amount is at most the balance, otherwise 0. payIt checks it only for
     * balance payment.
     */
    private int canPay = 0;

    /**
     * The check icon that is currently marked. Each method click clears it before marking its own
     * icon, so only one method shows as chosen.
     */
    View selectedView = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_order);
        initView();
    }

    private void initView() {
        // Registration lets AccountEventBus receive payment results. It is paired with unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        wxApi = PayUtil.initWx(this);
        topView = (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        topView.setOnRightListener(new TopView.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                cancelOrder(ordNo);
            }
        });

        ordNo = getIntent().getStringExtra(KEY_ORDER_NO);

        tipTv = (TextView) findViewById(R.id.tv_tip);
        ordIdTv = (TextView) findViewById(R.id.tv_ord_id);
        roomTv = (TextView) findViewById(R.id.tv_room);
        timeTv = (TextView) findViewById(R.id.tv_date);
        yartTv = (TextView) findViewById(R.id.tv_yarm);
        mobileTv = (TextView) findViewById(R.id.tv_mobile);
        roomNameTv = (TextView) findViewById(R.id.tv_venue_name);
        addrTv = (TextView) findViewById(R.id.tv_addr);
        phoneIv = (ImageView) findViewById(R.id.iv_phone);
        totalRow = (RowView) findViewById(R.id.row_total);
        payTv = (TextView) findViewById(R.id.tv_pay);

        moneyTv = (TextView) findViewById(R.id.tv_money);
        checkIv = (ImageView) findViewById(R.id.iv_check);
        exchangeTv = (TextView) findViewById(R.id.tv_exchange);
        exchangeTv.setOnClickListener(this);
        checkIv.setOnClickListener(this);
        // Balance payment is preselected, matching payModel's starting value of 1.
        checkIv.setSelected(true);

        //添加两个选中项
        findViewById(R.id.view_wxpay).setOnClickListener(this);
        findViewById(R.id.view_alipay).setOnClickListener(this);
        wxCheckIv = (ImageView) findViewById(R.id.iv_check_wxpay);
        aliCheckIv = (ImageView) findViewById(R.id.iv_check_alipay);
        // Starting here means the first switch to WeChat or Alipay clears the balance checkmark.
        selectedView = checkIv;

        payTv.setOnClickListener(this);
        orderPresenter = new OrderPresenter(this);

        money = ShareApp.getInstance().getUserInfo().balance;
        moneyTv.setText("" + money);


        // The detail request is sent after money is read, so canPay compares against the loaded
        // balance.
        getOrderDetail();

    }

    private void getOrderDetail() {
        showProgressDialog("获取订单...");
        orderPresenter.getOrderDetail(ordNo);
    }

    private void cancelOrder(String ordNo) {

    }

    private void initData(OrderItem order) {

        if (order != null) {

            if (ordIdTv != null) {
                ordIdTv.setText("订单编号:" + order.identifier);
            }

            if (roomTv != null) {
                roomTv.setText("球    馆:" + order.venue_name);

            }
            if (timeTv != null) {
                timeTv.setText("时    间:" + order.getRankDate());

            }
            if (yartTv != null) {
                yartTv.setText("" + order.getYards());
            }
            if (mobileTv != null) {
                mobileTv.setText("手 机 号:" + order.address_mobile);
            }
            if (totalRow != null) {
                totalRow.getTextView().setText(order.amount + "元");
            }
            if (roomNameTv != null) {
                roomNameTv.setText("" + order.venue_name);
            }
            if (addrTv != null) {
                addrTv.setText(order.address_detail);
            }

            if (payTv != null) {

                // Example: a 30.0 order with a balance of 50.0 sets canPay to 1, while an 80.0
                // order with the same balance sets it to 0.
                if (order.amount <= money) {
                    payTv.setSelected(true);
                    canPay = 1;
                } else {
                    payTv.setSelected(true);
                    canPay = 0;
                }

            }

        }
    }

    /**
     * 正常启动
     */
    public static void startOrderVenueActivity(Context c, String ordNo) {
        Intent it = new Intent(c, OrderVenueActivity.class);
        it.putExtra(KEY_ORDER_NO, ordNo);
        c.startActivity(it);
    }

    /**
     * 从推送启动
     */
    public static void startOrderVenueActivityForPush(Context c, String ordNo) {
        Intent it = new Intent(c, OrderVenueActivity.class);
        it.putExtra(KEY_ORDER_NO, ordNo);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(it);
    }

    private void payIt() {
        // Only a balance payment larger than the balance is stopped locally. WeChat and Alipay
        // requests always go to the presenter with the order number and the chosen mode.
        if (payModel == 1 && canPay == 0) {
            ToastUtil.shortShow(this, "余额不足");
        } else {
            showProgressDialog("正在支付...");
            orderPresenter.payment(ordNo, payModel, "", "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay:
                payIt();
                break;
            case R.id.iv_check:
                if(selectedView!=null){
                    selectedView.setSelected(false);
                }

                payModel = 1;
                // Here v is checkIv itself, so the clicked icon becomes the marked one.
                v.setSelected(true);
                selectedView = v;
                break;
            case R.id.view_wxpay:
                if(selectedView!=null){
                    selectedView.setSelected(false);
                }

                payModel = 2;
                // The click comes from the WeChat row, but the icon inside it is marked and
                // stored, so the next switch clears the right view.
                wxCheckIv.setSelected(true);

                selectedView = wxCheckIv;
                if (payTv != null) {
                    payTv.setSelected(true);
                }
                break;
            case R.id.view_alipay:
                if(selectedView!=null){
                    selectedView.setSelected(false);
                }

                payModel = 3;
                aliCheckIv.setSelected(true);
                selectedView = aliCheckIv;
                if (payTv != null) {
                    payTv.setSelected(true);
                }
                break;
        }
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        if (callId == orderPresenter.CODE_GET_ORDER_DETAIL) {
            // Cast without a type check. A null result skips initData and leaves the views
            // unchanged.
            OrderItem mItem = (OrderItem) obj;
            if (mItem != null) {
                item = mItem;
                initData(mItem);
            }
        }else if(callId == orderPresenter.CODE_PAYMENT){
            if(payModel == 1){  //余额支付
                RoomOrderListActivity.startRoomOrderListActivity(this);
                finish();
            }else if(payModel == 2){ //微信支付
                WxPayInfo wxPayInfo = (WxPayInfo) obj;
                // The WeChat outcome does not come back here. It arrives later as an AccountEvent
                // handled by AccountEventBus.
                PayUtil.startWxPay(wxApi,wxPayInfo);
            }else if(payModel == 3){
                AliPayInfo aliPayInfo = (AliPayInfo) obj;
                // The Alipay outcome is posted to mHandler as an SDK_PAY_FLAG message.
                PayUtil.startAliPay(this,aliPayInfo.pay_params,mHandler);
            }
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        ToastUtil.shortShow(this, msg);
    }

    /**
     * MAIN delivery runs the handler on the UI thread, so it can show toasts and start activities
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AccountEventBus(AccountEvent message) {
        switch (message.eventId) {
            case AccountEvent.TYPE_PAY_SUCCESS: // 支付成功
                ToastUtil.shortShow(this, "支付成功！");
                // On success it opens the room order list and closes this screen, the same as a
                // completed balance payment. Failure and cancel only show a toast and leave the
                // order open.
                RoomOrderListActivity.startRoomOrderListActivity(this);
                finish();
                break;
            case AccountEvent.TYPE_PAY_FAILD: // 支付失败
                ToastUtil.shortShow(this, "支付失败！");
                break;
            case AccountEvent.TYPE_PAY_CANCEL: // 取消支付
                ToastUtil.shortShow(this,"取消支付！");
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }


    /**
     * The Handler is created while the activity is being constructed on the main thread, so its
     * messages are handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PayUtil.SDK_PAY_FLAG: // 支付宝支付结果
                    // msg.obj is expected to be a map of Alipay result fields, which PayResult
                    // wraps.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    LogUtil.show(resultStatus);
                    LogUtil.show(resultInfo);
                    // Any other status shows a failure toast and keeps the user on this page so
                    // they can try again.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.shortShow(OrderVenueActivity.this,"支付成功！");
                        RoomOrderListActivity.startRoomOrderListActivity(OrderVenueActivity.this);
                        finish();
                    } else {
                        Toast.makeText(OrderVenueActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

}

/*
 * Checkout screen for one order. The order number arrives in the intent, OrderPresenter loads the
 * order detail, and initData fills the total, the goods count and a horizontal product list. The
 * user picks balance, WeChat or Alipay (payModel 1, 2 or 3) and must choose an address through
 * MyAddrActivity before payIt sends the payment. A balance payment opens the order detail straight
 * away. For the other methods, AccountEventBus reacts to pay events posted on EventBus, and the
 * Alipay SDK result comes back as a message to mHandler; either success opens OrderDetailActivity
 * and finishes.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import org.rendara.badminton.adapters.SimpleProductListAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.AddrInfo;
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

public class ToPayActivity extends BaseActivity implements View.OnClickListener, BaseCallBack {

    /**
     * KEY_ORD_NO carries the order number in; KEY_ADDRESS_INFO is the extra read back from the
     * address picker's result.
     */
    public static String KEY_ORD_NO = "ord_no";
    public static String KEY_ADDRESS_INFO = "address_info";

    public String ordNo;
    public TextView addrTv;
    public TextView expressTv;
    TextView payTv;
    TextView moneyTv;
    ImageView checkIv;
    ImageView wxCheckIv;
    ImageView aliCheckIv;
    TextView exchangeTv;
    RowView totalRow;
    RowView noteRow;
    public TextView goodsNumTv;

    //点击了选择地址后，保存这个数据
    AddrInfo addrInfo = null;

    /**
     * The last loaded order, set only by initData when the detail request returns a non-null item.
     */
    OrderItem detail;

    //支付相关
    private int payModel = 1;
    /**
     * Read once from the user info in initView and compared with the order amount in initData.
     */
    private double money = 0.00;
    /**
     * 1 when the balance covers the order amount, else 0. It starts at 0, so a balance payment is
     * refused until the detail has loaded.
     */
    private int canPay = 0;
    /**
     * The check image of the current method; onClick deselects it before selecting the new one, so
     * only one check shows at a time.
     */
    View selectedView = null;

    IWXAPI wxApi;

    private RecyclerView lv;
    SimpleProductListAdapter adapter;
    OrderPresenter orderPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initView();
    }

    private void initView() {

        TopView topView = (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });

        // On this path nothing else in initView runs, including EventBus registration and the
        // detail request.
        if (getIntent() == null) {
            finish();
        } else {

            // Registered here and unregistered in onDestroy, so AccountEventBus gets pay events
            // for the life of the screen.
            EventBus.getDefault().register(this);

            wxApi = PayUtil.initWx(this);


            findViewById(R.id.tv_exchange).setOnClickListener(this);
            ordNo = getIntent().getStringExtra(KEY_ORD_NO);
            addrTv = (TextView) findViewById(R.id.tv_addr_select);
            addrTv.setOnClickListener(this);
            expressTv = (TextView) findViewById(R.id.tv_express_select);
            expressTv.setOnClickListener(this);

            noteRow = (RowView) findViewById(R.id.row_note);
            goodsNumTv = (TextView) findViewById(R.id.tv_total_goods);
            totalRow = (RowView) findViewById(R.id.row_total);
            payTv = (TextView) findViewById(R.id.tv_pay);
            payTv.setOnClickListener(this);
            moneyTv = (TextView) findViewById(R.id.tv_money);
            checkIv = (ImageView) findViewById(R.id.iv_check);
            exchangeTv = (TextView) findViewById(R.id.tv_exchange);
            exchangeTv.setOnClickListener(this);

            checkIv.setOnClickListener(this);
            // Balance is the default method, matching payModel = 1 and selectedView = checkIv set
            // below.
            checkIv.setSelected(true);

            findViewById(R.id.view_wxpay).setOnClickListener(this);
            findViewById(R.id.view_alipay).setOnClickListener(this);
            wxCheckIv = (ImageView) findViewById(R.id.iv_check_wxpay);
            aliCheckIv = (ImageView) findViewById(R.id.iv_check_alipay);
            selectedView = checkIv;


            // The balance is read only when the screen opens; canPay is later derived from this
            // copy.
            money = ShareApp.getInstance().getUserInfo().balance;
            moneyTv.setText(money + "");


            lv = (RecyclerView) findViewById(R.id.list);
            LinearLayoutManager lp=new LinearLayoutManager(this);
            lp.setOrientation(LinearLayoutManager.HORIZONTAL);
            lv.setLayoutManager(lp);
            orderPresenter = new OrderPresenter(this);
            getOrderDetail();
        }
    }

    private void initData(OrderItem item) {
        if (item != null) {
            detail = item;

            //展示账户是否可以使用余额支付
            if (payTv !=null){
                // For example, an amount of 58.0 with a balance of 100.0 gives canPay 1; with a
                // balance of 20.0 it gives 0.
                if (item.amount <= money) {
                    payTv.setSelected(true);
                    canPay = 1;
                } else {
                    payTv.setSelected(true);
                    canPay = 0;
                }
            }

            // 设置支付详情等
            if (totalRow != null) {
                totalRow.getTextView().setText(detail.amount + "");
            }

            if (goodsNumTv != null) {
                int i = 0;
                if (detail.details != null) {
                    i = detail.details.size();
                }
                goodsNumTv.setText(i + "件");
            }

            // A new adapter over the order's details list is created each time a detail response
            // arrives.
            adapter=new SimpleProductListAdapter(this,detail.details);
            lv.setAdapter(adapter);
        }
    }

    private void getOrderDetail() {
        showProgressDialog("获取订单...");
        orderPresenter.getOrderDetail(ordNo);
    }

    /**
     * The checks run in order: balance without enough funds first, then a missing address. Only
     * then is the note read and the payment sent with the address identifier; the answer returns
     * to onSuccess under CODE_PAYMENT.
     */
    private void payIt() {
        if (payModel == 1 && canPay==0) {
            ToastUtil.shortShow(this, "余额不足");
        } else if (addrInfo == null) {
            ToastUtil.shortShow(this, "请先选择地址");
        } else {
            String note = noteRow.getEditTextView().getText().toString();
            showProgressDialog("正在支付...");
            String code = addrInfo.identifier;
            orderPresenter.payment(ordNo, payModel, code, note);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The three method cases each clear the previous selection, set payModel and remember
            // the newly checked view.
            case R.id.iv_check:
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                payModel = 1;
                v.setSelected(true);
                selectedView = v;
                break;
            case R.id.tv_addr_select:
                // Request code 34 must match the check in onActivityResult.
                MyAddrActivity.startMyAddrActivityForSelect(this,34);
                break;
            case R.id.tv_pay:
                payIt();
                break;
            case R.id.view_alipay:
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                payModel = 3;
                // The whole row takes the tap, but it is the check image that is selected and
                // remembered.
                aliCheckIv.setSelected(true);
                selectedView = aliCheckIv;
                payTv.setSelected(true);
                break;

            case R.id.view_wxpay:
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                payModel = 2;
                wxCheckIv.setSelected(true);
                selectedView = wxCheckIv;
                payTv.setSelected(true);
                break;
        }
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // Both the detail and the payment answers come through this callback, because this
        // activity is the presenter's BaseCallBack; callId tells them apart.
        if (callId == orderPresenter.CODE_GET_ORDER_DETAIL) {
            OrderItem mItem = (OrderItem) obj;
            if (mItem != null) {
                initData(mItem);
            }
        }else if(callId==orderPresenter.CODE_PAYMENT){
            // How obj is read depends on payModel at response time: for balance it is ignored, for
            // 2 it is a WxPayInfo and for 3 an AliPayInfo.
            if (payModel==1){
                OrderDetailActivity.startOrderDetailActivity(this,ordNo);
                finish();
            }else if (payModel==2){
                WxPayInfo wxPayInfo= (WxPayInfo) obj;
                PayUtil.startWxPay(wxApi,wxPayInfo);

            }else if(payModel==3){
                AliPayInfo aliPayInfo= (AliPayInfo) obj;
                // The SDK answers by posting to mHandler with what set to SDK_PAY_FLAG.
                PayUtil.startAliPay(this,aliPayInfo.pay_params,mHandler);
            }
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        ToastUtil.shortShow(this, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's code 34 with RESULT_OK and data is accepted; a cancelled pick keeps
        // any earlier address.
        if (requestCode==34 && resultCode==RESULT_OK && data !=null){
            addrInfo= (AddrInfo) data.getSerializableExtra(KEY_ADDRESS_INFO);
            if (addrInfo !=null){
                addrTv.setText(addrInfo.getAddress());
            }
        }
    }

    /**
     * ThreadMode.MAIN lets this toast and start activities. Failure and cancel only toast, leaving
     * the user here to pay again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AccountEventBus(AccountEvent message) {
        switch (message.eventId){
            case AccountEvent.TYPE_PAY_SUCCESS:
                ToastUtil.shortShow(this,"支付成功！");
                OrderDetailActivity.startOrderDetailActivity(this,ordNo);
                finish();
                break;
            case AccountEvent.TYPE_PAY_FAILD:
                ToastUtil.shortShow(this,"支付失败！");
                break;
            case AccountEvent.TYPE_PAY_CANCEL:
                ToastUtil.shortShow(this,"取消支付！");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the order number is passed; the address and the pay method are chosen on this screen.
     */
    public static void startToPayActivity(Context c, String ordNo) {
        Intent it = new Intent(c, ToPayActivity.class);
        it.putExtra(KEY_ORD_NO, ordNo);
        c.startActivity(it);
    }

    //支付宝回调处理函数
    private Handler mHandler = new Handler() {
        // Only SDK_PAY_FLAG messages are handled; obj is the result map that PayResult wraps.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PayUtil.SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // TextUtils.equals tolerates null, so any status other than the success code,
                    // null included, gives the failure toast and keeps the screen open.
                    String resultStatus = payResult.getResultStatus();
                    LogUtil.show(resultStatus);
                    LogUtil.show(resultInfo);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.shortShow(ToPayActivity.this, "支付成功！");
                        OrderDetailActivity.startOrderDetailActivity(ToPayActivity.this,ordNo);
                        finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(ToPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}

/*
 * Shows the details of one order. The order number arrives as an intent extra, OrderPresenter
 * fetches the order behind a progress dialog, and onSuccess fills the views once it delivers an
 * OrderItem. Payment status drives the layout. A paid order (payment_status 1) shows address,
 * recipient and paid time and hides the pay button. Any other status blanks the address labels and
 * shows the button, which opens ToPayActivity for the same order number. The two static starters
 * differ only in the new-task flag used when launching from a push.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.valterel.tools.utils.ToastUtil;

import org.rendara.badminton.R;
import org.rendara.badminton.adapters.GoodItemAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.OrderItem;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.OrderPresenter;
import org.rendara.badminton.views.MyListView;
import org.rendara.badminton.views.TopView;

/**
 * 订单详情页
 */
public class OrderDetailActivity extends BaseActivity implements BaseCallBack,View.OnClickListener {
    /**
     * Extra key written by both static starters and read in initView.
     */
    public static String KEY_ORDID = "ord_id";
    OrderItem order;
    TextView statusStrTv;
    TextView addrTv;
    TextView unameTv;
    MyListView lv;
    TextView shopTv;
    TextView ordStatusTv;
    TextView orderDetailTv;

    TextView payTv;

    OrderPresenter orderPresenter;
    /**
     * Order number sent to the presenter for the detail request and passed on to the pay screen.
     */
    private String ordNo = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initView();
    }

    private void initView(){
        ((TopView)findViewById(R.id.topView)).setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });

        if(getIntent()!=null){
                ordNo = getIntent().getStringExtra(KEY_ORDID);
            }


        statusStrTv = (TextView)findViewById(R.id.tv_status_tip);
        addrTv = (TextView)findViewById(R.id.tv_address);
        unameTv = (TextView)findViewById(R.id.tv_uname);
        shopTv = (TextView)findViewById(R.id.tv_shop_name);
        ordStatusTv = (TextView)findViewById(R.id.tv_status);
        orderDetailTv = (TextView)findViewById(R.id.tv_order_detail);

        payTv= (TextView) findViewById(R.id.tv_pay);
        payTv.setOnClickListener(this);

        lv = (MyListView)findViewById(R.id.goods_list);

        orderPresenter = new OrderPresenter(this);

        // The request goes out only after every view is bound, because initData writes into those
        // views when the response arrives.
        getOrderDetail();

    }

    /**
     * Does nothing for a null order. On each successful detail response it rewrites every text and
     * replaces the goods list adapter with a new one over order.details.
     */
    private void initData(OrderItem order){
        if(order!=null){
            statusStrTv.setText(order.getStatusStrIndetail());
                // Only a paid order (status 1) shows the delivery address and recipient. Any other
                // status leaves both labels without a value.
                if(order.payment_status==1){
                    addrTv.setText("收货地址:"+order.address_detail);
                    unameTv.setText("收货人:"+order.address_name+"     "+order.address_mobile);
                }else {
                    addrTv.setText("收货地址:");
                    unameTv.setText("收货人:");
                }

            shopTv.setText(order.venue_name);
            // The separate status line is hidden in every case, since the status text is shown in
            // statusStrTv.
            ordStatusTv.setVisibility(View.GONE);
            StringBuffer sb = new StringBuffer();
            sb.append("订单编号:"+order.identifier);
            // Separator placed before each following line of the detail block.
            sb.append("\n\r");
            sb.append("创建时间:"+order.created_at);
            // Example: a paid order gets three lines (number, created time, paid time) and no pay
            // button. An unpaid order gets two lines and a visible pay button.
            if(order.payment_status== 1){
                sb.append("\n\r");
                sb.append("付款时间:"+order.paid_at);
                payTv.setVisibility(View.GONE);
            }else {
                payTv.setVisibility(View.VISIBLE);
            }
            String orderDetail = sb.toString();
            orderDetailTv.setText(orderDetail);
            GoodItemAdapter adapter = new GoodItemAdapter(this,order.details);
            lv.setAdapter(adapter);
        }
    }

    private void getOrderDetail(){
        showProgressDialog("正在获取订单详情...");
        orderPresenter.getOrderDetail(ordNo);
    }

    public static void startOrderDetailActivity(Context c,String ordId){
        Intent  intent = new Intent(c,OrderDetailActivity.class);
        intent.putExtra(KEY_ORDID,ordId);
        c.startActivity(intent);
    }

    /**
     * 从推送启动
     */
    public static void startOrderDetailActivityForPush(Context c,String ordId){

        Intent intent = new Intent(c,OrderDetailActivity.class);
        // NEW_TASK lets a context that is not an Activity, such as a push handler, start this
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_ORDID,ordId);
        c.startActivity(intent);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // Only the order detail call is handled here. A null or different result just closes the
        // dialog.
        if(callId == orderPresenter.CODE_GET_ORDER_DETAIL){
            if(obj!=null){
                OrderItem item = (OrderItem)obj;
                if(item!=null) {
                    order  = item;
                    initData(order);
                }

            }
        }

    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        // Every failure closes the dialog and shows the presenter's message as a toast.
        ToastUtil.shortShow(this,msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_pay:
                // Pays using the order number from the intent, not the loaded order's identifier
                // field.
                ToPayActivity.startToPayActivity(this,ordNo);
                break;
        }

    }
}

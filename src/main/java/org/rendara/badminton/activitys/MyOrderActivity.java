/*
 * Serves as a menu for the user's orders. Each of the three order categories and the address row
 * opens its own activity, routed by view id in onClick, and the top bar's back arrow closes the
 * screen. No data is loaded here.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.views.TopView;

/**
 * 我的订单界面
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as a field only so it can take the click listener. Nothing in this activity sets its
     * text.
     */
    private TextView addrTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initView();
    }

    private void initView() {
        ((TopView) findViewById(R.id.topView)).setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_order_mall).setOnClickListener(this);
        findViewById(R.id.tv_order_room).setOnClickListener(this);
        findViewById(R.id.tv_order_activity).setOnClickListener(this);

        addrTv = (TextView) findViewById(R.id.tv_addr);
        // The activity itself is the listener for all four rows, so every click ends up in the id
        // switch below.
        addrTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each registered view id maps to exactly one target screen. A click on any other view
        // matches no case and does nothing.
        switch (v.getId()){
            case R.id.tv_addr:
                MyAddrActivity.startMyAddrActivity(this);
                break;
            case  R.id.tv_order_activity:
                CampaignOrderListActivity.startCampaignOrderListActivity(this);
                break;
            case R.id.tv_order_mall:
                MallOrderListActivity.startMallOrderListActivity(this);
                break;
            case R.id.tv_order_room:
                RoomOrderListActivity.startRoomOrderListActivity(this);
                break;
        }
    }

    /**
     * Lets other screens open this menu without knowing the activity class.
     */
    public static void startMyOrderActivity(Context c){
        Intent it=new Intent(c,MyOrderActivity.class);
        c.startActivity(it);
    }
}

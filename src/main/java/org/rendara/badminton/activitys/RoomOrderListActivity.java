/*
 * Shows the venue orders in a paged pull-to-refresh list and lets an item start a refund. The page
 * field is shared state across all loads. Pulling down resets page to 1, while pulling up requests
 * whatever page the last successful load left in page. A successful list response replaces the
 * rows when page is 1 or less and appends them otherwise, then advances page. A successful refund
 * resets page to 1 and reloads the list.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.adapters.VenueOrderAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.OrderItem;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.OrderPresenter;
import org.rendara.badminton.views.TopView;

/**
 * 场馆订单列表
 */
public class RoomOrderListActivity extends BaseActivity implements BaseCallBack{

    VenueOrderAdapter adapter;
    PullToRefreshListView lv;
    OrderPresenter orderPresenter;
    ArrayList<OrderItem> list = new ArrayList<>();
    /**
     * The next page to request; it starts at 1 and moves forward only after a list response with
     * data.
     */
    private int page = 1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_order_list);
        initView();
    }

    private void initView(){
        TopView topView =(TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        lv = (PullToRefreshListView) findViewById(R.id.order_list);
        View vs = LayoutInflater.from(this).inflate(R.layout.view_data_empty, null);
        lv.setEmptyView(vs);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getOrderList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the page after the last one loaded, since onSuccess has already
                // advanced page.
                getOrderList();
            }
        });
        // Turns on both the pull-down refresh and the pull-up load-more gestures.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new VenueOrderAdapter(this, list);
        lv.setAdapter(adapter);

        // An item's option callback starts a refund for that order's id.
        adapter.setListener(new VenueOrderAdapter.onItemOptionListener() {
            @Override
            public void onClick(int pos, String id) {
                refund(id);
            }
        });

        orderPresenter = new OrderPresenter(this);
        getOrderList();
    }

    private void getOrderList(){
        showProgressDialog("正在加载...");
        orderPresenter.getOrderList(0,0,page);
    }

    private void refund(String id){
        showProgressDialog("正在退款...");
        orderPresenter.refundOrder(id);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // Stops the pull indicator for every response, whatever its type.
        if (lv != null){
            lv.onRefreshComplete();
        }

        if (callId == orderPresenter.CODE_GET_ORDER_LIST){
            ArrayList<OrderItem> mItems = (ArrayList<OrderItem>) obj;
            if (mItems != null){
                // For example, after page 1 loads, page becomes 2 and a pull up appends page 2. A
                // null result leaves page unchanged, so the next pull asks for the same page
                // again.
                if (page<=1){
                    list.clear();
                }

                page++;
                list.addAll(mItems);
                adapter.notifyDataSetChanged();
            }
        } else if (callId == orderPresenter.CODE_REFUND){
            //退款后从第一页重新加载
            page = 1;
            getOrderList();
        }

    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        // Stops the pull indicator here too, so a failed load does not leave the list stuck
        // refreshing.
        if (lv != null){
            lv.onRefreshComplete();
        }
        ToastUtil.shortShow(this, msg);
    }

    /**
     * Starts this screen without any extras.
     */
    public static void startRoomOrderListActivity(Context c){
        Intent it = new Intent(c, RoomOrderListActivity.class);
        c.startActivity(it);
    }
}

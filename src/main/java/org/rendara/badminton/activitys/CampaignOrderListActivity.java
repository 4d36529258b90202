/*
 * Shows a paged, pull-to-refresh list of orders loaded through OrderPresenter, with a refund
 * action on each item. The activity is the presenter's callback and tells results apart by callId.
 * Loaded pages are appended to the list the adapter shares, and a successful refund reloads from
 * page 1.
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
import org.rendara.badminton.adapters.ActivityOrderListAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.OrderItem;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.OrderPresenter;
import org.rendara.badminton.views.TopView;

public class CampaignOrderListActivity extends BaseActivity implements BaseCallBack {
	PullToRefreshListView lv;
	ActivityOrderListAdapter adapter;
	OrderPresenter orderPresenter;
	ArrayList<OrderItem> list=new ArrayList<>();
	/**
	 * Next page to request: starts at 1, goes up after each non-null page, and is reset to 1 by
	 * pull-down and after a refund.
	 */
	private int page=1;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_order_list);
		initView();
	}

	private void initView(){
		TopView topView=(TopView)findViewById(R.id.topView);
		topView.setOnLeftListener(new TopView.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				onBackPressed();
			}
		});

		lv=(PullToRefreshListView)findViewById(R.id.order_list);
		// Shown by the list whenever the adapter has no items.
		View vs= LayoutInflater.from(this).inflate(R.layout.view_data_empty,null);
		lv.setEmptyView(vs);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page=1;
				getOrderList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// No change to page here, since it already points past the last loaded page.
				getOrderList();
			}
		});
		lv.setMode(PullToRefreshBase.Mode.BOTH);

		adapter=new ActivityOrderListAdapter(this,list);
		lv.setAdapter(adapter);
		adapter.setListener(new ActivityOrderListAdapter.onItemOptionListener() {
			@Override
			public void onClick(int pos, String id) {
				refund(id);
			}
		});

		orderPresenter=new OrderPresenter(this);
		getOrderList();
	}

	/**
	 * 获取订单列表
	 */
	private void getOrderList(){
		showProgressDialog("正在加载...");
		// page is the only argument that varies between calls.
		orderPresenter.getOrderList(3,0,page);
	}

	/**
	 * 退款
	 */
	private void refund(String id){
		showProgressDialog("正在退款...");
		orderPresenter.refundOrder(id);
	}

	@Override
	public void onSuccess(int callId, int status, Object obj, String msg) {
		hiddenDialog();
		// Stops the refresh animation on every result, refunds included.
		if (lv!=null)lv.onRefreshComplete();
		if (callId==orderPresenter.CODE_GET_ORDER_LIST){
			ArrayList<OrderItem> mItems=(ArrayList<OrderItem>)obj;
			if (mItems!=null){
				// Example: pull-down sets page 1, the list is cleared and filled, page becomes 2;
				// pull-up then requests 2 and appends, page becomes 3. A null result changes
				// neither list nor page, while an empty one still advances page.
				if (page<=1){
					list.clear();
				}
				page+=1;
				list.addAll(mItems);
				adapter.notifyDataSetChanged();
			}
		}else if (callId==orderPresenter.CODE_REFUND){
			// A refund reloads from the first page so the shown orders reflect the change.
			page=1;
			getOrderList();
		}
	}

	@Override
	public void onFaild(int callId, int errorId, String msg) {
		hiddenDialog();
		if (lv!=null)lv.onRefreshComplete();
		// page is untouched on failure, so a retry requests the same page.
		ToastUtil.shortShow(this,msg);
	}

	public static void startCampaignOrderListActivity(Context c){
		Intent it=new Intent(c,CampaignOrderListActivity.class);
		c.startActivity(it);
	}
}

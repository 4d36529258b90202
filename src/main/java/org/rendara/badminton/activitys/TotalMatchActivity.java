/*
 * Lists all matches of one user in an expandable list with pull-to-refresh. The user id comes in
 * as the "uid" extra, and each load asks UserPresenter for that user's matches. The megagames in
 * the response fill the list that the adapter was given. Because page is only ever 1, every
 * successful load, including a pull-up, replaces the list instead of appending to it.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.adapters.TotalMatchAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.InterMatchDetailItem;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.views.TopView;

public class TotalMatchActivity extends BaseActivity implements BaseCallBack {
	public static String KEY_UID = "uid";
	PullToRefreshExpandableListView lv;
	TopView topView;
	UserPresenter userPresenter;
	TotalMatchAdapter adapter;
	/**
	 * Only ever 1 here: pull-down resets it and pull-up leaves it alone, so the clear in onSuccess
	 * always runs.
	 */
	private int page = 1;
	InterMatchDetailItem match = new InterMatchDetailItem();
	/**
	 * Passed to TotalMatchAdapter; onSuccess clears and refills this same list and then notifies
	 * the adapter.
	 */
	ArrayList<InterMatchDetailItem.MegagameItem> list = new ArrayList<InterMatchDetailItem.MegagameItem>();
	public String uid = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_total_match_list);
		initView();
	}

	private void initView() {
		topView = (TopView) findViewById(R.id.topView);
		topView.setOnLeftListener(new TopView.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				onBackPressed();
			}
		});
		uid = getIntent().getStringExtra(KEY_UID);
		lv = (PullToRefreshExpandableListView) findViewById(R.id.expand_list);
		View emptyView = LayoutInflater.from(this).inflate(
				R.layout.view_data_empty, null);
		lv.setEmptyView(emptyView);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				page = 1;
				getMatchs();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
				// The request carries no page, so this reloads the same data as a pull-down.
				getMatchs();
			}
		});
		adapter = new TotalMatchAdapter(this, list);
		// Removes the default group expand indicator.
		lv.getRefreshableView().setGroupIndicator(null);
		lv.getRefreshableView().setAdapter(adapter);
		userPresenter = new UserPresenter(this);
		getMatchs();
	}

	private void getMatchs() {
		showProgressDialog("正在加载...");
		userPresenter.getAllMatchs(uid);
	}

	public static void startTotalMatchActivityFor(Context c, String uid) {
		Intent it = new Intent(c, TotalMatchActivity.class);
		it.putExtra(KEY_UID, uid);
		c.startActivity(it);
	}

	/**
	 * Stops the pull animation and replaces the rows with the megagames from the response; a null
	 * response leaves the list as it was.
	 */
	@Override
	public void onSuccess(int callId, int status, Object obj, String msg) {
		hiddenDialog();
		if (lv != null) {
			lv.onRefreshComplete();
		}
		match = (InterMatchDetailItem) obj;
		if (match != null) {
			ArrayList<InterMatchDetailItem.MegagameItem> items = match.megagames;
			if (page == 1) {
				list.clear();
			}
			list.addAll(items);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Failures also end the pull animation so the list does not stay in its refreshing state.
	 */
	@Override
	public void onFaild(int callId, int errorId, String msg) {
		hiddenDialog();
		if (lv != null) {
			lv.onRefreshComplete();
		}
		ToastUtil.shortShow(this, msg);
	}

}

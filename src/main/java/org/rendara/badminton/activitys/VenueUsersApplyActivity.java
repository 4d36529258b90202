/*
 * Shows the venue-user invitation records and lets the user accept a pending one. Items load from
 * VenuesPresenter. Tapping an item with status 0 opens a confirm dialog whose OK sends
 * optionVenueUserStatus for that venue_user_id. When that succeeds the list reloads and RESULT_OK
 * is set, which a caller that used startVenueUsersApplyActivity receives in onActivityResult.
 */
package org.rendara.badminton.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.adapters.VenueUserApplyAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.VenueUser;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.VenuesPresenter;
import org.rendara.badminton.views.TopView;

public class VenueUsersApplyActivity extends BaseActivity implements
		BaseCallBack {
	PullToRefreshListView lv;
	VenueUserApplyAdapter adapter;
	VenuesPresenter venuesPresenter;
	/**
	 * Only ever 1, so each successful load replaces the list; the request itself takes no page.
	 */
	private int page = 1;
	ArrayList<VenueUser> list = new ArrayList<VenueUser>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_apply);
		initView();
	}

	private void initView() {
		TopView topView = (TopView) findViewById(R.id.topView);
		topView.setTitleText("邀请记录");
		topView.setOnLeftListener(new TopView.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				onBackPressed();
			}
		});
		lv = (PullToRefreshListView) findViewById(R.id.list);
		View vs = LayoutInflater.from(this).inflate(R.layout.view_data_empty,
				null);
		lv.setEmptyView(vs);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getVenueUsers();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getVenueUsers();
			}
		});
		adapter = new VenueUserApplyAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used directly as an index into list, so it has to match the item's
				// position there.
				int point = (int) id;
				final String uid = list.get(point).venue_user_id;
				int status = list.get(point).status;
				// Only status 0 items open the dialog; tapping an item with any other status does
				// nothing.
				if (status == 0) {
					showOptionDialog(uid);
				}
			}
		});
		venuesPresenter = new VenuesPresenter(this);
		getVenueUsers();
	}

	/**
	 * OK sends the status change for id; cancel only closes the dialog.
	 */
	private void showOptionDialog(final String id) {
		OptionDialogHelper.showDialog(this, "操作提示", "是否同意担任",
				"确定", "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						httpOption(id);
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * The result arrives in onSuccess under CODE_OPTION_VENUE_USERS.
	 */
	private void httpOption(String id) {
		showProgressDialog("正在操作....");
		venuesPresenter.optionVenueUserStatus(id);
	}

	private void getVenueUsers() {
		showProgressDialog("正在加载....");
		venuesPresenter.getVenueUsers();
	}

	/**
	 * Both requests report here, told apart by callId. A user list replaces the current rows, and
	 * a null list is ignored.
	 */
	@Override
	public void onSuccess(int callId, int status, Object obj, String msg) {
		hiddenDialog();
		if (lv != null) {
			lv.onRefreshComplete();
		}
		if (callId == venuesPresenter.CODE_GET_VENUE_USERS) {
			ArrayList<VenueUser> users = (ArrayList<VenueUser>) obj;
			if (users != null) {
				if (page == 1) {
					list.clear();
				}
				list.addAll(users);
				adapter.notifyDataSetChanged();
			}
		} else if (callId == venuesPresenter.CODE_OPTION_VENUE_USERS) {
			// After a status change the list is fetched again to show the new status, and
			// RESULT_OK tells a caller waiting for a result that something changed.
			getVenueUsers();
			setResult(Activity.RESULT_OK);
		}
	}

	@Override
	public void onFaild(int callId, int errorId, String msg) {
		hiddenDialog();
		if (lv != null) {
			lv.onRefreshComplete();
		}
		ToastUtil.shortShow(this, msg);
	}

	/**
	 * Starts for a result with the given request code so the caller learns when an invitation was
	 * accepted.
	 */
	public static void startVenueUsersApplyActivity(Activity c,int code) {
		Intent it = new Intent(c, VenueUsersApplyActivity.class);
		c.startActivityForResult(it, code);
	}

	/**
	 * For a Context that may not be an Activity: FLAG_ACTIVITY_NEW_TASK lets startActivity work
	 * from outside an activity, and no result comes back.
	 */
	public static void startApplyActivityOut(Context c) {
		Intent it = new Intent(c, VenueUsersApplyActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(it);
	}
}

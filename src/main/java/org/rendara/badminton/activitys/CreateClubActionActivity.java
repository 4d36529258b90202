/*
 * Adds a weekly time slot to a club. The screen lists the club's existing slots in a RecyclerView,
 * and the list's footer holds the input rows for venue, weekday, start time and end time. The
 * venue row opens SearchActivity, and a TYPE_SELECT_VENUES event then reads the chosen venue from
 * PrefManager. The weekday and times come from dialogs. submit checks the input and passes an
 * ActionTime to ClubsPresenter, which reports back through onSuccess/onFaild by call id. A
 * successful create returns RESULT_OK and closes the screen, and a successful delete reloads the
 * list.
 */
package org.rendara.badminton.activitys;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rendara.badminton.R;
import org.rendara.badminton.adapters.ItemSlideListener;
import org.rendara.badminton.adapters.SimpleActionAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.ClubDetailInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.ClubsPresenter;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;

/**
 * description: 俱乐部--创建活动页
 */

public class CreateClubActionActivity extends BaseActivity implements BaseCallBack, View.OnClickListener {

	/**
	 * Extra key for the club id, written by startCreateClubActionActivity and read in initView.
	 */
	public static String KEY_CLUBID = "club_id";

	RecyclerView activeLv;
	SimpleActionAdapter adapter;
	/**
	 * Backing list handed to the adapter; it is refilled in place so the adapter keeps seeing the
	 * same list object.
	 */
	ArrayList<ClubDetailInfo.ActionTime> actions = new ArrayList<>();
	TextView titleTv, addTv;
	RowView roomRow, weekRow, startRow, endRow;
	String[] selectWeeks;
	String clubId = "";
	/**
	 * -1 means no weekday chosen, and submit rejects it. Otherwise it holds the picked index 0..6,
	 * where 0 is 星期日 by the order of selectWeeks.
	 */
	int week = -1;
	ClubsPresenter presenter;
	/**
	 * Kept so that a successful create can pass the launching intent back as result data.
	 */
	Intent it;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_club_action);
		initView();
		EventBus.getDefault().register(this);
	}

	private void initView() {
		((TopView) findViewById(R.id.topView)).setOnLeftListener(new TopView.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				// Marks the result as cancelled before leaving, so the caller can tell a back
				// press from a created slot.
				setResult(RESULT_CANCELED);
				onBackPressed();
			}
		});
		it = getIntent();
		// With no intent the screen closes without building the list, footer or presenter.
		if (it == null) {
			finish();
		} else {
			// Becomes null if the caller left out the extra, replacing the empty default.
			clubId = getIntent().getStringExtra(KEY_CLUBID);
			activeLv = (RecyclerView) findViewById(R.id.lv_list);
			LinearLayoutManager ll = new LinearLayoutManager(this);
			ll.setOrientation(LinearLayoutManager.VERTICAL);
			activeLv.setLayoutManager(ll);
			adapter = new SimpleActionAdapter(this, actions);
			activeLv.setAdapter(adapter);

			// Inflated against activeLv with attachToRoot false, so layout params resolve but the
			// adapter places the view.
			View headView = LayoutInflater.from(this).inflate(R.layout.item_simple_text, activeLv, false);
			adapter.setHeaderView(headView);
			titleTv = (TextView) headView.findViewById(R.id.tv_item);
			titleTv.setBackgroundColor(getResources().getColor(R.color.transparent));
			titleTv.setTextColor(getResources().getColor(R.color.color_666));
			titleTv.setText("已创建活动");

			// The input form is a footer, so it scrolls below the existing slots.
			View footView = LayoutInflater.from(this).inflate(R.layout.layout_club_create_input, activeLv, false);
			adapter.setFootView(footView);
			addTv = (TextView) footView.findViewById(R.id.tv_add);
			addTv.setOnClickListener(this);
			roomRow = (RowView) footView.findViewById(R.id.row_room);
			roomRow.setOnClickListener(this);
			weekRow = (RowView) footView.findViewById(R.id.row_week);
			weekRow.setOnClickListener(this);
			startRow = (RowView) footView.findViewById(R.id.row_start_time);
			startRow.setOnClickListener(this);
			endRow = (RowView) footView.findViewById(R.id.row_end_time);
			endRow.setOnClickListener(this);
			// Must exist before getActivitys and the delete listener, which both call it.
			presenter = new ClubsPresenter(this);
			getActivitys();

			// The callback's id is the slot to delete; a successful delete reloads the list in
			// onSuccess.
			adapter.setItemSildeListener(new ItemSlideListener() {
				@Override
				public void onItemClick(int pos, String id) {
					presenter.delClubActivity(clubId, id);
				}
			});
		}

	}

	private void getActivitys() {
		// The progress dialog is hidden again in onSuccess or onFaild.
		showProgressDialog("正在加载...");
		presenter.getMyClubActivitys(clubId);
	}

	/**
	 * Venue details, filled by DataEventBus. When ftype is 1, submit sends all of them; otherwise
	 * only roomId is sent as venue.
	 */
	String roomId;
	int ftype = 0;
	String faddr = "";
	String fphone = "";
	String vlat = "", vlng = "";

	String vname = "";

	/**
	 * Checks weekday, then start, then end, then order, and stops at the first failure with a
	 * toast.
	 */
	private void submit() {
		if (week < 0) {
			ToastUtil.shortShow(this, "请选择星期");
		} else if (TextUtils.isEmpty(startTime)) {
			ToastUtil.shortShow(this, "请选择开始时间");
		} else if (TextUtils.isEmpty(endTime)) {
			ToastUtil.shortShow(this, "请选择结束时间");
		} else {
			// compare as minutes of the day, since minutes are not zero-padded
			String[] startStr = startTime.split(":");
			String[] endStr = endTime.split(":");
			// For example, "9:5" gives 545 and "10:30" gives 630, so the slot passes; equal times
			// are rejected too.
			int st = Integer.valueOf(startStr[0]) * 60 + Integer.valueOf(startStr[1]);
			int et = Integer.valueOf(endStr[0]) * 60 + Integer.valueOf(endStr[1]);
			if (st >= et) {
				ToastUtil.shortShow(this, "请确保结束时间比开始时间大");
			} else {
				ClubDetailInfo.ActionTime timeInfo = new ClubDetailInfo.ActionTime();
				timeInfo.club_Id = clubId;
				timeInfo.time = startTime;
				timeInfo.end_time = endTime;

				if (ftype == 1) {
					timeInfo.venue_map_id = roomId;
					timeInfo.venue_name = vname;
					timeInfo.venue_address = faddr;
					timeInfo.venue_lat = vlat;
					timeInfo.venue_lng = vlng;
					timeInfo.venue_phone = fphone;
					timeInfo.fromType = ftype;
				} else {
					timeInfo.venue = roomId;
				}

				// Sent as the index text, for example "1" for 星期一.
				timeInfo.day = String.valueOf(week);
				showProgressDialog("创建中...");
				presenter.createClubActivity(timeInfo);
			}
		}
	}

	/**
	 * c is cast to Activity, so it must be one; the result comes back to its onActivityResult with
	 * code.
	 */
	public static void startCreateClubActionActivity(Context c, String clubId, int code) {
		Intent it = new Intent(c, CreateClubActionActivity.class);
		it.putExtra(KEY_CLUBID, clubId);
		((Activity) c).startActivityForResult(it, code);
	}

	@Override
	public void onSuccess(int callId, int status, Object obj, String msg) {
		// Runs first for every call id, so any progress dialog closes.
		hiddenDialog();
		if (callId == presenter.CODE_GET_MY_CLUB_ACTIVITYS) {
			if (obj != null) {
				// The list is replaced only when the presenter returns a non-null list.
				ArrayList<ClubDetailInfo.ActionTime> acts = (ArrayList<ClubDetailInfo.ActionTime>) obj;
				if (acts != null) {
					actions.clear();
					actions.addAll(acts);
					adapter.notifyDataSetChanged();
				}
			}
		} else if (callId == presenter.CODE_CREATE_CLUB_ACTIVITY) {
			ToastUtil.shortShow(this, "创建成功！");
			// Returns the original intent, which carries the club id, as result data.
			setResult(RESULT_OK, it);
			finish();
		} else if (callId == presenter.CODE_DEL_CLUB_ACTIVITY) {
			ToastUtil.shortShow(this, "删除成功！");
			// Refetches from the presenter so the deleted slot disappears from the list.
			getActivitys();
		}
	}

	@Override
	public void onFaild(int callId, int errorId, String msg) {
		// Every failure shows the presenter's message, whatever the call id.
		hiddenDialog();
		if (callId == presenter.CODE_GET_MY_CLUB_ACTIVITYS) {
			ToastUtil.shortShow(this, msg);
		} else if (callId == presenter.CODE_CREATE_CLUB_ACTIVITY) {
			ToastUtil.shortShow(this, msg);
		} else {
			ToastUtil.shortShow(this, msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_add:
				submit();
				break;
			// The venue comes back asynchronously through DataEventBus, not through an activity
			// result.
			case R.id.row_room:
				SearchActivity.startSearchVenueForReturn(this);
				break;
			case R.id.row_week:
				showWeek();
				break;
			case R.id.row_start_time:
				showTime(0);
				break;
			case R.id.row_end_time:
				showTime(1);
				break;
		}
	}

	/**
	 * The tapped index becomes week, and the row shows the matching label.
	 */
	private void showWeek() {
		selectWeeks = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		OptionDialogHelper.showMenuDialog(this, selectWeeks, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (weekRow != null) {
					weekRow.getTextView().setText(selectWeeks[which]);
					week = which;
				}
			}
		});
	}

	String startTime;
	String endTime;

	/**
	 * state 0 edits the start time and 1 edits the end time. The dialog opens at the current time
	 * unless a value exists. The end picker reuses the end time, or else the start time: with
	 * start "14:0" and no end, it opens at 14:00.
	 */
	private void showTime(final int state) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(System.currentTimeMillis()));
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		if (state == 1) {
			if (TextUtils.isEmpty(endTime)) {
				if (!TextUtils.isEmpty(startTime)) {
					String[] endStr = startTime.split(":");
					hour = Integer.valueOf(endStr[0]);
					min = Integer.valueOf(endStr[1]);
				}
			} else {
				if (!TextUtils.isEmpty(endTime)) {
					String[] endStr = endTime.split(":");
					hour = Integer.valueOf(endStr[0]);
					min = Integer.valueOf(endStr[1]);
				}
			}
		} else {
			if (!TextUtils.isEmpty(startTime)) {
				String[] endStr = startTime.split(":");
				hour = Integer.valueOf(endStr[0]);
				min = Integer.valueOf(endStr[1]);
			}
		}

		TimePickerDialog dateDialog =
				new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						if (state == 0) {
							// Stored as "H:m" without zero padding, for example 9:05 becomes
							// "9:5"; the splits here and in submit depend on this format.
							String startTimeStr = hourOfDay + ":" + minute;
							startTime = startTimeStr;
							startRow.getTextView().setText(startTimeStr);
						} else {
							String endTimeStr = hourOfDay + ":" + minute;
							endRow.getTextView().setText(endTimeStr);
							endTime = endTimeStr;
						}
					}
				}, hour, min, true);
		dateDialog.show();
	}


	/**
	 * Delivered on the main thread, so the row text can be set directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void DataEventBus(DataEvent message) {
		switch (message.eventId) {
			case DataEvent.TYPE_SELECT_VENUES:
				// Ignored if the footer was never built.
				if (roomRow != null) {
					String vid = PrefManager.getPrefString("select.venue.id", "");
					vname = PrefManager.getPrefString("select.venue.name", "");
					ftype = PrefManager.getPrefInt("select.venue.type", 0);
					faddr = PrefManager.getPrefString("select.venue.addr", "");
					fphone = PrefManager.getPrefString("select.venue.phone", "");
					vlat = PrefManager.getPrefString("select.venue.lat", "");
					vlng = PrefManager.getPrefString("select.venue.lng", "");

					roomId = vid;
					roomRow.getTextView().setText(vname);
				}
				break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register in onCreate.
		EventBus.getDefault().unregister(this);
	}
}

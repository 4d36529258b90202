/*
 * Shows a preview of generated matches passed in the intent as an ActivityMatchPreviewInfo and
 * lets the user confirm it. The RecyclerView lists info.matches through PreviewEntityAdapter, with
 * a header holding the title and a grid of info.members. The top-right button submits the activity
 * id, match key and user id string through ActivityPresenter. On success a DataEvent
 * TYPE_ADD_MATCH_FINISH is posted and the screen closes; without the extra it shows a toast and
 * finishes.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.rendara.badminton.R;
import org.rendara.badminton.adapters.PreviewEntityAdapter;
import org.rendara.badminton.adapters.UsersGridViewAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.ActivityMatchPreviewInfo;
import org.rendara.badminton.beans.InnerMatchInfo;
import org.rendara.badminton.beans.MemberInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.ActivityPresenter;
import org.rendara.badminton.views.MyGridView;
import org.rendara.badminton.views.TopView;

public class CamSchedulePreviewActivity extends BaseActivity {
	/**
	 * Intent extra key written by startCamSchedulePreviewActivity and read in initView.
	 */
	public static String KEY_INFO="INFO";
	TopView topView;
	TextView titleTv;
	MyGridView gridView;
	RecyclerView lv;
	PreviewEntityAdapter adapter;
	UsersGridViewAdapter userAdapter;
	/**
	 * Placeholder lists; initData swaps in the lists from info.
	 */
	ArrayList<InnerMatchInfo> list=new ArrayList<>();
	ActivityMatchPreviewInfo info;
	ArrayList<MemberInfo> users=new ArrayList<>();
	ActivityPresenter presenter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_preview);
		initView();
	}

	private void initView() {
		// Null when the extra is missing.
		info=(ActivityMatchPreviewInfo)getIntent().getSerializableExtra(KEY_INFO);
		if (info==null){
			ToastUtil.shortShow(this,"生成预览失败！");
			// No views or presenter are set up on this path.
			finish();
		}else{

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
					submit();
				}
			});

			lv = (RecyclerView) findViewById(R.id.list);
			LinearLayoutManager lp = new LinearLayoutManager(this);
			lv.setLayoutManager(lp);

			// Must run before the adapters are built, because it replaces the list and users
			// references; adapters created earlier would keep the empty placeholders.
			initData();
			adapter = new PreviewEntityAdapter(this, list);

			// Inflated against lv for layout params but not attached; the adapter places it as its
			// header.
			View headView = LayoutInflater.from(this).inflate(R.layout.view_grid_header, lv, false);
			titleTv = (TextView) headView.findViewById(R.id.tv_title);
			titleTv.setText(info.megagame_title);
			gridView = (MyGridView) headView.findViewById(R.id.gv_list);

			adapter.setHeaderView(headView);
			lv.setAdapter(adapter);

			// Guards against a header layout without gv_list.
			if (gridView != null) {
				userAdapter = new UsersGridViewAdapter(this, users);
				gridView.setAdapter(userAdapter);
			}

			presenter = new ActivityPresenter(new BaseCallBack() {
				@Override
				public void onSuccess(int callId, int status, Object obj, String msg) {
					hiddenDialog();
					EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_ADD_MATCH_FINISH));
					ToastUtil.shortShow(CamSchedulePreviewActivity.this,"生成成功！");
					finish();
				}

				@Override
				public void onFaild(int callId, int errorId, String msg) {
					hiddenDialog();
					ToastUtil.shortShow(CamSchedulePreviewActivity.this, msg);
				}
			});
		}
	}

	private void initData(){
		if (info!=null){
			list=info.matches;
			users=info.members;
		}
	}

	/**
	 * Uses presenter and info from initView; reachable only from the top-right button, which is
	 * wired only when info was present.
	 */
	public void submit(){
		showProgressDialog("正在提交...");
		presenter.submitAutoMatch(info.activityId,info.match_key,info.getUserIdStr());
	}

	/**
	 * The info is read back with getSerializableExtra under KEY_INFO.
	 */
	public static void startCamSchedulePreviewActivity(Context c,ActivityMatchPreviewInfo previewInfo){
		Intent it=new Intent(c,CamSchedulePreviewActivity.class);
		it.putExtra(KEY_INFO,previewInfo);
		c.startActivity(it);
	}
}

/*
 * Creates a club from a form with full name, short name, description, an optional logo and a
 * venue. The logo is picked through GlideImageLoader after EasyPermissions grants camera and
 * storage. The venue row opens SearchActivity, and a TYPE_SELECT_VENUES event then reads the
 * chosen venue from PrefManager. submit checks the fields and passes a ClubInfo to ClubsPresenter.
 * On success, the presenter callback posts TYPE_CREATE_CLUB, sets RESULT_OK and finishes.
 */
package org.rendara.badminton.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valterel.tools.utils.GlideImageLoader;
import com.valterel.tools.utils.ToastUtil;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.ClubInfo;
import org.rendara.badminton.callbacks.CommonCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.ClubsPresenter;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * description: 创建战队
 */

public class CreateClubActivity extends BaseActivity implements View.OnClickListener {

	RowView nameRow, venueRow;
	RowView simpleRow;
	ImageView addBt, closeBt;
	EditText descEt;
	TextView submitTv;
	/**
	 * 0 means no logo and 1 means a logo is chosen; it decides whether the add and close buttons
	 * act.
	 */
	private int flag = 0;
	/**
	 * Local file path of the chosen logo, or empty; sent as info.logo.
	 */
	private String logoPath = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_create);
		initClubView();
	}

	private void initClubView() {
		((TopView) findViewById(R.id.topView)).setOnLeftListener(new TopView.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				onBackPressed();
			}
		});
		// Registered here so the venue event from SearchActivity can arrive; undone in onDestroy.
		EventBus.getDefault().register(this);
		nameRow = (RowView) findViewById(R.id.row_name_all);
		simpleRow = (RowView) findViewById(R.id.row_name_simple);
		venueRow = (RowView) findViewById(R.id.row_club_room);
		venueRow.setOnClickListener(this);
		addBt = (ImageView) findViewById(R.id.iv_add_photo);
		addBt.setOnClickListener(this);
		closeBt = (ImageView) findViewById(R.id.bt_close);
		closeBt.setOnClickListener(this);
		submitTv = (TextView) findViewById(R.id.bt_submit);
		submitTv.setOnClickListener(this);
		descEt = (EditText) findViewById(R.id.et_desc);
		// Any success is treated as club creation, since createClub is the only call this screen
		// makes.
		presenter = new ClubsPresenter(new CommonCallBack() {
			@Override
			public void onSuccess(int callId, int status, Object obj, String msg) {
				hiddenDialog();
				ToastUtil.shortShow(CreateClubActivity.this, "创建成功");
				// Tells other subscribers that a club was created, so they can refresh.
				EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_CREATE_CLUB));
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFaild(int callId, int errorId, String msg) {
				hiddenDialog();
				ToastUtil.shortShow(CreateClubActivity.this, msg);
			}
		});
	}

	/**
	 * c is cast to Activity, so it must be one.
	 */
	public static void startCreateClubActivity(Context c, int code) {
		Intent it = new Intent(c, CreateClubActivity.class);
		((Activity) c).startActivityForResult(it, code);

	}

	private void selectPic() {
		GlideImageLoader.show(this, new IHandlerCallBack() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(List<String> photoList) {
				// Only the first picked path is used as the logo.
				if (photoList != null && photoList.size() > 0) {
					String avatorPhoto = photoList.get(0);
					logoPath = avatorPhoto;
					Bitmap bs = BitmapFactory.decodeFile(avatorPhoto);
					flag = 1;
					addBt.setImageBitmap(bs);
					closeBt.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onError() {
			}
		});
	}

	/**
	 * Checks full name, then short name, then description, and stops at the first failure. The
	 * length limits count characters: at most 10 for the full name and 5 for the short name.
	 */
	private void submit() {
		String allName = nameRow.getEditTextView().getText().toString();
		String simpleName = simpleRow.getEditTextView().getText().toString();
		String desc = descEt.getText().toString();
		if (TextUtils.isEmpty(allName)) {
			ToastUtil.shortShow(this, "请填写全称!");
		} else if (allName.length() > 10) {
			ToastUtil.shortShow(this, "全称字数不能超过10个汉字!");
		} else if (TextUtils.isEmpty(simpleName)) {
			ToastUtil.shortShow(this, "请填写简称!");
		} else if (simpleName.length() > 5) {
			ToastUtil.shortShow(this, "简称长度不能超过5个汉字!");
		} else if (TextUtils.isEmpty(desc)) {
			ToastUtil.shortShow(this, "请填写简介描述!");
		} else {
			ClubInfo info = new ClubInfo();
			info.join_review = 1;
			// Falls back to a fixed default code when no city has been stored.
			String cityId = PrefManager.getPrefString("pre.app.selected_city_code", "441300");
			info.district = cityId;
			info.name = allName;
			info.short_name = simpleName;
			info.logo = logoPath;
			info.intro = desc;

			// ftype 1 sends the full venue details; any other value sends only venue_id.
			if (ftype == 1) {
				info.venueFrom = ftype;
				info.venue_map_id = venueId;
				info.venue_name = vname;
				info.venue_address = faddr;
				info.venue_lat = vlat;
				info.venue_lng = vlng;
				info.venue_phone = fphone;
			} else {
				info.venue_id = venueId;
			}

			showProgressDialog("正在创建...");
			presenter.createClub(info);
		}


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_add_photo:
				// Once a logo is set, the picker stays closed until the close button clears it.
				if (flag == 0) {
					requestStogeAndCameraTask();
				}
				break;
			case R.id.bt_close:
				// Restores the placeholder and clears the path, so submit sends an empty logo.
				if (flag == 1) {
					addBt.setImageResource(R.mipmap.icon_add_photo);
					closeBt.setVisibility(View.GONE);
					logoPath = "";
					flag = 0;
				}
				break;
			case R.id.bt_submit:
				submit();
				break;
			case R.id.row_club_room:
				SearchActivity.startSearchVenueForReturn(this);
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void DataEventBus(DataEvent message) {
		switch (message.eventId) {
			case DataEvent.TYPE_SELECT_VENUES:
				if (venueRow != null) {
					String vid = PrefManager.getPrefString("select.venue.id", "");
					vname = PrefManager.getPrefString("select.venue.name", "");
					ftype = PrefManager.getPrefInt("select.venue.type", 0);
					faddr = PrefManager.getPrefString("select.venue.addr", "");
					fphone = PrefManager.getPrefString("select.venue.phone", "");
					vlat = PrefManager.getPrefString("select.venue.lat", "");
					vlng = PrefManager.getPrefString("select.venue.lng", "");
					venueId = vid;
					venueRow.getTextView().setText(vname);
				}
				break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/*##################### 图片权限  Start  ########################*/
	private static final int RC_CAMERA_PERM = 854;
	/**
	 * Venue fields filled by DataEventBus and read by submit.
	 */
	ClubsPresenter presenter;
	int ftype = 0;
	String venueId = "";
	String faddr = "";
	String fphone = "";
	String vlat = "";
	String vlng = "";
	String vname = "";


	private boolean hasStoragePermission() {
		return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA);
	}

	/**
	 * EasyPermissions calls this method again once both permissions are granted, which then opens
	 * the picker.
	 */
	@AfterPermissionGranted(RC_CAMERA_PERM)
	public void requestStogeAndCameraTask() {
		String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA};
		if (hasStoragePermission()) {
			// Have permission, do the thing!
			selectPic();
		} else {
			// Ask for the permissions
			EasyPermissions.requestPermissions(this, "此操作需要请求相机和存储权限", RC_CAMERA_PERM, permissions);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Passes the results to EasyPermissions so it can run the annotated method after a grant.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/*##################### 图片权限  End  ########################*/

}

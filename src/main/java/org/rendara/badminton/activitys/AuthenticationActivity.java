/*
 * Collects an ID-card front photo and an SMS verification code, submits both as a user update, and
 * returns RESULT_OK to the launching activity. Tapping the code view sends a code to the stored
 * mobile number through CommonPresenter. On success, a Timer ticks once a second on a background
 * thread and posts messages to updateHandler, which updates sendTv on the main thread. The isended
 * flag is shared by sendCode, the send-failure callback and the timer task, and it blocks repeat
 * sends while a request or countdown is running. Tapping the image first asks for storage and
 * camera permission through EasyPermissions, then opens the picker, whose chosen path is kept in
 * idsOnePath for submission.
 */
package org.rendara.badminton.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valterel.tools.utils.GlideImageLoader;
import com.valterel.tools.utils.ToastUtil;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.SuserItem;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.callbacks.CommonCallBack;
import org.rendara.badminton.data.message.AccountEvent;
import org.rendara.badminton.presenters.CommonPresenter;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.views.TopView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AuthenticationActivity extends BaseActivity implements View.OnClickListener {
	private final static int RC_CAMERA_PERM = 0x356;

	ImageView idsOneIv;
	EditText codeEt;
	TextView sendTv;

	CommonPresenter commonPresenter;
	UserPresenter userPresenter;

	/**
	 * Set when a send is requested and kept true on every tick; cleared when the countdown reaches
	 * zero or the send fails; sendCode refuses to send while it is true.
	 */
	private boolean isended = false;
	private Timer timer;
	/**
	 * Countdown length in seconds; curTime counts down from it and is reset to it when it reaches
	 * zero, so every countdown starts from 120.
	 */
	private int TOTAL = 120;
	private int curTime = TOTAL;
	/**
	 * Local path of the chosen ID photo; set to empty on picker cancel or error, which makes
	 * submitAuth reject the submission.
	 */
	String idsOnePath;

	/**
	 * Created during construction of the activity on the main thread, so messages from the timer
	 * thread are handled where views may be touched: what 1 shows the remaining seconds, what 0
	 * restores the resend label.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (sendTv != null) {
					sendTv.setText("重新发送");
					sendTv.setSelected(true);
				}
			} else if (msg.what == 1) {
				if (sendTv != null) {
					sendTv.setSelected(false);
					// curTime is read when the message is handled, not when it was sent, so the
					// text can already show the value the timer task decremented right after
					// posting.
					sendTv.setText("还有" + curTime + "s");
				}
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		initView();
	}

	private void initView() {
		TopView topView = (TopView) findViewById(R.id.topView);
		topView.setOnLeftListener(new TopView.OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				// Result is set before leaving so the caller of startActivityForResult sees
				// RESULT_CANCELED.
				AuthenticationActivity.this.setResult(RESULT_CANCELED);
				AuthenticationActivity.this.onBackPressed();
			}
		});

		sendTv = (TextView) findViewById(R.id.tv_code);
		sendTv.setOnClickListener(this);
		codeEt = (EditText) findViewById(R.id.et_code);
		idsOneIv = (ImageView) findViewById(R.id.iv_ids_one);
		idsOneIv.setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);

		userPresenter = new UserPresenter(new BaseCallBack() {
			@Override
			public void onSuccess(int callId, int status, Object obj, String msg) {
				hiddenDialog();
				ToastUtil.shortShow(AuthenticationActivity.this, "提交成功!");
				// Other subscribers get this event so they can react to the changed account.
				EventBus.getDefault().post(new AccountEvent(AccountEvent.TYPE_GET_USER_DETAIL));
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFaild(int callId, int errorId, String msg) {
				hiddenDialog();
				ToastUtil.shortShow(AuthenticationActivity.this, msg);
			}
		});

		commonPresenter = new CommonPresenter(new CommonCallBack() {
			@Override
			public void onSuccess(int callId, int status, Object obj, String msg) {
				ToastUtil.shortShow(AuthenticationActivity.this, msg);
				hiddenDialog();
				// Only a successful code send starts the countdown.
				if (callId == commonPresenter.CODE_SEND_CODE) {
					initTimer();
				}
			}

			@Override
			public void onFaild(int callId, int errorId, String msg) {
				hiddenDialog();
				// Clears the send guard so the user can retry right after a failed send.
				isended = false;
				ToastUtil.shortShow(AuthenticationActivity.this, msg);
			}
		});
	}


	private void initTimer() {
		timer = new Timer();
		// Delay 0 and period 1000 ms: ticks at 0 to 119 s show 120 down to 1, and the tick at 120
		// s finds curTime 0, posts the resend message, resets and cancels.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (AuthenticationActivity.this.curTime > 0) {
					updateHandler.sendEmptyMessage(1);
					AuthenticationActivity.this.curTime--;
					AuthenticationActivity.this.isended = true;
				} else {
					updateHandler.sendEmptyMessage(0);
					AuthenticationActivity.this.curTime = TOTAL;
					AuthenticationActivity.this.isended = false;
					// Cancelling from inside the task is allowed by Timer; the current run
					// finishes and no further runs are scheduled.
					stopTimer();
				}
			}
		}, 0, 1000);
	}

	/**
	 * Null check makes repeat calls harmless; the reference is cleared so a later countdown
	 * creates a fresh Timer.
	 */
	private void stopTimer() {
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception ex) {
			}
			timer = null;
		}
	}

	/**
	 * Launched for result, so the caller receives RESULT_OK after a successful submit or
	 * RESULT_CANCELED from the top-left button.
	 */
	public static void startAuthenticationActivity(Activity c, int code) {
		Intent it = new Intent(c, AuthenticationActivity.class);
		c.startActivityForResult(it, code);
	}

	/**
	 * Photo is checked before the code; the progress dialog shown here is hidden by either
	 * userPresenter callback.
	 */
	private void submitAuth() {
		if (TextUtils.isEmpty(idsOnePath)) {
			ToastUtil.shortShow(this, "请上传身份证正面！");
		} else {
			String code = codeEt.getText().toString();
			if (TextUtils.isEmpty(code)) {
				ToastUtil.shortShow(this, "验证码不能为空！");
			} else {
				SuserItem item = new SuserItem();
				item.code = code;
				item.frontIds = idsOnePath;
				showProgressDialog("正在提交验证...");
				userPresenter.updateUser(item);
			}
		}
	}

	/**
	 * Phone comes from the app-wide user info; sending is refused if it is empty or a send or
	 * countdown is already active.
	 */
	private void sendCode() {
		String phone = ShareApp.getInstance().getUserInfo().mobile;
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.shortShow(this, "用户未绑定手机号码");
		} else if (isended) {
			ToastUtil.shortShow(this, "稍候再尝试...");
		} else {
			showProgressDialog("正在发送验证码...");
			// Set before the request so a second tap during the network call is rejected.
			isended = true;
			commonPresenter.SendCode(phone, 5);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_ids_one:
				requestStogeAndCameraTask();
				break;
			case R.id.tv_code:
				sendCode();
				break;
			case R.id.tv_submit:
				submitAuth();
				break;
		}
	}

	/**
	 * Any flag other than 1 targets the front-photo slot; with flag 1 the callbacks change
	 * nothing.
	 */
	public void selectPic(final int flag) {
		GlideImageLoader.showIds(this, new IHandlerCallBack() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(List<String> photoList) {
				// Only the first returned path is used.
				if (photoList != null && photoList.size() > 0) {
					String avatorPhoto = photoList.get(0);
					if (flag != 1) {
						idsOnePath = avatorPhoto;
						Glide.with(AuthenticationActivity.this).load(avatorPhoto).asBitmap().into(idsOneIv);
					}
				}
			}

			@Override
			public void onCancel() {
				// Cancelling or failing clears any earlier choice and restores the placeholder
				// image.
				if (flag != 1) {
					idsOnePath = "";
					idsOneIv.setImageResource(R.mipmap.icon_add_photo);
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onError() {
				if (flag != 1) {
					idsOnePath = "";
					idsOneIv.setImageResource(R.mipmap.icon_add_photo);
				}
			}
		});
	}

	private boolean hasStoragePermission() {
		String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
		return EasyPermissions.hasPermissions(this, perms);
	}

	/**
	 * Called directly on image tap, and again by EasyPermissions after both permissions are
	 * granted.
	 */
	@AfterPermissionGranted(RC_CAMERA_PERM)
	public void requestStogeAndCameraTask() {
		String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
		if (hasStoragePermission()) {
			selectPic(0);
		} else {
			EasyPermissions.requestPermissions(this, "此操作需要请求相机和存储权限", RC_CAMERA_PERM, perms);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
									 int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding lets EasyPermissions dispatch the @AfterPermissionGranted method.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
}

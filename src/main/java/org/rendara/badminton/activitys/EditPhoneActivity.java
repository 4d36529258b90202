/*
 * Lets the signed-in user rebind their account to a new mobile number in two steps: first request
 * an SMS verification code for the typed number, then submit the number together with the code.
 * Sending goes through a CommonPresenter whose inline callback starts a 120-second countdown on
 * success. The update goes through a UserPresenter that reports back to this activity's own
 * onSuccess and onFaild. A java.util.Timer ticks on a background thread and posts to a main-thread
 * Handler that relabels the send button, and the clickable flag blocks repeat sends while a
 * request or countdown is in progress.
 */
package org.rendara.badminton.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valterel.tools.utils.CommonUtils;
import com.valterel.tools.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.UserInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.callbacks.CommonCallBack;
import org.rendara.badminton.data.message.JPushCenter;
import org.rendara.badminton.presenters.CommonPresenter;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;

public class EditPhoneActivity extends BaseActivity implements View.OnClickListener, BaseCallBack{

    RowView phoneRow;
    RowView newPhoneRow;
    EditText codeEt;
    TextView sendTv;
    UserInfo userInfo;
    CommonPresenter commonPresenter;
    UserPresenter userPresenter;
    /**
     * Filled by changePhone before the update request, so that onSuccess can register the push
     * alias under the number that was actually submitted.
     */
    public String newPhone="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_phone);
        initView();

    }

    private void initView() {
        TopView topView = (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });

        phoneRow = (RowView) findViewById(R.id.row_phone);
        newPhoneRow = (RowView) findViewById(R.id.row_new_phone);
        codeEt = (EditText) findViewById(R.id.et_code);
        findViewById(R.id.tv_chg_phone).setOnClickListener(this);
        sendTv = (TextView) findViewById(R.id.send_bt);
        sendTv.setOnClickListener(this);
        // Selected marks the send button as available; the countdown handler clears it while
        // counting down and sets it again when the countdown ends.
        sendTv.setSelected(true);

        // With no cached user the current-number row stays blank, and changePhone skips its
        // same-number check.
        userInfo = ShareApp.getInstance().getUserInfo();
        if(userInfo != null) {
            phoneRow.getTextView().setText(userInfo.mobile);
        }

        commonPresenter = new CommonPresenter(new CommonCallBack() {
            @Override
            public void onSuccess(int callId, int status, Object obj, String msg) {
                hiddenDialog();
                ToastUtil.shortShow(EditPhoneActivity.this, "发送成功");
                // The countdown starts only after the server confirms the code was sent, so
                // clickable stays false from the request until the countdown ends.
                initTimer();
            }

            @Override
            public void onFaild(int callId, int errorId, String msg) {
                hiddenDialog();
                ToastUtil.shortShow(EditPhoneActivity.this, msg);
                // A failed send re-enables the button at once, since no countdown was started.
                clickable = true;
            }
        });
        userPresenter = new UserPresenter(this);
    }

    private void sendCode() {
        String phone = newPhoneRow.getEditTextView().getText().toString();
        if(TextUtils.isEmpty(phone)) {
            ToastUtil.shortShow(this, "电话号码不能为空！");
        } else if(!CommonUtils.isPhoneNumberValid(phone)) {
            ToastUtil.shortShow(this, "电话号码不合法！");
        } else {
            showProgressDialog("正在发送短信...");
            // Set before the request so that a second tap while the SMS request is pending is
            // rejected in onClick.
            clickable = false;
            commonPresenter.SendCode(phone, 4);
        }
    }

    public void changePhone() {
        newPhone = newPhoneRow.getEditTextView().getText().toString();
        String code = codeEt.getText().toString();
        if(TextUtils.isEmpty(newPhone)) {
            ToastUtil.shortShow(this, "新号码不能为空！");
        } else if(!CommonUtils.isPhoneNumberValid(newPhone)) {
            ToastUtil.shortShow(this, "电话号码不合法！");
        } else if(TextUtils.isEmpty(code)) {
            ToastUtil.shortShow(this, "验证码不能为空！");
        } else {
            if(userInfo!= null) {
                String mobile = userInfo.mobile;
                // Rebinding to the number already on the account is refused locally, without
                // contacting the server.
                if(mobile.equals(newPhone)) {
                    ToastUtil.shortShow(this, "请勿绑定原号码！");
                    return;
                }
            }
            showProgressDialog("正在更新...");
            userPresenter.updateMobile(newPhone,code);
        }
    }


    /**
     * The caller gets RESULT_OK only when the number update succeeds; no other path here sets a
     * result.
     */
    public static void startEditPhoneActivity(Activity c, int code) {
        Intent it = new Intent(c, EditPhoneActivity.class);
        c.startActivityForResult(it, code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_bt:
                if(clickable) {
                    sendCode();
                } else {
                    ToastUtil.shortShow(this, "请勿频繁发送!");
                }
                break;

            case R.id.tv_chg_phone:
                changePhone();
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // Moves push registration to the new number: the old user's push state is cleared and the
        // alias is set to newPhone before returning RESULT_OK.
        if(callId == userPresenter.CODE_UPDATE_MOBILE) {

            JPushCenter.getInstance().clearUserPush();
            JPushCenter.setAlias(newPhone);
            ToastUtil.shortShow(this, msg);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        // Empty messages are skipped here, unlike the send-code failure callback, which always
        // shows msg.
        if(!TextUtils.isEmpty(msg)) {
            ToastUtil.shortShow(this, msg);
        }
    }

    private Timer timer;
    private int TOTAL = 120;
    private int curTime = TOTAL;
    private boolean clickable = true;
    /**
     * Created as a field, so the no-argument Handler binds to the looper of the constructing
     * thread, the main thread, and timer ticks can touch views through it. Message 1 shows the
     * remaining seconds and message 0 restores the resend label.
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
                    sendTv.setText("还有"+curTime +"s");
                }
            }
        }
    };

    private void initTimer() {
        timer = new Timer();
        // Runs immediately and then every 1000 ms. With TOTAL at 120, the first 120 ticks each
        // post a countdown update and decrement curTime. The next tick, about two minutes after
        // the send, posts the reset message, restores curTime to 120, re-enables sending and
        // cancels the timer from inside its own task.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                if(curTime > 0) {
                    updateHandler.sendEmptyMessage(1);
                    curTime--;
                    clickable = false;
                } else {
                    updateHandler.sendEmptyMessage(0);
                    curTime = TOTAL;
                    clickable = true;
                    stopTimer();
                }
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            try {
                // Any exception from cancel is ignored, and the field is cleared so that a later
                // call does nothing.
                timer.cancel();
            }catch (Exception e) {
            }
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks once the activity is gone, so no more messages are posted for a
        // destroyed screen.
        stopTimer();
    }
}

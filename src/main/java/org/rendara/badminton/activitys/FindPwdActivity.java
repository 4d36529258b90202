/*
 * Resets a password using a phone number, an SMS code and a new password. Sending a code goes
 * through CommonPresenter, whose anonymous callback starts a countdown on success. The reset
 * request goes through UserPresenter with this activity as its callback, and a success finishes
 * the screen. The countdown runs on a Timer thread that posts messages to updateHandler; the two
 * share curTime and clickable, which block repeated sends. onDestroy cancels the timer.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valterel.tools.utils.CommonUtils;
import com.valterel.tools.utils.ToastUtil;
import com.valterel.tools.views.MultEditView;

import java.util.Timer;
import java.util.TimerTask;

import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.callbacks.CommonCallBack;
import org.rendara.badminton.presenters.CommonPresenter;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.views.TopView;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener, BaseCallBack{

    TopView topView;

    EditText phoneEt;
    EditText codeEt;
    MultEditView multEditView;
    TextView sendTv;

    UserPresenter userPresenter;

    private boolean showPassword = false;
    CommonPresenter commonPresenter;
    private Timer timer;
    /**
     * Countdown length in one-second ticks. With 120, the ticks at 0 through 119 s count curTime
     * down to 0, and the tick at 120 s resets it and turns sending back on.
     */
    private int TOTAL = 120;
    /**
     * Written by the timer thread and read on the main thread, hence volatile.
     */
    private volatile int curTime = TOTAL;
    /**
     * False while a code request is pending or the countdown is running. sendCode clears it, and a
     * failed send or the end of the countdown sets it again.
     */
    private volatile boolean clickable = true;

    /**
     * Runs on the main thread that built the activity, so the timer thread changes the send view
     * only through messages. Message 1 shows the remaining seconds with the view unselected;
     * message 0 restores the resend label and selects the view.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                if(null != sendTv){
                    sendTv.setText("重新发送");
                    sendTv.setSelected(true);
                }
            } else if(msg.what == 1){
                if(null != sendTv){
                    sendTv.setSelected(false);
                    sendTv.setText("还有" +curTime +"s");
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);

        initView();
    }

    private void initView(){
        topView = (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

        topView.setOnRightListener(new TopView.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                RegeditActivity.startRegeditActivity(FindPwdActivity.this);
            }
        });

        phoneEt = (EditText) findViewById(R.id.et_phone);
        codeEt = (EditText) findViewById(R.id.et_code);
        sendTv = (TextView) findViewById(R.id.send_bt);
        sendTv.setOnClickListener(this);

        multEditView = (MultEditView) findViewById(R.id.et_pwd);
        multEditView.setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPassword = !showPassword;
                if(showPassword){
                    // Each click swaps between plain and masked text and sets the matching eye
                    // icon.
                    multEditView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    multEditView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_show_pwd, 0);
                } else {
                    multEditView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    multEditView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_pwd_hidde, 0);
                }
            }
        });
        findViewById(R.id.tv_find_pwd).setOnClickListener(this);

        userPresenter = new UserPresenter(this);

        commonPresenter = new CommonPresenter(new CommonCallBack() {
            @Override
            public void onSuccess(int callId, int status, Object obj, String msg) {
                hiddenDialog();
                ToastUtil.longShow(FindPwdActivity.this, "发送成功");
                initTimer();
            }

            @Override
            public void onFaild(int callId, int errorId, String msg) {
                hiddenDialog();
                ToastUtil.longShow(FindPwdActivity.this, msg);
                // A failed send turns the button back on at once, since no countdown is started.
                clickable = true;
            }
        });
    }

    public void findPwdAction() {
        String phone = phoneEt.getText().toString();
        String code = codeEt.getText().toString();
        String pwd = multEditView.getText().toString();
        // All three inputs must be non-empty before the phone number format is checked; either
        // failure only shows a toast.
        if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd)){
            ToastUtil.longShow(FindPwdActivity.this, "提交内容不能为空！");
        } else {
            if (!CommonUtils.isPhoneNumberValid(phone)) {
                ToastUtil.longShow(FindPwdActivity.this, "手机号码不合法！");
            } else {
                showProgressDialog("正在请求...");
                userPresenter.HttpFindPwd(phone, pwd, code);
            }
        }
    }

    private void sendCode(){
        String phone = phoneEt.getText().toString();
        if(TextUtils.isEmpty(phone)){
            ToastUtil.longShow(FindPwdActivity.this, "手机不能为空！");
        } else {
            if (!CommonUtils.isPhoneNumberValid(phone)) {
                ToastUtil.longShow(FindPwdActivity.this, "手机号码不合法！");
            } else {
                showProgressDialog("正在发送短信...");
                // Cleared before the request, so a second tap while it is pending gets the warning
                // toast instead of sending again.
                clickable = false;
                commonPresenter.SendCode(phone, CommonPresenter.FLAG_FIND_PWD);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.send_bt:
                if(clickable){
                    sendCode();
                } else {
                    ToastUtil.shortShow(this, "请勿频繁发送!");
                }
                break;
            case R.id.tv_find_pwd:
                findPwdAction();
                break;
        }
    }


    private void initTimer(){
        // A new Timer is created for each successful send; its first tick fires at once, then
        // every 1000 ms.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick keeps sending off. Once curTime reaches 0, the next tick resets it to
                // TOTAL, turns sending back on and cancels this timer from inside its own task.
                if(curTime>0){
                    updateHandler.sendEmptyMessage(1);
                    curTime -=1;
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

    private void stopTimer(){
        if(timer != null){
            // Cancel failures are ignored and the field is cleared, so a second call, as from
            // onDestroy after the countdown ended, does nothing.
            try {timer.cancel();}catch (Exception e){}
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    public static void startFindPwdActivity(Context c){
        Intent it = new Intent(c, FindPwdActivity.class);
        c.startActivity(it);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // Only the find-password call id is handled here, while the dialog is hidden for any call.
        if(callId == userPresenter.CODE_FIND_PWD){
            ToastUtil.longShow(FindPwdActivity.this, "找回密码成功，请重新登录！");
            finish();
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        if(callId == userPresenter.CODE_FIND_PWD){
            ToastUtil.longShow(FindPwdActivity.this, msg);
        }
    }
}

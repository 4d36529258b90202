/*
 * Registers a new account by phone, password and SMS code, or binds a phone to a wxUser passed in
 * the intent, which also hides the password field. A send-code button asks CommonPresenter for an
 * SMS and then starts a 120-second countdown. The countdown runs on a Timer thread and updates the
 * button through a main-thread Handler. The clickable flag is shared by the click handler, the
 * presenter callbacks and the timer, and it blocks repeat sends. UserPresenter callbacks finish
 * the screen once sign-up or binding succeeds.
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.UserInfo;
import org.rendara.badminton.beans.WxUserInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.callbacks.CommonCallBack;
import org.rendara.badminton.data.message.AccountEvent;
import org.rendara.badminton.presenters.CommonPresenter;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.views.TopView;

public class RegeditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the wxUser; startRegeditActivityByWx writes it and initView reads it.
     */
    public static String KEY_WX = "key_wx";
    TopView topView;
    private EditText phoneEt;
    private MultEditView pwdEt;
    private EditText codeEt;
    private boolean showPassword = false;
    private TextView regBt;
    private TextView loginTv, sendTv;
    /**
     * Non-null only when the screen was opened for binding; it switches titles, validation, the
     * SMS flag and the request sent.
     */
    private WxUserInfo wxUser;
    UserPresenter userPresenter;
    CommonPresenter commonPresenter;

    private Timer timer;
    /**
     * Countdown length in timer ticks of one second each. curTime is reset to it when a countdown
     * ends.
     */
    private int TOTAL = 120;
    private int curTime = TOTAL;
    /**
     * False from the moment a code is requested until the request fails or the countdown ends.
     * While false, send_bt only shows a warning toast.
     */
    private boolean clickable = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regedit);
        initView();
    }

    private void initView() {
        topView = (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

        if (getIntent() != null) {
            // The extra is absent in sign-up mode, so wxUser stays null.
            wxUser = (WxUserInfo) getIntent().getSerializableExtra(KEY_WX);
        }

        phoneEt = (EditText) findViewById(R.id.et_phone);
        pwdEt = (MultEditView) findViewById(R.id.et_pwd);
        codeEt = (EditText) findViewById(R.id.et_code);
        regBt = (TextView) findViewById(R.id.tv_reg);
        loginTv = (TextView) findViewById(R.id.tv_login);
        sendTv = (TextView) findViewById(R.id.send_bt);
        sendTv.setOnClickListener(this);
        // Selected marks the send button as ready. The countdown clears it and sets it again when
        // the countdown ends.
        sendTv.setSelected(true);

        if (wxUser != null) {
            regBt.setText("绑定手机");
            topView.setTitleText("绑定手机");
            // With the password field hidden, regedit skips the password check in bind mode.
            pwdEt.setVisibility(View.GONE);
        }
        regBt.setOnClickListener(this);
        loginTv.setOnClickListener(this);
        pwdEt.setIconClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each tap flips between plain and masked text and swaps the end icon to match.
                showPassword = !showPassword;
                if (showPassword) {
                    pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_show_pwd, 0);
                } else {
                    pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_pwd_hidde, 0);
                }
            }
        });

        // callId tells which request finished. Other callIds only close the dialog.
        userPresenter = new UserPresenter(new BaseCallBack() {
            @Override
            public void onSuccess(int callId, int status, Object obj, String msg) {
                hiddenDialog();
                if (callId == userPresenter.CODE_SIGN_UP) {
                    ToastUtil.shortShow(RegeditActivity.this, "注册成功");

                    try {
                        // The reply is parsed from obj.toString(). For
                        // {"token":"t1","mobile":"m1","identifier":"id1"}, username, mobile and
                        // realname all become "m1". The user is saved before onLogin runs and
                        // before the login event is posted.
                        JSONObject object = new JSONObject(obj.toString());
                        String token = object.optString("token");
                        String mobile = object.optString("mobile");
                        UserInfo userInfo = new UserInfo();
                        userInfo.identifier = object.optString("identifier");
                        userInfo.token = token;
                        userInfo.username = mobile;
                        userInfo.mobile = mobile;
                        userInfo.realname = mobile;
                        ShareApp.getInstance().saveUser(userInfo);
                        ShareApp.getInstance().onLogin();
                        EventBus.getDefault().post(new AccountEvent(AccountEvent.TYPE_LOGIN_ACCOUNT_SUCCESS));
                    } catch (JSONException e) {
                        // A parse failure skips saving and the event, but the screen still
                        // finishes below.
                        e.printStackTrace();
                    }
                    finish();
                } else if (callId == userPresenter.CODE_BIND_WX) {
                    // Binding stores no user here; it only calls loginPush and closes.
                    ShareApp.getInstance().loginPush();
                    finish();
                }
            }

            @Override
            public void onFaild(int callId, int errorId, String msg) {
                hiddenDialog();
                ToastUtil.shortShow(RegeditActivity.this, msg);
            }
        });

        // The send-code success path is the only place the countdown starts. clickable stays false
        // until the countdown resets it.
        commonPresenter = new CommonPresenter(new CommonCallBack() {
            @Override
            public void onSuccess(int callId, int status, Object obj, String msg) {
                hiddenDialog();
                ToastUtil.shortShow(RegeditActivity.this, "发送成功");
                initTimer();
            }

            @Override
            public void onFaild(int callId, int errorId, String msg) {
                hiddenDialog();
                ToastUtil.shortShow(RegeditActivity.this, msg);
                // Re-enables sending so the user can retry after a failed request.
                clickable = true;
            }
        });

    }

    /**
     * Checks run in order, empty phone then format, and only the first failing check is shown.
     */
    private void getCode() {
        String phone = phoneEt.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.shortShow(this, "电话号码不能为空！");
        } else if (!CommonUtils.isPhoneNumberValid(phone)) {
            ToastUtil.shortShow(this, "电话号码不合法！");
        } else {
            showProgressDialog("正在发送短信...");
            // Set before the request so a second tap while it is pending gets the warning toast
            // instead of a second SMS.
            clickable = false;
            // 0 in sign-up mode, 3 when wxUser is set. The value is passed to SendCode as its
            // flag argument.
            int flag = CommonPresenter.FLAG_SIGN_UP;
            if (wxUser != null) {
                flag = 3;
            }
            commonPresenter.SendCode(phone, flag);
        }
    }

    /**
     * The password is required only when wxUser is null. The code is required in both modes.
     */
    private void regedit() {
        String phone = phoneEt.getText().toString();
        String pwd = pwdEt.getText().toString();
        String code = codeEt.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.shortShow(this, "电话号码不能为空！");
        } else if (!CommonUtils.isPhoneNumberValid(phone)) {
            ToastUtil.shortShow(this, "电话号码不合法！");
        } else if (wxUser == null && TextUtils.isEmpty(pwd)) {
            ToastUtil.shortShow(this, "密码不能为空！");
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.shortShow(this, "验证码不能为空！");
        } else {

            if (wxUser != null) {
                // Builds a new request object from three wxUser fields plus the entered code and
                // phone, leaving wxUser itself unchanged.
                WxUserInfo regInfo = new WxUserInfo();
                regInfo.avatar = wxUser.avatar;
                regInfo.username = wxUser.username;
                regInfo.openid = wxUser.openid;
                regInfo.code = code;
                regInfo.mobile = phone;
                showProgressDialog("正在绑定手机....");
                userPresenter.bindMobileByWx(regInfo);
            } else {
                showProgressDialog("正在注册中....");
                userPresenter.HttpSignUp(phone, pwd, code);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reg:
                regedit();
                break;
            case R.id.tv_login:
                finish();
                break;
            case R.id.send_bt:
                // The clickable gate applies to both a pending request and a running countdown.
                if (clickable) {
                    getCode();
                } else {
                    ToastUtil.shortShow(this, "请勿频繁发送!");
                }
                break;
        }
    }


    /**
     * The first tick runs at once, then one runs every 1000 ms on the Timer's own thread. Starting
     * at 120, ticks 1 to 120 send message 1 and count curTime down to 0. Tick 121 sends 0,
     * restores 120, sets clickable and stops the timer.
     */
    private void initTimer(){
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(curTime>0){
                    updateHandler.sendEmptyMessage(1);
                    curTime--;
                    clickable=false;
                }else{
                    updateHandler.sendEmptyMessage(0);
                    curTime = TOTAL;
                    clickable = true;
                    stopTimer();
                }
            }
        },0,1000);
    }

    /**
     * The no-argument Handler binds to the thread that builds the activity, so handleMessage runs
     * on the UI thread and may touch sendTv. Message 0 ends the countdown display and message 1
     * shows the seconds left.
     */
    private Handler updateHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                if(sendTv!=null){
                    sendTv.setText("重新发送");
                    sendTv.setSelected(true);
                }
            }else if(msg.what==1){
                if(sendTv!=null){
                    sendTv.setSelected(false);
                    sendTv.setText("还有"+curTime+"s");
                }
            }
        }
    };

    /**
     * Called both from the timer thread at the end of a countdown and from onDestroy. The null
     * check and the nulling make a second call do nothing, and exceptions from cancel are
     * swallowed.
     */
    private void stopTimer(){
        if(timer!=null){
            try {
                timer.cancel();
            }catch (Exception e){

            }
            timer =null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running countdown so its thread stops posting to a closed screen.
        stopTimer();
    }

    /**
     * Opens in sign-up mode, since no KEY_WX extra is set.
     */
    public static void startRegeditActivity(Context c) {
        Intent it = new Intent(c, RegeditActivity.class);
        c.startActivity(it);
    }

    public static void startRegeditActivityByWx(Context c, WxUserInfo u) {
        Intent it = new Intent(c, RegeditActivity.class);
        // WxUserInfo is put as a Serializable extra, which initView casts back.
        it.putExtra(KEY_WX, u);
        c.startActivity(it);
    }

}

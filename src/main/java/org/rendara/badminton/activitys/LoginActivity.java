/*
 * Login screen that signs in either with phone and password or through WeChat authorisation,
 * sending both requests through UserPresenter; results come back through onSuccess and onFaild,
 * told apart by callId. A successful sign-in marks the app as logged in through ShareApp, returns
 * RESULT_OK and finishes. A WeChat user who is not registered is sent to registration instead.
 * While open, the activity is also subscribed to the default EventBus, so a login-success account
 * event posted elsewhere closes it.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valterel.tools.beans.LoginInfo;
import com.valterel.tools.utils.CommonUtils;
import com.valterel.tools.utils.LogUtil;
import com.valterel.tools.utils.LoginHelper;
import com.valterel.tools.utils.ToastUtil;
import com.valterel.tools.views.MultEditView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.WxUserInfo;
import org.rendara.badminton.callbacks.CommonCallBack;
import org.rendara.badminton.data.message.AccountEvent;
import org.rendara.badminton.presenters.CommonPresenter;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.views.TopView;

public class LoginActivity extends BaseActivity implements View.OnClickListener,CommonCallBack{
    TopView topView;
    EditText phoneEt;
    MultEditView multEditView;
    TextView loginWxTv;
    CommonPresenter commonPresenter;
    UserPresenter userPresenter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        topView = (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                // Back returns RESULT_CANCELED so that a caller started for result can tell no
                // login happened.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Registered here and unregistered in onDestroy; EventBus holds a reference to this
        // activity until the unregister call, so the two must stay paired.
        EventBus.getDefault().register(this);
        topView.setOnRightListener(new TopView.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                RegeditActivity.startRegeditActivity(LoginActivity.this);
            }
        });
        phoneEt = (EditText) findViewById(R.id.et_phone);
        multEditView = (MultEditView) findViewById(R.id.et_pwd);
        multEditView.setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        findViewById(R.id.tv_find_pwd).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        loginWxTv = (TextView)findViewById(R.id.tv_login_bywx);
        loginWxTv.setOnClickListener(this);
        // Both presenters report back through this activity's CommonCallBack methods, so every
        // result passes through the callId checks in onSuccess and onFaild.
        commonPresenter = new CommonPresenter(this);
        userPresenter = new UserPresenter(this);
    }
    public void loginAction(){
        String phone = phoneEt.getText().toString();
        String pwd = multEditView.getText().toString();
        // Checks run in order: an empty phone or password first, then the phone format through
        // CommonUtils; only input that passes both reaches the network request.
        if(TextUtils.isEmpty(phone)||TextUtils.isEmpty(pwd)){
            ToastUtil.longShow(LoginActivity.this,"手机号码或密码不能为空！");
        }else if(!CommonUtils.isPhoneNumberValid(phone)){
            ToastUtil.longShow(LoginActivity.this,"手机号码不合法！");
        }else {
            userPresenter.HttpSignIn(phone,pwd);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_find_pwd:
                FindPwdActivity.startFindPwdActivity(LoginActivity.this);
                break;
            case R.id.tv_login:
                loginAction();
                break;
            case R.id.tv_login_bywx:
                wxLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the given identifier to the WeChat login request, and skips the request when
     * userPresenter is null.
     */
    private void checkWx(String code){
        if(userPresenter!=null){
            userPresenter.loginByWx(code);
        }
    }
    private void wxLogin(){
        LoginHelper.instance(this).LoginWx(new LoginHelper.LoginListener() {

            @Override
            public void onLoginSuccess(LoginInfo info) {
                // The openId from the authorisation is what gets sent on; the success toast covers
                // only the authorisation, while the app login result arrives later in onSuccess
                // under CODE_LOGIN_BY_WX.
                LogUtil.show("open:"+info.openId);
                checkWx(info.openId);
                ToastUtil.shortShow(LoginActivity.this,"授权成功");
            }

            @Override
            public void onLoginFail() {
                ToastUtil.shortShow(LoginActivity.this,"授权失败");
            }

      });
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        // CODE_SEND_CODE results only show a toast here; nothing else changes on the screen.
        if(callId == commonPresenter.CODE_SEND_CODE){
            ToastUtil.shortShow(LoginActivity.this,"发送成功");
        }else if(callId == userPresenter.CODE_SIGN_IN){
            // The session is marked logged in before the result is set and the screen closes, so
            // the caller sees the logged-in state when it resumes.
            ShareApp.getInstance().onLogin();
            ToastUtil.shortShow(LoginActivity.this,"登录成功");
            setResult(RESULT_OK);
            finish();
        }else if(callId == userPresenter.CODE_LOGIN_BY_WX){
            // A null result is ignored and the screen stays open; an unregistered user opens
            // RegeditActivity with the WeChat data, and this activity is not finished in that
            // case.
            WxUserInfo us = (WxUserInfo)obj;
            if(us!=null){
                if(!us.registered){
                    RegeditActivity.startRegeditActivityByWx(LoginActivity.this,us);
                }else {
                    setResult(RESULT_OK);
                    ShareApp.getInstance().onLogin();
                    finish();
                }
            }

        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        // On failure the server message is shown when present; sign-in falls back to a generic
        // failure text, and other callIds show no message at all.
        if(callId == commonPresenter.CODE_SEND_CODE){
            if(!TextUtils.isEmpty(msg)) {
                ToastUtil.shortShow(LoginActivity.this, msg);
            }
        }else if(callId == userPresenter.CODE_SIGN_IN){
            if(!TextUtils.isEmpty(msg)) {
                ToastUtil.shortShow(LoginActivity.this, msg);
            }else {
                ToastUtil.shortShow(LoginActivity.this, "登录失败");
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread whatever thread posted it, so finish can be called directly;
     * any event other than login success is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AccountEventBus(AccountEvent message) {
        switch (message.eventId) {
            case AccountEvent.TYPE_LOGIN_ACCOUNT_SUCCESS:
                finish();
                break;

            default:

                break;
        }
    }

    /**
     * Starts without requesting a result, so the RESULT_OK and RESULT_CANCELED values set above
     * reach only callers that use startActivityForResult.
     */
    public static void startLoginActivity(Context c){
        Intent it = new Intent(c,LoginActivity.class);
        c.startActivity(it);
    }
}

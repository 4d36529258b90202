/*
 * Settings hub that links to system settings, news, feedback, logout and cache clearing. Logout
 * shows a progress dialog and asks the server through UserPresenter, and whatever the outcome it
 * ends the local session in logoutNative. Cache clearing deletes the Glide disk cache and app
 * files on a background thread, then reports back through updateHandler on the main thread, which
 * hides the dialog and shows a toast.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valterel.tools.utils.FileUtil;
import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.message.AccountEvent;
import org.rendara.badminton.data.message.JPushCenter;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.views.TopView;

public class MainSettingActivity extends BaseActivity implements View.OnClickListener,BaseCallBack{
    TextView logoutTv;
    private UserPresenter userPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setting);
        initView();
    }
    private void initView() {
        TopView topView = (TopView)findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
               onBackPressed();
            }
        });
        findViewById(R.id.tv_sys_setting).setOnClickListener(this);
        findViewById(R.id.tv_news).setOnClickListener(this);
        logoutTv = (TextView)findViewById(R.id.tv_logout);
        // Hidden when nobody is logged in; INVISIBLE keeps the view's layout space, unlike GONE.
        if(!ShareApp.getInstance().isLogin()){
            logoutTv.setVisibility(View.INVISIBLE);
        }
        logoutTv.setSelected(true);
        logoutTv.setOnClickListener(this);
        userPresenter = new UserPresenter(this);
        findViewById(R.id.tv_face_back).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
    }
    private void logout(){
        showProgressDialog("正在退出登录...");
        userPresenter.HttpLogOut();
    }
    /**
     * Confirmation dialog: the positive button dismisses and then clears, and the negative button
     * only dismisses.
     */
    private void showClearDialog(){
       OptionDialogHelper.showDialog(this, "操作提示", "是否要清除缓存？", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clear();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
    private void clear(){
        showProgressDialog("正在清除缓存...");
        // Runs on a worker thread because Glide requires clearDiskCache to be called off the main
        // thread, and the folder deletions are blocking file I/O as well.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(MainSettingActivity.this).clearDiskCache();
                FileUtil.deleteFolderOrFile(ShareGlobal.PHOTO_PATH);
                FileUtil.deleteFolderOrFile(ShareGlobal.ALL_CITY_JSON);
                FileUtil.deleteFolderOrFile(ShareGlobal.APP_DIR);
                // The worker cannot touch views, so it posts message 1 to updateHandler with a
                // 1000 ms delay; the handler ignores the message value, and the progress dialog
                // stays up one extra second after the deletions finish.
                updateHandler.sendEmptyMessageDelayed(1,1000);
            }
        }).start();

    }
    /**
     * Built with the no-arg constructor while the activity is being created on the main thread, so
     * it is bound to the main looper, and handleMessage can safely hide the dialog and show the
     * toast.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hiddenDialog();
            ToastUtil.shortShow(MainSettingActivity.this, "清除成功!");
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_face_back:
                FeedBackActivity.startFeedBackActivity(this);
                break;
            case R.id.tv_sys_setting:
                SettingActivity.startSettingActivity(this);
                break;
            case R.id.tv_news:
                NewsListActivity.startNewsListActivity(this);
                break;
            case R.id.tv_logout:
                logout();
                break;
            case R.id.tv_clear:
                showClearDialog();
                break;

        }
    }
    /**
     * Order: clear the ShareApp session, clear the push user binding, post the relogin event to
     * EventBus subscribers, then close this screen.
     */
    private void logoutNative(){
        ShareApp.getInstance().logout();
        JPushCenter.getInstance().clearUserPush();
        EventBus.getDefault().post(new AccountEvent(AccountEvent.TYPE_RELOGIN_ACCOUNT));
        finish();
    }
    /**
     * Success and failure of the logout call both hide the dialog and run logoutNative, so the
     * device is logged out even when the server request fails.
     */
    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        if(callId == userPresenter.CODE_LOGOUT){
            logoutNative();
        }
    }
    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        if(callId == userPresenter.CODE_LOGOUT){
            logoutNative();
        }
    }
    public static void startSettingActivity(Context c){
        Intent it = new Intent(c,MainSettingActivity.class);
        c.startActivity(it);
    }
}

/*
 * Runs a permission check as soon as the screen is created and turns each outcome into one of four
 * things: going on, an explanation dialog, a system request or a settings dialog. When everything
 * is already granted, toGoMain posts message 1 to the update handler, so getMain runs from the
 * message queue rather than inside the check callback. A system request answers in
 * onRequestPermissionsResult, which checks again and routes the same way; a do-not-ask refusal
 * there opens the settings dialog. The toSetting flag links that dialog to onResume, so the check
 * runs once more after the user returns.
 */
package org.rendara.badminton.activitys;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.TextView;

import com.valterel.tools.utils.LogUtil;
import com.valterel.tools.utils.PermissionUtils;

import java.util.Arrays;

import org.rendara.badminton.FirstActivity;
import org.rendara.badminton.MainActivity;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.data.PrefManager;

/**
 * Splash screen that checks the three PERMISSIONS and then routes on. Every path ends in
 * getMain(), which finishes this screen, except "前往" in the settings dialog, which leaves it open
 * until the user comes back from the settings and the check runs again.
 */
public class SplashActvity extends BaseActivity {
    TextView verTv;
    
    int len=0;
    int size=0;
    /**
     * Set only by the settings button; onResume reads it and clears it, so an ordinary resume does
     * not repeat the check.
     */
    boolean toSetting = false;
    
    /**
     * 需要进行检测的权限数组
     */
    String[] PERMISSIONS ={
    		Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
    /**
     * Labels for the explanation dialog, in the same order as PERMISSIONS; all three are printed
     * whichever permissions were actually refused.
     */
    String []permissionStr={"位置","相机","存储"};
    /**
     * Passed to every requestMorePermissions call; onRequestPermissionsResult acts only on results
     * that carry this code.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 52;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // The check starts right away and does not wait for any delay or for the layout.
        checkPerssion();

    }


    private void toGoMain() {
        update.sendEmptyMessage(1);
    }

    /**
     * A previous refusal shows the explanation dialog, whose confirm button asks again; a
     * do-not-ask refusal asks again straight away, and its answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkPerssion(){

		PermissionUtils.checkMorePermissions(this, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
			@Override
			public void onHasPermission() {
				toGoMain();
				LogUtil.show("has");
			}

			@Override
			public void onUserHasAlreadyTurnedDown(String... permission) {
				showExplainDialog(permission, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// All of PERMISSIONS is requested again, not just the refused ones passed
						// in permission.
						PermissionUtils.requestMorePermissions(SplashActvity.this, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
					}
				});
			}

			@Override
			public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
				PermissionUtils.requestMorePermissions(SplashActvity.this, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
			}
		});
    }


	/**
	 * The permission argument is not used in the message; the negative button skips the request
	 * and goes on to getMain.
	 */
	private void showExplainDialog(String[] permission, final DialogInterface.OnClickListener onClickListener){
		new AlertDialog.Builder(this)
			.setTitle("申请权限")
			.setMessage("我们需要"+ Arrays.toString(permissionStr)+"权限")
			.setPositiveButton("确定", onClickListener)
			.setNegativeButton("暂不授权", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					getMain();
				}
			})
			.show();

	}

	private void showToAppSettingDialog(){
		new AlertDialog.Builder(this)
			.setTitle("需要权限")
			.setMessage("我们需要相关权限，才能实现功能，点击前往，将转到应用的设置界面，请开启应用的相关权限。")
			.setPositiveButton("前往", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The splash is not finished here; onResume re-runs the permission check when
					// the user comes back.
					toSetting = true;
					PermissionUtils.toAppSetting(SplashActvity.this);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getMain();
				}
			})
			.show();

	}
    /**
     * Created with no looper argument while the activity is built on the UI thread, so
     * handleMessage runs on the main thread.
     */
    private Handler update = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                SplashActvity.this.getMain();
            }else if(msg.what ==2){
                finish();
            }else if(msg.what ==3){
                finish();
            }
        }

    };

	private void getMain(){
        // The default is 1, so a missing preference counts as a first launch and opens
        // FirstActivity; any other stored value opens MainActivity. Both branches finish the
        // splash so that Back does not come back to it.
        int isFirst=PrefManager.getPrefInt(ShareGlobal.PRE_FIRST_SPLASH,1);
        if(isFirst==1){
            FirstActivity.startFirstActivity(this);
            finish();
        }else {
            MainActivity.startMainActivity(this);
            finish();
        }
	}
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the check, so a later resume does not repeat it; a permission
        // that is still blocked can bring the settings dialog back.
        if (toSetting) {
            toSetting = false;
            checkPerssion();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case REQUEST_CODE_PERMISSIONS:
                // Evaluates PERMISSIONS again instead of reading grantResults. Granted and plain
                // refusal both go on to getMain; only do-not-ask leads to the settings dialog.
                PermissionUtils.onRequestMorePermissionsResult(this, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        LogUtil.show("result");
                    	getMain();
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDown(String... permission) {
                        getMain();
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
						showToAppSettingDialog();
                    }
                });
                break;
        }
    }
}

/*
 * Collects up to five document photos for a venue and submits them as a claim, with only the first
 * one (slot 1) required. Each image view maps to a slot number from 1 to 5. A tap first makes sure
 * storage and camera permissions are held, then opens a picker, and the chosen path is stored in
 * that slot's field and shown in its view. Submitting sends the venue identifier and all five
 * paths to VenuesPresenter, and a success result closes the screen.
 */
package org.rendara.badminton.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valterel.tools.utils.GlideImageLoader;
import com.valterel.tools.utils.ToastUtil;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.util.List;

import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.VenueInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.VenuesPresenter;
import org.rendara.badminton.views.TopView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class RoomClaimActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key for the VenueInfo extra; startRoomClaimActivity writes it and initView reads it.
     */
    public static String KEY_VENUE_INFO = "venue_info";
    VenuesPresenter venuesPresenter;
    VenueInfo venueInfo;

    ImageView businessIv, manageIv, safeIv, healthIv, taxIv;

    /**
     * One path per slot, 1 through 5 in this order. They stay null until a picture is chosen.
     */
    String licencePath, managePath, safePath, healthPath, taxPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_room_claim);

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

        businessIv = (ImageView) findViewById(R.id.iv_business);
        businessIv.setOnClickListener(this);
        manageIv = (ImageView) findViewById(R.id.iv_manage);
        manageIv.setOnClickListener(this);
        // The third slot uses view id iv_save while its field is named safeIv. onClick maps that
        // id to slot 3.
        safeIv = (ImageView) findViewById(R.id.iv_save);
        safeIv.setOnClickListener(this);
        healthIv = (ImageView) findViewById(R.id.iv_health);
        healthIv.setOnClickListener(this);
        taxIv = (ImageView) findViewById(R.id.iv_tax);
        taxIv.setOnClickListener(this);

        venueInfo = (VenueInfo) getIntent().getSerializableExtra(KEY_VENUE_INFO);

        findViewById(R.id.tv_submit).setOnClickListener(this);

        // Any success from the presenter, whatever its callId, shows the toast and closes the
        // screen.
        venuesPresenter = new VenuesPresenter(new BaseCallBack() {
            @Override
            public void onSuccess(int callId, int status, Object obj, String msg) {
                hiddenDialog();
                ToastUtil.shortShow(RoomClaimActivity.this, "提交成功");
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFaild(int callId, int errorId, String msg) {
                hiddenDialog();
                ToastUtil.shortShow(RoomClaimActivity.this, msg);
            }
        });
    }

    public static void startRoomClaimActivity(Context c, VenueInfo venueInfo) {
        Intent it = new Intent(c, RoomClaimActivity.class);
        it.putExtra(KEY_VENUE_INFO, venueInfo);
        c.startActivity(it);
    }

    /**
     * The slot number is captured in the callback. Only the first returned path is used, and a
     * null or empty list changes nothing. Start, cancel, finish and error do nothing.
     */
    public void selectPic(final int i) {
        GlideImageLoader.show(this, new IHandlerCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> photoList) {
                if (photoList != null && photoList.size() > 0) {
                    String photo = photoList.get(0);
                    initImage(i, photo);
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
     * Stores the path before loading it into the slot's view. Slot numbers outside 1 to 5 are
     * ignored.
     */
    private void initImage(int i, String path) {
        switch (i) {
            case 1:
                licencePath = path;
                Glide.with(this).load(path).asBitmap().into(businessIv);
                break;
            case 2:
                managePath = path;
                Glide.with(this).load(path).asBitmap().into(manageIv);
                break;
            case 3:
                safePath = path;
                Glide.with(this).load(path).asBitmap().into(safeIv);
                break;
            case 4:
                healthPath = path;
                Glide.with(this).load(path).asBitmap().into(healthIv);
                break;
            case 5:
                taxPath = path;
                Glide.with(this).load(path).asBitmap().into(taxIv);
                break;
        }
    }

    /**
     * Sets the slot's path to an empty string, which submit treats the same as null for slot 1. It
     * does not touch the image view.
     */
    private void clearImage(int i) {
        switch (i) {
            case 1:
                licencePath = "";
                break;
            case 2:
                managePath = "";
                break;
            case 3:
                safePath = "";
                break;
            case 4:
                healthPath = "";
                break;
            case 5:
                taxPath = "";
                break;
        }
    }

    /**
     * Does nothing when no venue came with the intent. Only the licence path is checked, so slots
     * 2 to 5 may still be null when sent.
     */
    private void submit() {
        if (venueInfo != null) {
            if (TextUtils.isEmpty(licencePath)) {
                ToastUtil.shortShow(this, "请添加营业执照！");
            } else {
                showProgressDialog("正在提交认领...");
                venuesPresenter.claimVenue(venueInfo.identifier, licencePath, managePath, safePath, healthPath, taxPath);
            }
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit://提交认领
                submit();
                break;
            case R.id.iv_business://营业执照
                // Each image view passes its slot number, so the picked photo lands in the
                // matching field.
                requestStogeAndCameraTask(1);
                break;
            case R.id.iv_manage:
                requestStogeAndCameraTask(2);
                break;
            case R.id.iv_save:
                requestStogeAndCameraTask(3);
                break;
            case R.id.iv_health:
                requestStogeAndCameraTask(4);
                break;
            case R.id.iv_tax:
                requestStogeAndCameraTask(5);
                break;
        }
    }

    /**
     * True only when both permissions are held. One granted alone still leads to a request.
     */
    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** The slot whose picture waits for the permissions. */
    private int permFlag;

    /**
     * The annotation value must equal RC_CAMERA_PERM so it matches the request code used below.
     * EasyPermissions runs it once both are granted, for the slot that asked.
     */
    @AfterPermissionGranted(RC_CAMERA_PERM)
    public void requestStogeAndCameraTask() {
        requestStogeAndCameraTask(permFlag);
    }

    public void requestStogeAndCameraTask(int flag) {
        // Stored before the check so the annotated no-argument method can resume the same slot
        // after the grant.
        permFlag = flag;
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (hasStoragePermission()) {
            selectPic(flag);
        } else {
            // The rationale text and RC_CAMERA_PERM go to EasyPermissions. The answer comes back
            // through onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, "此操作需要请求相机和存储权限", RC_CAMERA_PERM, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions match RC_CAMERA_PERM and call the annotated method once
        // all permissions are granted. That method re-enters with permFlag, and the picker then
        // opens.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private static final int RC_CAMERA_PERM = 854;
}

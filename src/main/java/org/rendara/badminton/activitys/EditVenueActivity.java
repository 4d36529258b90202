/*
 * Loads one venue's details by identifier and lets the user change its name, phone, address or
 * logo. onCreate reads the identifier from the intent and requests the detail through
 * VenuesPresenter; the CODE_GET_DETAIL callback stores the venue in info and fills the rows. Row
 * taps open a prefilled edit dialog or, for the logo, a permission check followed by an image
 * picker, and each accepted value goes through changeVenue to updateVenue. A successful update
 * reloads the detail and posts a TYPE_UPDATE_VENUE event on the EventBus default bus for other
 * subscribers.
 */
package org.rendara.badminton.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valterel.tools.utils.CommonUtils;
import com.valterel.tools.utils.DensityUtil;
import com.valterel.tools.utils.GlideImageLoader;
import com.valterel.tools.utils.GlideRoundTransform;
import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.VenueDetail;
import org.rendara.badminton.beans.VenueInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.VenuesPresenter;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Edits one venue field at a time. Each change sends a fresh VenueInfo with only that field set,
 * plus the identifier and the loaded district.
 */
public class EditVenueActivity extends BaseActivity implements BaseCallBack, View.OnClickListener {

    /**
     * Read from the intent as a String under KEY_INFO; startEditVenueActivity is the shown way to
     * supply it.
     */
    private String venueId="";
    public static String KEY_INFO = "info";
    RowView nameRow;
    RowView addrRow;
    RowView phoneRow;
    ImageView logoIv;
    Dialog dialog;
    VenuesPresenter venuesPresenter;
    /**
     * Null until the first detail load succeeds; onClick, editName, editPhone, editAddr and
     * changeVenue all read from it.
     */
    VenueInfo info;
    private String logoPath = "";
    private int flag = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_venue);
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

        // The starter stores a String with putExtra, so reading it through getSerializableExtra
        // and casting yields that String. A missing extra gives null, and the screen then closes
        // below.
        venueId = (String) getIntent().getSerializableExtra(KEY_INFO);
        if(TextUtils.isEmpty(venueId)) {
            // Finishing here skips all view setup, so the rows and the presenter stay null for
            // this instance.
            finish();
        } else {
            nameRow = (RowView) findViewById(R.id.row_name);
            nameRow.setOnClickListener(this);

            addrRow = (RowView) findViewById(R.id.row_addr);
            addrRow.setOnClickListener(this);

            phoneRow = (RowView) findViewById(R.id.row_phone);
            phoneRow.setOnClickListener(this);

            logoIv = (ImageView) findViewById(R.id.iv_logo);
            logoIv.setOnClickListener(this);

            venuesPresenter = new VenuesPresenter(this);
            getVenueDetail();
        }
    }

    private void initData() {
        if(info != null) {
            nameRow.getTextView().setText(info.name);
            phoneRow.getTextView().setText(info.phone);
            addrRow.getTextView().setText(info.address);

            // The logo is center-cropped and drawn with corners rounded to 2 dp, converted to
            // pixels by DensityUtil for the screen density.
            Glide.with(this).load(info.logo).asBitmap().centerCrop()
                    .transform(new GlideRoundTransform(EditVenueActivity.this, DensityUtil.dip2px(this,2)))
                    .into(logoIv);
        }
    }

    /**
     * A null vinfo is ignored. District is the loaded venue's; it falls back to the stored selected
     * city code, or "441300" when none is known.
     */
    public void changeVenue(VenueInfo vinfo) {
        if(vinfo != null) {
            // The identifier tells the server which venue to change; apart from the district,
            // vinfo carries only the one edited field.
            vinfo.identifier = venueId;
            vinfo.district = info.district;
            if (TextUtils.isEmpty(vinfo.district)) {
                vinfo.district = PrefManager.getPrefString("pre.app.selected_city_code", "441300");
            }

            showProgressDialog("正在更新球馆...");
            venuesPresenter.updateVenue(vinfo);
        }
    }

    public void getVenueDetail() {
        if(venuesPresenter != null) {
            showProgressDialog("正在加载详情...");
            venuesPresenter.getVenueDetail(venueId);
        }
    }


    public void editName() {
        // Name, phone and address all reuse the view_edit layout; only the prefilled text and the
        // validation differ.
        View vs = LayoutInflater.from(this).inflate(R.layout.view_edit, null);
        final EditText nameEt = (EditText) vs.findViewById(R.id.edit);
        String name = info.name;
        nameEt.setText(name);
        // Kept in a field so that onSuccess can dismiss it once the update is accepted; the cancel
        // button only dismisses.
        dialog = OptionDialogHelper.showCustomDialog(this,vs, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                VenueInfo vinfo = new VenueInfo();
                vinfo.name = nameEt.getText().toString();
                // An empty name is rejected with a toast, and no request is sent.
                if (TextUtils.isEmpty(vinfo.name)) {
                    ToastUtil.shortShow(EditVenueActivity.this, "球馆名字不能为空！");
                } else  {
                    changeVenue(vinfo);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void editPhone() {
        View vs = LayoutInflater.from(this).inflate(R.layout.view_edit, null);
        final EditText phoneEt = (EditText) vs.findViewById(R.id.edit);
        String phone = info.phone;
        phoneEt.setText(phone);
        dialog = OptionDialogHelper.showCustomDialog(this,vs, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                VenueInfo vinfo = new VenueInfo();
                vinfo.phone = phoneEt.getText().toString();
                if (TextUtils.isEmpty(vinfo.phone)) {
                    ToastUtil.shortShow(EditVenueActivity.this, "电话号码不能为空！");
                } else if(!CommonUtils.isPhoneNumberValid(vinfo.phone)) {
                    ToastUtil.shortShow(EditVenueActivity.this, "电话号码不合法！");
                } else  {
                    changeVenue(vinfo);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void editAddr() {
        View vs = LayoutInflater.from(this).inflate(R.layout.view_edit, null);
        final EditText addrEt = (EditText) vs.findViewById(R.id.edit);
        String addr = info.address;
        addrEt.setText(addr);
        dialog = OptionDialogHelper.showCustomDialog(this,vs, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                VenueInfo vinfo = new VenueInfo();
                vinfo.address = addrEt.getText().toString();
                if (TextUtils.isEmpty(vinfo.address)) {
                    ToastUtil.shortShow(EditVenueActivity.this, "地址不能为空！");
                } else {
                    changeVenue(vinfo);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void selectPic() {
        GlideImageLoader.show(this, new IHandlerCallBack() {   //返回一个集合
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> photoList) {
                // Only the first returned path is used; a null or empty list changes nothing.
                if (photoList != null && photoList.size() > 0) {
                    String avatorPhoto = photoList.get(0);
                    // The picker's path itself becomes the logo value of the update.
                    logoPath = avatorPhoto;
                    flag = 1;
                    VenueInfo vinfo = new VenueInfo();
                    vinfo.logo = logoPath;
                    if(TextUtils.isEmpty(logoPath)) {
                        ToastUtil.shortShow(EditVenueActivity.this, "图片不能为空！");
                    } else {
                        changeVenue(vinfo);
                    }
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
     * Uses a plain startActivity, so the caller learns of changes only through the posted
     * DataEvent, not through a result.
     */
    public static void startEditVenueActivity(Context c, String vid) {
        Intent it = new Intent(c, EditVenueActivity.class);
        it.putExtra(KEY_INFO, vid);
        c.startActivity(it);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // Whichever call succeeded, any open edit dialog is closed; dismissing a dialog that is
        // already closed has no effect.
        if(dialog != null) {
            dialog.dismiss();
        }

        if(callId == venuesPresenter.CODE_UPDATE_VENUE) {
            ToastUtil.shortShow(this, "更新成功");
            // Reloading, rather than copying vinfo into info, makes the rows show the values the
            // server stored; the progress dialog reappears during that load.
            getVenueDetail();
            EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_VENUE));
        } else if(callId == venuesPresenter.CODE_GET_DETAIL) {
            if(obj != null) {
                // obj is cast without a type check, so a CODE_GET_DETAIL result must carry a
                // VenueDetail.
                VenueDetail detail = (VenueDetail) obj;
                if(detail != null) {
                    info = detail.venue;
                    initData();
                }
            }
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        // Only onSuccess dismisses the edit dialog, so this callback leaves it as it is.
        ToastUtil.shortShow(this, msg);
    }

    @Override
    public void onClick(View v) {
        // Every row edits the loaded venue, so taps do nothing until a detail load succeeds.
        if(info == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.row_name:
                editName();
                break;

            case R.id.row_addr:
                editAddr();
                break;

            case R.id.row_phone:
                editPhone();
                break;

            case R.id.iv_logo:
                requestStogeAndCameraTask();
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the permission request and the AfterPermissionGranted annotation, so
     * EasyPermissions can match the result back to requestStogeAndCameraTask.
     */
    private static final int RC_CAMERA_PERM = 0x0356;
    /**
     * 注释：判断是否有拍照权限以及sd卡读写权限
     */
    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * When both permissions are granted after a request, EasyPermissions calls this method again;
     * it then finds them granted and opens the picker.
     */
    @AfterPermissionGranted(RC_CAMERA_PERM)
    public void requestStogeAndCameraTask() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (hasStoragePermission()) {
            selectPic();
        } else {
            // 没有权限，则请求权限
            EasyPermissions.requestPermissions(this, "此操作需要请求相机和存储权限", RC_CAMERA_PERM, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding is what lets EasyPermissions run the annotated method after a grant;
        // without it the picker would not open after the system prompt.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}

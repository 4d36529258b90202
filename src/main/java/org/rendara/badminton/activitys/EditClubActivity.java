/*
 * Shows and edits the settings of a single club, named by the id in the launching Intent. The
 * screen first fetches the settings, and initData copies them into the rows, switches and logo.
 * Each change sends a partial ClubSettingInfo through updateClub. Changes come from a text dialog
 * for the name, short name, fee or intro, the logo picker once storage and camera permissions are
 * granted, the map picker for the address, or one of the two switches. A successful update
 * triggers a fresh fetch and an EventBus DataEvent. canCheck keeps the first filling of the
 * switches from sending updates, and flag ignores logo taps while a new logo is still being saved.
 */
package org.rendara.badminton.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import org.rendara.badminton.beans.ClubSettingInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.ClubsPresenter;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class EditClubActivity extends BaseActivity implements BaseCallBack, View.OnClickListener {

    public static String KEY_CLUB_ID = "club_id";
    String clubId;
    ClubsPresenter presenter;

    /**
     * Starts out as an empty object and is replaced by the fetched settings; the edit dialogs and
     * the address row read it, so before the first load they see its default values.
     */
    ClubSettingInfo info = new ClubSettingInfo();
    RowView rowName, rowSimple, rowAddr, rowCost;
    TextView descTv;
    ImageView logoIv;
    Switch joinBt, checkBt;

    TopView topView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_club);
        initView();
    }

    private void initView() {
        topView = findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        // Every fetch and update sends this id, which is null if the Intent lacked KEY_CLUB_ID.
        clubId = getIntent().getStringExtra(KEY_CLUB_ID);

        rowName = findViewById(R.id.row_club_name);
        rowName.setOnClickListener(this);
        rowSimple = findViewById(R.id.row_simple_name);
        rowSimple.setOnClickListener(this);
        logoIv = findViewById(R.id.iv_logo);
        logoIv.setOnClickListener(this);
        rowAddr = findViewById(R.id.row_addr);
        rowAddr.setOnClickListener(this);
        rowCost = findViewById(R.id.row_cost);
        rowCost.setOnClickListener(this);
        descTv = findViewById(R.id.tv_desc);
        descTv.setOnClickListener(this);
        joinBt = findViewById(R.id.switch_allow_join);
        checkBt = findViewById(R.id.switch_allow_check);
        // setChecked calls in initData also reach this listener, so the canCheck gate stops the
        // first fill from sending an update.
        joinBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (canCheck) {
                    ClubSettingInfo update = new ClubSettingInfo();
                    // The switch state is sent in two forms, as 1/0 in the int field and as the
                    // boolean itself.
                    update.join_agree_int = isChecked ? 1 : 0;
                    update.join_agree = isChecked;
                    updateClub(update);
                }
            }
        });
        checkBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (canCheck) {
                    ClubSettingInfo update = new ClubSettingInfo();
                    update.join_review_int = isChecked ? 1 : 0;
                    update.join_review = isChecked;
                    updateClub(update);
                }
            }
        });
        presenter = new ClubsPresenter(this);
        getClubSetting();
    }

    private void getClubSetting() {
        showProgressDialog("正在获取设置...");
        presenter.getClubSetting(clubId);
    }

    private void initData() {
        // Cast from the fetch result in onSuccess, so a null result object lands in the else
        // branch here.
        if (info != null) {
            rowName.getTextView().setText(info.name);
            rowSimple.getTextView().setText(info.short_name);
            rowAddr.getTextView().setText(info.address);
            rowCost.getTextView().setText(info.club_fee);
            descTv.setText(info.intro);
            joinBt.setChecked(info.join_agree);
            checkBt.setChecked(info.join_review);
            // Set only after both setChecked calls, so the switches begin sending updates after
            // the first load.
            canCheck = true;
            // Loads the logo as a center-cropped bitmap with corners rounded to 2dp, and shows the
            // app logo until it arrives.
            Glide.with(this).load(info.logo).asBitmap().centerCrop().placeholder(R.mipmap.icon_app_logo).transform(new GlideRoundTransform(this, DensityUtil.dip2px(this, 2))).into(logoIv);
        } else{
            ToastUtil.shortShow(this,"未加载设置");
        }
    }

    public static void startEditClubActivity(Context c, String cid) {
        Intent it = new Intent(c, EditClubActivity.class);
        it.putExtra(KEY_CLUB_ID, cid);
        c.startActivity(it);
    }

    /**
     * logoPath keeps the last picked image path.
     */
    private boolean canCheck = false;
    private String logoPath = "";
    /**
     * Set to 1 when a logo image is picked and back to 0 when any request succeeds or fails; while
     * it is 1, logo taps are ignored.
     */
    private int flag = 0; // 0默认，1 修改，等待回调

    /**
     * Each caller builds a fresh ClubSettingInfo holding only the field it changed, and this adds
     * the club id and shows progress before sending it.
     */
    public void updateClub(ClubSettingInfo update) {
        update.clubId = clubId;
        showProgressDialog("更新...");
        presenter.updateClubSetting(update);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        if (callId == presenter.CODE_GET_CLUB_SETTING) {
            this.info = (ClubSettingInfo) obj;
            initData();
        } else if (callId == presenter.CODE_UPDATE_CLUB_SETTING) {
            // Fetches again after each successful update so the screen reloads from the server,
            // which also runs initData once more.
            getClubSetting();
            // Other screens listening on EventBus get this event so they can refresh the club
            // details.
            EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_CLUB_DETAIL));
            flag = 0;
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        ToastUtil.shortShow(this, msg);
        flag = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.row_addr:
                // Like the edit dialogs, this reads info, which stays empty until the settings
                // request has succeeded.
                String lat = info.lat;
                String lng = info.lng;
                // Request code 45 is the one onActivityResult waits for; the current coordinates
                // are passed so the map can start from them.
                MapActivity.startMapActivityForSelect(this, lat, lng, 45);
                break;
            case R.id.row_club_name:
                EditName();
                break;
            case R.id.iv_logo:
                if (flag == 0) {
                    requestStogeAndCameraTask();
                }
                break;
            case R.id.row_cost:
                EditCost();
                break;
            case R.id.row_simple_name:
                EditSimpleName();
                break;
            case R.id.tv_desc:
                EditDesc();
                break;
        }
    }

    private void EditName() {
        View editView = LayoutInflater.from(this).inflate(R.layout.view_edit, null);
        final EditText editEt = editView.findViewById(R.id.edit);
        // The text is prefilled from the loaded settings. Confirming with empty text shows a
        // message, and only a valid entry sends the update and closes the dialog; cancelling
        // clears the text field.
        editEt.setText(info.name);
        OptionDialogHelper.showCustomDialog(this, editView, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editEt.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.shortShow(EditClubActivity.this, "提交球会名字不能为空！");
                } else {
                    ClubSettingInfo update = new ClubSettingInfo();
                    update.name = text;
                    updateClub(update);
                    dialog.dismiss();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                editEt.setText("");
            }
        });
    }

    private void EditSimpleName() {
        View editView = LayoutInflater.from(this).inflate(R.layout.view_edit, null);
        final EditText editEt = editView.findViewById(R.id.edit);
        editEt.setText(info.short_name);
        OptionDialogHelper.showCustomDialog(this, editView, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editEt.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    // Same empty-text rule as the full name, and it shows the same message.
                    ToastUtil.shortShow(EditClubActivity.this, "提交球会名字不能为空！");
                } else {
                    ClubSettingInfo update = new ClubSettingInfo();
                    update.short_name = text;
                    updateClub(update);
                    dialog.dismiss();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                editEt.setText("");
            }
        });
    }

    private void EditCost() {
        View editView = LayoutInflater.from(this).inflate(R.layout.view_edit, null);
        final EditText editEt = editView.findViewById(R.id.edit);
        editEt.setText(info.club_fee);

        OptionDialogHelper.showCustomDialog(this, editView, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editEt.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.shortShow(EditClubActivity.this, "提交会费不能为空！");
                } else if (!isValidFee(text)) {
                    ToastUtil.shortShow(EditClubActivity.this, "提交会费不合法！");
                }else {
                    ClubSettingInfo update = new ClubSettingInfo();
                    update.club_fee = text;
                    updateClub(update);
                    dialog.dismiss();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                editEt.setText("");
            }
        });
    }

    // A fee is valid when it parses as a number that is not negative
    private static boolean isValidFee(String text) {
        try {
            // For example "12.5" is accepted, "-1" is refused, and "abc" makes parseFloat throw,
            // which gives false.
            return !(Float.parseFloat(text) < 0);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void EditDesc() {
        View editView = LayoutInflater.from(this).inflate(R.layout.view_edit, null);
        final EditText editEt = editView.findViewById(R.id.edit);
        // The intro is multi-line text, and unlike the other dialogs it accepts an empty value.
        editEt.setMinLines(3);
        editEt.setText(info.intro);

        OptionDialogHelper.showCustomDialog(this, editView, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editEt.getText().toString();
                ClubSettingInfo update = new ClubSettingInfo();
                update.intro = text;
                updateClub(update);
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                editEt.setText("");
            }
        });
    }

    private void selectPic() {
        GlideImageLoader.show(this, new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                if (photoList != null && photoList.size() > 0) {
                    // Only the first path is used, even when several images come back.
                    String avatorPhoto = photoList.get(0);
                    logoPath = avatorPhoto;
                    // Set before the upload starts, so repeated taps on the logo are ignored until
                    // the update succeeds or fails.
                    flag = 1;

                    // 上传
                    ClubSettingInfo update = new ClubSettingInfo();
                    // The local file path goes into the logo field, and updateClub sends it like
                    // any other change.
                    update.logo = logoPath;
                    updateClub(update);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read without a null check, so a RESULT_OK reply from the map screen is expected
        // to carry these extras.
        if (requestCode == 45 && resultCode == Activity.RESULT_OK) {
            String place = data.getStringExtra(MapActivity.KEY_ADDR);
            // A missing coordinate comes back as 0.
            double lat = data.getDoubleExtra(MapActivity.KEY_MAP_LAT, 0);
            double lng = data.getDoubleExtra(MapActivity.KEY_MAP_LNG, 0);
            String addrCode = data.getStringExtra(MapActivity.KEY_ADDR_AD_CODE);

            if (rowAddr != null) {
                rowAddr.getTextView().setText(place);

                // 上传
                ClubSettingInfo update = new ClubSettingInfo();
                // The coordinates are sent as strings, together with the area code and place text
                // the map screen returned.
                update.lat = "" + lat;
                update.lng = "" + lng;
                update.district_id = addrCode;
                update.address = place;
                updateClub(update);

            }
        }
    }


    private static final int RC_CAMERA_PERM = 854; // 相机权限请求码

    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Once both permissions are granted for RC_CAMERA_PERM, EasyPermissions calls this method
     * again, and that second call opens the picker.
     */
    @AfterPermissionGranted(RC_CAMERA_PERM)
    public void requestStogeAndCameraTask() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (hasStoragePermission()) {
            // Already have permission, do the thing
            selectPic();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "此操作需要请求相机和存储权限", RC_CAMERA_PERM, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions is what lets the @AfterPermissionGranted method
        // run again after the grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}

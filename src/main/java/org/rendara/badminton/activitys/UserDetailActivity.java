/*
 * Shows and edits the logged-in user's profile. Each row opens a dialog, picker or other screen,
 * and each accepted choice is packed into a fresh SuserItem that carries only that field, then
 * sent through UserPresenter.updateUser. A successful update triggers a reload of the user info,
 * and that result makes initUserData re-read the cached user from ShareApp and refill the rows.
 * City data is read from a local JSON file, with updateHandler falling back to a network request.
 * Level options are fetched through CommonPresenter and feed a wheel in a bottom dialog.
 * Pull-to-refresh, AccountEvent messages and OK results from the auth and phone screens all
 * re-fetch the user info.
 */
package org.rendara.badminton.activitys;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valterel.tools.beans.CityBean;
import com.valterel.tools.utils.FileUtil;
import com.valterel.tools.utils.GlideCircleTransform;
import com.valterel.tools.utils.GlideImageLoader;
import com.valterel.tools.utils.LogUtil;
import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;
import com.valterel.tools.views.wheel.OnWheelChangedListener;
import com.valterel.tools.views.wheel.WheelView;
import com.valterel.tools.views.wheel.adapters.ArrayWheelAdapter;
import com.yancy.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.LevelOption;
import org.rendara.badminton.beans.SuserItem;
import org.rendara.badminton.beans.UserInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.callbacks.CommonCallBack;
import org.rendara.badminton.data.message.AccountEvent;
import org.rendara.badminton.presenters.CommonPresenter;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the BaseCallBack for UserPresenter and as the click listener for every row and for the
 * buttons inside the level dialog.
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener, BaseCallBack {

    private static final int RC_CAMERA_PERM = 854;
    /**
     * getClickableSpan finds the link by subtracting the length of this text's trailing phrase
     * from the length of the whole text. If the ending changes here, that phrase must change with
     * it, or the link covers the wrong characters.
     */
    String desc = "业余羽毛球水平尚无公认分级标准，我们尝试使用调查问卷的方式初定级别，继而通过对球员参加的让分赛成绩统计，根据胜率提醒升降级别。如果你对自己的水平级别还没概念，请点击业余羽毛球级别自我评测进行初评";
    RowView addrRow;
    RowView ageRow;
    //头像
    ImageView avatorIv;
    RowView birthRow;
    CommonPresenter commonPresenter;
    RowView genderRow;
    RowView goodAtRow;
    //身份证
    RowView idsRow;
    RowView levelRow;
    //滚动控件
    PullToRefreshScrollView lv;
    //昵称
    RowView nickRow;
    //联系方式
    RowView phoneRow;
    //真实姓名
    RowView realRow;
    /**
     * Cached profile taken from ShareApp and replaced each time initUserData runs. The edit
     * dialogs read it to prefill their fields.
     */
    UserInfo user;
    String userAvator;
    UserPresenter userPresenter;
    /**
     * Pending update payload. Each edit replaces it with a new instance, so only the field just
     * changed is set when updateUser sends it.
     */
    SuserItem item = new SuserItem();
    /**
     * Stays null until CODE_GET_LEVEL_HAND succeeds, so selectLevelDialog can tell whether the
     * levels are loaded.
     */
    ArrayList<LevelOption> options = null;
    /**
     * Bottom dialog built by selectLevelDialog. tv_ok, tv_cancel and tv_check_level dismiss it.
     */
    Dialog mDialog = null;
    /**
     * Handicap under the wheel right now. It is reset from the user each time the dialog opens,
     * moved by wheel changes and read by tv_ok. An empty value means nothing was chosen, and tv_ok
     * refuses to submit it.
     */
    private String mhandicap = "";
    /**
     * listToArray sets this to the user's current handicap so it can match the wheel index. tv_ok
     * then overwrites it with the confirmed value.
     */
    String handicap = null;
    /**
     * Wheel position to preselect. listToArray sets it to the option matching the user's handicap.
     * If none matches, it keeps its previous value, which starts at 0.
     */
    private int current_hand_index = 0;
    /**
     * One list instance, filled either from the local file or from the network. showAddressDialog
     * passes this instance, so it stays empty until one of those sources has filled it.
     */
    ArrayList<CityBean> citys = new ArrayList<>();
    /**
     * Parses the local city JSON array element by element into CityBean with Gson, and returns
     * once citys is filled. An empty file, an empty array or a JSONException falls through to
     * message 1, which makes updateHandler fetch the cities over the network.
     */
    public Runnable readDataRun = new Runnable() {
        @Override
        public void run() {

            //读取本地城市数据
            String cityStr = FileUtil.readFile(ShareGlobal.ALL_CITY_JSON);
            if (!TextUtils.isEmpty(cityStr)) {
                try {

                    JSONArray root = new JSONArray(cityStr);
                    if (root != null && root.length() > 0) {

                        ArrayList<CityBean> tempCitys = new ArrayList<>();
                        for (int i = 0; i < root.length(); i++) {
                            // For an object element, optString yields the element's JSON text,
                            // which Gson then maps into a CityBean.
                            String child = root.optString(i).toString();
                            Gson gson = new Gson();
                            CityBean info = gson.fromJson(child, CityBean.class);
                            tempCitys.add(info);
                        }
                        if (tempCitys != null) {
                            // Clearing and refilling, rather than reassigning, keeps the list
                            // instance that the address dialog receives.
                            citys.clear();
                            citys.addAll(tempCitys);
                            return;
                        } else {
                            updateHandler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            updateHandler.sendEmptyMessage(1);
        }

    };
    /**
     * disCode of the last picked city, sent as district_id.
     */
    private String cityId = "";
    private int REQUEST_CODE = 53;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_detail);
        initView();
    }

    private void initView() {
        ((TopView) findViewById(R.id.topView)).setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        // Registers for AccountEventBus delivery. onDestroy unregisters, and the two calls must
        // stay paired.
        EventBus.getDefault().register(this);
        lv = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
        // Runs once a pull is let go past its threshold; onSuccess or onFaild ends the refresh.
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getUserInfo();
            }
        });
        avatorIv = (ImageView) findViewById(R.id.iv_avator);
        nickRow = (RowView) findViewById(R.id.row_nick);
        nickRow.setOnClickListener(this);
        phoneRow = (RowView) findViewById(R.id.row_phone);
        phoneRow.setOnClickListener(this);
        genderRow = (RowView) findViewById(R.id.row_gender);
        genderRow.setOnClickListener(this);
        birthRow = (RowView) findViewById(R.id.row_birth);
        birthRow.setOnClickListener(this);
        addrRow = (RowView) findViewById(R.id.row_addr);
        addrRow.setOnClickListener(this);
        ageRow = (RowView) findViewById(R.id.row_age);
        ageRow.setOnClickListener(this);
        goodAtRow = (RowView) findViewById(R.id.row_good_at);
        goodAtRow.setOnClickListener(this);
        levelRow = (RowView) findViewById(R.id.row_level_set);
        levelRow.setOnClickListener(this);
        realRow = (RowView) findViewById(R.id.row_real);
        realRow.setOnClickListener(this);
        idsRow = (RowView) findViewById(R.id.row_ids);
        idsRow.setOnClickListener(this);
        TextView descTv = (TextView) findViewById(R.id.tv_handicap_tip);
        descTv.setText(desc);
        descTv.setText(getClickableSpan());
        // LinkMovementMethod is what routes taps to the ClickableSpan. Without it the span is
        // drawn but never reacts.
        descTv.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.tv_avator).setOnClickListener(this);
        // Runs before userPresenter exists, so the rows first show the cached data. If no user is
        // logged in, it starts the login screen and finishes this activity.
        initUserData();
        userPresenter = new UserPresenter(this);
        // Fetches fresh data right after the presenter is created. Its result comes back to
        // onSuccess, which redraws the rows.
        getUserInfo();
        // CommonPresenter reports through its own callback, keeping the city and level results
        // apart from the UserPresenter results in this class's onSuccess.
        commonPresenter = new CommonPresenter(new CommonCallBack() {
            @Override
            public void onSuccess(int callId, int status, Object obj, String msg) {
                // Closes the progress dialog opened by getLevelList. It also runs for the city
                // result, which opened no dialog.
                hiddenDialog();
                if (callId == CommonPresenter.CODE_GET_ALL_CITYS) {
                    ArrayList<CityBean> mCitys = (ArrayList<CityBean>) obj;
                    if (mCitys != null) {
                        citys.clear();
                        citys.addAll(mCitys);
                    }
                } else if (callId == CommonPresenter.CODE_GET_LEVEL_HAND) {
                    ArrayList<LevelOption> mLevel = (ArrayList<LevelOption>) obj;
                    if (mLevel != null) {
                        // Replaced with a fresh copy; selectLevelDialog treats a null list as "not
                        // loaded yet".
                        options = new ArrayList<>();
                        options.addAll(mLevel);
                    }
                }
            }

            @Override
            public void onFaild(int callId, int errorId, String msg) {
                hiddenDialog();
                ToastUtil.shortShow(UserDetailActivity.this, msg);
            }
        });
        // Starts the city load and the level load together. Each one fills its own field when its
        // result arrives.
        getLocalCity();
        getLevelList();
    }

    /**
     * Copies the cached user into every row, checking each view for null first. The ID row shows
     * the card number, adds a pending-review suffix while claim is false, and shows an unverified
     * label when there is no card number.
     */
    private void initUserData() {
        if (ShareApp.getInstance().isLogin()) {
            user = ShareApp.getInstance().getUserInfo();
            if (avatorIv != null) {
                // With disk caching set to NONE, Glide does not write this avatar to its disk
                // cache, so a reload goes back to the source.
                Glide.with(this).
                        load(user.getAvator()).
                        asBitmap().
                        placeholder(R.mipmap.icon_default_user).
                        transform(new GlideCircleTransform(this)).
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        into(avatorIv);
            }
            if (nickRow != null) {
                nickRow.getTextView().setText(user.username);
            }
            if (phoneRow != null) {
                phoneRow.getTextView().setText(user.mobile);
            }
            if (genderRow != null) {
                genderRow.getTextView().setText(user.getGenderStr());
            }
            if (birthRow != null) {
                birthRow.getTextView().setText(user.birthday);
            }
            if (addrRow != null) {
                addrRow.getTextView().setText(user.getAddr());
            }
            if (ageRow != null) {
                ageRow.getTextView().setText(user.experience + "");
            }
            if (goodAtRow != null) {
                goodAtRow.getTextView().setText(user.getGoodAt());
            }
            if (levelRow != null) {
                levelRow.getTextView().setText(user.getHandicap() + "");
            }
            if (realRow != null) {
                realRow.getTextView().setText(user.realname);
            }
            if (idsRow != null) {
                if (!TextUtils.isEmpty(user.id_card)) {
                    idsRow.getTextView().setText(user.id_card);
                    // A card number with claim still false means verification is pending. onClick
                    // uses the same flag to decide whether the ID row opens authentication.
                    if (!user.claim) {
                        idsRow.getTextView().setText(user.id_card + "[审核中]");
                    }
                } else {
                    idsRow.getTextView().setText("未认证");
                }
            }
        } else {
            LoginActivity.startLoginActivity(this);
            finish();
        }
    }

    /**
     * The result arrives in onSuccess or onFaild, and both of them hide this progress dialog.
     */
    private void updateUser() {
        showProgressDialog("更新中...");
        userPresenter.updateUser(item);
    }

    /**
     * Opens the gallery picker. Only the first returned path is used: it is previewed as a local
     * file with the circle transform and then sent as the avatar. A null or empty list does
     * nothing.
     */
    public void selectPic() {

        GlideImageLoader.show(this, new IHandlerCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> photoList) {
                if (photoList != null && photoList.size() > 0) {
                    String avatorPhoto = photoList.get(0);
                    userAvator = avatorPhoto;
                    item = new SuserItem();
                    item.avatar = userAvator;
                    File file = new File(avatorPhoto);
                    Glide.with(UserDetailActivity.this).load(file).asBitmap()
                            .transform(new GlideCircleTransform(UserDetailActivity.this)).into(avatorIv);
                    updateUser();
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

    //昵称
    private void EditUname() {
        View editView = LayoutInflater.from(this).inflate(R.layout.view_edit, null);
        final EditText editText = (EditText) editView.findViewById(R.id.edit);
        editText.setHint("请输入昵称");
        // setMaxEms only limits the field's width. The length check on confirm is what enforces 14
        // characters: a 15-character name shows the error toast and nothing is sent.
        editText.setMaxEms(14);
        if (user != null && !TextUtils.isEmpty(user.username)) {
            editText.setText(user.username);
        }
        OptionDialogHelper.showCustomDialog(this, editView, "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String uname = editText.getText().toString();
                        if (TextUtils.isEmpty(uname)) {
                            ToastUtil.shortShow(UserDetailActivity.this, "不能提交空字符串");
                        } else {

                            if (uname.length() > 14) {
                                ToastUtil.shortShow(UserDetailActivity.this, "昵称长度过长！请填入7个汉字或14个字符。");
                            } else {
                                item = new SuserItem();
                                item.username = uname;
                                updateUser();
                                // dismiss is called only after a valid name has been sent.
                                dialog.dismiss();
                            }
                        }
                    }

                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

    }

    //真实姓名
    private void EditRealName() {
        View editView = LayoutInflater.from(this).inflate(R.layout.view_edit, null);
        final EditText editText = (EditText) editView.findViewById(R.id.edit);
        editText.setHint("请输入真实姓名");
        if (user != null && !TextUtils.isEmpty(user.realname)) {
            editText.setText(user.realname);
        }
        OptionDialogHelper.showCustomDialog(this, editView, "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Only an empty entry is rejected here, with no length limit as there is
                        // for the nickname.
                        String uname = editText.getText().toString();
                        if (TextUtils.isEmpty(uname)) {
                            ToastUtil.shortShow(UserDetailActivity.this, "不能提交空字符串");
                        } else {
                            item = new SuserItem();
                            item.realname = uname;
                            updateUser();
                            dialog.dismiss();
                        }
                    }

                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

    }

    //真实认证
    private void startAuth() {

        // Request code 44 is matched in onActivityResult to reload the user after authentication.
        AuthenticationActivity.startAuthenticationActivity(this, 44);

    }

    private void showGenderDialog() {
        String[] genders = {"保密", "男", "女"};
        OptionDialogHelper.showMenuDialog(this, genders, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                item = new SuserItem();
                // The tapped index is sent as gender unchanged, so reordering the array changes
                // the values sent.
                item.gender = which;
                updateUser();
            }
        });
    }

    /**
     * Defaults to this day twenty years ago. A stored birthday must be "year-month-day" with three
     * dash-separated numbers, or the parsing throws.
     */
    private void showBirthDialog() {

        //初始化日期选择，默认为二十年前的今天
        String birth = user.birthday;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        int year = calendar.get(Calendar.YEAR);
        year = year - 20;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (!TextUtils.isEmpty(birth)) {
            String[] barr = birth.split("-");
            year = Integer.valueOf(barr[0]);
            // DatePickerDialog months are zero-based, hence minus one. For example, "1990-5-8"
            // opens at year 1990, month index 4, day 8.
            month = Integer.valueOf(barr[1]) - 1;
            day = Integer.valueOf(barr[2]);
        }
        DatePickerDialog pickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Converts back to one-based with no zero padding, so picking 8 May 1990 sends
                // "1990-5-8".
                String dates = (year + "-" + (month + 1) + "-" + dayOfMonth);
                item = new SuserItem();
                item.birthday = dates;
                updateUser();
            }
        }, year, month, day);
        pickerDialog.show();
    }

    private void showAgeDialog() {
        showDatePicker();

    }

    /**
     * The setType flags show only the year and month columns. The day is fixed to 01, and the
     * result is sent as experience.
     */
    private void showDatePicker() {
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                int year = calendar.get(Calendar.YEAR);

                int month = calendar.get(Calendar.MONTH);
                // Calendar months are zero-based. March 2015 gives index 2, which becomes 3, then
                // "03", and "2015-03-01" is sent.
                month = month + 1;
                String monthStr = (month + "");
                if (month <= 9) {
                    monthStr = ("0" + month);
                }
                LogUtil.show("月份:" + year + monthStr);
                String dates = (year + "-" + monthStr + "-01");
                item = new SuserItem();
                item.experience = dates;

                updateUser();

            }
        }).setType(new boolean[]{true, true, false, false, false, false}).build();

        pvTime.show();
    }

    // 0：单打，1：双打，2：混双

    private void showGoodAtDialog() {

        String[] goodAts = {"单打", "双打", "混双"};
        OptionDialogHelper.showMenuDialog(this, goodAts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                item = new SuserItem();
                // The tapped index is sent as good_at unchanged, following the order of the array
                // above.
                item.good_at = which;
                updateUser();

            }
        });

    }

    //地区
    private void showAddressDialog() {

        // On a pick, the row shows the province, city and district names immediately, before the
        // server replies, and the disCode is sent as district_id. A null pick resets the label and
        // sends nothing.
        OptionDialogHelper.showSelectCityDialog(this, citys, new OptionDialogHelper.CitySelectListener() {
            @Override
            public void onItemSelected(View v, CityBean city) {
                if (city != null) {
                    cityId = city.disCode;
                    String proName = city.proName;
                    String cityName = city.cityName;
                    String disName = city.disName;
                    if (addrRow != null) {
                        addrRow.getTextView().setText(proName + cityName + disName);
                    }
                    item = new SuserItem();
                    item.district_id = cityId;
                    updateUser();
                } else {
                    if (addrRow != null) {
                        addrRow.getTextView().setText("请选择");
                    }
                }
            }
        });
    }

    private void getCityList() {
        commonPresenter.getAllCityList();
    }

    //获取本地数据
    private void getLocalCity() {
        // Queues readDataRun on ShareApp's handler rather than running the file read inline in
        // onCreate.
        ShareApp.getInstance().getHandler().postAtTime(readDataRun, 100);
    }


    //本地城市数据不可用时从网络获取
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                getCityList();
            }
        }
    };

    //获取等级选项
    private void getLevelList() {
        // The progress dialog opened here is closed in CommonCallBack, on either success or
        // failure.
        showProgressDialog("正在加载...");
        commonPresenter.getLevelOption();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The rows register here in initView, and the level dialog's
        // buttons register in selectLevelDialog.
        switch (v.getId()) {
            //地址
            case R.id.row_addr:
                showAddressDialog();
                break;

            case R.id.row_age:
                showAgeDialog();
                break;

            case R.id.row_birth:
                showBirthDialog();
                break;

            case R.id.row_gender:
                //About Gender
                showGenderDialog();
                break;

            case R.id.row_good_at:
                showGoodAtDialog();
                break;

            // The level, contact and avatar rows are handled below. tv_ok, tv_cancel and
            // tv_check_level are buttons in the level bottom view, wired in selectLevelDialog.
            case R.id.row_level_set:
                selectLevelDialog();

                break;

            case R.id.row_nick:
                EditUname();
                break;

            case R.id.row_real:
                EditRealName();
                break;

            case R.id.row_phone:
                // Request code 45 is matched in onActivityResult to reload after the contact
                // number changes.
                EditPhoneActivity.startEditPhoneActivity(this, 45);
                break;

            case R.id.tv_avator:
                //头像
                requestStogeAndCameraTask();

                break;

            case R.id.row_ids:
                // Authentication opens only while claim is false. Once the user is claimed, taps
                // on this row do nothing.
                if (user != null && !user.claim) {
                    startAuth();
                }
                break;
            case R.id.tv_cancel:
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                break;

            case R.id.tv_ok:

                // With no handicap chosen, the method returns before dismissing, so the dialog
                // stays open.
                if (TextUtils.isEmpty(mhandicap)) {
                    ToastUtil.shortShow(this, "请选择让分！");
                    //不选择，不更新
                    return;
                }
                handicap = mhandicap;
                // The row is updated before the server confirms. The later reload then overwrites
                // it with the stored value.
                levelRow.getTextView().setText(handicap + "");

                if (mDialog != null) {
                    mDialog.dismiss();
                }
                item = new SuserItem();
                item.handicap = handicap;
                updateUser();
                break;
            case R.id.tv_check_level:

                if (mDialog != null) {
                    mDialog.dismiss();
                }
                //运动等级评估点击事件
                EWebActivity.startWebActivity(this, "评测", "http://www.sportsclub.example//mobile/questions");
                break;
        }
    }

    /**
     * Both storage write and camera permission must be granted for this to return true.
     */
    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    @AfterPermissionGranted(RC_CAMERA_PERM)
    public void requestStogeAndCameraTask() {

        String[] permissions = new String[2];
        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissions[1] = Manifest.permission.CAMERA;

        // When permission is missing, the request is made under RC_CAMERA_PERM. After a grant,
        // EasyPermissions calls this method again, it then finds both permissions, and it goes on
        // to selectPic.
        if (hasStoragePermission()) {
            // Have permission, do the thing!
            selectPic();
        } else {
            // Ask for the permissions
            EasyPermissions.requestPermissions(this, "此操作需要请求相机和存储权限",
                    RC_CAMERA_PERM, permissions);
        }

    }

    //获取用户最新数据
    private void getUserInfo() {

        // The null check covers calls made before onCreate has created the presenter.
        if (userPresenter != null) {
            userPresenter.HttpGetUserInfo();
        }

    }

    public static void startUserDetailActivity(Context c) {
        Intent it = new Intent(c, UserDetailActivity.class);
        c.startActivity(it);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        // Every result, success or not, hides the progress dialog and ends any pull-to-refresh in
        // progress.
        hiddenDialog();
        lv.onRefreshComplete();
        if (callId == userPresenter.CODE_UPDATE_INFO) {
            ToastUtil.shortShow(this, "更新成功");
            getUserInfo();
        } else if (callId == userPresenter.CODE_GET_USERINFO) {
            // The user is read back from ShareApp rather than from obj. If the user is no longer
            // logged in by then, initUserData sends the user to login.
            user = ShareApp.getInstance().getUserInfo();
            initUserData();
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        lv.onRefreshComplete();
        ToastUtil.shortShow(this, msg);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the register call in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. Only TYPE_GET_USER_DETAIL triggers a reload; every other event
     * id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AccountEventBus(AccountEvent message) {

        switch (message.eventId) {
            case AccountEvent.TYPE_GET_USER_DETAIL: {

                getUserInfo();

            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results from authentication (44) or from the phone edit (45) reload the user.
        // Other request codes and cancelled results are ignored.
        if (requestCode == 44 && resultCode == RESULT_OK) {
            //判断实名认证是否成功回传
            getUserInfo();

        } else if (requestCode == 45 && resultCode == RESULT_OK) {
            //判断修改联系方式是否成功返回
            getUserInfo();
        }
    }

    /**
     * While the options are still null, this starts a fetch and shows nothing, so the user has to
     * tap again once the levels have loaded. Otherwise it seeds mhandicap from the user and builds
     * the titles, which also sets current_hand_index, before wiring the buttons and preselecting
     * the wheel.
     */
    private void selectLevelDialog() {

        if (options == null) {
            getLevelList();
        } else {

            mhandicap = "";
            if (user != null && !TextUtils.isEmpty(user.handicap)) {
                mhandicap = user.handicap;
            }
            String[] titles = listToArray(options);
            View levelVs = LayoutInflater.from(this).inflate(R.layout.layout_select_level, null);
            levelVs.findViewById(R.id.tv_ok).setOnClickListener(this);
            levelVs.findViewById(R.id.tv_cancel).setOnClickListener(this);
            levelVs.findViewById(R.id.tv_check_level).setOnClickListener(this);

            WheelView levelLv = (WheelView) levelVs.findViewById(R.id.wheel_level);
            levelLv.setViewAdapter(new ArrayWheelAdapter<String>(this, titles));
            levelLv.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // The titles were built from options in the same order, so the wheel index
                    // maps straight back to the option's handicap.
                    mhandicap = options.get(newValue).handicap;
                }
            });
            levelLv.setCurrentItem(current_hand_index);
            mDialog = OptionDialogHelper.showBottomView(this, levelVs);

        }
    }

    /**
     * Builds one label per option, each a fixed prefix followed by its handicap, and returns null
     * for a null or empty list. For example, with handicaps "0", "2" and "4" and a user handicap
     * of "2", current_hand_index becomes 1.
     */
    private String[] listToArray(ArrayList<LevelOption> ops) {

        if (user != null) handicap = user.handicap;
        String[] ss = null;
        if (ops != null && ops.size() > 0) {
            ss = new String[ops.size()];
            int len = ops.size();
            for (int i = 0; i < len; i++) {
                String mmHand = ops.get(i).handicap;
                ss[i] = "球技让分" + mmHand;
                if (!TextUtils.isEmpty(handicap)) {
                    if (handicap.equals(mmHand)) {
                        current_hand_index = i;
                    }
                }
            }
        }
        return ss;
    }

    private SpannableString getClickableSpan() {
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EWebActivity.startWebActivity(UserDetailActivity.this, "自我评测", "http://www.sportsclub.example//mobile/questions");
            }
        };
        SpannableString spanableInfo = new SpannableString(desc);
        // The span starts at the text's length minus the phrase's length and ends at the full
        // length, so it covers exactly the trailing phrase, provided desc ends with it.
        int start = desc.length() - "请点击业余羽毛球级别自我评测进行初评".length();
        int end = spanableInfo.length();
        spanableInfo.setSpan(new Clickable(l), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 点击监听
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        /**
         * The action to run when the span is tapped. The span's onClick forwards straight to it.
         */
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the link in the app's blue without an underline, replacing ClickableSpan's
            // default underlined style.
            ds.setColor(getResources().getColor(R.color.blue));
            ds.setUnderlineText(false);
        }
    }
}

/*
 * Runs a form that either adds a new address or edits an existing one, depending on whether an
 * AddrInfo arrived in the launching Intent. The district picker gets its data from a city list
 * read from a local JSON file; if that read yields nothing, a message to updateHandler fetches the
 * list from the server through CommonPresenter instead. The picked district's code is kept in
 * cityId and checked before submit() or update() sends the form through UserPresenter. A success
 * callback for either request sets RESULT_OK and closes the screen.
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

import com.google.gson.Gson;
import com.valterel.tools.beans.CityBean;
import com.valterel.tools.utils.FileUtil;
import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.AddrInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.callbacks.CommonCallBack;
import org.rendara.badminton.presenters.CommonPresenter;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;

public class EditAddrActivity extends BaseActivity implements View.OnClickListener, BaseCallBack {

    /**
     * Holds the address passed in for editing; it stays null in add mode, and update() reads its
     * identifier.
     */
    AddrInfo myAddress = null;
    public static String KEY_INFO = "info";
    /**
     * 0 means add and 1 means edit; it is set once in initView, and onClick uses it to choose
     * between submit() and update().
     */
    private int mode = 0;

    RowView unameRow, phoneRow, cityRow;
    EditText detailEt;
    // Loads the city list from the local file; falls back to the server when it is missing or invalid
    public Runnable readDataRun = new Runnable() {
        @Override
        public void run() {
            String cityStr = FileUtil.readFile(ShareGlobal.ALL_CITY_JSON);
            if (!TextUtils.isEmpty(cityStr)) {
                try {
                    // Each array element is read back as a string and parsed by Gson into a
                    // CityBean.
                    JSONArray root = new JSONArray(cityStr);
                    if (root != null && root.length() > 0) {
                        ArrayList<CityBean> tempCitys = new ArrayList<>();
                        for (int i = 0; i < root.length(); i++) {
                            String child = root.optString(i);
                            Gson gson = new Gson();
                            CityBean info = gson.fromJson(child, CityBean.class);
                            tempCitys.add(info);
                        }

                        if (tempCitys != null) {
                            // Clearing before addAll replaces the shared list rather than
                            // appending a second copy on a later load.
                            citys.clear();
                            citys.addAll(tempCitys);
                            return;
                        }
                        updateHandler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached when the file is empty, the JSON cannot be parsed or the array is empty (for
            // example a file holding "[]"), and it asks the handler to load the list from the
            // server.
            updateHandler.sendEmptyMessage(1);
        }
    };
    /**
     * Holds the district code of the current pick; 0 means no district, and both submit paths
     * refuse any value of 0 or below.
     */
    private int cityId = 0;
    /**
     * Shared by the local file read, the server callback and the picker dialog, which gets this
     * same list object and so shows whatever has loaded so far.
     */
    ArrayList<CityBean> citys = new ArrayList<>();
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 is acted on, and it starts the server request for the city list.
            if (msg.what == 1) {
                getCityList();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addr_add);
        initView();
    }

    private void initView() {
        ((TopView) findViewById(R.id.topView)).setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                // The cancel result is set before going back so the caller sees no change.
                setResult(Activity.RESULT_CANCELED);
                onBackPressed();
            }
        });
        if (getIntent() != null) {
            // Launches from startEditAddrActivity carry no extra, so this gives null and the mode
            // stays 0.
            myAddress = (AddrInfo) getIntent().getSerializableExtra(KEY_INFO);
            if (myAddress != null) {
                mode = 1; //编辑模式
            }
        }

        unameRow = findViewById(R.id.row_name);
        phoneRow = findViewById(R.id.row_phone);
        cityRow = findViewById(R.id.row_city);
        cityRow.setOnClickListener(this);
        detailEt = findViewById(R.id.et_detail);
        findViewById(R.id.tv_add_addr).setOnClickListener(this);

        userPresenter = new UserPresenter(this);
        // City-list results use their own callback, so they stay separate from the address results
        // that arrive in this activity's onSuccess and onFaild.
        commonPresenter = new CommonPresenter(new CommonCallBack() {
            @Override
            public void onSuccess(int callId, int status, Object obj, String msg) {
                if (callId == CommonPresenter.CODE_GET_ALL_CITYS) {
                    // A null list leaves the current contents of citys as they are.
                    ArrayList<CityBean> mCitys = (ArrayList<CityBean>) obj;
                    if (mCitys != null) {
                        citys.clear();
                        citys.addAll(mCitys);
                    }
                }
            }

            @Override
            public void onFaild(int callId, int errorId, String msg) {
                ToastUtil.shortShow(EditAddrActivity.this, msg);
            }
        });

        if(myAddress!=null) {
            unameRow.getEditTextView().setText(myAddress.name);
            phoneRow.getEditTextView().setText(myAddress.mobile);
            cityRow.getTextView().setText(myAddress.getAddress());
            detailEt.setText(myAddress.detail);
            // Prefilling cityId lets an edited address be saved without picking the district
            // again; Integer.valueOf throws NumberFormatException if area_code is not a decimal
            // integer.
            cityId = Integer.valueOf(myAddress.area_code);
        }

        // Runs after both presenters exist, because the fallback path calls commonPresenter.
        getLocalCity();
    }

    CommonPresenter commonPresenter;
    UserPresenter userPresenter;

    private void getCityList() {
        commonPresenter.getAllCityList();
    }

    private void getLocalCity() {
        // The file read is queued on the handler that ShareApp provides instead of running inline
        // in initView.
        ShareApp.getInstance().getHandler().postAtTime(readDataRun, 600);
    }

    private void submit() {
        String uname = unameRow.getEditTextView().getText().toString();
        String phone = phoneRow.getEditTextView().getText().toString();
        String city = cityRow.getTextView().getText().toString();

        String detail = detailEt.getText().toString();
        // The checks run in order and only the first failure shows a message; with both name and
        // phone empty, only the name prompt appears.
        if (TextUtils.isEmpty(uname)) {
            ToastUtil.longShow(this,"请填写收件人姓名");
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.longShow(this,"请填写收件人电话号码");
        } else if (cityId <= 0) {
            ToastUtil.longShow(this,"请选择城市");
        } else if (TextUtils.isEmpty(detail)) {
            ToastUtil.longShow(this,"请填写收件人地址");
        } else {
            AddrInfo input = new AddrInfo();
            input.name = uname;
            input.mobile = phone;
            input.detail = detail;
            // The district code travels as its decimal string, and the text in the city label is
            // not sent.
            input.district_id = "" + cityId;
            // The dialog stays up until onSuccess or onFaild hides it.
            showProgressDialog("正在提交地址...");
            userPresenter.editAddress(input);
        }
    }

    private void update() {
        String uname = unameRow.getEditTextView().getText().toString();
        String phone = phoneRow.getEditTextView().getText().toString();
        String city = cityRow.getTextView().getText().toString();

        String detail = detailEt.getText().toString();
        if (TextUtils.isEmpty(uname)) {
            ToastUtil.longShow(this,"请填写收件人姓名");
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.longShow(this,"请填写收件人电话号码");
        } else if (cityId <= 0) {
            ToastUtil.longShow(this,"请选择城市");
        } else if (TextUtils.isEmpty(detail)) {
            ToastUtil.longShow(this,"请填写收件人地址");
        } else {
            AddrInfo input = new AddrInfo();
            // The identifier copied from the original address names the record to change; update()
            // is reached only in mode 1, where myAddress is set.
            input.identifier = myAddress.identifier;
            input.name = uname;
            input.mobile = phone;
            input.detail = detail;
            input.district_id = "" + cityId;
            showProgressDialog("正在更新地址...");
            userPresenter.updateAddress(input);
        }
    }

    public void showArrea() {
        OptionDialogHelper.showSelectCityDialog(this, citys, new OptionDialogHelper.CitySelectListener() {
            @Override
            public void onItemSelected(View v, CityBean city) {
                if (city != null) {
                    // disCode must be a decimal integer for Integer.valueOf; the label joins
                    // province, city and district names with no separator.
                    cityId = Integer.valueOf(city.disCode);
                    String proName = city.proName;
                    String cityName = city.cityName;
                    String disName = city.disName;

                    if (cityRow != null) {
                        cityRow.getTextView().setText(proName + cityName + disName);
                    }
                } else {
                    // A null pick resets the label and cityId, so validation asks for a city again.
                    cityId = 0;
                    if (cityRow != null) {
                        cityRow.getTextView().setText("请选择");
                    }
                    ToastUtil.shortShow(EditAddrActivity.this, "未选");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.row_city:
                showArrea();
                break;
            case R.id.tv_add_addr:
                if (mode == 1) {
                    update();
                } else {
                    submit();
                }
                break;
        }
    }

    public static void startEditAddrActivity(Activity c, int code) {
        Intent it = new Intent(c, EditAddrActivity.class);
        c.startActivityForResult(it, code);
    }

    /**
     * Passing info under KEY_INFO is what switches the new screen into edit mode.
     */
    public static void startEditAddrActivityEditMode(Activity c, AddrInfo info, int code) {
        Intent it = new Intent(c, EditAddrActivity.class);
        it.putExtra(KEY_INFO, info);
        c.startActivityForResult(it, code);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // Adding and updating both end with RESULT_OK so the caller can reload its addresses.
        if (callId== userPresenter.CODE_ADD_ADDR){
            setResult(Activity.RESULT_OK);
            finish();
        }else if (callId==userPresenter.CODE_UPDATE_ADDR){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        // The dialog is hidden for every failure, but a message is shown only for a failed add.
        if(callId == userPresenter.CODE_ADD_ADDR){
            ToastUtil.shortShow(this,msg);
        }
    }
}

/*
 * Collects a venue name and address, checks both, and sends a new venue to the server through
 * VenuesPresenter while a progress dialog is shown. The presenter's callback closes the dialog in
 * both cases. On success for the add-venue call it posts a venue-update DataEvent on EventBus and
 * closes the screen. On failure it shows the returned message and allows another submit.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valterel.tools.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.VenueInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.VenuesPresenter;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;

public class CreateVenueActivity extends BaseActivity implements View.OnClickListener {

    TopView topView;
    RowView nameRow;
    EditText addrEt;
    VenuesPresenter venuesPresenter;
    /**
     * Blocks double submission. It becomes true when a request is sent and only the failure
     * callback clears it. Success finishes the activity, so it is not reset there.
     */
    private boolean clicked = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_venue);
        initView();
    }

    private void initView() {
        topView = (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });

        nameRow = (RowView) findViewById(R.id.row_venue_name);
        addrEt = (EditText) findViewById(R.id.et_addr);
        findViewById(R.id.bt_submit).setOnClickListener(this);
        // This callback answers the request started in submit(), and both branches close the
        // progress dialog opened there.
        venuesPresenter = new VenuesPresenter(new BaseCallBack() {
            @Override
            public void onSuccess(int callId, int status, Object obj, String msg) {
                hiddenDialog();
                // Only the add-venue call id reaches the success path; any other id just closes
                // the dialog.
                if (callId == venuesPresenter.CODE_ADD_VENUE) {
                    ToastUtil.shortShow(CreateVenueActivity.this, "创建成功");
                    // Posting the update event lets subscribed screens refresh their venue data
                    // before this screen finishes.
                    EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_VENUE));
                    finish();
                }
            }

            @Override
            public void onFaild(int callId, int errorId, String msg) {
                hiddenDialog();
                clicked = false;
                ToastUtil.shortShow(CreateVenueActivity.this, msg);
            }
        });
    }

    private void submit() {
        // While a request is pending, taps on submit are ignored without any message.
        if (!clicked) {
            String addr = addrEt.getText().toString();
            String name = nameRow.getEditTextView().getText().toString();
            // The name is checked before the address, so with both empty only the name prompt
            // appears.
            if (TextUtils.isEmpty(name)) {
                ToastUtil.shortShow(this, "请输入球馆名称");
            } else if (TextUtils.isEmpty(addr)) {
                ToastUtil.shortShow(this, "请输入球馆地址");
            } else {
                clicked = true;
                VenueInfo vinfo = new VenueInfo();
                vinfo.address = addr;
                vinfo.name = name;
                // The district is taken from the stored selected-city preference, falling back to
                // the fixed default code when nothing is stored.
                vinfo.district = PrefManager.getPrefString("pre.app.selected_city_code", "441300");
                showProgressDialog("正在创建球馆...");
                venuesPresenter.createVenu(vinfo);
            }
        }
    }

    /**
     * Starts this screen from any Context; it needs no extras.
     */
    public static void startCreateVenueActivity(Context c) {
        Intent it = new Intent(c, CreateVenueActivity.class);
        c.startActivity(it);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                submit();
                break;
        }
    }
}

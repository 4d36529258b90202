/*
 * Edits an existing activity passed in as a serialized ActivityInfo extra. initData copies its
 * fields into the form, and submit checks the inputs and sends a new ActivityInfo with the same
 * identifier through ActivityPresenter. Status comes from a menu dialog, and the handicap limit
 * comes from a wheel in a bottom dialog filled by a level list that CommonPresenter loads. Venue
 * and field are read from preferences when a selection DataEvent arrives after the search or
 * field-list screen is opened. The activity registers with EventBus in initView and unregisters in
 * onDestroy, and it acts as the callback for UserPresenter and ActivityPresenter.
 */
package org.rendara.badminton.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;
import com.valterel.tools.views.wheel.OnWheelChangedListener;
import com.valterel.tools.views.wheel.WheelView;
import com.valterel.tools.views.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.ActivityInfo;
import org.rendara.badminton.beans.LevelOption;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.callbacks.CommonCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.ActivityPresenter;
import org.rendara.badminton.presenters.ClubsPresenter;
import org.rendara.badminton.presenters.CommonPresenter;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;

public class EditActiveActivity extends BaseActivity implements View.OnClickListener, BaseCallBack {

    /**
     * Extra key for the ActivityInfo being edited; startEditActionActivity puts it and initView
     * reads it.
     */
    public static String KEY_ACTIVE = "active_info";
    RowView statusRow, limitRow, handRow, venueRow, placeRow, ballRow;
    EditText memberMenEt, memberWomenEt, tempMenEt, tempWomenEt, dealDateEt, leaveTimeEt, punishEt, noteEt;
    TextView submitTv;
    UserPresenter userPresenter;
    ClubsPresenter clubPresenter;
    /**
     * The chosen venue and field ids start from the edited activity, are replaced by selection
     * events, and are both sent by submit.
     */
    String venueId = "";
    String yardId = "";
    /**
     * -1 means no status is chosen. submit refuses to send until the edited activity or showStatus
     * sets a value.
     */
    private int status = -1;
    /**
     * The level list from CommonPresenter stays null until the first successful load. Until then,
     * showHandicap reloads it instead of opening the wheel.
     */
    ArrayList<LevelOption> options = null;
    Dialog mDialog = null;
    /**
     * mhandicap holds the wheel's pending choice and is cleared each time the wheel opens.
     * handicap is the confirmed value that gets submitted, and it is copied from mhandicap only
     * when OK is pressed.
     */
    private String mhandicap = "";
    private String handicap = "";
    ActivityPresenter actionPresenter;
    ActivityInfo detail;
    CommonPresenter commonPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_action);
        initView();
    }

    private void initView() {
        // Registration happens before the views are looked up, so the event handler checks the
        // rows for null before using them.
        EventBus.getDefault().register(this);
        TopView top = (TopView) findViewById(R.id.topView);
        top.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });

        if (getIntent() != null) {
            detail = (ActivityInfo) getIntent().getSerializableExtra(KEY_ACTIVE);
        }
        statusRow = (RowView) findViewById(R.id.row_status);
        statusRow.setOnClickListener(this);
        limitRow = (RowView) findViewById(R.id.row_limit);
        handRow = (RowView) findViewById(R.id.row_hand);
        handRow.setOnClickListener(this);
        venueRow = (RowView) findViewById(R.id.row_room);
        venueRow.setOnClickListener(this);
        placeRow = (RowView) findViewById(R.id.row_addr);
        placeRow.setOnClickListener(this);
        ballRow = (RowView) findViewById(R.id.row_ball);

        memberMenEt = (EditText) findViewById(R.id.et_member_men);
        memberWomenEt = (EditText) findViewById(R.id.et_member_women);
        tempMenEt = (EditText) findViewById(R.id.et_temp_men);
        tempWomenEt = (EditText) findViewById(R.id.et_temp_women);
        dealDateEt = (EditText) findViewById(R.id.et_dealdate);
        leaveTimeEt = (EditText) findViewById(R.id.et_leave);
        punishEt = (EditText) findViewById(R.id.et_punish);
        noteEt = (EditText) findViewById(R.id.et_note);
        submitTv = (TextView) findViewById(R.id.bt_submit);
        submitTv.setOnClickListener(this);
        userPresenter = new UserPresenter(this);
        actionPresenter = new ActivityPresenter(this);
        // initData runs before the level list is requested, so the stored values show while the
        // list is still loading.
        initData();
        getHandList();
    }

    private void initData() {
        // Without the extra, the form stays empty and status stays -1.
        if (detail != null) {
            status = detail.status;
            venueId = detail.venue_id;
            yardId = detail.yard_id;
            statusRow.getTextView().setText(detail.getStatusStr());
            // Appending an empty string turns the int limit into text for the field.
            limitRow.getEditTextView().setText(detail.limit_people + "");
            venueRow.getTextView().setText(detail.venue_name + "");
            placeRow.getTextView().setText(detail.field + "");
            ballRow.getEditTextView().setText(detail.ball);
            memberMenEt.setText(detail.member_male_cost);
            memberWomenEt.setText(detail.member_female_cost);
            tempMenEt.setText(detail.temp_male_cost);
            tempWomenEt.setText(detail.temp_female_cost);
            leaveTimeEt.setText(detail.beg_off);
            dealDateEt.setText(detail.reg_deadline);
            punishEt.setText(detail.punishment);
            noteEt.setText(detail.note);

            handicap = detail.limit_handicap;
            handRow.getTextView().setText(handicap + "");
        }
    }

    /**
     * Checks run in a fixed order (venue, status, temporary male cost, temporary female cost). The
     * first failing check shows a prompt and stops, and no dialog or request starts unless all of
     * them pass.
     */
    private void submit() {
        ActivityInfo ainfo = new ActivityInfo();
        ainfo.identifier = detail.identifier;
        if (TextUtils.isEmpty(venueId)) {
            ToastUtil.shortShow(this, "请选择场馆");
        } else {
            ainfo.venue_id = venueId;
            if (status == -1) {
                ToastUtil.shortShow(this, "请设置状态");
            } else {
                ainfo.status = status;
                String limit = limitRow.getEditTextView().getText().toString();
                // isDigitsOnly rejects signs and decimal points, so input like 2.5 leaves the
                // limit at the ActivityInfo default. Digit strings beyond int range make
                // Integer.valueOf throw NumberFormatException.
                if (!TextUtils.isEmpty(limit) && TextUtils.isDigitsOnly(limit)) {
                    ainfo.limit_people = Integer.valueOf(limit);
                }
                String tmCost = tempMenEt.getText().toString();
                if (TextUtils.isEmpty(tmCost)) {
                    ToastUtil.shortShow(this, "请输入男士金额");
                } else {
                    ainfo.temp_male_cost = tmCost;
                    ainfo.limit_handicap = handicap;
                    String twCost = tempWomenEt.getText().toString();
                    if (TextUtils.isEmpty(twCost)) {
                        ToastUtil.shortShow(this, "请输入女士金额");
                    } else {
                        ainfo.temp_female_cost = twCost;
                        //截止日期
                        String deal = dealDateEt.getText().toString();
                        String leavel = leaveTimeEt.getText().toString();
                        String punish = punishEt.getText().toString();
                        String note = noteEt.getText().toString();
                        ainfo.deadline = deal;
                        ainfo.beg_off = leavel;
                        ainfo.punishment = punish;
                        ainfo.note = note;
                        // Yard, ball and member costs are sent as they stand, even when empty;
                        // only the temporary costs are required.
                        ainfo.yard_id = yardId;
                        ainfo.ball = ballRow.getEditTextView().getText().toString();
                        ainfo.member_male_cost = memberMenEt.getText().toString();
                        ainfo.member_female_cost = memberWomenEt.getText().toString();
                        showProgressDialog("正在提交...");
                        // The result arrives in onSuccess or onFaild below, and both close this
                        // dialog.
                        actionPresenter.updateActivity(ainfo);
                    }
                }
            }
        }
    }

    public static void startEditActionActivity(Context c, ActivityInfo detail) {
        Intent it = new Intent(c, EditActiveActivity.class);
        it.putExtra(KEY_ACTIVE, detail);
        c.startActivity(it);
    }

    private void showStatus() {
        // The labels and codes are parallel arrays, so picking the third label sets status to 2.
        final String[] statusStr = new String[]{"正在报名", "已经满员", "正在进行", "活动结束"};
        final int[] statusInts = new int[]{0, 1, 2, 3};
        OptionDialogHelper.showMenuDialog(this, statusStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                status = statusInts[which];
                statusRow.getTextView().setText(statusStr[which]);
            }
        });
    }

    /**
     * Shows a loading dialog and requests the level list. The presenter is created once and reused
     * when showHandicap calls this again.
     */
    private void getHandList() {
        showProgressDialog("正在加载...");
        if (commonPresenter == null) {
            commonPresenter = new CommonPresenter(new CommonCallBack() {
                @Override
                public void onSuccess(int callId, int status, Object obj, String msg) {
                    hiddenDialog();
                    if (callId == CommonPresenter.CODE_GET_LEVEL_HAND) {
                        // Each successful load replaces options with a fresh copy. A null result
                        // leaves the previous list in place.
                        ArrayList<LevelOption> mLevel = (ArrayList<LevelOption>) obj;
                        if (mLevel != null) {
                            options = new ArrayList<>();
                            options.addAll(mLevel);
                        }
                    }
                }

                @Override
                public void onFaild(int callId, int errorId, String msg) {
                    // On failure options keeps its old value, so tapping the handicap row again
                    // retries the load.
                    hiddenDialog();
                }
            });
        }
        commonPresenter.getLevelOption();
    }

    private void showHandicap() {
        // When the list is missing, the tap only starts a load, and the user has to tap again once
        // it arrives.
        if (options == null) {
            getHandList();
        } else {
            // Cleared so that pressing OK without moving the wheel shows the selection prompt
            // instead of reusing an earlier pick.
            mhandicap = "";
            String[] titles = listToArray(options);
            View levelVs = LayoutInflater.from(this).inflate(R.layout.layout_select_level, null);
            // The dialog's buttons are routed to this activity's onClick, which handles tv_ok,
            // tv_cancel and tv_check_level.
            levelVs.findViewById(R.id.tv_ok).setOnClickListener(this);
            levelVs.findViewById(R.id.tv_cancel).setOnClickListener(this);
            levelVs.findViewById(R.id.tv_check_level).setOnClickListener(this);
            WheelView levelLv = (WheelView) levelVs.findViewById(R.id.wheel_level);
            levelLv.setViewAdapter(new ArrayWheelAdapter<>(this, titles));
            levelLv.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // newValue is the wheel position, and it matches the options index because the
                    // titles were built from the same list in the same order.
                    mhandicap = options.get(newValue).handicap;
                }
            });
            mDialog = OptionDialogHelper.showBottomView(this, levelVs);
        }
    }

    /**
     * Builds one wheel label per level by putting a fixed prefix before its handicap. It returns
     * null for a null or empty list.
     */
    private String[] listToArray(ArrayList<LevelOption> ops) {
        String[] ss = null;
        if (ops != null && ops.size() > 0) {
            ss = new String[ops.size()];
            int len = ops.size();
            for (int i = 0; i < len; i++) {
                String mmHand = ops.get(i).handicap;
                ss[i] = "球技让分" + mmHand;
            }
        }
        return ss;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                submit();
                break;
            case R.id.row_hand:
                showHandicap();
                break;
            case R.id.row_room:
                // The chosen venue comes back through the venue-selection event handled in
                // DataEventBus, not through onActivityResult.
                SearchActivity.startSearchVenueForReturn(this);
                break;
            case R.id.row_status:
                showStatus();
                break;
            case R.id.row_addr:
                // Opens the field list for the current venue id. The picked field is read in
                // DataEventBus when the field-selection event arrives.
                FieldListActivity.startFieldListActivity(this, venueId, 11);
                break;
            case R.id.tv_cancel:
                mDialog.dismiss();
                break;
            case R.id.tv_check_level:
                mDialog.dismiss();
                // Closes the wheel first, then opens the assessment page in EWebActivity with a
                // title.
                EWebActivity.startWebActivity(this, "评测", "http://www.sportsclub.example//mobile/questions");
                break;
            case R.id.tv_ok:
                // OK keeps the dialog open until a level has been picked on the wheel.
                if (TextUtils.isEmpty(mhandicap)) {
                    ToastUtil.shortShow(this, "请选择让分！");
                } else {
                    handicap = mhandicap;
                    handRow.getTextView().setText(handicap + "");
                    if (mDialog != null)
                        mDialog.dismiss();
                }
                break;
        }
    }

    private void getMyClubList() {
        userPresenter.getMyClubList();
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        if (callId == actionPresenter.CODE_UPDATE_ACTIVITY) {
            ToastUtil.shortShow(this, "更新成功");
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        ToastUtil.shortShow(this, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * These hold details of the last picked venue and are filled by the venue-selection event.
     */
    int ftype = 0;
    String faddr = "";
    String fphone = "";
    String vlat = "";
    String vlng = "";
    String vname = "";

    /**
     * Called when a message is received.
     *
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DataEventBus(DataEvent message) {
        // Event 17 reads the venue saved under select.venue.*. Only the id and name affect this
        // screen. Event 18 keeps the picked field's id and shows its name.
        switch (message.eventId) {
            case DataEvent.TYPE_SELECT_VENUES:
                if (venueRow != null) {
                    String vid = PrefManager.getPrefString("select.venue.id", "");
                    vname = PrefManager.getPrefString("select.venue.name", "");
                    ftype = PrefManager.getPrefInt("select.venue.type", 0);
                    faddr = PrefManager.getPrefString("select.venue.addr", "");
                    fphone = PrefManager.getPrefString("select.venue.phone", "");
                    vlat = PrefManager.getPrefString("select.venue.lat", "");
                    vlng = PrefManager.getPrefString("select.venue.lng", "");
                    // venueId is replaced but yardId is kept, so a field chosen earlier stays
                    // selected after the venue changes.
                    venueId = vid;
                    venueRow.getTextView().setText(vname);
                }

                break;
            case DataEvent.TYPE_SELECT_FIELD:
                if (placeRow != null) {
                    yardId = PrefManager.getPrefString("select.field.id", "");
                    String pname = PrefManager.getPrefString("select.field.name", "");
                    placeRow.getTextView().setText(pname);
                }

                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unregister pairs with the register call in initView, so events stop reaching this
        // instance once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}

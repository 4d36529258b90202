/*
 * Shows one inner match, loaded by the id passed in the launching Intent, and lets joined players
 * set the referee or the score and status. initView reads the id, builds a MatchPresenter with
 * this Activity as its callback and requests the detail. onSuccess and onFaild receive every
 * presenter reply and branch on callId. A detail reply is stored in detail and drawn by initData,
 * while an update reply posts a list-refresh event and fetches the detail again. While the
 * Activity is resumed, a Timer refetches the detail every five seconds, and onPause stops it.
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
import com.valterel.tools.views.wheel.adapters.NumericWheelAdapter;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.InnerMatchDetail;
import org.rendara.badminton.beans.UpdateMatchInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.MatchPresenter;
import org.rendara.badminton.views.RoundImageTextView;
import org.rendara.badminton.views.TopView;

public class InnerMatchDetailActivity extends BaseActivity implements BaseCallBack, View.OnClickListener {
    /**
     * Intent extra key that both start methods write and initView reads back as matchId.
     */
    public static String KEY_MATCH_ID = "mid";
    private String matchId;
    public MatchPresenter presenter;
    private TextView leftTopNameTv, leftBotNameTv, rightTopNameTv, rightBotNameTv;
    public TextView leftScoreTv, rightScoreTv;
    public RoundImageTextView leftTopView, rightTopView,
            leftBottonView, rightBottonView;
    TextView statusTv, rightWinTv, scoreTv, refereeTv;
    /**
     * Last detail received from the presenter. It is null until the first fetch succeeds, and
     * while it is null the referee and score dialogs only show a toast.
     */
    InnerMatchDetail detail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_match_detail);
        initView();
    }

    private void initView() {
        ((TopView) findViewById(R.id.topView)).setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        // A missing extra leaves matchId null, and that value is still passed on to the presenter.
        if (getIntent() != null)
            matchId = getIntent().getStringExtra(KEY_MATCH_ID);
        findViewById(R.id.view_set_score).setOnClickListener(this);
        leftTopNameTv = (TextView) findViewById(R.id.tv_left_top_name);
        leftBotNameTv = (TextView) findViewById(R.id.tv_left_bottom_name);
        rightTopNameTv = (TextView) findViewById(R.id.tv_right_top_name);
        rightBotNameTv = (TextView) findViewById(R.id.tv_right_bottom_name);
        leftScoreTv = (TextView) findViewById(R.id.tv_left_score);
        rightScoreTv = (TextView) findViewById(R.id.tv_right_score);
        leftTopView = (RoundImageTextView) findViewById(R.id.view_lt);
        rightTopView = (RoundImageTextView) findViewById(R.id.view_rt);
        leftBottonView = (RoundImageTextView) findViewById(R.id.view_lb);
        rightBottonView = (RoundImageTextView) findViewById(R.id.view_rb);
        statusTv = (TextView) findViewById(R.id.tv_status);
        statusTv.setOnClickListener(this);
        rightWinTv = (TextView) findViewById(R.id.tv_right_win);
        scoreTv = (TextView) findViewById(R.id.tv_score);
        scoreTv.setOnClickListener(this);
        refereeTv = (TextView) findViewById(R.id.tv_referee);
        refereeTv.setOnClickListener(this);
        presenter = new MatchPresenter(this);
        // The progress dialog is hidden in onSuccess or onFaild, whichever answers the fetch.
        showProgressDialog("正在获取比赛详情...");
        getMatchDetail();
    }

    private void getMatchDetail() {
        presenter.getInnerMatchDetail(matchId);
    }

    /**
     * Copies detail into the views and does nothing before a detail has arrived. Scores arrive as
     * strings and are parsed with Integer.valueOf, so a non-numeric score would throw
     * NumberFormatException here.
     */
    private void initData() {
        if (detail != null) {
            leftTopNameTv.setText(detail.left_side_p1);
            leftBotNameTv.setText(detail.left_side_p2);
            rightTopNameTv.setText(detail.right_side_p1);
            rightBotNameTv.setText(detail.right_side_p2);
            leftTopView.setImageUrl(detail.left_side_p1_avatar);
            leftTopView.setTextViewText(detail.left_side_p1);
            rightTopView.setImageUrl(detail.right_side_p1_avatar);
            rightTopView.setTextViewText(detail.right_side_p1);
            leftBottonView.setImageUrl(detail.left_side_p2_avatar);
            leftBottonView.setTextViewText(detail.left_side_p2);
            rightBottonView.setTextViewText(detail.right_side_p2);
            rightBottonView.setImageUrl(detail.right_side_p2_avatar);
            statusTv.setText(detail.status_name);
            // Status 1 is drawn green and every other status grey; status 2 may override this
            // further down.
            if (detail.status == 1)
                statusTv.setTextColor(getResources().getColor(R.color.green));
            else
                statusTv.setTextColor(getResources().getColor(R.color.grey));
            // When both side scores are "0", the original scores are shown instead, and neither
            // score colour is changed.
            if ("0".equals(detail.left_side_score) && "0".equals(detail.right_side_score)) {
                leftScoreTv.setText(detail.left_original_score + "");
                rightScoreTv.setText(detail.right_original_score + "");
            } else {
                leftScoreTv.setText(detail.left_side_score + "");
                rightScoreTv.setText(detail.right_side_score + "");
                // Example: left "21" and right "15" draws the left score orange and the right
                // score grey.
                if (Integer.valueOf(detail.left_side_score) > Integer.valueOf(detail.right_side_score)) {
                    leftScoreTv.setTextColor(getResources().getColor(R.color.match_ff8d00));
                    rightScoreTv.setTextColor(getResources().getColor(R.color.color_666));
                } else {
                    rightScoreTv.setTextColor(getResources().getColor(R.color.match_ff8d00));
                    leftScoreTv.setTextColor(getResources().getColor(R.color.color_666));
                }
            }

            // The combined label follows the same rule as above, so scores "0" and "0" with
            // originals 3 and 5 show "3:5".
            scoreTv.setText(detail.left_side_score + ":" + detail.right_side_score);
            if ("0".equals(detail.left_side_score) && "0".equals(detail.right_side_score))
                scoreTv.setText(detail.left_original_score + ":" + detail.right_original_score);
            String man = detail.referee;
            if (TextUtils.isEmpty(man))
                man = "待定";
            // The label shows the match number and the referee, or a placeholder when no referee
            // is set yet.
            String titleStr = "第" + detail.number + "场\n 裁判:" + man;
            refereeTv.setText(titleStr);
            // Status 2 swaps the status text for a winner label on the winning side. Any other
            // status, or a tie, shows the status text and no winner label.
            statusTv.setVisibility(View.VISIBLE);
            rightWinTv.setVisibility(View.INVISIBLE);
            if (detail.status == 2) {
                if (Integer.valueOf(detail.left_side_score) > Integer.valueOf(detail.right_side_score)) {
                    statusTv.setText("胜利");
                    statusTv.setTextColor(getResources().getColor(R.color.green));
                    rightWinTv.setVisibility(View.INVISIBLE);
                    statusTv.setVisibility(View.VISIBLE);
                } else if (Integer.valueOf(detail.left_side_score) < Integer.valueOf(detail.right_side_score)) {
                    rightWinTv.setText("胜利");
                    rightWinTv.setVisibility(View.VISIBLE);
                    statusTv.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * Launches the screen for match mid from an Activity context.
     */
    public static void startInnerMatchDetailActivity(Context c, String mid) {
        Intent it = new Intent(c, InnerMatchDetailActivity.class);
        it.putExtra(KEY_MATCH_ID, mid);
        c.startActivity(it);
    }

    public static void startInnerMatchDetailActivityForPush(Context c, String mid) {
        Intent it = new Intent(c, InnerMatchDetailActivity.class);
        // NEW_TASK lets this start from a context that is not an Activity, as Android requires for
        // such contexts.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra(KEY_MATCH_ID, mid);
        c.startActivity(it);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // Both reply kinds share these two callbacks, so callId decides which request finished.
        if (callId == presenter.CODE_GET_INNER_MATCH_DETAIL) {
            detail = (InnerMatchDetail) obj;
            initData();
        } else if (callId == presenter.CODE_UPDATE_INNER_MATCH_DETAIL) {
            // Other screens listening on the default EventBus are told to reload their match
            // lists, then this screen refetches to show the saved values.
            EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_MATCH_LIST));
            getMatchDetail();
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        // An update failure with no server message is read as a permission refusal; any other
        // failure shows the server message unchanged.
        ToastUtil.shortShow(this,
                callId == presenter.CODE_UPDATE_INNER_MATCH_DETAIL && TextUtils.isEmpty(msg) ?
                        "您没有权限操作！" : msg);
    }

    /**
     * Pending change sent by updateInfo. Each dialog replaces it with a new object before sending,
     * so fields from an earlier change are not resent.
     */
    UpdateMatchInfo update = new UpdateMatchInfo();

    /**
     * Sends update for matchId behind a progress dialog; the reply comes back in onSuccess or
     * onFaild.
     */
    void updateInfo() {
        if (update != null) {
            showProgressDialog("更新...");
            presenter.updateInnerMatch(matchId, update);
        }
    }

    /**
     * Bottom sheet opened by setScoreView, kept so the OK and Cancel clicks handled in onClick can
     * dismiss it.
     */
    Dialog dialog;

    /**
     * Asks a joined player for a referee name and sends only that field.
     */
    private void showSetReferee() {
        if (detail != null && detail.joined) {
            View vs = LayoutInflater.from(this).inflate(R.layout.view_edit, null);
            final EditText nameEt = (EditText) vs.findViewById(R.id.edit);
            nameEt.setHint("请输入裁判名字");
            OptionDialogHelper.showCustomDialog(this, vs, "确定", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = nameEt.getText().toString();
                    // An empty name only shows a toast; this code calls dismiss only after a name
                    // has been sent.
                    if (TextUtils.isEmpty(name)) {
                        ToastUtil.shortShow(InnerMatchDetailActivity.this, "请填写裁判名字");
                    } else {
                        update = new UpdateMatchInfo();
                        update.referee = name;
                        updateInfo();
                        dialog.dismiss();
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            ToastUtil.shortShow(this, "仅限参赛用户");
        }

    }

    /**
     * Status wheel labels; the selected index, 0 to 2, is sent as the status value.
     */
    String[] statusStr = new String[]{"未开始", "进行中", "结束"};

    /**
     * Opens the score and status picker for joined players. The OK and Cancel views use this
     * Activity as their listener, so onClick handles their clicks by id.
     */
    private void setScoreView() {
        if (detail != null && detail.joined) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.layout_set_score, null);
            WheelView wheel1 = (WheelView) view.findViewById(R.id.wheel_view_1);
            WheelView wheel2 = (WheelView) view.findViewById(R.id.wheel_view_2);
            WheelView wheel3 = (WheelView) view.findViewById(R.id.wheel_view_3);
            TextView okTv = (TextView) view.findViewById(R.id.tv_ok);
            TextView cancelTv = (TextView) view.findViewById(R.id.tv_cancel);
            okTv.setOnClickListener(this);
            cancelTv.setOnClickListener(this);
            dialog = OptionDialogHelper.showBottomView(this, view);
            // Items run from 1 to 30, so item index i stands for score i + 1.
            wheel1.setViewAdapter(new NumericWheelAdapter(this, 1, 30));
            wheel2.setViewAdapter(new NumericWheelAdapter(this, 1, 30));
            wheel3.setViewAdapter(new ArrayWheelAdapter<>(this, statusStr));
            wheel1.addChangingListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Example: moving to index 20 selects score 21.
                    left = newValue + 1;
                }
            });
            wheel2.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    right = newValue + 1;
                }
            });
            wheel3.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    statused = newValue;
                }
            });
            // Presets the fields to match the starting wheel positions set below, where index 20
            // on each score wheel is 21.
            left = 21;
            right = 21;
            statused = 3;
            wheel1.setVisibleItems(9);
            wheel2.setVisibleItems(9);
            wheel3.setVisibleItems(9);
            wheel1.setCurrentItem(20);
            wheel2.setCurrentItem(20);
            wheel3.setCurrentItem(2);
        } else {
            ToastUtil.shortShow(this, "仅限参赛用户");
        }
    }

    /**
     * Picker selections read by the OK branch of onClick. They keep their last values between
     * openings until setScoreView presets them again.
     */
    int left = 1;
    int right = 1;
    int statused = 0;

    @Override
    public void onClick(View v) {
        // One handler serves every clickable view on the screen and in the picker; three ids open
        // the same score picker.
        switch (v.getId()) {
            case R.id.tv_referee:
                showSetReferee();
                break;
            case R.id.view_set_score:
                setScoreView();
                break;
            case R.id.tv_status:
                setScoreView();
                break;
            case R.id.tv_score:
                setScoreView();
                break;
            case R.id.tv_ok:
                if (left != -1 && right != -1 && statused != -1) {
                    // A fresh UpdateMatchInfo carries the picked status and both scores together
                    // in one request.
                    update = new UpdateMatchInfo();
                    update.status = statused;
                    update.left_side_score = left;
                    update.right_side_score = right;
                    updateInfo();
                    if (dialog != null)
                        dialog.dismiss();
                }
                break;
            case R.id.tv_cancel:
                if (dialog != null)
                    dialog.dismiss();
                break;
        }
    }

    /**
     * 更新数据
     */
    public void refreshData() {
        getMatchDetail();
    }

    private Timer timer;
    /**
     * pullFlag is cleared before cancelling, so a run that has already started skips its refresh.
     */
    private boolean pullFlag = false;

    /**
     * Replaces any running timer so only one polls. The first refresh comes 5000 ms after start
     * and then repeats every 5000 ms, and the task runs on the Timer's own background thread, not
     * the main thread.
     */
    private void startTimer() {
        if (timer != null) {
            stopTimer();
        }
        pullFlag = true;
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (pullFlag) {
                    refreshData();
                }
            }
        }, 5000, 5000);
    }

    /**
     * Stops polling. timer is set to null in finally, so it is cleared even when cancel throws and
     * the catch returns.
     */
    private void stopTimer() {
        pullFlag = false;
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
                return;
            } finally {
                timer = null;
            }
        }
    }

    @Override
    protected void onPause() {
        // Polling runs only between onResume and onPause, so a screen in the background does not
        // keep fetching.
        super.onPause();
        stopTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the first timed refresh lands five seconds after the
        // initial fetch from initView.
        startTimer();
    }
}

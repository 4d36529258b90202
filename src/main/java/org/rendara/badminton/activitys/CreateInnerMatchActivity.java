/*
 * Lets a club organiser pick club members for an internal match, choose handicap, format and
 * duration, and submit it to get a generated preview. Members arrive through ClubsPresenter into
 * users, which backs the list adapter. Each check toggle, format change or member load runs
 * getRoundTimes. That method works out whether handicap may be offered and, with four or more
 * members selected and a format set, asks ActivityPresenter for duration options. Results from
 * both presenters come back through onSuccess by call id. Submitting sends the chosen identifiers,
 * handicap flag, round count and format; success opens CreateInnerMatchPreViewActivity, and this
 * screen finishes when a TYPE_ADD_MATCH_FINISH event is posted.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rendara.badminton.R;
import org.rendara.badminton.adapters.ClubMemberAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.InnerPreiewInfo;
import org.rendara.badminton.beans.MemberInfo;
import org.rendara.badminton.beans.RoundTimeInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.ActivityPresenter;
import org.rendara.badminton.presenters.ClubsPresenter;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;

/**
 * 类描述：球会内部比赛的创建
 */
public class CreateInnerMatchActivity extends BaseActivity implements BaseCallBack, View.OnClickListener {
    /**
     * Intent extra key for the club id; startCreateInnerMatchActivity writes it and initView reads
     * it.
     */
    private static String KEY_ID = "id";
    RecyclerView lv;
    View bottomView;
    ClubMemberAdapter adapter;
    /**
     * Each load changes this list in place with clear and addAll; getRoundTimes and submit read
     * the check flag of its entries.
     */
    ArrayList<MemberInfo> users = new ArrayList<>();
    private ClubsPresenter presenter;
    private String clubId; // 球会id
    Switch swtBt;
    /**
     * 是否能够设置让分
     * 只有所有被选择的会员都已评测时才能够提供
     */
    private boolean canSwitch = false;
    /**
     * With 1, showRoundTimes fills in the first returned duration without a dialog; with 0, set
     * when the duration row is tapped, it shows the picker. It is reset to 1 whenever the
     * selection or the format changes.
     */
    private int autoLoad = 1;
    // 加载下标
    private int page = 1;
    /**
     * 是否开启让分
     * 0:不开启 1：开启
     */
    int is_handicap = 0;
    TextView submitTv;
    RowView styleRow, timeRow;
    /**
     * Comma-joined identifiers of the checked members, rebuilt on every submit.
     */
    StringBuffer userSb;
    private String roundTimesTitle = "";
    /**
     * The round_times value sent by submit. It is cleared whenever the selection or format
     * changes, so submit refuses until a duration is picked again or auto-filled.
     */
    private String roundTimes = "";
    /**
     * 赛制
     * 0未选择
     */
    private int genre = 0;
    private ActivityPresenter activityPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_inner_match);
        // Registered so DataEventBus can close this screen once the preview activity reports the
        // match as added; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            clubId = getIntent().getStringExtra(KEY_ID);
        }
        // 顶部
        TopView topView = (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        // 内容
        lv = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        lv.setLayoutManager(linearLayoutManager);
        // 创建adapter
        adapter = new ClubMemberAdapter(this, users);
        lv.setAdapter(adapter);
        // bottom view
        bottomView = LayoutInflater.from(this).inflate(R.layout.layout_create_inner_bottom, lv, false);
        adapter.setFootView(bottomView);
        swtBt = (Switch) bottomView.findViewById(R.id.switch_spread);
        submitTv = (TextView) bottomView.findViewById(R.id.tv_create);
        submitTv.setOnClickListener(this);
        // 赛制
        styleRow = (RowView) bottomView.findViewById(R.id.row_match_style);
        styleRow.setOnClickListener(this);
        styleRow.getTextView().setText("轮转循环");
        // 比赛时长
        timeRow = (RowView) bottomView.findViewById(R.id.row_total);
        timeRow.setOnClickListener(this);

        bottomView.findViewById(R.id.match_rule).setOnClickListener(this);

        // Any check change clears the chosen duration, because the offered durations depend on how
        // many members are selected.
        adapter.setClubMemberListener(new ClubMemberAdapter.onMemberListener() {
            @Override
            public void onChecked(int pos, boolean checked) {
                // 保存状态
                users.get(pos).check = checked;
                roundTimes = "";
                timeRow.getTextView().setText("请选择比赛时长");
                autoLoad = 1;
                // 检查是否可以选择让分并重新获取时长
                getRoundTimes();
            }
        });
        presenter = new ClubsPresenter(this);
        activityPresenter = new ActivityPresenter(this);
        // 开始网络请求
        getMembers();
        // Defaults are handicap off and format 2 (轮转循环), matching the style row text set above.
        // setChecked(false) runs before the listener is attached, so it triggers no callback.
        is_handicap = 0;
        genre = 2;
        swtBt.setChecked(false);
        swtBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                /**
                 * 因为会被userHander强制修改，所以tip需要再点击switch触发
                 */
                if (canSwitch) {
                    // When handicap is available, the switch state is taken as given. Turning it
                    // off forces format 2 back, since the format menu is only offered with
                    // handicap on, and the durations are fetched again.
                    is_handicap = isChecked ? 1 : 0;
                    if (!isChecked && genre != 2) {
                        genre = 2;
                        styleRow.getTextView().setText("轮转循环");
                        getRoundTimes();
                    }
                } else {
                    // When handicap is not available, the change is undone: the flag stays 0 and
                    // setChecked(canSwitch) puts the switch back to off.
                    checkUserHander();
                    is_handicap = 0;
                    swtBt.setChecked(canSwitch);// 恢复原样
                    getRoundTimes();
                }
            }
        });
        // The toast about unevaluated members is raised from the click, not the check change,
        // because getRoundTimes also sets the check state from code.
        swtBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkUserHanderAndTip();
            }
        });
    }

    /**
     * 获取会员
     */
    private void getMembers() {
        showProgressDialog("正在加载会员...");
        // 开始请求
        presenter.getInnerClubMembers(clubId);
    }

    /**
     * 检查人员状态
     */
    private void checkUserHander() {
        boolean hander = true;
        for (int i = 0; i < users.size(); i++) {
            if (!users.get(i).check) continue;
            // 检查是否已评测
            if (!users.get(i).isetHandicap()) hander = false;
        }
    }

    /**
     * 检查人员状态，有未评测的成员时提示
     */
    private void checkUserHanderAndTip() {
        boolean hander = true;
        for (int i = 0; i < users.size(); i++) {
            if (!users.get(i).check) continue;
            // 检查是否已评测
            if (!users.get(i).isetHandicap()) hander = false;
        }
        if (!hander) {
            ToastUtil.shortShow(this, "当前有参赛成员尚未评测，请通知该成员进行自评");
        }
    }

    /**
     * 获取比赛时长
     */
    private void getRoundTimes() {
        // Returns before touching the switch while no members are loaded yet.
        if (users == null || users.size() <= 0) return;
        // 检查是否可以选择让分
        boolean hander = true;
        int size = 0;
        // Counts the checked members and clears hander if any of them is not evaluated; with
        // nothing checked, hander stays true.
        for (int i = 0; i < users.size(); i++) {
            if (!users.get(i).check) continue;
            size++;
            // 检查是否已评测
            if (!users.get(i).isetHandicap()) hander = false;
        }
        // Keeps the previous availability, so the switch is turned on by default only on the
        // change from unavailable to available.
        boolean couldSwitch = canSwitch;
        canSwitch = hander;
        if (hander) {
            // 所有已选成员都已评测时默认开启; while it stays on offer, the switch keeps the user's choice
            if (!couldSwitch) {
                // setChecked fires the change listener when the state changes; canSwitch is
                // already true here, so the listener takes its available branch.
                swtBt.setChecked(true);
                is_handicap = 1;
            }
        } else {
            // Without handicap only format 2 is offered, as when the switch is turned off.
            genre = 2;
            styleRow.getTextView().setText("轮转循环");
            swtBt.setChecked(false);
            is_handicap = 0;
        }
        // 检查人数，比赛时长
        if (size <= 0) {
            ToastUtil.shortShow(this, "请先选择会员！");
            return;
        }
        // With fewer than four checked members no durations are requested. For example, 3 checked
        // returns here, while 4 sends getMatchRoundTime(4, "2") under the default format.
        if (size < 4) return;
        // 判断赛制，提供时长选择
        if (genre == 0) return;
        // The response arrives in onSuccess under CODE_GET_ACTIVITY_ROUND_TIMES and goes to
        // showRoundTimes.
        activityPresenter.getMatchRoundTime(size, genre + "");
    }

    public static void startCreateInnerMatchActivity(Context c, String clubId) {
        Intent it = new Intent(c, CreateInnerMatchActivity.class);
        it.putExtra(KEY_ID, clubId);
        c.startActivity(it);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // Dispatches on the call id, because both presenters report to this same callback.
        if (callId == presenter.CODE_GET_CLUB_INNER_MEMBERS) {
            if (obj != null) {
                ArrayList<MemberInfo> mlist = (ArrayList<MemberInfo>) obj;
                // page is never changed in this class, so each member load replaces the list.
                if (page <= 1) users.clear();
                users.addAll(mlist);
                adapter.notifyDataSetChanged();
                // 判断用户标识
                getRoundTimes();
            }
        } else if (callId == presenter.CODE_SUBMIT_CLUB_INNER) {
            ToastUtil.shortShow(this, "成功");
            if (obj != null) {
                InnerPreiewInfo info = (InnerPreiewInfo) obj;
                if (info != null) {
                    // The club id is attached to the preview info, since the preview screen
                    // refuses to submit without it.
                    info.clubId = clubId;
                    CreateInnerMatchPreViewActivity.startCreateInnerMatchPreViewActivity(this, info);
                }
            }
        } else if (callId == activityPresenter.CODE_GET_ACTIVITY_ROUND_TIMES) {
            // 显示选择
            ArrayList<RoundTimeInfo> roundList = (ArrayList<RoundTimeInfo>) obj;
            showRoundTimes(roundList);
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        // Every failed call, whatever its id, closes the progress dialog and shows the returned
        // message.
        hiddenDialog();
        ToastUtil.shortShow(this, msg);
    }


    /**
     * 提交
     */
    public void submit() {
        // 筛选已经选择的成员
        userSb = new StringBuffer();
        int count = 0;
        // Collects the identifiers of checked members, each followed by a comma; ids a, b, c and d
        // give "a,b,c,d,".
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).check) {
                userSb.append(users.get(i).identifier);
                userSb.append(",");
                count++;
            }
        }
        // Checks run in order: format, then duration, then members. Only the first missing item is
        // reported.
        if (genre == 0) {
            ToastUtil.shortShow(this, "请选择赛制!");
            return;
        }
        if (TextUtils.isEmpty(roundTimes)) {
            ToastUtil.shortShow(this, "请选择比赛时长!");
            return;
        }
        String ts = userSb.toString();
        if (ts.length() > 0) {
            if (count < 4) {
                ToastUtil.shortShow(this, "请选择比赛需要4人或以上!" );
                return;
            }
            // Drops the trailing comma, so "a,b,c,d," becomes "a,b,c,d".
            String userArr = ts.substring(0, ts.length() - 1);
            showProgressDialog("正在添加...");
            presenter.submitInnerMatch(clubId, userArr, is_handicap, roundTimes, genre);
        } else {
            ToastUtil.shortShow(this, "请选择会员" );
        }
    }

    /**
     * 显示选择比赛时长
     */
    private void showRoundTimes(final ArrayList<RoundTimeInfo> rts) {
        if (rts == null || rts.size() <= 0) {
            ToastUtil.shortShow(this, "没有比赛时长！");
            return;
        }
        final String[] titles = new String[rts.size()];
        for (int i = 0; i < rts.size(); i++) {
            // One label per option; round_times 3 and count 12 give "每人3场 共:12场 预计" followed by
            // times.
            titles[i] = "每人" + rts.get(i).round_times + "场 共:" + rts.get(i).count + "场 预计" + rts.get(i).times;
        }
        // Auto mode takes the first option silently and returns; the picker appears only after the
        // duration row was tapped.
        if (autoLoad == 1 && titles.length >= 1) {
            roundTimes = rts.get(0).round_times;
            roundTimesTitle = titles[0];
            timeRow.getTextView().setText(roundTimesTitle);
            return;
        }
        OptionDialogHelper.showMenuDialog(this, titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                roundTimes = rts.get(which).round_times;
                roundTimesTitle = titles[which];
                timeRow.getTextView().setText(roundTimesTitle);
            }
        });
    }

    /**
     * 显示赛制
     */
    private void showMatchStype() {

        // With handicap off, only format 2 is allowed, so no menu is shown.
        if (is_handicap == 0) return;
        final String[] menus = {
                "轮转循环",
                "均衡搭档"
        };
        OptionDialogHelper.showMenuDialog(this, menus, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The menu position maps to a format code: 0 gives 2 (轮转循环) and 1 gives 3 (均衡搭档).
                genre = which + 2;
                if (styleRow != null) {
                    styleRow.getTextView().setText(menus[which]);
                }
                // The durations are fetched again for the chosen format, the first one filled.
                roundTimes = "";
                timeRow.getTextView().setText("请选择比赛时长");
                autoLoad = 1;
                getRoundTimes();
            }
        });
    }

    /**
     * 显示比赛规则
     */
    private void showRuleDialog() {
        String rule = "什么是让分赛？\n"
                +"\t业余球会成员水平往往落差比较大，如果随意搭档对阵，常常出现输赢无悬念的无趣对局。\n"
                +"\t让分制赛事既是强队在开赛前预先让分给弱队，比如同样是21分赛制的情况下，以强队0:5弱队的比分开始比赛，其他比赛规则不变，这样强队赢起来不一定很轻松，弱队也有机会赢，营造互有胜负的均衡对局，提高竞技乐趣。\n"
                +"\t例：球友A让分4，球友B让分-2，A让4分，B被让2分，A总的要让B六个球，比赛从 A 0-6 B 开始\n"
                +"\t\n"
                +"\t轮转循环\n"
                +"\t所有参赛成员随机轮转搭档及对手，力求搭档到更多不同队友及对阵不同搭档，客观体现个人能力\n"
                +"\t\n"
                +"\t均衡搭配\n"
                +"\t把参赛成员随机分成几个水平相当的小组，组内成员循环搭档与其他组别交叉对局，重点是避免对局出现太强对太弱的组合(让分太多的比赛容易速胜速负，比赛精彩度不够)                                                              \n\n "
                +"以上两种模式均保证所有成员上场次数一致，上下场间歇尽量公平";
        OptionDialogHelper.showDialog(this, "编制规则", rule, "关闭", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create:
                submit();
                break;
            case R.id.row_total:
                // Tapping the duration row turns off auto-fill, so the fetched options are shown
                // as a picker.
                autoLoad = 0;
                getRoundTimes();
                break;
            case R.id.row_match_style:
                showMatchStype();
                break;
            case R.id.match_rule:
                showRuleDialog();
                break;
        }
    }

    /**
     * Posted by CreateInnerMatchPreViewActivity after the match is added, and delivered on the
     * main thread, where finish is called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DataEventBus(final DataEvent message) {
        switch (message.eventId) {
            case DataEvent.TYPE_ADD_MATCH_FINISH:
                // 内部比赛已生成
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}

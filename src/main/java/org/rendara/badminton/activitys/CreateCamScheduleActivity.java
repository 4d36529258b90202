/*
 * Lets the user pick which enrolled members of one activity take part in a generated schedule,
 * choose a match style, a duration option and handicap mode, and then request a schedule preview.
 * The member list, the style and the handicap settings all change which duration options are
 * valid, so each of those changes resets the chosen duration and asks the presenter for a fresh
 * list. Results come back through the BaseCallBack methods and are routed by callId; the preview
 * result opens the preview screen. The screen is registered on EventBus for its whole life and
 * closes itself when a match-finish event arrives.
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
import org.rendara.badminton.beans.ActivityMatchPreviewInfo;
import org.rendara.badminton.beans.JoinPeopleListInfo;
import org.rendara.badminton.beans.MemberInfo;
import org.rendara.badminton.beans.RoundTimeInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.ActivityPresenter;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;

/**
 * Receives presenter results through onSuccess and onFaild, keyed by the presenter's CODE_
 * constants, and handles the footer controls' clicks through onClick.
 */
public class CreateCamScheduleActivity extends BaseActivity implements View.OnClickListener,BaseCallBack {
    RecyclerView lv;
    /**
     * Intent extra key written by startCreateCamScheduleActivity and read back in initView.
     */
    private static String KEY_ID="id";

    ClubMemberAdapter adapter;
    View bottomView;
    TextView submitTv;
    RowView styleRow;
    RowView timeRow;
    Switch swtBt;

    StringBuffer userSb;
    private String aId;
    private ActivityPresenter presenter;
    /**
     * The same list instance is handed to the adapter, so changes made here show up in the list
     * only after notifyDataSetChanged.
     */
    ArrayList<MemberInfo> users = new ArrayList<>();
    /**
     * Match style sent to the server: 0 means none chosen, which submit rejects and getRoundTimes
     * skips; initView sets 2 and showMatchStype sets 2 or 3.
     */
    private int genre=0;
    /**
     * True when every checked member has a handicap; recomputed on each getRoundTimes call and
     * consulted by the switch listener.
     */
    private boolean canSwitch=false;
    int is_handicap=0;
    /**
     * 1 makes the next duration list select its first entry silently, 0 shows it as a pick dialog;
     * only the duration row sets 0.
     */
    int autoLoad=1;
    /**
     * Never changed here, so each member load replaces the list instead of appending.
     */
    private int page=1;
    /**
     * Empty means no duration is chosen; submit refuses to continue until it is set.
     */
    private String roundTimes="";
    private String roundTimesTitle="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_schedule);
        // Paired with the unregister in onDestroy; without it DataEventBus never receives the
        // finish event.
        EventBus.getDefault().register(this);

        initView();
    }

    private void initView() {
        // aId stays null when the extra is absent and is passed on to the presenter as is.
        if(getIntent()!=null){
            aId=getIntent().getStringExtra(KEY_ID);
        }

        TopView topView= (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        lv= (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        lv.setLayoutManager(linearLayoutManager);


        adapter = new ClubMemberAdapter(CreateCamScheduleActivity.this,users);
        lv.setAdapter(adapter);
        bottomView= LayoutInflater.from(this).inflate(R.layout.layout_create_inner_bottom,
                lv,false);
        // The switch, rows and submit button live in this footer, so they scroll below the member
        // rows.
        adapter.setFootView(bottomView);
        swtBt= (Switch) bottomView.findViewById(R.id.switch_spread);

        submitTv= (TextView) bottomView.findViewById(R.id.tv_create);
        submitTv.setOnClickListener(this);

        styleRow= (RowView) bottomView.findViewById(R.id.row_match_style);
        styleRow.setOnClickListener(this);
        styleRow.getTextView().setText("轮转循环");

        timeRow= (RowView) bottomView.findViewById(R.id.row_total);
        timeRow.setOnClickListener(this);

        bottomView.findViewById(R.id.match_rule).setOnClickListener(this);
        // The duration options depend on how many members are checked, so any checkbox change
        // drops the chosen duration and auto-selects the first entry of the new list.
        adapter.setClubMemberListener(new ClubMemberAdapter.onMemberListener() {
            @Override
            public void onChecked(int pos,boolean check) {
                users.get(pos).check=check;
                roundTimes="";
                timeRow.getTextView().setText("请选择比赛时长");
                autoLoad=1;
                getRoundTimes();
            }
        });
        // Must exist before getMembers runs, since that call goes straight to the presenter.
        presenter =new ActivityPresenter(CreateCamScheduleActivity.this);
        is_handicap=0;
        // Style 2 matches the label already shown on the style row.
        genre=2;
        getMembers();

        // getRoundTimes assigns canSwitch before it calls setChecked, so when that programmatic
        // change fires this listener it already sees the new value.
        swtBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(canSwitch){
                    is_handicap=isChecked?1:0;
                    // without handicap only the rotation style is available
                    if(!isChecked&&genre!=2){
                        genre=2;
                        styleRow.getTextView().setText("轮转循环");
                        getRoundTimes();
                    }
                }else {
                    checkUserHander();
                    is_handicap=0;
                    swtBt.setChecked(false);
                    getRoundTimes();
                }
            }
        });
        // Runs on a tap in addition to the checked-change listener, only to warn about checked
        // members without a handicap.
        swtBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkUserHanderAndTip();
            }
        });
    }

    /**
     * The result arrives in onSuccess as CODE_GET_ACTIVITY_DETAIL_ENROLL, where the progress
     * dialog is hidden.
     */
    private void getMembers() {

        showProgressDialog("正在加载会员...");
        presenter.getActivityPeoples(aId,"");
    }

    private void checkUserHander() {
        boolean isOp=true;
        for (int i = 0; i < users.size(); i++) {
            if(users.get(i).check){
                if(!users.get(i).isetHandicap()){
                    isOp=false;
                }
            }
        }
    }

    /**
     * Only checked members are inspected, so with nothing checked no warning appears.
     */
    private void checkUserHanderAndTip() {
        boolean isOp=true;
        for (int i = 0; i < users.size(); i++) {
            if(users.get(i).check){
                if(!users.get(i).isetHandicap()){
                    isOp=false;
                }
            }
        }
        if(!isOp){
            ToastUtil.shortShow(this,"当前有参赛成员尚未评测，请通知该成员进行自评");
        }
    }

    /**
     * Counts checked members and syncs the switch before asking for durations. Example: five
     * members checked, all with a handicap, and canSwitch false before the call, so the switch is
     * turned on and is_handicap becomes 1; if one of them lacks a handicap the switch is forced
     * off. With an empty list nothing at all happens.
     */
    private void getRoundTimes() {
        if(users!=null&&users.size()>0){
            int count=0;
            boolean canop=true;
            for (int i = 0; i < users.size(); i++) {
               boolean check=users.get(i).check;
                if(check){
                    count++;
                    if(!users.get(i).isetHandicap())canop=false;
                }
            }
            // handicap mode is only possible when every selected member has a handicap; it is
            // turned on when it becomes possible and otherwise left as the user set it
            boolean wasOff=!canSwitch;
            canSwitch=canop;
            if(canSwitch){
                if(wasOff){
                    swtBt.setChecked(true);
                    is_handicap=1;
                }
            }else {
                swtBt.setChecked(false);
                is_handicap=0;
            }
            // Zero checked members produce a toast instead of a request; genre 0 skips the request
            // silently.
            if(count<=0){
                ToastUtil.shortShow(this, "请先选择会员！");
            }else if(genre!=0){
                // The answer arrives in onSuccess as CODE_GET_ACTIVITY_ROUND_TIMES and is passed
                // to showRoundTimes.
                presenter.getMatchRoundTime(count,genre+"");
            }
        }
    }


    /**
     * Builds one label per option from its per-person rounds, total count and estimated time, then
     * either takes the first option or shows a pick dialog.
     */
    private void showRoundTimes(final ArrayList<RoundTimeInfo> rts) {
        if(rts!=null&&rts.size()>0){
            final String[] titles=new String[rts.size()];

            for (int i = 0; i < rts.size(); i++) {
               titles[i] ="每人"+rts.get(i).round_times+"场 共"+rts.get(i).count+"场 预计:"+rts.get(i).times;
            }
            // on automatic load take the first option, otherwise let the user pick
            if(autoLoad==1&&titles.length>=1){
                roundTimes=rts.get(0).round_times;
                roundTimesTitle=titles[0];
                timeRow.getTextView().setText(roundTimesTitle);
            }else {
                OptionDialogHelper.showMenuDialog(CreateCamScheduleActivity.this, titles,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                roundTimes=rts.get(i).round_times;
                                roundTimesTitle=titles[i];
                                timeRow.getTextView().setText(roundTimesTitle);
                            }
                        });}

        }else {
            // A null or empty list leaves roundTimes as it was, which is empty after any checkbox
            // change.
            ToastUtil.shortShow(this,"没有比赛时长！");
        }
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
       // Runs for every callback, including duration results that never opened a progress dialog.
       hiddenDialog();
       if(callId== presenter.CODE_GET_ACTIVITY_DETAIL_ENROLL){
           if(obj!=null){
               JoinPeopleListInfo peopleInfo= (JoinPeopleListInfo) obj;

               ArrayList<MemberInfo> mlist=peopleInfo.users;

               // With page fixed at 1 the list is always replaced; all loaded members start
               // checked, and getRoundTimes then auto-selects a duration because autoLoad is still
               // 1.
               if(page<=1)users.clear();
               users.addAll(mlist);
               for (int i = 0; i < users.size(); i++) {
                    users.get(i).check=true;
               }
               adapter.notifyDataSetChanged();
               getRoundTimes();
           }
       }else if(callId== presenter.CODE_GET_ACTIVITY_AUTO_MATCHS){
            ToastUtil.shortShow(this,"成功");
            if(obj!=null){
               ActivityMatchPreviewInfo info= (ActivityMatchPreviewInfo) obj;
               if(info!=null){
                   // The preview screen needs the activity id, which the server result does not
                   // carry here, so it is stamped on before launching.
                   info.activityId=aId;
                   CamSchedulePreviewActivity.startCamSchedulePreviewActivity(CreateCamScheduleActivity.this,info);
               }
            }
       }else if(callId== presenter.CODE_GET_ACTIVITY_ROUND_TIMES){
           // A null result reaches showRoundTimes and takes its empty-list branch.
           ArrayList<RoundTimeInfo> roundList= (ArrayList<RoundTimeInfo>) obj;
           showRoundTimes(roundList);
       }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        // Every failure hides the progress dialog and shows the message passed to this callback.
        hiddenDialog();
        ToastUtil.shortShow(this,msg);
    }

    /**
     * Builds a comma-joined identifier list of checked members and checks, in order, style,
     * selection, at least four members and a chosen duration. Example: identifiers a, b, c, d give
     * "a,b,c,d," which is trimmed to "a,b,c,d" before the request.
     */
    public void submit() {

        userSb=new StringBuffer();
        int selected=0;

        for (int i = 0; i < users.size(); i++) {
            if(users.get(i).check){
               userSb.append(users.get(i).identifier);
               userSb.append(",");
               selected++;
            }
        }
        if(genre==0){
            ToastUtil.shortShow(CreateCamScheduleActivity.this,"请选择赛制!");
        }else {
            String ts=userSb.toString();
            if(ts.length()>0){
                if(selected<4){
                    ToastUtil.shortShow(this,"比赛要4人或以上");
                }else if(TextUtils.isEmpty(roundTimes)){
                    ToastUtil.shortShow(this,"请选择比赛时长!");
                }else {
                    // drop the trailing comma
                    String userArr=ts.substring(0,ts.length()-1);
                    showProgressDialog("正在获取赛程预览...");
                    presenter.getAutoMatch(aId, userArr, is_handicap, roundTimes, genre);
                }
            }else {
                ToastUtil.shortShow(CreateCamScheduleActivity.this,"请选择会员");
            }
        }
    }

    /**
     * Style choice is only offered with handicap on; otherwise a tap does nothing and the style
     * stays 2.
     */
    private void showMatchStype() {
        if(is_handicap!=0) {
            final String[] menus=new String[]{"轮转循环","均衡搭档"};
            OptionDialogHelper.showMenuDialog(CreateCamScheduleActivity.this, menus,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // menu positions map to match styles 2 and 3
                            genre=i+2;
                            if(styleRow!=null){
                                styleRow.getTextView().setText(menus[i]);
                            }
                            // the durations depend on the style
                            autoLoad=1;
                            getRoundTimes();
                        }
                    });
        }
    }

    private void showRuleDialog() {
        String la="什么是让分赛？\n" +"\t业余球会成员水平往往落差比较大，如果随意搭档对阵，常常出现输赢无悬念的无趣对局。\n"
                +"\t让分制赛事既是强队在开赛前预先让分给弱队，比如同样是21分赛制的情况下，以强队0:5弱队的比分开始比赛，其他比赛规则不变，这样强队赢起来不一定很轻松，弱队也有机会赢，营造互有胜负的均衡对局，提高竞技乐趣。\n"
                +"\t例：球友A让分4，球友B让分-2，A让4分，B被让2分，A总的要让B六个球，比赛从 A 0-6 B 开始\n\t"
                +"\n\t轮转循环\n"+"\t所有参赛成员随机轮转搭档及对手，力求搭档到更多不同队友及对阵不同搭档，客观体现个人能力\n\t"
                +"\n\t均衡搭配\n"+"\t把参赛成员随机分成几个水平相当的小组，组内成员循环搭档与其他组别交叉对局，重点是避免对局出现太强对太弱的组合(让分太多的比赛容易速胜速负，比赛精彩度不够)                                                              \n\n "
                +"以上两种模式均保证所有成员上场次数一致，上下场间歇尽量公平";
        // The only button just dismisses the dialog; no state changes.
        OptionDialogHelper.showDialog(this,
                "编制规则",la,
                "关闭", null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.row_match_style:
                showMatchStype();
                break;
            case R.id.row_total:
                // Forces the next duration list to open as a dialog instead of auto-selecting.
                autoLoad=0;
                getRoundTimes();
                break;
            case R.id.tv_create:
                submit();
                break;
            case R.id.match_rule:
                showRuleDialog();
                break;
        }
    }

    /**
     * Entry point for other screens; aid becomes the activity id used for every presenter call.
     */
    public static void startCreateCamScheduleActivity(Context c,String aid){
        Intent it=new Intent(c,CreateCamScheduleActivity.class);
        it.putExtra(KEY_ID,aid);
        c.startActivity(it);
    }

    /**
     * Delivered on the main thread; any event id other than TYPE_ADD_MATCH_FINISH is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DataEventBus(DataEvent message){
        switch (message.eventId){
            case DataEvent.TYPE_ADD_MATCH_FINISH:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delivery to a destroyed screen, matching the register in onCreate.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Lists the match groups of one campaign, whose id arrives as the "aid" intent extra, in a
 * pull-to-refresh expandable list where every group is kept open. Loading goes through
 * ActivityPresenter.getActivitySchedules and deletion goes through MatchPresenter.delInnerMatch.
 * Both report back to onSuccess or onFaild, which tell the requests apart by callId. A successful
 * delete, a pull-down and a TYPE_ADD_MATCH_FINISH event from EventBus each set page back to 1 and
 * reload, so the list is replaced rather than appended to. The EventBus registration made in
 * initView is released in onDestroy.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.adapters.ActivityMatchAdapter;
import org.rendara.badminton.adapters.InnerMatchExpandAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.CampaignMatcheItem;
import org.rendara.badminton.beans.UserInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.ActivityPresenter;
import org.rendara.badminton.presenters.MatchPresenter;
import org.rendara.badminton.views.TopView;

/**
 * 活动/赛程的单组赛事的列表
 */

public class CampaignScheduleActivity extends BaseActivity implements View.OnClickListener, BaseCallBack {
    /**
     * Extra key written by both start methods and read back in initView.
     */
    public static String KEY_ID="aid";
    String aid="";
    TopView topView=null;
    PullToRefreshExpandableListView innerLv;
    ActivityMatchAdapter matchAdapter;
    /**
     * Backing list owned by matchAdapter; it is cleared and refilled in place before the adapter
     * is notified, so assigning a new list here would cut the adapter off from the data.
     */
    ArrayList<CampaignMatcheItem.MegagameItem> matchList;
    ActivityPresenter activityPresenter;
    MatchPresenter matchPresenter;
    UserInfo user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_list);
        initView();
    }

    private void initView(){
        EventBus.getDefault().register(this);
        topView = (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        // Hidden until onSuccess finds that the logged-in user created the campaign; the right
        // button opens the screen for adding a schedule to this campaign.
        topView.getRightTextView().setVisibility(View.INVISIBLE);
        topView.setOnRightListener(new TopView.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                CreateCamScheduleActivity.startCreateCamScheduleActivity(CampaignScheduleActivity.this,aid);
            }
        });

        user=ShareApp.getInstance().getUserInfo();

        // A missing extra leaves aid null, and it is passed to the presenter as it is.
        aid=getIntent().getStringExtra(KEY_ID);
        innerLv = (PullToRefreshExpandableListView) findViewById(R.id.list);
        View vs = LayoutInflater.from(this).inflate(R.layout.view_data_empty, null);
        innerLv.setEmptyView(vs);

        matchList=new ArrayList<>();
        matchAdapter=new ActivityMatchAdapter(this,matchList);
        innerLv.getRefreshableView().setAdapter(matchAdapter);
        matchAdapter.setOnMatchItemListener(new InnerMatchExpandAdapter.ItemClickListener() {
            @Override
            public void onClick(View v, String mid) {
                askDelDialog(mid);
            }
        });
        // With no indicator and group clicks consumed by returning true, the user cannot collapse
        // groups; onSuccess expands them all after each load.
        innerLv.getRefreshableView().setGroupIndicator(null);
        innerLv.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {

                return true;
            }
        });
        innerLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> pullToRefreshBase) {
                // Resetting page makes onSuccess clear the old rows before adding the fresh ones.
                page=1;
                getActivityMatchList();
            }
        });
        // The presenters must exist before getActivityMatchList runs, since it dereferences
        // activityPresenter.
        activityPresenter=new ActivityPresenter(this);
        matchPresenter=new MatchPresenter(this);
        // This dialog is closed by whichever of onSuccess or onFaild arrives.
        showProgressDialog("正在加载赛程列表...");
        getActivityMatchList();
    }

    private void askDelDialog(final String mid) {
        OptionDialogHelper.showDialog(this, "操作提示", "是否要删除",
                "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes first; the delete result comes back to onSuccess as
                        // CODE_DEL_INNER_MATCH, which reloads the list.
                        dialog.dismiss();
                        matchPresenter.delInnerMatch(mid);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Does not touch page; callers that want a full reload set page to 1 before calling.
     */
    public void getActivityMatchList (){
        activityPresenter.getActivitySchedules(aid);
    }

    public static void startCampaignScheduleActivity(Context c, String aid ){
        Intent it=new Intent(c,CampaignScheduleActivity.class);
        it.putExtra(KEY_ID,aid);
        c.startActivity(it);
    }

    public static void startCampaignScheduleActivityForPush(Context c, String aid ){
        Intent it=new Intent(c,CampaignScheduleActivity.class);
        it.putExtra(KEY_ID,aid);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity, such as a
        // push handler.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(it);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
    
        }
    }


    /**
     * A value of 1 or less makes the next successful load clear matchList, and each load adds one.
     * Example: the first load at 1 replaces the list and leaves page at 2; a load at 2 without a
     * reset would append the same groups again.
     */
    private int page = 1;

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        // Runs for every successful call, so the progress dialog and the refresh spinner stop
        // whichever request finished.
        hiddenDialog();
        if (innerLv != null) {
            innerLv.onRefreshComplete();
        }
        if (callId==activityPresenter.CODE_ACTIVITY_MATCHS){
            CampaignMatcheItem mlist= (CampaignMatcheItem) obj;
            // A null result leaves the list and page unchanged.
            if (mlist!=null){
                if (page <= 1) {
                    matchList.clear();
                }
                // With no logged-in user, the right button keeps its current visibility.
                if (user!=null){
                    if (user.identifier.equals(mlist.campaign.user_id)){
                        topView.getRightTextView().setVisibility(View.VISIBLE);
                    }else {
                        topView.getRightTextView().setVisibility(View.INVISIBLE);
                    }
                }
                matchList.addAll(mlist.megagames);
                if (matchList!=null){
                    // Groups are expanded by index after the list is filled, which covers every
                    // group, including any kept from earlier appends.
                    for (int i=0;i<matchList.size();i++){
                        innerLv.getRefreshableView().expandGroup(i);
                    }
                }
                if (matchAdapter!=null){
                    matchAdapter.notifyDataSetChanged();
                }
                page++;
            }
        }else if (callId==matchPresenter.CODE_DEL_INNER_MATCH){
            page = 1;
            getActivityMatchList();
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        // On failure the current rows stay, and the server message is shown as a toast.
        hiddenDialog();
        ToastUtil.shortShow(this,msg);
        if (innerLv!=null){
            innerLv.onRefreshComplete();
        }
    }

    /**
     * Delivered on the main thread so the reload can start from UI code; other event ids are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DataEventBus(DataEvent message) {
        switch (message.eventId) {
            case DataEvent.TYPE_ADD_MATCH_FINISH:
                page=1;
                getActivityMatchList();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}

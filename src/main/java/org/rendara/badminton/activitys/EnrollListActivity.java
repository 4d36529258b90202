/*
 * Shows the members enrolled in one activity, whose id arrives in the intent under KEY_ID, along
 * with gender and capacity counts and a name search. Each load comes from onCreate, a pull-down or
 * the search button, and calls getActivityPeoples with the id and the last searched keyword. The
 * CODE_GET_ACTIVITY_DETAIL_ENROLL callback then replaces the list contents and the summary labels.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.adapters.JoinedAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.JoinPeopleListInfo;
import org.rendara.badminton.beans.MemberInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.ActivityPresenter;
import org.rendara.badminton.views.TopView;

public class EnrollListActivity extends BaseActivity implements BaseCallBack,View.OnClickListener{

    public static String KEY_ID = "key";

    TextView womenTv;
    TextView manTv;
    TextView infoTv;
    TextView totalTv;
    EditText keyWordEt;
    ActivityPresenter activityPresenter;
    PullToRefreshListView lv;
    JoinedAdapter adapter;
    private String aid="";
    /**
     * The adapter holds this same list, so initData edits it in place and only needs
     * notifyDataSetChanged.
     */
    private ArrayList<MemberInfo> peopleList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_list);

        initView();

    }

    private void initView() {
        if(getIntent() != null) {
            aid = getIntent().getStringExtra(KEY_ID);
        }

        if(TextUtils.isEmpty(aid)) {
            // An empty or missing id closes the screen before the list, presenter or labels are
            // set up.
            finish();
        } else {

            TopView topView = (TopView) findViewById(R.id.topView);
            topView.setOnLeftListener(new TopView.OnLeftClickListener() {
                @Override
                public void onLeftClick(View v) {
                    onBackPressed();
                }
            });

            womenTv = (TextView) findViewById(R.id.tv_women);
            manTv = (TextView) findViewById(R.id.tv_man);
            infoTv = (TextView) findViewById(R.id.tv_info);
            keyWordEt = (EditText) findViewById(R.id.et_uname);
            totalTv = (TextView) findViewById(R.id.tv_total_people);
            findViewById(R.id.tv_search).setOnClickListener(this);

            activityPresenter = new ActivityPresenter(this);

            adapter = new JoinedAdapter(this, peopleList);
            lv = (PullToRefreshListView) findViewById(R.id.member_list);
            View vs = LayoutInflater.from(this).inflate(R.layout.view_data_empty,null);
            lv.setEmptyView(vs);
            // Both directions reload the same full list, but the mode set below enables only
            // pull-down.
            lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    getEnrollList();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    getEnrollList();
                }
            });

            lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            lv.setAdapter(adapter);
            getEnrollList();
        }
    }

    private void getEnrollList() {
        showProgressDialog("正在获取中...");
        activityPresenter.getActivityPeoples(aid,keyWord);
    }

    private void initData(JoinPeopleListInfo info) {
        // Each load replaces the whole list rather than appending, so there is no paging; a
        // response with null users leaves it empty and shows the empty view.
        peopleList.clear();
        ArrayList<MemberInfo> mUsers = info.users;
        if(mUsers != null) {
            peopleList.addAll(mUsers);
        }
        adapter.notifyDataSetChanged();
        JoinPeopleListInfo.CampaignLimitInfo campaign = info.campaign;
        if(campaign != null) {
            // With users_count 12, limit_people 20, male 7 and female 5, the labels read
            // "已报名12/20", "会员(12)", "7|" and "5". A null campaign leaves the previous labels
            // unchanged.
            String descStr = "已报名"+campaign.users_count+"/"+campaign.limit_people;
            totalTv.setText("会员("+campaign.users_count+")");
            infoTv.setText(descStr);
            manTv.setText(campaign.male+"|");
            womenTv.setText(""+campaign.female);
        }
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        if(lv != null) {
            // The refresh indicator is stopped on both success and failure, so a pull-down never
            // keeps spinning.
            lv.onRefreshComplete();
        }

        if(callId == activityPresenter.CODE_GET_ACTIVITY_DETAIL_ENROLL) {
            if(obj != null){
                JoinPeopleListInfo info = (JoinPeopleListInfo) obj;
                if(info != null) {
                    initData(info);
                }
            }
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        if(lv != null) {
            lv.onRefreshComplete();
        }
        ToastUtil.shortShow(this, msg);
    }

    public static void startEnrollListActivity(Context c, String id) {
        Intent it = new Intent(c, EnrollListActivity.class);
        it.putExtra(KEY_ID, id);
        c.startActivity(it);
    }

    /**
     * Starts empty, so the first load is unfiltered. A search stores its value, and later
     * pull-downs reuse that keyword until another search.
     */
    String keyWord="";
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                // Clearing the box and searching again sends an empty keyword, as on the first
                // load.
                keyWord = keyWordEt.getText().toString();
                getEnrollList();
                break;

            default:
                break;
        }
    }
}

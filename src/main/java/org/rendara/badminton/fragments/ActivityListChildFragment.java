/*
 * Shows one paged list of activities for the date given in its KEY_VALUE argument, ordered by the
 * current sort key. Requests go through ActivityPresenter with date, order and page, and results
 * come back through onSuccess or onFaild, which both stop the pull-to-refresh spinner. page holds
 * the next page to request: pull-down, refreshList and an update event reset it to 1, and each
 * non-null result advances it. The fragment listens on EventBus from initView until onDestroy.
 */
package org.rendara.badminton.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rendara.badminton.R;
import org.rendara.badminton.activitys.ActivityDetailActivity;
import org.rendara.badminton.adapters.ActivityListAdapter;
import org.rendara.badminton.base.BaseFragment;
import org.rendara.badminton.beans.ActivityInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.ActivityPresenter;

public class ActivityListChildFragment extends BaseFragment implements BaseCallBack {
    public static String KEY_VALUE="value";

    ActivityPresenter activityPresenter;
    ArrayList<ActivityInfo> actions = new ArrayList<>();
    ActivityListAdapter adapter;

    PullToRefreshListView lv;

    /**
     * A value of 1 makes the next result replace the list instead of being appended to it.
     */
    private int page = 1;//第一页开始
    private int status = 0;
    /**
     * MMDD date read from the arguments in initView; it stays empty when there are no arguments.
     */
    private String date = "";//日期参数
    /**
     * Sort key sent with each request and replaced by refreshList.
     */
    private String order="1";//排序参数
    private String dateStr;

    /**
     * Stores menu under KEY_VALUE, where initView reads it back as the date.
     */
    public  static ActivityListChildFragment instance(Context c,String menu){
        ActivityListChildFragment fragment=new ActivityListChildFragment();
        Bundle b=new Bundle();
        b.putString(KEY_VALUE,menu);
        fragment.setArguments(b);
        return fragment;
    }

    public ActivityListChildFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vs = inflater.inflate(R.layout.fragment_child_activity, container, false);
        initView(vs);
        return vs;
    }

    private void initView(View v) {
        if(getArguments()!=null){
            date=getArguments().getString(KEY_VALUE,"");
        }
        // The guard matters because initView runs on every onCreateView while unregistering waits
        // for onDestroy, and EventBus rejects a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        lv = (PullToRefreshListView)v.findViewById(R.id.list);
        View vs= LayoutInflater.from(getContext()).inflate(R.layout.view_data_empty,null);
        lv.setEmptyView(vs);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1, while pull-up requests the page already advanced
                // by the last success.
                page = 1;
                getActivitys();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getActivitys();
            }
        });
        lv.setMode(PullToRefreshBase.Mode.BOTH);

        adapter = new ActivityListAdapter(getActivity(), actions);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the adapter item id as the index into actions, so this relies on that id
                // matching the row's position in actions.
                int pos = (int) l;
                String id = actions.get(pos).identifier;
                ActivityDetailActivity.startActivityDetailActivity(getActivity(), id);
            }
        });
        activityPresenter = new ActivityPresenter(this);
        getActivitys();
    }

    private void getActivitys() {
        if (activityPresenter != null) {
            activityPresenter.getActivityList(date, order, page);
        }
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        if (lv != null) {
            lv.onRefreshComplete();
        }
        if (callId == activityPresenter.CODE_GET_ACTIVITYS) {
            ArrayList<ActivityInfo> mlist = (ArrayList<ActivityInfo>) obj;
            if (mlist != null) {
                // For example, after a first load page is 2, so the next pull-up result is
                // appended and page becomes 3; a null result leaves both page and the list as they
                // are.
                if (page <= 1) {
                    actions.clear();
                }
                actions.addAll(mlist);
                adapter.notifyDataSetChanged();
                page++;
            }
        }
    }


    @Override
    public void onFaild(int callId, int errorId, String msg) {
        if(lv!=null){
            lv.onRefreshComplete();
        }
        String s;
        // A page above 1 means at least one page has already loaded, so the failure is reported as
        // no more data rather than no data.
        if(page>1){
            s="暂无更多数据";
        }else{
            s="暂无数据";
        }
        ToastUtil.shortShow(getActivity(),s);
    }

    /**
     * Empty or null keys are ignored; any other key changes the order and reloads the list from
     * page 1.
     */
    public void refreshList(String key){
       if(!TextUtils.isEmpty(key)){
            order=key;
           page=1;
           getActivitys();
       }
    }
    //注册消息事件监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DataEventBus(DataEvent message) {
        switch (message.eventId) {
            // Only event id 19 (a campaign was created) reloads, from page 1.
            case DataEvent.TYPE_UPDATE_ACTIVITY: {
                page = 1;
                getActivitys();
            }
            break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

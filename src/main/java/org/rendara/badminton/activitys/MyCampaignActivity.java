/*
 * Loads the user's campaigns from ActivityPresenter and shows them through ActivityListAdapter.
 * The page field is shared between the pull listeners and onSuccess. Pull-down sets it to 1 before
 * requesting, while onSuccess advances it only after a page arrives, so a failed request retries
 * the same page on the next pull.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.adapters.ActivityListAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.ActivityInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.ActivityPresenter;
import org.rendara.badminton.views.TopView;

/**
 * Shows the user's campaigns, page 1 when the screen opens; pull down reloads it, pull up adds the next page.
 */
public class MyCampaignActivity extends BaseActivity implements BaseCallBack {

    /**
     * The adapter reads this same list, and onSuccess changes it in place.
     */
    ArrayList<ActivityInfo> items = new ArrayList<>();
    ActivityListAdapter adapter;
    ActivityPresenter presenter;

    PullToRefreshListView lv;
    /**
     * The next page to request; starts at 1 and advances after each loaded page.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_campaign);
        initView();
    }

    private void initView() {

        ((TopView) findViewById(R.id.topView)).setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });


        lv = (PullToRefreshListView) findViewById(R.id.list);

        View vs = LayoutInflater.from(this).inflate(R.layout.view_data_empty,null);
        lv.setEmptyView(vs);

        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset before the request so that onSuccess treats the result as page 1 and
                // replaces the list.
                page = 1;
                getMyCampaign();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the current value of page, which already points past the last loaded
                // page.
                getMyCampaign();
            }
        });
        // BOTH enables pull-down refresh and pull-up loading of the next page.
        lv.setMode(PullToRefreshBase.Mode.BOTH);

        adapter = new ActivityListAdapter(this, items);
        lv.setAdapter(adapter);

        presenter = new ActivityPresenter(this);
        getMyCampaign();

    }

    private void getMyCampaign() {
        // Does nothing if the presenter has not been created yet.
        if(presenter != null) {
            showProgressDialog("加载活动...");
            presenter.getMyCampaingns(page);
        }
    }

    public static void startMyCampaignActivity(Context c) {
        Intent it = new Intent(c, MyCampaignActivity.class);
        c.startActivity(it);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // Stops the refresh indicator on every callback, before checking which call it was.
        lv.onRefreshComplete();
        if (callId == presenter.GET_MY_CAMPAIGNS) {
            if (obj != null) {
                ArrayList<ActivityInfo> mInfo = (ArrayList<ActivityInfo>)obj;
                if(mInfo != null) {

                    // Page 1 replaces the items; later pages are appended.
                    if(page <= 1) {
                        items.clear();
                    }
                    items.addAll(mInfo);
                    adapter.notifyDataSetChanged();
                    // Example: after page 1 arrives page becomes 2, so the next pull-up asks for
                    // page 2. An empty but non-null page still advances the counter.
                    page++;
                }
            }
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        lv.onRefreshComplete();
        // The page counter is left unchanged, so the next pull retries the same page.
        ToastUtil.shortShow(this,msg);
    }
}

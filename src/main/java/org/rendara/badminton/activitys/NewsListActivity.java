/*
 * Builds a pull-to-refresh list of ClubInfo rows with a back button and an empty-state view, and
 * opens ClubDetailActivity for the tapped row. The list starts empty. The adapter wraps the
 * clubInfos list, so rows added to it appear once the adapter is notified. Pulling down resets the
 * page counter to 1, while pulling up and both presenter callbacks take no action.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.adapters.ClubListAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.ClubInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.NewsPresenter;
import org.rendara.badminton.views.TopView;

/**
 * 资讯列表
 */
public class NewsListActivity extends BaseActivity implements BaseCallBack {
    PullToRefreshListView lv;
    /**
     * Page counter for paged loading. Only the pull-down handler changes it.
     */
    int page = 1;
    private ClubListAdapter clubAdapter;
    /**
     * Shared by reference with clubAdapter and read by the item click handler, so both see the
     * same rows.
     */
    private ArrayList<ClubInfo> clubInfos;

    private NewsPresenter newsPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        initView();
    }

    private void initView(){
        TopView topView= (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });

        lv= (PullToRefreshListView) findViewById(R.id.news_list);
        View emptyView= LayoutInflater.from(this).inflate(R.layout.view_data_empty,null);
        lv.setEmptyView(emptyView);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // BOTH enables pulls from the top and from the bottom, so either listener method can fire.
        lv.setMode(PullToRefreshBase.Mode.BOTH);

        // The presenter gets this activity as its callback, so its results would come back through
        // onSuccess or onFaild.
        newsPresenter = new NewsPresenter(this);

        clubInfos = new ArrayList<>();
        clubAdapter = new ClubListAdapter(this,clubInfos);
        lv.setAdapter(clubAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, cast to int, is used as the index into clubInfos. For example, id 2
                // selects the third ClubInfo, and its identifier is passed to the detail screen.
                int posInt = (int) id;
                String aid = clubInfos.get(posInt).identifier;
                ClubDetailActivity.startClubDetailActivity(NewsListActivity.this,aid);
            }
        });
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {

    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {

    }

    public static void startNewsListActivity(Context c){
        Intent it = new Intent(c,NewsListActivity.class);
        c.startActivity(it);
    }

}

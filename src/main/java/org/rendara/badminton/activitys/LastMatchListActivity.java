/*
 * Lists a user's recent matches in a pull-to-refresh list. initView reads the uid from the Intent,
 * wires the list and adapter, and asks UserPresenter for the matches. The reply returns through
 * onSuccess or onFaild. A reply while page is 1 replaces the shown matches and any other reply is
 * appended, and after the first success the list allows only pull-down refresh.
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
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.adapters.RecentMatchAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.InnerMatchInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.views.TopView;

/**
 * 查看最近赛事activity
 */
public class LastMatchListActivity extends BaseActivity implements BaseCallBack {

    PullToRefreshListView lv;
    ArrayList<InnerMatchInfo> matchInfos = new ArrayList<>();
    /**
     * Intent extra key written by startLastMatchListActivityFor and read in initView.
     */
    public static String KEY_UID = "uid";
    RecentMatchAdapter adapter;
    TopView topView;
    UserPresenter userPresenter;
    public String uid = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_match_list);
        initView();
    }

    private void initView() {
        // A missing extra leaves uid null, and the request is still sent with it.
        uid = getIntent().getStringExtra(KEY_UID);
        topView = (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        lv = (PullToRefreshListView) findViewById(R.id.match_list);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.view_data_empty, null);
        lv.setEmptyView(emptyView);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                                    @Override
                                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                                        // Pull-down resets to page 1 so the next reply replaces
                                        // the list rather than appending to it.
                                        page = 1;
                                        getLastMatchs();
                                    }

                                    @Override
                                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                                        getLastMatchs();
                                    }
                                }
        );
        // Both directions are allowed until the first successful reply narrows this.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        userPresenter = new UserPresenter(this);
        // The adapter gets this same list instance, so clearing and filling matchInfos followed by
        // notifyDataSetChanged is what updates the screen.
        matchInfos = new ArrayList<>();
        adapter = new RecentMatchAdapter(this, matchInfos);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        getLastMatchs();
    }

    private int page = 1;

    private void getLastMatchs() {
        userPresenter.getRecentMatchs(uid);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // Ends the refresh spinner on success and on failure alike.
        if (lv != null)
            lv.onRefreshComplete();
        if (callId == userPresenter.CODE_GET_RECENT_MATCH) {
            // The presenter must pass an ArrayList of InnerMatchInfo here; a null list would make
            // addAll throw.
            ArrayList<InnerMatchInfo> list = (ArrayList<InnerMatchInfo>) obj;
            if (page == 1) {
                matchInfos.clear();
            }
            // From now on only pull-down refresh is offered.
            lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            matchInfos.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        if (lv != null)
            lv.onRefreshComplete();
        ToastUtil.shortShow(this, msg);
    }

    public static void startLastMatchListActivityFor(Context c, String uid) {
        Intent it = new Intent(c, LastMatchListActivity.class);
        it.putExtra(KEY_UID, uid);
        c.startActivity(it);
    }
}

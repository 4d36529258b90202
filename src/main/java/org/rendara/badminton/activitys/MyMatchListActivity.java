/*
 * Shows the user's own matches in a pull-to-refresh list, loaded page by page through
 * UserPresenter, which reports back through this activity's BaseCallBack methods. The page counter
 * is shared by the refresh listener and onSuccess. Pulling down resets it to 1 so the next result
 * replaces the list, pulling up keeps it so the result is appended, and each successful load moves
 * it forward by one. The adapter wraps the same ArrayList, so changes to matchs appear after
 * notifyDataSetChanged.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.adapters.MyMatchListAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.BaseMatchInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.views.TopView;

/**
 * 我的比赛
 */
public class MyMatchListActivity extends BaseActivity implements BaseCallBack {
    PullToRefreshListView lv;
    MyMatchListAdapter adapter;

    /**
     * Backing list shared by reference with the adapter. It is changed in place and never
     * reassigned, so the adapter keeps seeing the current rows.
     */
    private ArrayList<BaseMatchInfo> matchs = new ArrayList<>();
    /**
     * Next page to request, starting at 1. A value of 1 or less when a result arrives means that
     * result replaces the list instead of being appended.
     */
    private int page = 1;

    UserPresenter userPresenter;

    TopView topView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_matchs);
        initView();
    }

    private void initView() {
        topView= (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });

        lv= (PullToRefreshListView) findViewById(R.id.match_list);
        View vs= LayoutInflater.from(this).inflate(R.layout.view_data_empty,null);
        lv.setEmptyView(vs);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting before the request makes onSuccess clear the old rows, so a pull-down
                // reloads from the first page.
                page = 1;
                getMyMatchs();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMyMatchs();
            }
        });

        adapter = new MyMatchListAdapter(MyMatchListActivity.this,matchs);
        lv.setAdapter(adapter);
        // The presenter gets this activity as its callback, so every result comes back through
        // onSuccess or onFaild.
        userPresenter = new UserPresenter(this);

        getMyMatchs();
    }

    private void getMyMatchs(){
        // Both callbacks dismiss this dialog.
        showProgressDialog("正在获取我的比赛...");
        userPresenter.getMyMatchList(page);
    }

    public static void startMyMatchListActivity(Context c) {
        Intent it = new Intent(c, MyMatchListActivity.class);
        c.startActivity(it);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // Stops the pull indicator on every callback, including results with other call ids.
        if(lv != null){
            lv.onRefreshComplete();
        }
        if(callId == userPresenter.CODE_GET_MATCH_LIST && obj != null){
            ArrayList<BaseMatchInfo> mms = (ArrayList<BaseMatchInfo>) obj;
            // Example: the first load runs with page 1, fills the list and sets page to 2. A
            // pull-up then requests page 2, appends it and sets page to 3. A pull-down sets page
            // back to 1, so the list is cleared before the new rows are added.
            if(page<=1){
                matchs.clear();
            }
            matchs.addAll(mms);
            adapter.notifyDataSetChanged();
            page++;
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        if(lv != null){
            lv.onRefreshComplete();
        }
        // A failure with an empty message only closes the dialog and the refresh, with no toast.
        if(!TextUtils.isEmpty(msg)){
            ToastUtil.shortShow(this,msg);
        }
    }
}

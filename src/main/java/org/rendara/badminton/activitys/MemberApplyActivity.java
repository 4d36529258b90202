/*
 * Lists a club's pending join requests and lets the user accept or refuse each one. The club id
 * arrives as an extra, and ClubsPresenter makes the requests, with results coming back through
 * onSuccess and onFaild, told apart by callId. The list is paged with pull-to-refresh in both
 * directions: page holds the next page to fetch, and the shared list backs the adapter. After an
 * accept or refuse succeeds, paging resets and the list is reloaded from the first page.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.adapters.MemberApplyAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.MemberInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.ClubsPresenter;
import org.rendara.badminton.views.TopView;

public class MemberApplyActivity extends BaseActivity implements BaseCallBack {
    public static String KEY_CLUBID="clubid";
    PullToRefreshListView lv;
    MemberApplyAdapter adapter;
    ArrayList<MemberInfo> list = new ArrayList<MemberInfo>();
    ClubsPresenter presenter;

    /**
     * Next page to request. Pull-down sets it back to 1; each successful load with a non-null list
     * increments it.
     */
    private int page = 1;
    private String clubId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_list);
        initView();
    }

    private void initView() {
        ((TopView) findViewById(R.id.topView)).setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        // On this path lv stays null, hence the null checks around onRefreshComplete in the
        // callbacks.
        if (getIntent() == null)
            finish();
        else {
            clubId = getIntent().getStringExtra(KEY_CLUBID);
            lv = (PullToRefreshListView) findViewById(R.id.member_list);
            View vs = LayoutInflater.from(this).inflate(R.layout.view_data_empty, null);
            lv.setEmptyView(vs);
            // Pull-down restarts from page 1 and replaces the list; pull-up asks for the current
            // page value, which already points past the last loaded page.
            lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    page = 1;
                    getApplyMemberList();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    getApplyMemberList();
                }
            });
            lv.setMode(PullToRefreshBase.Mode.BOTH);
            adapter = new MemberApplyAdapter(this, list);
            lv.setAdapter(adapter);

            adapter.setRevieweListener(new MemberApplyAdapter.onRevieweListener() {
                @Override
                public void onCheck(final String uid, int status) {
                    // The status argument is ignored; every non-empty uid opens the same
                    // agree/refuse menu.
                    if (!TextUtils.isEmpty(uid)) {
                        showDealDialog(uid);
                    }
                }
            });
            presenter = new ClubsPresenter(this);
            getApplyMemberList();
        }

    }

    private void showDealDialog(final String uid) {
        // Menu order matters: index 0 maps to agree and index 1 to refuse in dealMember.
        String[] menu = new String[]{"同意", "拒绝"};
        OptionDialogHelper.showMenuDialog(this, menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dealMember(uid,which);
            }
        });
    }

    private void dealMember(String uid,int flag) {
        // Any other index does nothing and shows no dialog.
        if (flag==0){
            showProgressDialog("正在同意中...");
            presenter.agreeJoin(clubId, uid);
        }else if (flag==1){
            showProgressDialog("正在拒绝中...");
            presenter.refuseJoin(clubId, uid);
        }


    }

    /**
     * 获取申请数据
     */
    private void getApplyMemberList() {
        // Each fetch shows a progress dialog; both result callbacks hide it.
        showProgressDialog("正在获取申请列表...");
        presenter.getClubPendingList(clubId, page);
    }

    public static void startMemberApplyActivity(Context context,String clubId) {
        Intent it = new Intent(context, MemberApplyActivity.class);
        it.putExtra(KEY_CLUBID,clubId);
        context.startActivity(it);
    }

    public static void startMemberApplyActivityByOut(Context context,String clubId) {
        Intent it = new Intent(context, MemberApplyActivity.class);
        it.putExtra(KEY_CLUBID,clubId);
        // NEW_TASK lets this start from a context that is not an Activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        if (lv != null)
            lv.onRefreshComplete();
        // callId tells which presenter request this result belongs to; an unknown id only closes
        // the dialog and the refresh indicator.
        if (callId == presenter.CODE_GET_PENING_LIST) {
            ArrayList<MemberInfo> mlist = (ArrayList<MemberInfo>) obj;
            if (mlist != null) {
                // Example: the first load with page 1 clears and fills the list, and page becomes
                // 2; pull-up fetches page 2 and appends, and page becomes 3; pull-down resets page
                // to 1 and the next result replaces everything. A null list changes nothing, so
                // the same page is requested next time.
                if (page <= 1)
                    list.clear();
                list.addAll(mlist);
                adapter.notifyDataSetChanged();
                page++;
            }
        } else if (callId == presenter.CODE_AGREE_JOIN) {
            ToastUtil.shortShow(this, "操作成功");
            // After agree or refuse the list is rebuilt from page 1 rather than edited in place.
            page = 1;
            getApplyMemberList();
        } else if (callId == presenter.CODE_REFUSE_JOIN) {
            ToastUtil.shortShow(this, "操作成功");
            page = 1;
            getApplyMemberList();
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        // Failures leave page and the list as they were, so a retry asks for the same page.
        hiddenDialog();
        ToastUtil.shortShow(this, msg);
        if (lv != null)
            lv.onRefreshComplete();
    }
}

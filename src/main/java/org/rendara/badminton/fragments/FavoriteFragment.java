/*
 * Shows one paged favorites list, of users or of activities, chosen by an int argument read in
 * initView. The fragment builds a UserPresenter with itself as callback, asks it for one page at a
 * time, and gets the results back through onSuccess or onFaild. The page field is the shared
 * cursor: pulling down resets it to 1, each successful load appends that page's items and advances
 * it, and a load at page 1 replaces the list instead. Tapping a row opens the detail screen for
 * that user or activity by its identifier.
 */
package org.rendara.badminton.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.activitys.ActivityDetailActivity;
import org.rendara.badminton.activitys.MemberDetailActivity;
import org.rendara.badminton.adapters.ActivityListAdapter;
import org.rendara.badminton.adapters.UserAdapter;
import org.rendara.badminton.base.BaseFragment;
import org.rendara.badminton.beans.ActivityInfo;
import org.rendara.badminton.beans.UserInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.UserPresenter;

public class FavoriteFragment extends BaseFragment implements BaseCallBack {

    /**
     * Bundle key under which newInstance stores the list type; initView reads it back with 0 as
     * the default.
     */
    public static String TYPE_FAVORITE = "TYPE";
    /**
     * 0 selects the user list and 1 the activity list; any other value gets no adapter or click
     * listener, and onSuccess drops its results.
     */
    int listType = 0;
    PullToRefreshListView lv;
    private UserAdapter userAdapter;
    private ArrayList<UserInfo> userList;
    private ActivityListAdapter activeAdapter;
    private ArrayList<ActivityInfo> activityList;
    UserPresenter userPresenter = null;
    /**
     * Number of the next page to request; only a pull-down resets it and only onSuccess advances
     * it.
     */
    private int page = 1;

    /**
     * The type goes into the arguments Bundle, so initView can read it when the view is created.
     */
    public static FavoriteFragment newInstance(int type) {

        FavoriteFragment fragment = new FavoriteFragment();
        Bundle bs = new Bundle();
        bs.putInt(TYPE_FAVORITE, type);
        fragment.setArguments(bs);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vs = LayoutInflater.from(getContext()).inflate(R.layout.fragment_favorite, null);
        initView(vs);
        return vs;
    }

    private void initView(View vs) {
        lv = (PullToRefreshListView) vs.findViewById(R.id.list);
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_data_empty, null);
        lv.setEmptyView(emptyView);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Going back to 1 makes onSuccess clear the list before adding, so a refresh
                // replaces the rows rather than appending.
                page = 1;
                getFavoriteList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is not changed here, because onSuccess has already moved it one past
                // the last page loaded.
                getFavoriteList();
            }
        });
        listType = getArguments().getInt(TYPE_FAVORITE, 0);
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        userPresenter = new UserPresenter(this);
        if (listType == 0) {
            userList = new ArrayList<>();
            userAdapter = new UserAdapter(getContext(), userList);
            lv.setAdapter(userAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row id, not the position argument, is used as the index into the backing
                    // list.
                    int posInt = (int) id;
                    String uid = userList.get(posInt).identifier;
                    MemberDetailActivity.startMemberDetailActivity(getActivity(),uid);
                }
            });
        } else if (listType == 1) {
            activityList = new ArrayList<>();
            activeAdapter = new ActivityListAdapter(getContext(), activityList);
            lv.setAdapter(activeAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int posInt = (int) id;
                    String aid = activityList.get(posInt).identifier;
                    ActivityDetailActivity.startActivityDetailActivity(getActivity(),aid);
                }
            });
        }
        // First load: page is still 1, so the list is filled fresh.
        getFavoriteList();
    }

    private void getFavoriteList() {
        showProgressDialog("正在获取关注列表...");
        // The presenter was built with this fragment, so its answer arrives in onSuccess or
        // onFaild below.
        userPresenter.getMyFavoritList(listType, page);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        if (lv != null) {
            lv.onRefreshComplete();
        }
        // Results from any other call id leave the list and page untouched.
        if (callId == userPresenter.CODE_GET_FAVORITE_LIST) {
            if (listType == 1) {
                if (activityList == null) {
                    activityList = new ArrayList<>();
                }
                // Example: the first load runs with page 1, clears the list, adds the page, and
                // sets page to 2; a pull-up then asks for page 2, appends it, and sets page to 3.
                if (page <= 1) {
                    activityList.clear();
                }
                ArrayList<ActivityInfo> mList = (ArrayList<ActivityInfo>) obj;
                activityList.addAll(mList);
                activeAdapter.notifyDataSetChanged();
                // Advancing only after a successful load keeps page one ahead of the data already
                // shown.
                page++;
            } else if (listType == 0) {
                if (userList == null) {
                    userList = new ArrayList<>();
                }
                if (page <= 1) {
                    userList.clear();
                }
                ArrayList<UserInfo> mList = (ArrayList<UserInfo>) obj;
                userList.addAll(mList);
                userAdapter.notifyDataSetChanged();
                page++;
            }
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        // page is left as it was, so the next pull asks for the same page again.
        hiddenDialog();
        ToastUtil.shortShow(getContext(), msg);
        if (lv != null) {
            lv.onRefreshComplete();
        }
    }
}

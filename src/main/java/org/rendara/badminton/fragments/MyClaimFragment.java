/*
 * Shows a pull-to-refresh list of venue users fetched through VenuesPresenter, keeping only
 * entries whose status is 1 for display, and opens the room detail screen for a tapped row.
 * initView wires up the list, adapter and presenter and triggers the first load. Each load shows a
 * progress dialog, and the presenter answers through onSuccess or onFaild on this fragment. The
 * adapter is built on the same list object that onSuccess fills, so rows change only when that
 * list is mutated and notifyDataSetChanged is called.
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
import org.rendara.badminton.activitys.RoomDetailActivity;
import org.rendara.badminton.adapters.VenueUsersAdapter;
import org.rendara.badminton.base.BaseFragment;
import org.rendara.badminton.beans.VenueUser;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.VenuesPresenter;

public class MyClaimFragment extends BaseFragment implements BaseCallBack{

    PullToRefreshListView lv;
    /**
     * Only pull-down sets this back to 1; while it is 1, a successful response replaces the shown
     * rows instead of adding to them.
     */
    private int page = 1;
    VenueUsersAdapter adapter;
    VenuesPresenter venuesPresenter;//场馆接口类

    ArrayList<VenueUser> list = new ArrayList<>();//反馈的的列表数据
    ArrayList<VenueUser> allList = new ArrayList<>();//所有的列表数据
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vs = inflater.inflate(R.layout.fragment_my_claims, null);
        initView(vs);

        return vs;
    }

    private void initView(View vs) {
        //[1]找到控件id,并且初始化
        lv = (PullToRefreshListView)vs.findViewById(R.id.list);
        // The list shows this view whenever the adapter has no rows, which includes the time
        // before the first response arrives.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_data_empty, null);
        lv.setEmptyView(emptyView);
        //[2]设置监听器
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getVenueUsers();//一进入为page等于1
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Leaves page unchanged, so the response is handled with whatever page currently
                // holds.
                getVenueUsers();
            }
        });

        //[3]设置适配器
        adapter = new VenueUsersAdapter(getActivity(),list);
        // The adapter holds list itself, so onSuccess updates the rows by changing list and then
        // notifying.
        lv.setAdapter(adapter);


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is used as an index into list, the filtered rows the adapter shows,
                // and that row's venue_identifier is passed to the detail screen.
                int point = (int) id;
                String cid = list.get(point).venue_identifier;//跳转的场馆id
                RoomDetailActivity.startRoomDetailActivity(getActivity(), cid);
            }
        });

        //[4]设置presenter
        venuesPresenter = new VenuesPresenter(this);
        // Runs after the presenter is created, because getVenueUsers calls it right away.
        getVenueUsers();
    }

    private void getVenueUsers() {
        //获取数据
        showProgressDialog("正在加载....");
        // No page is passed; the result comes back through onSuccess or onFaild.
        venuesPresenter.getVenueUsers();
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        // The dialog and the refresh indicator are ended before callId is checked, so any reply to
        // this callback stops them.
        hiddenDialog();
        if (lv!=null) {
            lv.onRefreshComplete();
        }
        if (callId == venuesPresenter.CODE_GET_VENUE_USERS) {
            ArrayList<VenueUser> users = (ArrayList<VenueUser>)obj;

            // A null result leaves the shown rows as they were.
            if (users!=null){
                // Example: statuses 1, 0, 1 give tempUser two entries, while allList receives all
                // three.
                int len = users.size();
                ArrayList<VenueUser> tempUser = new ArrayList<>();
                for (int i = 0; i < len ; i++) {
                    int ts = users.get(i).status;
                    if (ts == 1) {
                        tempUser.add(users.get(i));
                    }
                }
                if (page == 1) {
                    list.clear();
                }
                    allList.addAll(users);
                if (tempUser != null && tempUser.size()>0) {
                    list.addAll(tempUser);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        if (lv!=null)
            lv.onRefreshComplete();
        ToastUtil.shortShow(getActivity(), msg);

    }
}

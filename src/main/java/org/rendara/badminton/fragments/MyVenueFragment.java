/*
 * Lists the current user's venues from VenuesPresenter.getMyVenu in a pull-to-refresh list that
 * loads page by page, and opens the room detail screen for a tapped venue. Pull-down resets page
 * to 1 and pull-up advances it. onSuccess clears allList for page 1 or appends otherwise, and
 * because the adapter is built on allList, notifyDataSetChanged shows the change. Each request
 * shows a progress dialog that onSuccess and onFaild close.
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
import org.rendara.badminton.adapters.MyVenueAdapter;
import org.rendara.badminton.base.BaseFragment;
import org.rendara.badminton.beans.MyVenueInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.VenuesPresenter;

public class MyVenueFragment extends BaseFragment implements BaseCallBack{

    PullToRefreshListView lv;
    /**
     * Sent with every request; it is 1 on creation and after each pull-down. Example: two pull-ups
     * from the start request pages 2 and 3, and each result is appended.
     */
    private int page = 1;
    MyVenueAdapter adapter;
    VenuesPresenter venuesPresenter;//场馆接口类

    ArrayList<MyVenueInfo> allList = new ArrayList<>();//所有的列表数据
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the fragment_my_claims layout, inflated with no parent, so the root's XML layout
        // params are not applied.
        View vs = inflater.inflate(R.layout.fragment_my_claims, null);
        initView(vs);

        return vs;
    }

    private void initView(View vs) {
        //[1]找到控件id,并且初始化
        lv = (PullToRefreshListView)vs.findViewById(R.id.list);
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_data_empty, null);
        lv.setEmptyView(emptyView);
        //[2]设置监听器
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getMyVenue();//一进入为page等于1
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up asks for the next page, whose rows are appended.
                page++;
                getMyVenue();
            }
        });
        // BOTH enables pulling in both directions, so each of the two listener methods above can
        // fire.
        lv.setMode(PullToRefreshBase.Mode.BOTH);

        //[3]设置适配器
        adapter = new MyVenueAdapter(getActivity(),allList);
        // The adapter reads allList directly, so rows change only when allList is mutated and
        // notifyDataSetChanged is called.
        lv.setAdapter(adapter);


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is used as an index into allList, whose identifier is passed to the
                // detail screen.
                int point = (int) id;
                String cid = allList.get(point).identifier;//跳转的场馆id
                RoomDetailActivity.startRoomDetailActivity(getActivity(), cid);
            }
        });

        //[4]设置presenter
        venuesPresenter = new VenuesPresenter(this);
        getMyVenue();
    }

    private void getMyVenue() {
        //获取数据
        showProgressDialog("正在加载....");
        // Passes the current page; the reply comes back through onSuccess or onFaild.
        venuesPresenter.getMyVenu(page);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        // The dialog and the refresh indicator are ended before callId is checked, so any reply to
        // this callback stops them.
        hiddenDialog();
        if (lv!=null) {
            lv.onRefreshComplete();
        }
        if (callId == venuesPresenter.CODE_GET_MY_VENUE) {
            ArrayList<MyVenueInfo> infos = (ArrayList<MyVenueInfo>) obj;


            // A null result leaves the shown rows as they are.
            if (infos != null) {
                if (page == 1) {
                    allList.clear();
                }
                allList.addAll(infos);
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        if (lv!=null)
            lv.onRefreshComplete();
        // Shows the presenter's message as a toast; the rows already shown are kept.
        ToastUtil.shortShow(getActivity(), msg);

    }
}

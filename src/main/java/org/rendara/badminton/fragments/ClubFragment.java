/*
 * Lists clubs for the city code stored under "pre.app.selected_city_code", loading one page at a
 * time through ClubsPresenter and showing a progress dialog for each request. Pull-down reloads
 * from page 1 and pull-up asks for the next page. onSuccess clears the list when page is 1 or
 * less, appends the result and decides whether more pages may exist. Failures close the dialog and
 * show the returned message.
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
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.activitys.ClubDetailActivity;
import org.rendara.badminton.adapters.ClubListAdapter;
import org.rendara.badminton.base.BaseFragment;
import org.rendara.badminton.beans.ClubInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.presenters.ClubsPresenter;

public class ClubFragment extends BaseFragment implements BaseCallBack {
    PullToRefreshListView lv;
    private ClubListAdapter clubAdapter;
    ClubsPresenter clubsPresenter = null;
    private ArrayList<ClubInfo> clubInfos;
    /**
     * Advances only after a full page arrives.
     */
    private int page = 1;//分页查询，默认是第一页

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vs = LayoutInflater.from(getContext()).inflate(R.layout.fragment_club_list,null);
        initView(vs);
        return vs;
    }

    private void initView(View vs) {
        lv=(PullToRefreshListView)vs.findViewById(R.id.list);
        View emptyView= LayoutInflater.from(getContext()).inflate(R.layout.view_data_empty,null);
        lv.setEmptyView(emptyView);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page=1;
                getClubList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getClubList();
            }
        });
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        //初始化presenter
        clubsPresenter = new ClubsPresenter(this);
        //初始化数据集合
        clubInfos = new ArrayList<>();
        clubAdapter=new ClubListAdapter(getContext(),clubInfos);
        lv.setAdapter(clubAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item id is used as the index into clubInfos.
                int posInt=(int) id;
                String clubId=clubInfos.get(posInt).identifier;
                ClubDetailActivity.startClubDetailActivity(getActivity(),clubId);
            }
        });
        getClubList();
    }
    private void getClubList(){
        showProgressDialog("正在获取球会列表...");
        // An unset city code is sent as an empty string.
        String district= PrefManager.getPrefString("pre.app.selected_city_code","");
        clubsPresenter.getClubs(district, page);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        if(lv!=null){
            lv.onRefreshComplete();
        }
        if (callId == clubsPresenter.CODE_GET_CLUBS) {
            if (clubInfos == null) {
                clubInfos = new ArrayList<>();
            }
            // Clearing happens before the null check below, so a null first-page result leaves the
            // list empty.
            if (page <= 1) {
                clubInfos.clear();
            }
            ArrayList<ClubInfo> mList = (ArrayList<ClubInfo>) obj;
            // A reply exactly ShareGlobal.PAGE_SIZE long suggests more rows, so page advances and
            // pull-up stays on; a shorter or null reply turns pull-up off. With a size of 10, for
            // example, ten rows move page from 1 to 2, and a later reply of four rows keeps page
            // at 2 and allows only pull-down.
            if (mList != null&&mList.size()==ShareGlobal.PAGE_SIZE) {
                page ++;
                lv.setMode(PullToRefreshBase.Mode.BOTH);
            }else{
                lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            if (mList != null) {
                clubInfos.addAll(mList);
            }
            clubAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        ToastUtil.shortShow(getContext(),msg);
        if(lv!=null){
            lv.onRefreshComplete();
        }
    }
}

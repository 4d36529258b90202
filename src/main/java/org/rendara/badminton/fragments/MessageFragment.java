/*
 * Lists the logged-in user's messages in a pull-to-refresh list. initView wires the list, adapter
 * and MessagePresenter, then loads at once. getMessage asks the presenter only when logged in, and
 * onSuccess replaces messageInfos with the returned list. Failures show a toast only while the
 * fragment is the visible page, which setUserVisibleHint tracks in show.
 */
package org.rendara.badminton.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.adapters.MessageAdapter;
import org.rendara.badminton.base.BaseFragment;
import org.rendara.badminton.beans.MessageInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.MessagePresenter;

public class MessageFragment extends BaseFragment implements BaseCallBack{
    PullToRefreshListView lv;
    MessageAdapter adapter;
    MessagePresenter presenter;
    /**
     * Cleared and refilled in place, never reassigned.
     */
    ArrayList<MessageInfo> messageInfos=new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vs=inflater.inflate(R.layout.fragment_news,null);
        initView(vs);
        return vs;
    }
    private void initView(View vs) {
        lv=(PullToRefreshListView)vs.findViewById(R.id.list);
        View nodataView= LayoutInflater.from(getContext()).inflate(R.layout.view_data_empty,null);
        lv.setEmptyView(nodataView);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is reset here, but getMessages takes only the user id, so both pull
                // directions request the same full list.
                page=1;
                getMessage();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMessage();
            }
        });
        adapter=new MessageAdapter(getContext(),messageInfos);
        lv.setAdapter(adapter);
        // The presenter must be set before getMessage runs, since it is called straight away.
        presenter=new MessagePresenter(this);
        getMessage();
    }
    private int show=0;
    private int page=1;
    private void getMessage(){
        // When logged out, nothing is requested and no progress dialog opens.
        if (ShareApp.getInstance().isLogin()){
            String uid= ShareApp.getInstance().getUserInfo().identifier;
            showProgressDialog("正在获取消息...");
            presenter.getMessages(uid);
        }
    }
    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        if (lv!=null){
            lv.onRefreshComplete();
        }
        if (callId==presenter.CODE_GET_MESSAGE){
            ArrayList<MessageInfo> list=(ArrayList<MessageInfo>)obj;
            // A null result keeps the current messages; a non-null one, even an empty one,
            // replaces them.
            if (list!=null){messageInfos.clear();}
            if (lv!=null)
                lv.onRefreshComplete();
            if (list!=null)
                messageInfos.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        if (lv!=null)
            lv.onRefreshComplete();
        // show is 1 only while this page is visible to the user, so a load that fails in the
        // background shows no toast.
        if (show==1)
            ToastUtil.shortShow(getContext(),msg);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            show=1;
        }else
            show=0;
    }
}

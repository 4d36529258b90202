/*
 * Shows a paged news list in a pull-to-refresh list view, loading each page through NewsPresenter,
 * which reports back to this fragment through onSuccess or onFaild. Pull-down resets the page
 * counter to 1 and reloads, while pull-up requests the current page number. That number advances
 * only after a full page arrives. Results are merged in place into newsInfos, the list handed to
 * the adapter, and the adapter is then notified. A successful load also sets the stored
 * notice_has_new value to 0 and posts an update event.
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

import org.greenrobot.eventbus.EventBus;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.adapters.NewsAdapter;
import org.rendara.badminton.base.BaseFragment;
import org.rendara.badminton.beans.NewsInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.NewsPresenter;

public class NewsFragment extends BaseFragment implements BaseCallBack {

    PullToRefreshListView lv;
    private NewsPresenter newsPresenter;
    private ArrayList<NewsInfo> newsInfos;
    private NewsAdapter newsAdapter;
    /**
     * Next page to request: it starts at 1, pull-down resets it to 1, and onSuccess raises it only
     * when a full page arrives.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vs = inflater.inflate(R.layout.fragment_news, null);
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
                // Resetting before the request makes onSuccess treat the reply as a first page, so
                // the old items are cleared instead of appended to.
                page = 1;
                getNoticeList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getNoticeList();
            }
        });
        // BOTH allows pull-up paging until a short page switches the list to pull-from-start only.
        lv.setMode(PullToRefreshBase.Mode.BOTH);

        newsPresenter = new NewsPresenter(this);

        // onSuccess edits this list in place with clear and addAll and then calls
        // notifyDataSetChanged, so the adapter built from it shows the new items.
        newsInfos = new ArrayList<>();
        newsAdapter = new NewsAdapter(getContext(), newsInfos);
        lv.setAdapter(newsAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // The first load runs with page 1 as soon as the view is built.
        getNoticeList();
    }

    private void getNoticeList() {
        showProgressDialog("正在加载...");
        newsPresenter.getNewsList(page);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        // The dialog and the refresh spinner are closed on every reply, whatever its callId.
        hiddenDialog();
        if (lv != null) {
            lv.onRefreshComplete();
        }
        // Only replies to the notice-list call change the list.
        if (callId == newsPresenter.CODE_GET_NOTICE) {
            ArrayList<NewsInfo> alist = (ArrayList<NewsInfo>) obj;
            if (alist != null) {
                // A page of 1 or less means a fresh load, so the old items are dropped; any later
                // page is appended.
                if (page <= 1)
                    newsInfos.clear();
                // a full page of 15 means more may follow
                if (alist.size() == ShareGlobal.PAGE_SIZE) {
                    lv.setMode(PullToRefreshBase.Mode.BOTH);
                    page++;
                } else {
                    // A shorter page, for example 7 items when the page size is larger, marks the
                    // end: pull-up is turned off and page keeps its value.
                    lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                newsInfos.addAll(alist);
                newsAdapter.notifyDataSetChanged();
                // This runs only after a successful, non-null load, so the flag is cleared and the
                // event is posted only when items were actually received.
                PrefManager.setPrefInt("notice_has_new", 0);
                EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_HAS_NOTICE));
            }
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        if (lv != null) {
            lv.onRefreshComplete();
        }
        // On failure the callback's message is shown as a short toast, and page is not changed, so
        // the next pull asks for the same page again.
        ToastUtil.shortShow(getContext(), msg);
    }
}

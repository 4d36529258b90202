/*
 * Searches venues by keyword in the city stored in preferences and shows them in a pull-to-refresh
 * list, with a tag cloud of past keywords above it. Every search, whether from the search button,
 * a history tag or a pull, goes through searchRoomList to VenuesPresenter, which reports back to
 * this activity as its BaseCallBack through onSuccess or onFaild. The page and key fields are
 * shared by these paths: search resets page to 1, each successful load increments it, and pull-up
 * reuses the current value to fetch the next page. The searchType extra decides whether tapping a
 * row opens the venue's details or stores the venue in preferences, posts an event and closes.
 */
package org.rendara.badminton.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.utils.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.adapters.MenuTagAdapter;
import org.rendara.badminton.adapters.RoomListAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.HistoryInfo;
import org.rendara.badminton.beans.RoomItem;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.HistoryDb;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.VenuesPresenter;
import org.rendara.badminton.views.TopView;

public class SearchActivity extends BaseActivity implements View.OnClickListener,BaseCallBack {

    EditText searchEt;
    TagFlowLayout flowLayout;
    View historyView;
    ArrayList<HistoryInfo> historyInfos;

    MenuTagAdapter menuTagAdapter;
    /**
     * Key of the intent extra that carries the search mode; the static launchers write it and
     * initView reads it back into searchType.
     */
    private static String TYPE_SEARCH = "";
    TopView topView;
    /**
     * Read from the launching intent with default 0; startSearchActivity passes 0 and
     * startSearchVenueForReturn passes 2.
     */
    private int searchType = 0;

    PullToRefreshListView lv ;
    /**
     * Backing list shared with the adapter. onSuccess replaces it for the first page and appends
     * to it for later pages, and item clicks index into it.
     */
    ArrayList<RoomItem> rooms = new ArrayList<RoomItem>();
    RoomListAdapter adapter;

    VenuesPresenter venuesPresenter = null;
    /**
     * Next page to request. It starts at 1, is reset to 1 by search and pull-down, and is
     * incremented after every successful load, so after page 1 arrives it holds 2 and a pull-up
     * asks for page 2.
     */
    int page = 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }

    private void initView() {
        topView = (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
        topView.setOnRightListener(new TopView.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {

            }
        });
        historyView = findViewById(R.id.view_history);
        searchEt = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.tv_clear).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        // Read before the first search so that item clicks already know the mode.
        searchType = getIntent().getIntExtra(TYPE_SEARCH,0);

        lv = (PullToRefreshListView) findViewById(R.id.pullFreshList);
        // The list shows this view whenever the adapter has no rows, for example after a failed
        // first-page load clears rooms.
        View vs = LayoutInflater.from(this).inflate(R.layout.view_data_empty,null);
        lv.setEmptyView(vs);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                searchRoomList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page is left as the last success set it, so this fetches the following page and
                // onSuccess appends it.
                searchRoomList();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The row id, not the position, is used as the index into rooms.
                                int pos = (int)id;
                                String rid = rooms.get(pos).identifier;
                                // search types 1 and 2 pick a venue and return it instead of opening its details
                                if(searchType == 1 || searchType == 2){
                                    String name = rooms.get(pos).name;
                                    PrefManager.setPrefString(ShareGlobal.KEY_SELECT_VENUE_ID, rid);
                                    PrefManager.setPrefString(ShareGlobal.KEY_SELECT_VENUE_NAME, name);
                                    PrefManager.setPrefInt(ShareGlobal.KEY_SELECT_VENUE_TYPE, 0);
                                    PrefManager.setPrefString(ShareGlobal.KEY_SELECT_VENUE_ADDR, rooms.get(pos).address);
                                    PrefManager.setPrefString(ShareGlobal.KEY_SELECT_VENUE_PHONE, rooms.get(pos).phone);
                                    PrefManager.setPrefString(ShareGlobal.KEY_SELECT_VENUE_LAT, rooms.get(pos).lat);
                                    PrefManager.setPrefString(ShareGlobal.KEY_SELECT_VENUE_LNG, rooms.get(pos).lng);
                                    EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_SELECT_VENUES));
                                    finish();
                                }else{
                                    RoomDetailActivity.startRoomDetailActivity(SearchActivity.this,rid);
                                }
            }
        });

        // Only pull-down is allowed until a load succeeds; onSuccess then switches to BOTH to
        // enable load-more, and a failure on a later page switches back.
        lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new RoomListAdapter(SearchActivity.this,rooms, 0);

        lv.setAdapter(adapter);


        flowLayout = (TagFlowLayout) findViewById(R.id.search_flowlayout);
        initHistory();

        // Created after the list and adapter are wired, because searchRoomList runs straight away
        // with the initial key and page 1.
        venuesPresenter = new VenuesPresenter(this);
        searchRoomList();
    }

    public void searchRoomList(){
        showProgressDialog("正在搜索...");
        // The city code is read from preferences on every call, falling back to the default code,
        // so a city changed elsewhere applies to the next search.
        String district = PrefManager.getPrefString(ShareGlobal.PRE_SELECTED_CITY_CODE,ShareGlobal.DEFAULT_CITY_CODE);

        // Sends the district, the current key and page, with the other two arguments fixed here;
        // the result comes back through onSuccess or onFaild.
        venuesPresenter.getVenues(district,0,key,null,page);
    }

    /**
     * Keyword sent with every request. The search button sets it from the text box and a history
     * tag sets it from the tag, and it is kept for pull refreshes.
     */
    private String key = "";
    private void search() {
        page = 1;
        searchRoomList();
    }

    public static void startSearchActivity(Context context){

        Intent it = new Intent(context,SearchActivity.class);
        it.putExtra(TYPE_SEARCH,0);
        context.startActivity(it);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_clear:
                // Clears the stored keywords and hides the history block; the tags already in the
                // layout stay until initHistory runs again.
                HistoryDb.clearHistory();
                if(historyView != null ){
                    historyView.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_search:

                String skey = searchEt.getText().toString();
                // Only a non-empty keyword is saved to history, but the search still runs with
                // whatever the box holds.
                if(!TextUtils.isEmpty(skey)){
                    HistoryInfo info = new HistoryInfo();
                    info.key = skey;
                    HistoryDb.saveHistory(info);
                }
                key = skey;
                search();
                break;
        }
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        if(lv != null ){
            lv.onRefreshComplete();
        }
        // Only room-list results change the list, while the dialog and refresh indicator are
        // cleared for any call id.
        if(callId == venuesPresenter.CODE_GET_ROOMS){
            if(obj != null ){
                ArrayList<RoomItem> mRooms = (ArrayList<RoomItem>) obj;
                // The first page replaces the list and later pages append; a null result leaves
                // both the list and page unchanged.
                if(page <= 1){
                    rooms.clear();
                }
                page++;
                lv.setMode(PullToRefreshBase.Mode.BOTH);
                rooms.addAll(mRooms);
                adapter.notifyDataSetChanged();
                // Rebuilds the tags so a keyword saved by this search shows up.
                initHistory();
            }
        }

    }

    /**
     * Reads the saved keywords and shows them as single-select tags, or hides the history block
     * when none exist. Each call builds a new adapter and a new click listener over a fresh
     * keyword list.
     */
    private void initHistory() {
        final ArrayList<HistoryInfo> historyInfos = HistoryDb.getHistorys();
        if(historyInfos != null && historyInfos.size() > 0){
            if(historyView != null){
                historyView.setVisibility(View.VISIBLE);
            }
            final ArrayList<String> menus = new ArrayList<>();
            for(int i=0;i<historyInfos.size();i++){
                menus.add(historyInfos.get(i).key);
            }

            menuTagAdapter = new MenuTagAdapter(this,menus);
            flowLayout.setMaxSelectCount(1);
            flowLayout.setAdapter(menuTagAdapter);
            flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // A tapped tag copies its keyword into the box and searches from page 1
                    // without saving it to history again.
                    key = menus.get(position);
                    searchEt.setText(key);
                    search();
                    return false;
                }
            });
            menuTagAdapter.setItemInitStatus();
        }else{
            if(historyView != null){
                historyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * First-page failure empties the list; a later failure (no further page) turns load-more off.
     */
    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        if(lv != null ){
            lv.onRefreshComplete();
        }
        if(callId == venuesPresenter.CODE_GET_ROOMS){
            if(page == 1){
                rooms.clear();
                adapter.notifyDataSetChanged();
            }else{
                lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
        ToastUtil.shortShow(this,msg);
    }

    /**
     * Opens the search in mode 2, where tapping a venue stores it and closes the screen instead of
     * opening its details.
     */
    public static void startSearchVenueForReturn(Context activity) {
        Intent it = new Intent(activity,SearchActivity.class);
        it.putExtra(TYPE_SEARCH,2);
        activity.startActivity(it);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 35 with RESULT_OK closes this screen; any other code or result leaves
        // it open.
        if(requestCode == 35){
            if(resultCode == Activity.RESULT_OK){
                finish();
            }
        }
    }
}

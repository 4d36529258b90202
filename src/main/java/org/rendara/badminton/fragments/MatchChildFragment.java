/*
 * Shows one match tab whose kind comes from the title argument: type 1 lists a club's internal
 * matches in an expandable list, and types 2 and 3 fill a plain pull-to-refresh list from the
 * exchange or open match request. onCreateView reads the arguments and inflates the layout for the
 * type, and the init method builds the adapter and presenters and calls getData. Every presenter
 * result comes back through onSuccess or onFaild, which branch on callId. For type 1, clubId,
 * date, page and roleId are shared state: a club choice, a date choice, login events and the
 * club-list response each reset some of them and fetch again.
 */
package org.rendara.badminton.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.utils.CommonUtils;
import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.activitys.CreateInnerMatchActivity;
import org.rendara.badminton.activitys.LoginActivity;
import org.rendara.badminton.adapters.ExMatchAdapter;
import org.rendara.badminton.adapters.InnerMatchExpandAdapter;
import org.rendara.badminton.adapters.PubMatchAdapter;
import org.rendara.badminton.base.BaseFragment;
import org.rendara.badminton.beans.ClubInfo;
import org.rendara.badminton.beans.ExchangeMatchInfo;
import org.rendara.badminton.beans.InterMatchDetailItem;
import org.rendara.badminton.beans.PubMatchInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.MatchPresenter;
import org.rendara.badminton.presenters.UserPresenter;

public class MatchChildFragment extends BaseFragment implements BaseCallBack,View.OnClickListener {
    /**
     * Argument keys shared by the three factories and onCreateView. If a key is missing,
     * onCreateView falls back to defaults: an empty title gives type 1, and a missing model gives
     * 0.
     */
    public static String KEY_TITLE = "title";
    public static String KEY_MODEL = "model";
    public static String KEY_ID="id";
    public static String KEY_ROLE="role_id";
    PullToRefreshListView lv;
    PubMatchAdapter pubAdapter;
    ExMatchAdapter exAdapter;
    MatchPresenter matchPresenter;
    UserPresenter userPresenter;
    InnerMatchExpandAdapter innerAdapter;
    PullToRefreshExpandableListView innerLv;
    TextView selectTv,addMatchTv;
    TextView  dateTv;
    View clubView,loginView;
    /**
     * Backing lists for the three adapters. initAdapter creates only the one matching type, and
     * the other two stay null.
     */
    ArrayList<PubMatchInfo> pubList;
    ArrayList<ExchangeMatchInfo> exList;
    ArrayList<InterMatchDetailItem.MegagameItem> innerList;
    /**
     * Club the requests ask for. It is empty or null until an id argument, the first club of the
     * user's list, or a menu choice fills it.
     */
    String clubId;
    /**
     * 0 means a tab inside MatchFragment with a club picker, 1 a fixed club with picker and add
     * button hidden, and 2 a fixed club with the add button shown.
     */
    int model=0;
    String clubIdArg="";
    /**
     * Club role of the current user; only 1 or 2 lets tv_add open CreateInnerMatchActivity.
     */
    int roleId=0;
    /**
     * Used by MatchFragment for each tab: model 0 and no id, so onCreateView gets null from
     * getString(KEY_ID), and the club comes later from the user's club list.
     */
    public static MatchChildFragment instance(Context c, String menu) {
        MatchChildFragment fragment = new MatchChildFragment();
        Bundle b = new Bundle();
        b.putString(KEY_TITLE, menu);
        b.putInt(KEY_MODEL,0);
        fragment.setArguments(b);
        return fragment;
    }
    /**
     * Model 1 with a fixed club id and role 0; for type 1, initInnerView hides both the club
     * picker and the add button.
     */
    public static MatchChildFragment newMatchFragment(Context c,String menu,String id){
        MatchChildFragment fragment = new MatchChildFragment();
        Bundle b = new Bundle();
        b.putString(KEY_TITLE, menu);
        b.putString(KEY_ID,id);
        b.putInt(KEY_MODEL,1);
        b.putInt(KEY_ROLE,0);
        fragment.setArguments(b);
        return fragment;
    }
    /**
     * Model 2 with a fixed club id and role 1, so the visible add button passes the role check in
     * onClick.
     */
    public static MatchChildFragment newEditMatchFragment(Context c,String menu,String id){
        MatchChildFragment fragment = new MatchChildFragment();
        Bundle b = new Bundle();
        b.putString(KEY_TITLE, menu);
        b.putString(KEY_ID,id);
        b.putInt(KEY_MODEL,2);
        b.putInt(KEY_ROLE,1);
        fragment.setArguments(b);
        return fragment;
    }
    /**
     * Next page to request for internal matches. It is reset to 1 on refresh or on a new club or
     * date, and raised only after an internal-match success, so types 2 and 3 stay at page 1 and
     * each of their responses replaces the list.
     */
    private int page = 1;
    private int status = 0;
    private String title="";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vs=null;

        if (getArguments() != null) {
            title = getArguments().getString(KEY_TITLE, "");
            // Any other title, including an empty one, gives type 1.
            if ("交流赛".equals(title)) {
                type = 2;
             } else if ("公开赛".equals(title)) {
                type = 3;
            }else type=1;
            model=getArguments().getInt(KEY_MODEL);
            // Bundle.getString returns null when instance() stored no id; the check then leaves
            // clubId and roleId untouched.
            clubIdArg=getArguments().getString(KEY_ID);
            if(!TextUtils.isEmpty(clubIdArg)){
                clubId=clubIdArg;
                roleId=getArguments().getInt(KEY_ROLE,0);
            }
        }
        if (type==1){
            vs = inflater.inflate(R.layout.fragment_match_innner, container, false);
            initInnerView(vs);
        }else {
            vs = inflater.inflate(R.layout.fragment_match_child, container, false);
            initView(vs);
        }
        // Paired with unregister in onDestroy; the view may be made again while the fragment lives.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Only the tab embedded in MatchFragment turns full screen off; models 1 and 2 leave that
        // setting alone.
        if (model==0) {
            CommonUtils.setFullScreenEnable(getActivity(), false);
        }
        return vs;
    }

    private void initView(View v) {
        lv = (PullToRefreshListView) v.findViewById(R.id.list);
        View vs= LayoutInflater.from(getContext()).inflate(R.layout.view_data_empty,null);
        lv.setEmptyView(vs);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1. Pull-up keeps page, which this list never
                // advances, so both directions reload the whole list.
                page=1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        // initAdapter reads lv, so it must run after lv is found above.
        initAdapter();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        // The presenter must exist before getData, which calls it at once.
        matchPresenter = new MatchPresenter(this);
        getData();
    }
    private void initInnerView(View v){
        // For model 0, clubIdArg is null here, so clubId stays null until the club list or the
        // menu sets it.
        clubId=clubIdArg;
        selectTv=(TextView)v.findViewById(R.id.tv_select);
        selectTv.setOnClickListener(this);
        addMatchTv=(TextView)v.findViewById(R.id.tv_add);
        addMatchTv.setOnClickListener(this);
        // Model 0 keeps both the selector and the add view as laid out.
        if (model==1) {
            selectTv.setVisibility(View.GONE);
            addMatchTv.setVisibility(View.GONE);
        }else if (model==2){
            selectTv.setVisibility(View.GONE);
            addMatchTv.setVisibility(View.VISIBLE);
        }
        dateTv=(TextView)v.findViewById(R.id.tv_date);
        dateTv.setOnClickListener(this);
        // Hidden until the first internal-match success, which also brings the date list that the
        // date menu needs.
        dateTv.setVisibility(View.INVISIBLE);
        innerLv=(PullToRefreshExpandableListView) v.findViewById(R.id.list);
        clubView=v.findViewById(R.id.view_club);
        clubView=v.findViewById(R.id.view_club);
        loginView=v.findViewById(R.id.view_login);
        v.findViewById(R.id.tv_login_action).setOnClickListener(this);

        View vs= LayoutInflater.from(getContext()).inflate(R.layout.view_data_empty,null);
        innerLv.setEmptyView(vs);
        initAdapter();
        innerLv.getRefreshableView().setAdapter(innerAdapter);
        innerLv.getRefreshableView().setGroupIndicator(null);
        // Returning true consumes group clicks, so groups cannot collapse once onSuccess has
        // expanded them.
        innerLv.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Every refresh of the internal list restarts at page 1.
        innerLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                page=1;
                getData();
            }
        });
        // Both presenters must exist before getData: model 0 may ask userPresenter for clubs, and
        // onSuccess compares callId with codes read from both.
        userPresenter=new UserPresenter(this);
        matchPresenter=new MatchPresenter(this);
        getData();
        // The adapter reports a match id, which goes through the confirm dialog to delInnerMatch;
        // the CODE_DEL_INNER_MATCH success then reloads page 1.
        innerAdapter.setOnMatchItemListener(new InnerMatchExpandAdapter.ItemClickListener() {
            @Override
            public void onClick(View v, String mid) {
                askDelDialog(mid);
            }
        });
    }
    private void askDelDialog(final String mid){
        OptionDialogHelper.showDialog(getActivity(), "操作提示", "是否要删除", "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        matchPresenter.delInnerMatch(mid);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
    private void initAdapter(){
        // Creates only the adapter for the current type. lv is null for type 1 and innerLv is null
        // for types 2 and 3, so each caller must have found its list view first.
        if (type==2) {
            exList = new ArrayList<>();
            exAdapter = new ExMatchAdapter(getActivity(), exList);
            lv.setAdapter(exAdapter);
        }else if (type==3) {
            pubList = new ArrayList<>();
            pubAdapter = new PubMatchAdapter(getActivity(), pubList);
            lv.setAdapter(pubAdapter);
        }else {
            innerList=new ArrayList<>();
            innerAdapter = new InnerMatchExpandAdapter(getActivity(), innerList);
            innerLv.getRefreshableView().setAdapter(innerAdapter);
        }
    }

    /**
     * 1-内部赛 2-交流赛 3-公开赛
     */
    private int type=1;
    /**
     * Routes a load to the request for the current type; for type 1 it also decides which of the
     * login and club panels shows.
     */
    private void getData() {
        if (type==2){
            getExchangeMatchList();
        }else if (type==3) {
            getPubMatchList();
        }else {
            if (loginView!=null){
                loginView.setVisibility(View.GONE);
                clubView.setVisibility(View.VISIBLE);
            }
            // Only model 0 depends on the login. When logged in, it also fetches the user's clubs,
            // whose response can choose a club and fetch again. When logged out, it shows the
            // login panel instead of the club panel.
            if (model==0) {
                if (ShareApp.getInstance().isLogin()) {
                    getMyClubList();
                } else {
                    if (loginView != null) {
                        loginView.setVisibility(View.VISIBLE);
                        clubView.setVisibility(View.GONE);
                    }
                }
            }
            // The internal list is requested whatever the login state, even with an empty clubId.
            // For example, model 0 logged in with no club makes one request with an empty id, then
            // a second with the first club's identifier once the club list arrives.
            showProgressDialog("正在获取比赛列表");
            getInnerMatchList();
        }
    }
    //公开赛
    private void getPubMatchList() {
        matchPresenter.getPubMatchList(clubId);
    }
    //内部赛
    private void getInnerMatchList() {
        matchPresenter.getInnerMatchList(clubId,date, page);
    }
    //交流赛
    private void getExchangeMatchList() {
        matchPresenter.getDoubleMatchList(clubId);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        // Both list views are checked because only one of them exists for a given type.
        if (lv!=null){
            lv.onRefreshComplete();
        }
        if (innerLv!=null){
            innerLv.onRefreshComplete();
        }

        hiddenDialog();
        // callId tells which request this result answers; the internal, exchange, open, club-list
        // and delete results all share this callback.
        if (callId==matchPresenter.CODE_GET_INNER_MATCHS){
            InterMatchDetailItem detail=(InterMatchDetailItem)obj;
            if (detail!=null){
                dateTv.setVisibility(View.VISIBLE);
                // Page 1 replaces the list and later pages append to it, while the date list is
                // replaced on every response.
                if (page<=1){
                    innerList.clear();
                }
                dateInfos.clear();
                dateInfos.addAll(detail.dates);
                innerList.addAll(detail.megagames);
                if (innerList!=null){
                    // Expands each group, in line with the group-click handler that blocks
                    // collapsing.
                    for (int i=0;i<innerList.size();i++){
                        innerLv.getRefreshableView().expandGroup(i);
                    }
                }
                // A date is taken from the response only when none is set, for example on the
                // first load or after a club change cleared it. The first date entry then becomes
                // both the request date and the label.
                if (dateTv!=null&&dateInfos!=null&&dateInfos.size()>0&& TextUtils.isEmpty(date)){
                    date=dateInfos.get(0).date;
                    dateTv.setText(dateInfos.get(0).date_text);
                }
                if (innerAdapter!=null)
                    innerAdapter.notifyDataSetChanged();
                // Advanced only after a non-null result, so a failed load asks for the same page
                // again.
                page++;
                // Each loaded page clears the has_new_megagame preference and posts a
                // TYPE_UPDATE_HAS_MATCH event.
                PrefManager.setPrefInt("has_new_megagame",0);
                EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_HAS_MATCH));
            }
        }else if (callId==matchPresenter.CODE_GET_DOUBLE_MATCHS){
            ArrayList<ExchangeMatchInfo> mlist=(ArrayList<ExchangeMatchInfo>) obj;
            if (mlist!=null){
                if (page<=1){
                    exList.clear();
                }
                exList.addAll(mlist);
                exAdapter.notifyDataSetChanged();
            }
        }else if (callId==matchPresenter.CODE_GET_PUB_MATCHS){
            ArrayList<PubMatchInfo> mlist=(ArrayList<PubMatchInfo>) obj;
            if (mlist!=null){
                if (page<=1){
                    pubList.clear();
                }
                pubList.addAll(mlist);
                pubAdapter.notifyDataSetChanged();
            }
        }else if (callId==userPresenter.CODE_GET_MY_CLUBS){
            ArrayList<ClubInfo> mys=(ArrayList<ClubInfo>)obj;
            if (mys!=null){
                myClubs.clear();
                myClubs.addAll(mys);
                // The first club is taken only when no club is set yet, as for model 0 after
                // login; a fixed club from the arguments or a menu choice is kept.
                if (TextUtils.isEmpty(clubId)&&mys.size()>0){
                    clubId=mys.get(0).identifier;
                    if (!TextUtils.isEmpty(clubId)) {
                        // The first club's role and name are applied only when selectTv exists,
                        // but page 1 for the new club is fetched either way.
                        if (selectTv!=null) {
                            roleId=mys.get(0).club_role_id;
                            selectTv.setText(mys.get(0).name);
                        }
                        page=1;
                        getInnerMatchList();
                    }
                }
            }
        }else if (callId==matchPresenter.CODE_DEL_INNER_MATCH){
            // After a delete, the list reloads from page 1 for the same club and date.
            page=1;
            getInnerMatchList();
        }
    }
    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        if (lv!=null){
            lv.onRefreshComplete();
        }
        if (innerLv!=null) {
            // On a failed first page, the date label falls back to the prompt text, while date
            // itself keeps its value.
            if (page <= 1) {
                if (dateTv != null)
                    dateTv.setText("请选择时间");
            }
            innerLv.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_add:
                // An empty club id stops creation before the role check.
                if (TextUtils.isEmpty(clubId)){
                    ToastUtil.shortShow(getActivity(),"请先选择球会!");
                }else {
                    // roleId comes from the factory argument or from the chosen club's
                    // club_role_id.
                    if (roleId==1||roleId==2) {
                        CreateInnerMatchActivity.startCreateInnerMatchActivity(getActivity(), clubId);
                    }else{
                        ToastUtil.shortShow(getActivity(),"您没有该球会创建内部球赛的权限");
                    }
                }
                break;
            case R.id.tv_date:
                showDateDialog();
                break;
            case R.id.tv_login_action:
                if (!ShareApp.getInstance().isLogin()){
                    LoginActivity.startLoginActivity(getActivity());
                }
                break;
            case R.id.tv_select:
                showMyClubs();
                break;
        }
    }
    /**
     * Date sent with the internal-match request. Empty means none is chosen, so the next response
     * supplies its first date.
     */
    private String date="";
    /**
     * Dates offered by the last internal-match response; their indexes match the menu built in
     * showDateDialog.
     */
    ArrayList<InterMatchDetailItem.InterDate> dateInfos=new ArrayList<>();
    private void showDateDialog(){
     // With no dates known yet, the menu is skipped and the list is simply fetched again.
     if (dateInfos!=null&&dateInfos.size()>0) {
         int len = dateInfos.size();
         String[] dateList = new String[len];
         for (int i = 0; i < len; i++) {
             dateList[i] = dateInfos.get(i).date_text;
         }
         OptionDialogHelper.showMenuDialog(getActivity(), dateList, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 MatchChildFragment.this.date = dateInfos.get(which).date;
                 MatchChildFragment.this.dateTv.setText("" + dateInfos.get(which).date_text);
                 page = 1;
                 if (innerList != null)
                     innerList.clear();
                 getInnerMatchList();
             }
         });

     }else
         getInnerMatchList();
    }
    private void getMyClubList(){
        userPresenter.getMyClubList();
    }
    /**
     * Clubs of the logged-in user from the last club-list response; empty until that response
     * arrives.
     */
    ArrayList<ClubInfo> myClubs=new ArrayList<>();
    private void showMyClubs(){
        if (myClubs!=null&&myClubs.size()>0) {
            int size = myClubs.size();
            String[] menus=new String[size];
            for (int i=0;i<size;i++){
                menus[i]=myClubs.get(i).name;
            }
            OptionDialogHelper.showMenuDialog(getActivity(), menus, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A club without an identifier changes only the label, not the request state.
                    String clubIdStr = myClubs.get(which).identifier;
                    if (!TextUtils.isEmpty(clubIdStr)) {
                        clubId = clubIdStr;
                        // The date and the date list belong to the old club, so they are dropped
                        // and the next response picks the new club's first date.
                        date="";
                        dateInfos.clear();
                        dateTv.setVisibility(View.INVISIBLE);
                        page=1;
                        roleId=myClubs.get(which).club_role_id;
                        if (innerList!=null){
                            innerList.clear();
                        }
                        dateTv.setText("请选择时间");
                        getInnerMatchList();
                    }
                    String cname = myClubs.get(which).name;
                    selectTv.setText(cname);
                }
            });
        }else
            getMyClubList();
    }
    /**
     * Called when logged in: the club panel comes back and the club list is fetched, and the club
     * response picks a club only if clubId is still empty.
     */
    private void onLogin(){
        if (loginView!=null)
            loginView.setVisibility(View.GONE);
        if (clubView!=null){
            getMyClubList();
            clubView.setVisibility(View.VISIBLE);}
    }
    /**
     * Called when logged out: clears club, role and date, so the next club-list response picks the
     * first club again; the labels are reset only when clubView exists.
     */
    private void notLogin(){
        if (loginView!=null)
            loginView.setVisibility(View.VISIBLE);
        if (clubView!=null) {
            dateTv.setText("请选择时间");
            selectTv.setText("请选择球会");
            roleId=0;
            clubId = "";
            date="";
            clubView.setVisibility(View.GONE);
        }
    }
    /**
     * On event 291 the inner-match tab re-reads the login state. When logged in, page restarts at
     * 1; when logged out, club, role and date are cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DataEventBus(DataEvent message) {
        switch (message.eventId){
            case DataEvent.TYPE_UPDATE_MATCH_LIST:
                // Every MatchChildFragment instance registers for events, so the exchange and open
                // tabs must ignore this one.
                if (type != 1) break;
                if (ShareApp.getInstance().isLogin()){
                    onLogin();
                    page=1;
                    // clubId may still be empty here; the club-list response requested by onLogin
                    // then chooses a club and reloads.
                    getInnerMatchList();
                }else{
                    notLogin();
                }
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

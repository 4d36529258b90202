/*
 * Runs the home screen. It builds a list with a banner header, asks a presenter for the index data
 * and the banner ads, and gets them back through onSuccess, where they become titled sections of
 * activities, venues and clubs. The top bar's background fades from transparent to opaque over the
 * first 48 dp of scrolling. EventBus messages refresh the city, the list or the unread-notice dot,
 * and the registration made while the view is built is undone in onDestroy. The date and time
 * pickers share the timeList and durList fields, which getValidTime and changeTime rebuild before
 * the wheels show them.
 */
package org.rendara.badminton.fragments;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.weed.app.pickerlibs.wheelview.WheelView;
import com.valterel.tools.utils.CommonUtils;
import com.valterel.tools.utils.DensityUtil;
import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.WDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.activitys.ClubListActivity;
import org.rendara.badminton.activitys.EWebActivity;
import org.rendara.badminton.activitys.MessageListActivity;
import org.rendara.badminton.activitys.SearchActivity;
import org.rendara.badminton.activitys.SearchRoomActivity;
import org.rendara.badminton.activitys.SelectCityActivity;
import org.rendara.badminton.adapters.BannerImageHolder;
import org.rendara.badminton.adapters.IndexAdapter;
import org.rendara.badminton.base.BaseFragment;
import org.rendara.badminton.beans.ActivityInfo;
import org.rendara.badminton.beans.BannerAd;
import org.rendara.badminton.beans.ClubInfo;
import org.rendara.badminton.beans.IndexInfo;
import org.rendara.badminton.beans.IndexItem;
import org.rendara.badminton.beans.VenueInfo;
import org.rendara.badminton.callbacks.CommonCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.CommonPresenter;
import org.rendara.badminton.presenters.UserPresenter;

/**
 * 首页fragment
 */
public class IndexFragment extends BaseFragment implements View.OnClickListener, CommonCallBack {
    TextView cityTv;
    TextView searchTv;
    ImageView moreTv;
    LinearLayout topView;

    RecyclerView lv;
    IndexAdapter adapter;
    ArrayList<IndexItem> indexItems = new ArrayList<>();
    CommonPresenter commonPresenter = null;
    /**
     * Stored first-launch flag. A value of 1, which is also the default when the preference is
     * unset, opens city selection.
     */
    private int first = 0;
    /**
     * Scroll distance in pixels over which the top bar reaches full opacity. initView sets it to
     * 48 dp.
     */
    private int initHeight = 0;
    /**
     * Alpha runs from fully transparent to fully opaque, the 0 to 255 range Drawable.setAlpha
     * accepts.
     */
    private static final int START_ALPHA = 0;
    private static final int END_ALPHA = 255;
    /**
     * Mutated background of the top bar, so the alpha changes made here stay off other views that
     * share the same drawable state.
     */
    private Drawable drawable;
    ConvenientBanner convenientBanner;
    View hasNoticeView;//是否有未读消息蓝点
    /**
     * Banner image sources. This same list object is handed to the banner, so refreshBanner
     * refills it in place instead of replacing it.
     */
    private ArrayList<String> localImages = new ArrayList<>();
    Dialog dialog;
    TextView searchByDateTv;
    TextView searchByTimeTv;
    /**
     * Label last chosen in the date picker. The confirm handler only applies it when it is
     * non-empty.
     */
    private String dateStr = null;
    private String timeStr = null;
    /**
     * Labels for the seven days in the date picker, rebuilt each time the picker opens.
     */
    private ArrayList<String> items = new ArrayList<String>();
    /**
     * Index reported by the date wheel. The confirm handler subtracts 1 to get a day offset, so
     * the default of 1 gives offset 0.
     */
    private int currentItem = 1;
    /**
     * Start-hour labels such as "9:00", filled by getValidTime.
     */
    private ArrayList<String> timeList = new ArrayList<>();
    /**
     * Duration labels "1小时" to "4小时", capped by the hours left in the day.
     */
    private ArrayList<String> durList = new ArrayList<>();
    /**
     * Chosen booking day. Null makes getValidTime use the current time.
     */
    private Date selectDate = null;
    /**
     * Kept as a field so changeTime can refresh the duration wheel after the start hour changes.
     */
    private WheelView wheelView2 ;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the view is returned and the framework attaches it itself.
        View vs = inflater.inflate(R.layout.fragment_index,container,false);
        initView(vs);
        return vs;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initView(View view){
        CommonUtils.setFullScreenEnable(getActivity(),false);
        topView = (LinearLayout)view.findViewById(R.id.view_top_root);
        CommonUtils.setTopMenus(getActivity(),topView);
        // mutate() gives this background its own state before the alpha is set to fully
        // transparent.
        drawable = topView.getBackground().mutate();
        drawable.setAlpha(START_ALPHA);
        searchTv = (TextView)view.findViewById(R.id.tv_search);
        hasNoticeView = view.findViewById(R.id.view_notice);
        cityTv = (TextView)view.findViewById(R.id.tv_city);
        cityTv.setOnClickListener(this);
        searchTv.setOnClickListener(this);
        moreTv = (ImageView)view.findViewById(R.id.tv_more);
        moreTv.setOnClickListener(this);

        // 首次启动时先选择城市
        first = PrefManager.getPrefInt("pre.app.first",1);
        // With a default of 1, a missing preference also counts as a first launch.
        if(first == 1){
            SelectCityActivity.startCityActivity(getContext());
        }
        // Reads the saved city and may ask for the index list. At this point the presenter field
        // is still null, so getIndex creates a presenter; the assignment after the EventBus
        // registration then replaces it with a new instance.
        initLocationCity();
        lv = (RecyclerView)view.findViewById(R.id.lv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lv.setLayoutManager(layoutManager);
        // The header is inflated without a parent; the adapter shows it as its header row.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_index_banner,null);
        // The adapter is given indexItems, and switchData later refills that same list.
        adapter = new IndexAdapter(getActivity(),indexItems);
        adapter.setHeaderView(headerView);
        lv.setAdapter(adapter);
        // Only the club section's title row reacts; the title string matches the one switchData
        // passes to addTitle for clubs.
        adapter.setTitleClickListener(new IndexAdapter.titleClickListener() {
            @Override
            public void onClick(View v,int pos,String title) {
                if("本地球会".equals(title)){
                    //跳转到球会列表
                    ClubListActivity.startClubListActivity(getActivity());
                }
            }
        });
        // Registered at the first created view and unregistered in onDestroy. DataEventBus is
        // delivered on the main thread.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        commonPresenter = new CommonPresenter(this);
        // Called after the presenter exists, so the banner request is actually sent.
        initBanner(headerView);
        // 48 dp converted to pixels; for example, at density 3 this is 144 px.
        initHeight = DensityUtil.dip2px(getContext(),48);
        // View.setOnScrollChangeListener needs API 23, so older devices fall back to
        // RecyclerView's scroll-state callback.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 滚动监听 6.0+
            lv.setOnScrollChangeListener(new View.OnScrollChangeListener() {

                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // The listener's own scrollY argument is not used; the distance is
                        // recomputed from the first visible item.
                        int realy = getScollYDistance();
                        scrollChange(realy);
                }
            });
        } else {
            // 滚动监听 6.0之下
            lv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // This path only runs when the scroll state changes, so on older devices the
                    // fade updates when scrolling starts or stops, not on every frame.
                    int scrollOffset = recyclerView.computeVerticalScrollOffset();

                    scrollChange(scrollOffset);
                }
            });
        }
    }

    /**
     * 滚动距离
     */
    public int getScollYDistance() {
        // Estimates the scroll distance by assuming every item above has the height of the first
        // visible one. For example, position 2 with 300 px items and a top of -50 gives 2*300+50 =
        // 650.
        LinearLayoutManager layoutManager = (LinearLayoutManager) lv.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }

    /**
     * Maps the scroll offset linearly onto alpha over 0 to initHeight. With initHeight 144, y=72
     * gives a fraction of 0.5 and alpha 127.
     */
    private void scrollChange(int y){
        int sh = initHeight;
        int dy = END_ALPHA;
        int alpha = 0;
        float fraction = 0.0f;
        // Offsets past the fade distance clamp to full opacity, and negative ones clamp to 0, so
        // the fraction stays between 0 and 1.
        if(y > sh){
            y = sh;
            drawable.setAlpha(END_ALPHA);
        }else if(y < 0){
            y = 0;
        }
        // The cast to float keeps integer division from truncating every in-between value to 0.
        fraction = (float) y/sh;
        alpha = (int)(fraction * dy) + 0;
        drawable.setAlpha(alpha);
    }

    /**
     * Sets the date label to today, rebuilds the hour lists from the current time and shows the
     * first start hour together with the first duration.
     */
    private void initDate(){
        Calendar calendar = Calendar.getInstance();
        selectDate = new Date(System.currentTimeMillis());
        calendar.setTime(selectDate);
        String m = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String d = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        // Month is zero-based in Calendar, hence the +1; neither part is zero-padded.
        dateStr = m + "月" + d + "号(今天)";
        if(searchByDateTv != null){
            searchByDateTv.setText(dateStr);
        }
        // Must run before timeList and durList are read below, because it fills both.
        getValidTime(selectDate);
        String initTime = "";
        String initHours = "";
        if(timeList != null){
            initTime = timeList.get(0);
        }
        if(durList != null){
            initHours = durList.get(0);
        }
        if(searchByTimeTv != null){
            String initTimeStr = initTime + "  " + initHours;
            searchByTimeTv.setText(initTimeStr);
        }
    }

    /**
     * Sets the banner to half the screen width, a 2:1 shape; a 1080 px wide screen gives 540 px.
     */
    private void initBanner(View headerView){
        convenientBanner = (ConvenientBanner)headerView.findViewById(R.id.convenientBanner);
        // Depends on ShareGlobal.screenWidth being set before this view is built.
        int height = ShareGlobal.screenWidth / 2;
        convenientBanner.getLayoutParams().height = height;
        // Pages are bound to localImages, which is still empty here and is filled once the banner
        // request returns.
        convenientBanner.setPages(
                new CBViewHolderCreator<BannerImageHolder>() {
                    @Override
                    public BannerImageHolder createHolder() {
                        return new BannerImageHolder(getContext());
                    }
                }, localImages).setPageIndicator(new int[]{R.mipmap.icon_index_normal, R.mipmap.icon_index_focus})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);//设置两个点图片作为翻页指示器
        // The result arrives in onSuccess under CODE_GET_INDEX_BANNER.
        if(commonPresenter != null) {
            commonPresenter.getIndexBanner();
        }
    }

    /**
     * Copies the ads' image sources into localImages in order, shows the banner and binds the
     * pages again.
     */
    private void refreshBanner(ArrayList<BannerAd> ads){
        // Null leaves the previous images untouched. A non-null empty list clears them, but the
        // check below then skips the re-binding.
        if(ads != null){
            localImages.clear();
            for(int i = 0; i < ads.size(); i++){
                localImages.add(ads.get(i).source);
            }
        }
        // The banner is made visible only once there is at least one image.
        if(localImages != null && localImages.size() > 0){
            convenientBanner.setVisibility(View.VISIBLE);
            convenientBanner.setPages(
                    new CBViewHolderCreator<BannerImageHolder>() {
                        @Override
                        public BannerImageHolder createHolder() {
                            return new BannerImageHolder(getContext());
                        }
                    }, localImages).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            // The banner positions follow the order in which ads were copied, so position i opens
            // ads.get(i).target.
            convenientBanner.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (ads != null) {
                        String target = ads.get(position).target;
                        EWebActivity.startWebActivity(getContext(),target);
                    }
                }
            });
        }
    }

    /**
     * Builds seven labels, starting from today, and shows them on one wheel in a confirm/cancel
     * dialog.
     */
    private void showSelectDateDialog(){
        Calendar calendar = Calendar.getInstance();
        items.clear();
        // Offsets 0 to 6 give one week. WDateUtils.afterDay(i) supplies each day, and the week-day
        // name comes from Calendar.DAY_OF_WEEK.
        for(int i = 0; i < 7; i++){
            calendar.setTime(WDateUtils.afterDay(i));
            String m = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            String d = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            String day = m + "月" + d + "号"+ " (" + WDateUtils.getWeekDayStr(calendar.get(Calendar.DAY_OF_WEEK)) +")";
            // The first entry is labelled as today instead of with its week day.
            if(i == 0){
                day = m + "月" + d + "号(今天)";
            }
            items.add(day);
        }
        // The picker view is inflated fresh each time, so no wheel state carries over between
        // openings.
        View vs = LayoutInflater.from(getContext()).inflate(R.layout.wheel_view,null);
        WheelView wheelView = (WheelView)vs.findViewById(R.id.wheel_view_wv);
        TextView tvTitle = (TextView)vs.findViewById(R.id.tv_picker_title) ;
        tvTitle.setText("日期选择");
        wheelView.setOffset(1);
        wheelView.setSeletionFirst();
        wheelView.setItems(items);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Both values only take effect when the user presses confirm.
                dateStr = item;
                currentItem = selectedIndex;
            }
        });
        // The dialog field is shared with the time picker; both buttons dismiss through it, so it
        // must still point at this dialog when they are clicked.
        dialog = OptionDialogHelper.showCustomDialog(getContext(),vs,"确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // dateStr keeps any earlier value, so confirm also works without moving the wheel
                // once a date has been set before.
                if(!TextUtils.isEmpty(dateStr)){
                    dialog.dismiss();
                    searchByDateTv.setText(dateStr);
                    // Turns the wheel index into a day offset. Index 1 gives offset 0, which is
                    // today.
                    selectDate = WDateUtils.afterDay(currentItem - 1);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows start hours and durations on two wheels, built for the currently chosen day.
     */
    private void showSelectTimeDialog(){
        // Rebuilds timeList and durList for selectDate before the wheels are given them.
        getValidTime(selectDate);
        View vs = LayoutInflater.from(getContext()).inflate(R.layout.wheel_double_view, null);
        WheelView wheelView1 = (WheelView) vs.findViewById(R.id.wheel_view_w1);
        // Stored so that a new start hour can narrow the durations through changeTime.
        wheelView2 = (WheelView) vs.findViewById(R.id.wheel_view_w2);
        TextView tvTitle = (TextView)vs.findViewById(R.id.tv_picker_title) ;
        tvTitle.setText("时间段选择");
        wheelView1.setOffset(1);
        wheelView2.setOffset(1);
        wheelView1.setSeletionFirst();
        wheelView2.setSeletionFirst();
        wheelView1.setItems(timeList);
        wheelView2.setItems(durList);
        wheelView1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                timeStr = item;
                // Takes the hour before the colon. "22:00" gives 22, and changeTime then leaves 2
                // durations.
                int p = item.indexOf(":");
                String times = item.substring(0,p);
                if(!TextUtils.isEmpty(times)){
                    // The labels come from String.format("%d:00"), so the part before the colon is
                    // plain digits.
                    int timeInt = Integer.valueOf(times);
                    changeTime(timeInt);
                }
            }
        });
        dialog = OptionDialogHelper.showCustomDialog(getContext(),vs,"确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the start-hour text is written back. The duration wheel has no listener in
                // this dialog.
                if(!TextUtils.isEmpty(timeStr)){
                    dialog.dismiss();
                    searchByTimeTv.setText(timeStr);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 获得指定日期之后有效可预定时间
     */
    private void getValidTime(Date d){
        // Lists the start hours still open on the given day and the durations that fit before
        // midnight, writing both into the shared fields.
        Date date = null;
        // A null day means now.
        if(d == null){
            date = new Date(System.currentTimeMillis());
        }else{
            date = d;
        }
        Calendar calendar = Calendar.getInstance();
        // Encodes a day as year*1000 + day of year; for example, day 45 gives year*1000+45. Day of
        // year never exceeds 366, so comparing these values orders days correctly.
        int nowDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTime(date);
        int hors = 0;
        int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        ArrayList<String> mtimeList = new ArrayList<String>();
        String timeStr = null;
        // HOUR_OF_DAY runs from 0 to 23, so hors is between 1 and 24.
        hors = 24 - hour;
        // Days are compared by year and day of year. A date not later than today gets hours from
        // the date's current hour up to 23. Any later day gets all 24 hours.
        if(nowDay >= day){
            hors = 24 - hour;
            if(hors > 0){
                // For the current day, only hours from now on are listed; hour 21 gives 21:00,
                // 22:00 and 23:00.
                for(int i = hour; i < 24; i++){
                    timeStr = String.format("%d:00",i);
                    mtimeList.add(timeStr);
                }
                timeList.clear();
                timeList.addAll(mtimeList);
            }
        }else {
            hors = 24 - hour;
            //获取0 - 24小时
            if(hors > 0){
                // For a later day all 24 hours are listed, but the durations below still use that
                // date's own hour.
                for(int i = 0; i < 24; i++){
                    timeStr = String.format("%d:00",i);
                    mtimeList.add(timeStr);
                }
                timeList.clear();
                timeList.addAll(mtimeList);
            }
        }
        String ddu = null;
        durList.clear();
        // At most 4 durations, each no longer than the hours left. Hour 22 gives hors 2, so only
        // 1小时 and 2小时.
        for(int k = 1; k <= 4; k++){
            ddu = String.format("%d小时",k);
            if(k <= hors){
                durList.add(ddu);
            }
        }
    }

    /**
     * Recomputes the durations from a chosen start hour, using the same cap as getValidTime, and
     * pushes them into the open duration wheel.
     */
    private void changeTime(int now){
        int hours = 24 - now;
        // Clamping keeps hours from going negative; at 0 the duration list stays empty.
        if(hours <= 0){
            hours = 0;
        }
        String ddu = null;
        durList.clear();
        for(int k = 1; k <= 4; k++){
            ddu = String.format("%d小时",k);
            if(k <= hours){
                durList.add(ddu);
            }
        }
        // Null until the time picker has been opened at least once.
        if(wheelView2 != null){
            wheelView2.refreshList(durList);
        }
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id to the city, message, search, picker or room-search screens.
        switch (view.getId()){
            case R.id.tv_city:
                //跳转城市列表
                SelectCityActivity.startCityActivity(getContext());
                break;
            case R.id.tv_more:
                //跳转消息列表
                MessageListActivity.startMessageListActivity(getActivity());
                break;
            case R.id.tv_search:
                SearchActivity.startSearchActivity(getContext());
                break;
            case R.id.tv_search_by_date:
                showSelectDateDialog();
                break;
            case R.id.tv_search_by_time:
                showSelectTimeDialog();
                break;
            case R.id.tv_search_room:
                SearchRoomActivity.startSearchRoomActivity(getActivity());
            default:
                break;
        }
    }

    /**
     * Requests the index list, creating the presenter if there isn't one yet. The reply comes back
     * in onSuccess under CODE_INDEX.
     */
    private void getIndex(){
        if(commonPresenter == null){
            commonPresenter = new CommonPresenter(this);
        }
        commonPresenter.getIndexList();
    }

    /**
     * Shows the saved city name and, when there is one, reloads the list for that city.
     */
    private void initLocationCity(){
        String city = PrefManager.getPrefString("pre.app.current_city_name","定位中...");
        // An empty stored name shows the placeholder and skips the request.
        if(!TextUtils.isEmpty(city)){
            cityTv.setText(city);
            //根据当前城市去刷新首页列表
            getIndex();
        }else{
            cityTv.setText("定位中...");
        }
    }

    /**
     * Reacts to app events: a city change reloads the city and the list, a club update reloads the
     * list, and a notice update shows or hides the dot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DataEventBus(DataEvent message) {
        switch (message.eventId) {
            case DataEvent.TYPE_UPDATE_CITY:
                //刷新当前城市
                initLocationCity();
                break;
            case DataEvent.TYPE_UPDATE_CLUB_DETAIL:
                //刷新首页列表
                getIndex();
                break;
            case DataEvent.TYPE_UPDATE_HAS_NOTICE:
                //根据是否有新公告更新蓝点
                if(hasNoticeView != null){
                    // Any count above 0 shows the dot; 0 or an unset preference hides it.
                    int hasNotice = PrefManager.getPrefInt("notice_has_new", 0);
                    if(hasNotice > 0){
                        hasNoticeView.setVisibility(View.VISIBLE);
                    }else{
                        hasNoticeView.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Appends a section title row, with optional right-hand text, and returns the same list so
     * calls can be chained.
     */
    private ArrayList<IndexItem> addTitle(ArrayList<IndexItem> list,String title,String bt){
        IndexItem item = new IndexItem();
        item.title = title;
        item.type = IndexItem.TYPE_TITLE;
        // The right-hand text is set only when bt is non-empty.
        if(!TextUtils.isEmpty(bt)){
            item.itemRightText = bt;
        }
        list.add(item);
        return list;
    }

    /**
     * 把返回获取IndexInfo数据解析
     */
    private void switchData(IndexInfo indexs){
        // A null result leaves the current list unchanged.
        if(indexs != null){
            ArrayList<VenueInfo> venueInfos = indexs.venues;
            ArrayList<ActivityInfo> activityInfos = indexs.campaigns;
            ArrayList<ClubInfo> clubInfos = indexs.clubs;
            ArrayList<IndexItem> list = new ArrayList<>();
            // Titles are added even when their section is null, so all three headings always
            // appear, in the order activities, venues, clubs.
            list = addTitle(list,"热门活动",null);
            if(activityInfos != null){
                for(int i = 0; i < activityInfos.size(); i++){
                    IndexItem item = new IndexItem();
                    item.id = activityInfos.get(i).identifier;
                    item.logo = activityInfos.get(i).club_logo;
                    item.clubId = activityInfos.get(i).club_id;
                    item.club_name = activityInfos.get(i).club_name;
                    item.avator =  activityInfos.get(i).user_avatar;
                    item.title = activityInfos.get(i).venue_name;
                    item.date = activityInfos.get(i).time;
                    item.distance = activityInfos.get(i).distance;
                    item.desc = "" + activityInfos.get(i).limit_people;
                    item.addr = activityInfos.get(i).venue_name;
                    item.uname  = activityInfos.get(i).user_name ;
                    item.desc = activityInfos.get(i).note;
                    item.type = IndexItem.TYPE_ACTION;
                    item.status = activityInfos.get(i).status;
                    // Shows the number joined against the limit; 6 users with a limit of 10 gives
                    // "6/10人".
                    item.typeStr = activityInfos.get(i).users_count + "/" + activityInfos.get(i).limit_people + "人";
                    list.add(item);
                }
            }
            list = addTitle(list,"推荐球馆",null);
            if(venueInfos != null){
                for(int i = 0; i < venueInfos.size(); i++){
                    IndexItem item = new IndexItem();
                    item.id = venueInfos.get(i).identifier;
                    item.logo = venueInfos.get(i).logo;
                    item.title = venueInfos.get(i).name;
                    item.addr = venueInfos.get(i).district;
                    item.distance = venueInfos.get(i).distance;
                    item.price = venueInfos.get(i).price;
                    item.type = IndexItem.TYPE_VENUE;
                    item.rank = venueInfos.get(i).rank;
                    list.add(item);
                }
            }
            // The right-hand text here labels the club row; the title click handler in initView
            // opens the club list for this title.
            list = addTitle(list, "本地球会","查看全部球会");
            if(clubInfos != null){
                for (int i = 0; i < clubInfos.size(); i++){
                    IndexItem item = new IndexItem();
                    item.id = clubInfos.get(i).identifier;
                    item.logo = clubInfos.get(i).logo;
                    item.title = clubInfos.get(i).name;
                    // For example, 20 members of whom 8 are female gives "成员 20人8女".
                    item.desc = "成员 " + clubInfos.get(i).club_users_count + "人" + clubInfos.get(i).females + "女";
                    item.addr = clubInfos.get(i).venue_name;
                    item.type = IndexItem.TYPE_CLUB;
                    list.add(item);
                }
            }
            // Replaces the contents of the adapter's list in place and then hands it to setData.
            if(list != null){
                indexItems.clear();
                indexItems.addAll(list);
                adapter.setData(indexItems);
            }
        }
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // Dispatches by request code. Any other code, such as the user-info reply started in
        // onResume, only hides the dialog.
        if(callId == CommonPresenter.CODE_INDEX){
            //返回获取首页数据
            if(obj != null){
                IndexInfo info = (IndexInfo)obj;
                switchData(info);
            }
        }else if(callId == CommonPresenter.CODE_GET_INDEX_BANNER){
            if(obj != null){
                // Unchecked cast; it relies on the presenter returning a list of BannerAd for this
                // code.
                ArrayList<BannerAd> bs = (ArrayList<BannerAd>)obj;
                if(bs != null){
                    refreshBanner(bs);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the user's info each time the screen comes back while logged in; the reply
        // arrives in this fragment's callbacks.
        if(ShareApp.getInstance().isLogin()){
            UserPresenter userPresenter = new UserPresenter(this);
            userPresenter.HttpGetUserInfo();
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        // Hides any loading dialog whichever request failed.
        hiddenDialog();
        if(!TextUtils.isEmpty(msg)){
        }
    }
}

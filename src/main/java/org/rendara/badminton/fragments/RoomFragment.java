/*
 * Shows a paged, pull-to-refresh list of venues for the current city and lets the user narrow it
 * by district, sort order and a multi-select set of services picked from a tag panel. Filter state
 * (district, order, keyword, services, page) lives in fields that getRoomList hands to
 * VenuesPresenter, which answers through onSuccess and onFaild keyed by call id. Filter options
 * arrive through getOption and must be loaded before the tag panel can open. A row tap opens the
 * venue's detail screen or, when started with flag 2, stores the venue and closes the activity.
 * EventBus city and venue updates reload the list from page 1.
 */
package org.rendara.badminton.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weed.app.pickerlibs.wheelview.WheelView;
import com.valterel.tools.utils.ArrayUtils;
import com.valterel.tools.utils.LogUtil;
import com.valterel.tools.utils.WDateUtils;
import com.valterel.tools.views.TagGroup;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.activitys.RoomDetailActivity;
import org.rendara.badminton.activitys.SearchRoomActivity;
import org.rendara.badminton.adapters.RoomListAdapter;
import org.rendara.badminton.base.BaseFragment;
import org.rendara.badminton.beans.OptionInfo;
import org.rendara.badminton.beans.OptionItem;
import org.rendara.badminton.beans.RoomItem;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.VenuesPresenter;
import org.rendara.badminton.views.TopView;

public class RoomFragment extends BaseFragment implements BaseCallBack, View.OnClickListener {
    PullToRefreshListView lv;
    RoomListAdapter adapter;
    /**
     * Rows loaded so far across pages; the item click handler indexes into this list, so it must
     * stay in step with what the adapter shows.
     */
    ArrayList<RoomItem> rooms = new ArrayList<>();

    VenuesPresenter venuesPresenter = null;
    OptionInfo options = null;

    /**
     * Read from the arguments under SearchRoomActivity.KEY_FLAG; value 2 turns a row tap into a
     * pick-and-return, and any other value opens the detail screen.
     */
    private int flag = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vs = inflater.inflate(R.layout.fragment_room, container, false);
        initView(vs);
        // The guard avoids a second registration when the view is recreated, since unregistering
        // happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        return vs;
    }

    TopView topView;
    TagGroup tagGroup;

    private void initView(final View v) {
        if (getArguments() != null) {
            // Must be read before the click listener below runs, which branches on it.
            flag = getArguments().getInt(SearchRoomActivity.KEY_FLAG, 0);
        }
        topView = v.findViewById(R.id.topView);
        initMenuView(v);
        initData();
        lv = v.findViewById(R.id.list);
        View vs = LayoutInflater.from(getContext()).inflate(R.layout.view_data_empty, null);
        lv.setEmptyView(vs);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over from the first page; pull-up reuses page, which onSuccess
                // already advanced after the last full page.
                page = 1;
                getRoomList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getRoomList();
            }
        });
        // Pull-up stays off until a full page arrives and onSuccess switches to BOTH.
        lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new RoomListAdapter(getActivity(), rooms, 0);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row id, not the position i, is used as the index into rooms.
                int pos = (int) l;
                String rid = rooms.get(pos).identifier;

                // This condition reduces to flag != 2, so only flag 2 reaches the pick branch.
                if (flag == 1 || flag != 2) {
                    RoomDetailActivity.startRoomDetailActivity(getActivity(), rid);
                } else {
                    // store the picked venue for the caller and close this screen
                    String name = rooms.get(pos).name;
                    PrefManager.setPrefString("select.venue.id", rid);
                    PrefManager.setPrefString("select.venue.name", name);
                    EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_SELECT_VENUES));
                    getActivity().finish();
                }
            }
        });
        adapter.notifyDataSetChanged();
        // The presenter must exist before getOption and getRoomList, which both call it.
        venuesPresenter = new VenuesPresenter(this);
        // getOption sets district to the city code before getRoomList reads it, so the first
        // request is scoped to the whole city.
        getOption();
        getRoomList();
    }

    private void initMenuView(View vs) {
        areaTv = vs.findViewById(R.id.tv_area);
        timeTv = vs.findViewById(R.id.tv_time);
        distanceTv = vs.findViewById(R.id.tv_distance);
        tagTv = vs.findViewById(R.id.tv_tag);

        areaTv.setOnClickListener(this);
        timeTv.setOnClickListener(this);
        distanceTv.setOnClickListener(this);
        tagTv.setOnClickListener(this);

        menuView = vs.findViewById(R.id.menus);
        okView = vs.findViewById(R.id.layout_ok);
        okTv = vs.findViewById(R.id.tv_mult_tag_ok);
        okTv.setOnClickListener(this);
        flowLayout = vs.findViewById(R.id.flowlayout);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() != R.id.flowlayout) {
                    // A tap on the panel's backdrop hides the panel through showMenu with show set
                    // to 0.
                    showMenu(0, 0);
                }
            }
        });
        flowLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks each touch on the tag area as handled, so it does not reach
                // the backdrop's hide listener.
                return true;
            }
        });
        String cityName = PrefManager.getPrefString("pre.app.current_city_name", "惠州");
        topView.setTitleText("球馆/" + cityName);
    }

    private void initData() {

    }

    /**
     * Also resets the district filter to the city code, dropping any district picked earlier.
     */
    private void getOption() {
        String city = PrefManager.getPrefString("pre.app.selected_city_code", "441300");
        district = city;
        venuesPresenter.getVenueOption(city);
    }

    /**
     * Sends the current filter fields and page; the progress dialog is dismissed in both onSuccess
     * and onFaild.
     */
    private void getRoomList() {
        showProgressDialog("获取场馆...");
        venuesPresenter.getVenues(district, order, keyword, services, page);
    }

    View okView;
    TextView okTv;
    TextView areaTv, timeTv, distanceTv, tagTv;
    /**
     * The header tab currently highlighted; initSelectState keeps at most one selected at a time.
     */
    View selectTv = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_area:
                initSelectState(v);
                showMenu(1, 1);
                break;
            case R.id.tv_time:
                initSelectState(v);
                // Time has no tag panel, so any open panel is hidden before the time dialog is
                // shown.
                hideMenu();
                showSelectTimeDialog();
                break;
            case R.id.tv_distance:
                initSelectState(v);
                showMenu(3, 1);
                break;
            case R.id.tv_tag:
                initSelectState(v);
                showMenu(4, 1);
                break;
            case R.id.tv_mult_tag_ok:
                // Applies the multi-select service choice only when the service panel is the one
                // open.
                initServiceTag();
                break;
        }
    }

    private void initSelectState(View vs) {
        if (selectTv != null) {
            selectTv.setSelected(false);
        }
        // A null argument only clears the old highlight and leaves selectTv pointing at it.
        if (vs != null) {
            vs.setSelected(true);
            selectTv = vs;
        }
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        if (lv != null) {
            lv.onRefreshComplete();
        }
        if (callId == venuesPresenter.CODE_GET_OPTION) {
            if (obj != null) {
                // A null reply leaves options null, so the next showMenu call asks for them again.
                options = (OptionInfo) obj;
            }
        } else if (callId == venuesPresenter.CODE_GET_ROOMS) {
            if (obj != null) {
                ArrayList<RoomItem> mRooms = (ArrayList<RoomItem>) obj;
                // Page 1 replaces the list; later pages are appended.
                if (page <= 1) {
                    rooms.clear();
                }
                // a full page means more rooms may follow
                if (mRooms.size() == ShareGlobal.PAGE_SIZE) {
                    page++;
                    lv.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                rooms.addAll(mRooms);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        if (lv != null) {
            lv.onRefreshComplete();
        }
        if (callId == venuesPresenter.CODE_GET_ROOMS) {
            // A failed room request steps page back, never below 1. A failed first page empties the
            // list; a failed later page keeps the rows loaded so far. Pull-up is switched off until
            // a later full page turns it on again.
            int failedPage = page;
            page--;
            if (page <= 1) {
                page = 1;
            }
            if (failedPage <= 1 && rooms != null && rooms.size() > 0) {
                rooms.clear();
                adapter.notifyDataSetChanged();
            }
            lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (callId == venuesPresenter.CODE_GET_OPTION) {
        }
    }

    TagFlowLayout flowLayout;
    MenuTagAdapter menuAdapter;
    View menuView;
    List menus = new ArrayList();

    /**
     * The flag parameter here is the panel type (1 district, 3 order, 4 services) and hides the
     * fragment's flag field; show 1 opens the panel and any other value hides it.
     */
    private void showMenu(int flag, int show) {
        if (show == 1) {
            if (options == null) {
                // Without options the panel stays closed; the user must tap the tab again after
                // the reply arrives.
                getOption();
                return;
            }
            menuFlag = flag;
            // Only the service panel is multi-select and needs the confirm button.
            if (flag == 4) {
                okView.setVisibility(View.VISIBLE);
            } else {
                okView.setVisibility(View.GONE);
            }
            int[] pos = null;
            switch (flag) {
                case 1:
                    // A position of -1 means nothing has been chosen yet, so no tag is
                    // preselected.
                    if (distriPos > -1) {
                        pos = new int[]{distriPos};
                    }
                    menus = options.districtsList;
                    break;
                case 3:
                    if (ordPos > -1) {
                        pos = new int[]{ordPos};
                    }
                    menus = options.orderList;
                    break;
                case 4:
                    menus = options.serviceList;
                    break;

            }
            menuView.setVisibility(View.VISIBLE);
            menuAdapter = new MenuTagAdapter(menus, flag);
            flowLayout.setAdapter(menuAdapter);
            if (flag == 4) {
                flowLayout.setMaxSelectCount(-1);
                // serviceIds holds the positions confirmed last time in initServiceTag.
                if (serviceIds != null) {
                    menuAdapter.setSelectedList(serviceIds);
                }
            } else {
                flowLayout.setMaxSelectCount(1);
            }
            if (pos != null && flag != 4) {
                menuAdapter.setSelectedList(pos);
            }
            menuAdapter.notifyDataChanged();
        } else {
            menuView.setVisibility(View.GONE);
        }
        // The listener is set again on every call, including hides; single-select taps apply at
        // once, while service taps wait for the confirm button.
        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (menuFlag != 4) {
                    if (menuFlag == 2) {
                        hideMenu();
                    } else {
                        OptionItem item = (OptionItem) menus.get(position);
                        setSelectData(position, item);
                    }
                }

                return true;
            }
        });
    }

    private void hideMenu() {
        if (menuView != null) {
            menuView.setVisibility(View.GONE);
        }
    }

    private int menuFlag = 1;

    /**
     * Stores the tapped option into the filter field for the open panel, labels its tab, then
     * reloads from page 1 and hides the panel.
     */
    private void setSelectData(int p, OptionItem item) {
        switch (menuFlag) {
            case 1:
                areaTv.setText(item.name);
                // Example: picking the third district tag stores that item's code as district and
                // 2 as distriPos, so reopening the panel preselects it.
                district = String.valueOf(item.code);
                distriPos = p;
                break;
            case 2:
                timeTv.setText(item.name);
                break;
            case 3:
                distanceTv.setText(item.name);
                order = item.id;
                ordPos = p;
                break;
        }
        page = 1;
        getRoomList();
        hideMenu();
    }

    /**
     * Builds seven day labels, one for each i from 0 to 6 via WDateUtils.afterDay(i); the first
     * entry uses the today form instead of a weekday.
     */
    private void initDay() {
        Calendar calendar = Calendar.getInstance();
        days.clear();
        String day;
        String m, d;
        int mint;
        for (int i = 0; i < 7; i++) {
            calendar.setTime(WDateUtils.afterDay(i));
            // Calendar months are zero-based, so one is added for display.
            mint = calendar.get(Calendar.MONTH) + 1;
            m = String.valueOf(mint);
            d = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            day = m + "月" + d + "号 (" + WDateUtils.getWeekDayStr(calendar.get(Calendar.DAY_OF_WEEK)) + ")";
            if (i == 0) {
                day = m + "月" + d + "号(今天)";
            }
            days.add(day);
        }

    }

    /**
     * Positions of the chosen district and order tags; -1 means none chosen.
     */
    private int distriPos = -1;
    private int ordPos = -1;
    private int multPos = -1;

    int page = 1;
    int order = 0;
    String keyword = "";
    String district = "";
    String services = "";

    private Date selectDate = null;

    private Dialog dialog = null;

    /**
     * Fills timeList with whole-hour labels and durList with one to four hour labels; a null date
     * means now.
     */
    private void getValidTime(Date d) {
        if (d == null) {
            d = new Date(System.currentTimeMillis());
        }
        Calendar calendar = Calendar.getInstance();
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(d);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        ArrayList<String> mtimeList = new ArrayList<>();
        int y = 24 - hour;
        // Compares only day-of-month numbers; a day not after today offers hours from the current
        // hour to 23, a later day offers all 24.
        if (nowDay >= day) {
            y = 24 - hour;
            if (y > 0) {
                for (int i = hour; i < 24; i++) {
                    String timeStr = String.format("%d:00", i);
                    mtimeList.add(timeStr);
                }
                timeList.clear();
                timeList.addAll(mtimeList);
            }
        } else if (y > 0) {
            for (int i = 0; i < 24; i++) {
                String timeStr = String.format("%d:00", i);
                mtimeList.add(timeStr);
            }
            timeList.clear();
            timeList.addAll(mtimeList);
        }
        // Example: at hour 22, y is 2, so timeList is 22:00 and 23:00 and only the 1- and 2-hour
        // durations are added.
        for (int k = 1; k <= 4; k++) {
            String ddu = String.format("%d小时", k);
            if (k <= y) {
                durList.add(ddu);
            }
        }
    }

    /**
     * Rebuilds durations so a booking starting at hour now ends by midnight; example: now 21 gives
     * 1 to 3 hours, and now 24 or later leaves the list empty.
     */
    private void changeTime(int now) {
        int y = 24 - now;
        if (y <= 0) {
            y = 0;
        }
        durList.clear();
        String ddu;
        for (int k = 1; k <= 4; k++) {
            ddu = String.format("%d小时", k);
            if (k <= y) {
                durList.add(ddu);
            }
        }
        // The duration wheel may not be built yet, in which case only the list is updated.
        if (wheelView2 != null) {
            wheelView2.refreshList(durList);
        }
    }

    private WheelView wheelView1;
    private WheelView wheelView2;
    private WheelView wheelView3;
    private ArrayList<String> timeList = new ArrayList<>();
    private ArrayList<String> durList = new ArrayList<>();
    private ArrayList<String> days = new ArrayList<>();

    private void showSelectTimeDialog() {

    }

    Set<Integer> serviceIds = null;

    /**
     * Turns the selected tag positions into a comma-separated list of service ids sent with the
     * request.
     */
    private void initServiceTag() {
        if (menuFlag == 4) {
            StringBuffer sb = new StringBuffer();
            serviceIds = flowLayout.getSelectedList();
            int optionId;
            if (serviceIds != null && serviceIds.size() > 0) {
                for (int idInt : serviceIds) {
                    // Each position indexes serviceList, so serviceIds must come from a panel
                    // built from that same list.
                    if (options.serviceList.get(idInt) != null) {
                        optionId = options.serviceList.get(idInt).id;
                        sb.append(optionId);
                        sb.append(",");
                    }
                    LogUtil.show("" + idInt);
                }
                if (sb != null && sb.length() > 0) {
                    String ss = sb.toString();
                    // Drops the trailing comma; example: positions {0, 2} whose items have ids 5
                    // and 9 give "5,9".
                    services = ss.substring(0, ss.length() - 1);
                }
            } else {
                // An empty selection clears both the remembered positions and the services filter.
                serviceIds = null;
                services = "";
            }
            page = 1;
            getRoomList();
            showMenu(menuFlag, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DataEventBus(DataEvent message) {
        switch (message.eventId) {
            case DataEvent.TYPE_UPDATE_CITY:
                if (topView != null) {
                    // The fallback text differs from initMenuView's because this runs after a city
                    // update.
                    String city = PrefManager.getPrefString("pre.app.current_city_name", "定位中...");
                    topView.setTitleText("球馆/" + city);
                }
                // getOption resets district to the new city code before getRoomList reads it, so
                // the reload uses the new city.
                getOption();
                page = 1;
                getRoomList();
                break;
            // Event 33 refetches the list from page 1.
            case DataEvent.TYPE_UPDATE_VENUE:
                page = 1;
                getRoomList();
                break;
        }
    }

    /**
     * Builds one tag view per OptionItem and preselects it when it matches the active filter for
     * its panel type.
     */
    private class MenuTagAdapter extends TagAdapter {
        private int type = 0;

        public MenuTagAdapter(List<String> datas, int ty) {
            super(datas);
            type = ty;
        }

        LayoutInflater mInflater = LayoutInflater.from(getContext());

        @Override
        public View getView(FlowLayout parent, int position, Object obj) {
            TextView titleTv = (TextView) mInflater.inflate(R.layout.item_menu_tag, flowLayout, false);
            OptionItem item = (OptionItem) obj;
            titleTv.setText(item.name);
            if (type == 3) {
                if (item.id == order) {
                    titleTv.setSelected(true);
                }
            } else if (type == 4) {
                // Splits the services filter into ids and marks the tag when ArrayUtils.contains
                // returns anything but -1; with services empty no tag matches.
                String[] sint = services.split(",");
                if (ArrayUtils.contains(sint, "" + item.id) != -1) {
                    titleTv.setSelected(true);
                }
            } else if (type == 1) {
                // District tags are matched by code against district, which getOption may have set
                // to the city code.
                if (item.code.equals(district)) {
                    titleTv.setSelected(true);
                }
            }
            return titleTv;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView so events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}

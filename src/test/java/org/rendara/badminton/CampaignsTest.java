/*
 * Drives the campaign screens against the backend's seeded data: the dated lists and their sort
 * orders, creating and editing a campaign, the detail opened from a push, following, joining paid
 * and free campaigns and being refused, the enrolled list with its search, and the user's own
 * campaigns. Each test first adjusts the Store: a signed-in user, a club membership, a follow, a
 * deadline or a limit. It then works the screens through AppRun and checks both what they show and
 * what the Store holds afterwards. The private helpers at the end wrap the waits every test
 * repeats. They open a detail once it has loaded, join once the button shows, retry the handicap
 * sheet until its options arrive, set the time wheels, tap a list row once the adapter has enough
 * rows, and compare the order of texts.
 */
package org.rendara.badminton;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.views.wheel.WheelView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendara.badminton.activitys.ActivityDetailActivity;
import org.rendara.badminton.activitys.CreateActionActivity;
import org.rendara.badminton.activitys.EditActiveActivity;
import org.rendara.badminton.activitys.EnrollListActivity;
import org.rendara.badminton.activitys.FieldListActivity;
import org.rendara.badminton.activitys.MyCampaignActivity;
import org.rendara.badminton.activitys.SearchActivity;
import org.rendara.badminton.activitys.ToPayCampaignActivity;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.fragments.ActivityFragment;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Campaign jobs E1–E6 and my campaigns (JOBS.md §E), from the screens their callers open. Seeded campaigns 31–35. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // tall enough to show every row of a list
public class CampaignsTest {
    /**
     * The titles the lists show for the seeded campaigns; tests compare where they fall in
     * AppRun.texts to check filtering and order.
     */
    private static final String N31 = "飞羽周三夜场，欢迎临打球友", N32 = "惠阳双打练习", N33 = "天河周末约球",
            N34 = "飞羽周四夜场", N35 = "晨练，免费，自带球";
    private Backend b;

    @Before
    public void setUp() {
        // A fresh backend per test, so Store edits made by one test never reach another.
        b = AppRun.backend();
        // The app's sign-in survives between tests; tests that need a user sign in again
        // afterwards.
        ShareApp.getInstance().logout();
    }

    @After
    public void tearDown() {
        // Waits for the app's requests in flight before the backend goes, so no late answer
        // reaches the next test.
        AppRun.stop(b);
    }

    @Test
    public void e1ListsTheDayOfTheTabInTheCity() {
        // With no one signed in, the tab lists today's campaigns of the default city.
        MainActivity main = openTab();
        assertTrue(N31, AppRun.waitForText(main, N31));
        Fragment today = child(main, ActivityFragment.TAG_ONE);
        today.getFragmentManager().beginTransaction().detach(today).commitNow(); // its view goes, as on a back stack
        // Reattaching builds a new view, and the list must fill again from a new load rather than
        // stay empty.
        today.getFragmentManager().beginTransaction().attach(today).commitNow();
        assertTrue(N31, AppRun.waitForText(main, N31));
        assertTrue(AppRun.texts(main).contains(N32));
        assertFalse(AppRun.texts(main).contains(N33)); // 广州
        assertFalse(AppRun.texts(main).contains(N34)); // tomorrow
        // The second date tab switches the list to tomorrow's campaigns.
        main.findViewById(R.id.tv_two).performClick();
        assertTrue(N34, AppRun.waitForText(main, N34));
        assertFalse(AppRun.texts(main).contains(N31));
        // The first row of tomorrow's list opens the detail, with the campaign id as a string
        // extra.
        tapRow(child(main, ActivityFragment.TAG_TWO).getView(), R.id.list, 0);
        Activity detail = AppRun.next();
        assertEquals("34", detail.getIntent().getStringExtra(ActivityDetailActivity.ACTIVITY_KEY));
        assertTrue("组织者  林羽", AppRun.waitForText(detail, "组织者  林羽"));
    }

    @Test
    public void e1DateTabsAndSortOrders() {
        // A signed-in user placed near venue 12 who follows campaign 32. Distance and follow order
        // then put 32 first, while time order puts 31 first.
        Store.User u = AppRun.signIn(b, "13800000031");
        u.lat = "22.79"; // beside venue 12, where campaign 32 is
        u.lng = "114.45";
        b.store.follows.add(new Store.Follow(u.identifier, 1, "32"));
        MainActivity main = openTab();
        // Each tab label is a date in the MM月dd号 pattern, a line break and the matching word from
        // days, one day apart starting today.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("MM月dd号", Locale.CHINA);
        String[] days = {"今天", "明天", "后天", "两天后"};
        int[] tabs = {R.id.tv_one, R.id.tv_two, R.id.tv_third, R.id.tv_four};
        for (int i = 0; i < 4; i++) {
            assertEquals(f.format(c.getTime()) + "\n" + days[i], ((TextView) main.findViewById(tabs[i])).getText().toString());
            c.add(Calendar.DATE, 1);
        }
        assertTrue(N32, AppRun.waitForText(main, N32));
        assertTrue(before(main, N31, N32)); // by time
        main.findViewById(R.id.tv_search_by_distance).performClick();
        // waitBefore rather than before, because each sort button reloads the list from the server
        // first.
        assertTrue(waitBefore(main, N32, N31));
        main.findViewById(R.id.tv_search_by_time).performClick();
        assertTrue(waitBefore(main, N31, N32));
        main.findViewById(R.id.tv_search_by_focus).performClick();
        assertTrue(waitBefore(main, N32, N31));
        // The third tab lists the day after tomorrow, where campaign 35 falls.
        main.findViewById(R.id.tv_third).performClick();
        assertTrue(N35, AppRun.waitForText(main, N35));
    }

    @Test
    public void e2CreatesFromTheTabWithClubMembersVenueAndCourt() {
        // Only a club president may create here, so the user is given that role in club 21 first.
        Store.User u = president();
        MainActivity main = openTab();
        ((TopView) main.findViewById(R.id.topView)).getRightTextView().performClick();
        // The top bar's right text starts the create form.
        CreateActionActivity a = (CreateActionActivity) AppRun.next();
        // The club row only opens a list once the clubs have loaded. Each poll clicks it again
        // until a list dialog is up.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                a.findViewById(R.id.row_select).performClick();
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null;
            }
        }));
        // The first club is club 21, and c.club_id is checked against it below.
        AppRun.pickItem(0);
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_select, "惠州飞羽羽毛球会");
        android.widget.GridView members = (android.widget.GridView) a.findViewById(R.id.gv_member);
        // The member grid fills from the server; the five members of club 21 must be there before
        // one is picked.
        assertTrue(AppRun.waitFor(count(members, 5)));
        // Position 2 is user "2", so user_ids ends up as the creator followed by "2".
        members.performItemClick(null, 2, 2); // 陈晓, the director
        String start = pickStart(a);
        pickEnd(a, start);
        ((RowView) a.findViewById(R.id.row_limit)).getEditTextView().setText("8");
        // Wheel item 3 shows as "2" on the row and is saved as limit_handicap "2", so the row
        // value is not the item index.
        Dialog level = levelSheet(a);
        ((WheelView) level.findViewById(R.id.wheel_level)).setCurrentItem(3);
        level.findViewById(R.id.tv_ok).performClick();
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_hand, "2");
        a.findViewById(R.id.row_room).performClick();
        // The venue row opens SearchActivity; tapping a result closes it and hands the venue back
        // to the form.
        Activity search = AppRun.next();
        assertTrue(search instanceof SearchActivity);
        tapRow(search.getWindow().getDecorView(), R.id.pullFreshList, 0);
        assertTrue(search.isFinishing());
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_room, "惠城羽毛球馆");
        a.findViewById(R.id.row_addr).performClick();
        Activity courts = AppRun.next();
        assertTrue(courts instanceof FieldListActivity);
        PullToRefreshListView fields = (PullToRefreshListView) courts.findViewById(R.id.field_list);
        // Venue 11 starts with four courts.
        assertTrue(AppRun.waitFor(count(fields.getRefreshableView(), 4)));
        AppRun.pullDown(fields, 300); // each pull reloads the courts
        AppRun.settle();
        // A fifth court added only in the Store appears after the next pull, which shows that the
        // pull loads from the server again.
        com.google.gson.JsonObject court = new com.google.gson.JsonObject();
        court.addProperty("identifier", "1105");
        court.addProperty("name", "5号场");
        b.store.venues.get("11").yards.add(court);
        AppRun.pullDown(fields, 300);
        assertTrue(AppRun.waitFor(count(fields.getRefreshableView(), 5)));
        // Row 1 is court 1102, shown as the second court.
        tapRow(courts.getWindow().getDecorView(), R.id.field_list, 1);
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_addr, "2号场");
        ((RowView) a.findViewById(R.id.row_ball)).getEditTextView().setText("亚狮龙5号");
        AppRun.type(a, R.id.et_member_men, "20");
        AppRun.type(a, R.id.et_member_women, "15");
        AppRun.type(a, R.id.et_temp_men, "30");
        AppRun.type(a, R.id.et_temp_women, "25");
        AppRun.type(a, R.id.et_dealdate, "2");
        AppRun.type(a, R.id.et_note, "周末双打");
        a.findViewById(R.id.bt_submit).performClick();
        // AppRun.toast clears the toasts it has matched, so later toast checks see only new ones.
        AppRun.toast("创建成功");
        assertTrue(a.isFinishing());
        // c ends as the last campaign the map iterates, which the checks below take to be the new
        // one.
        Store.Campaign c = null;
        for (Store.Campaign x : b.store.campaigns.values()) {
            c = x;
        }
        assertEquals(Arrays.asList(u.identifier, "2"), c.user_ids);
        // Every form field as stored. begin_at must equal the text the start row showed.
        assertEquals(Arrays.asList("21", "11", "1102", "亚狮龙5号", "20", "15", "30", "25", "2", "2", start),
                Arrays.asList(c.club_id, c.venue_id, c.yard_id, c.ball, c.member_male_cost, c.member_female_cost,
                        c.temp_male_cost, c.temp_female_cost, c.limit_handicap, c.deadline, c.begin_at));
        assertEquals(8, c.limit_people);
        assertTrue("周末双打", AppRun.waitForText(main, "周末双打")); // today's list reloads (DataEvent 19)
    }

    @Test
    public void e2FormChecks() {
        // The form loads the clubs the user presides over, so the role is needed here too.
        president();
        CreateActionActivity.startCreateActionActivity(AppRun.caller());
        CreateActionActivity a = (CreateActionActivity) AppRun.next();
        // OK is refused while the wheel has never moved. Once it has moved, even back to item 0,
        // OK closes the sheet, and cancel closes it as well.
        Dialog level = levelSheet(a);
        level.findViewById(R.id.tv_ok).performClick();
        AppRun.toast("请选择让分！");
        WheelView wheel = (WheelView) level.findViewById(R.id.wheel_level);
        wheel.setCurrentItem(3);
        wheel.setCurrentItem(0); // back to 不限制
        level.findViewById(R.id.tv_ok).performClick();
        assertFalse(level.isShowing());
        level = levelSheet(a);
        level.findViewById(R.id.tv_cancel).performClick();
        assertFalse(level.isShowing());
        // The toasts submit gives, in the order the form checks its fields. Each pass fills only
        // the field the last toast asked for, so the next submit meets the next check.
        String[] checks = {"请选开始时间", "请选择结束时间", "请选择场馆", "请输入临打男士金额", "请输入临打女士金额"};
        String start = null;
        for (int i = 0; i < checks.length; i++) {
            a.findViewById(R.id.bt_submit).performClick();
            AppRun.toast(checks[i]);
            if (i == 0) {
                start = pickStart(a);
            } else if (i == 1) {
                pickEnd(a, start);
            } else if (i == 2) { // the venue as SearchActivity hands it on
                // The same prefs SearchActivity leaves behind; DataEvent 17 makes the form read
                // them.
                PrefManager.setPrefString("select.venue.id", "12");
                PrefManager.setPrefString("select.venue.name", "惠阳体育中心");
                EventBus.getDefault().post(new DataEvent(17));
            } else if (i == 3) {
                AppRun.type(a, R.id.et_temp_men, "30");
            }
        }
        // Still only the five seeded campaigns, so none of the refused submits created one.
        assertEquals(5, b.store.campaigns.size());
    }

    @Test
    public void e3DetailFromPushFollowsAndUnfollows() {
        Store.User u = AppRun.signIn(b, "13800000033");
        // A day-"3" evening slot for club 21; the detail shows it in the club's line checked
        // below.
        Store.ClubActivity t = new Store.ClubActivity();
        t.day = "3";
        t.begin_at = "19:30";
        t.end_at = "21:30";
        b.store.clubs.get("21").activity_times.add(t);
        // Started from the application context, as a push would be, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        ActivityDetailActivity.startActivityDetailActivityForPush(RuntimeEnvironment.getApplication(), "31");
        Activity a = AppRun.next();
        assertTrue((a.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue("组织者  林羽", AppRun.waitForText(a, "组织者  林羽"));
        assertTrue(AppRun.texts(a).containsAll(Arrays.asList("3/12人", "惠城羽毛球馆", N31, "惠州飞羽羽毛球会", "会员4人  周三 19:30-21:30")));
        View star = ((TopView) a.findViewById(R.id.topView)).getRightView();
        // The star toggles a follow of type 1, the type these tests use for campaigns.
        star.performClick();
        AppRun.toast("关注成功");
        assertTrue(b.store.follows(u.identifier, 1, "31"));
        // Lets the reload after the follow finish, so the second tap acts on the current state.
        AppRun.settle();
        star.performClick();
        AppRun.toast("已取消关注");
        assertFalse(b.store.follows(u.identifier, 1, "31"));
        AppRun.settle(); // the reload
    }

    @Test
    public void e4JoinsPaidThenFree() {
        Store.User u = AppRun.signIn(b, "13800000034");
        Activity a = openDetail("34");
        // Campaign 34 costs money: joining creates an unpaid order and starts the pay screen with
        // the order id as KEY_AID.
        join(a);
        Intent pay = started();
        assertEquals(ToPayCampaignActivity.class.getName(), pay.getComponent().getClassName());
        Store.Order o = b.store.orders.get(pay.getStringExtra(ToPayCampaignActivity.KEY_AID));
        assertEquals(Arrays.asList(u.identifier, "34", 3, 35.0, 0),
                Arrays.asList(o.user_id, o.campaign_id, o.genre, o.total, o.payment_status));
        // The user is counted in the campaign before paying.
        assertTrue(b.store.campaigns.get("34").user_ids.contains(u.identifier));

        // Campaign 35 is free: joining adds the user at once, hides the join button, and makes no
        // second order.
        a = openDetail("35");
        join(a);
        assertTrue("2/不限", AppRun.waitForText(a, "2/不限"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_join).getVisibility());
        assertEquals(1, b.store.orders.size());
    }

    @Test
    public void e4JoinRefusedWhenClosedOrFull() {
        AppRun.signIn(b, "13800000035");
        b.store.campaigns.get("35").deadline = "72"; // enrolment closed
        Activity a = openDetail("35");
        // Closed enrolment shows on the detail, and the join button then answers with a toast
        // instead of a dialog.
        assertTrue("活动已过期", AppRun.waitForText(a, "活动已过期"));
        a.findViewById(R.id.tv_join).performClick();
        AppRun.toast("该活动已经过期了！");
        // The limit equals the two already enrolled, so the join is refused and neither user_ids
        // nor orders change.
        b.store.campaigns.get("34").limit_people = 2;
        join(openDetail("34"));
        AppRun.toast("报名人数已满");
        assertEquals(2, b.store.campaigns.get("34").user_ids.size());
        assertTrue(b.store.orders.isEmpty());
    }

    @Test
    public void e5EditsMyCampaign() {
        Store.User u = AppRun.signIn(b, "13800000036");
        Store.Campaign c = b.store.campaigns.get("34");
        // As organiser and participant of 34, the user sees the detail's join button turn into
        // edit, which opens the edit screen.
        c.user_id = u.identifier;
        c.user_ids.add(u.identifier);
        Activity d = openDetail("34");
        assertTrue("编辑", AppRun.waitForText(d, "编辑"));
        d.findViewById(R.id.tv_join).performClick();
        EditActiveActivity a = (EditActiveActivity) AppRun.next();
        a.findViewById(R.id.row_status).performClick();
        // Item 1 of the status list is stored as status 1.
        AppRun.pickItem(1);
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_status, "已经满员");
        a.findViewById(R.id.row_addr).performClick();
        // Row 2 of the court list is court 1103.
        tapRow(AppRun.next().getWindow().getDecorView(), R.id.field_list, 2);
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_addr, "3号场");
        ((RowView) a.findViewById(R.id.row_ball)).getEditTextView().setText("胜利");
        AppRun.type(a, R.id.et_member_men, "18");
        AppRun.type(a, R.id.et_member_women, "12");
        a.findViewById(R.id.bt_submit).performClick();
        AppRun.toast("更新成功");
        assertTrue(a.isFinishing());
        // temp_male_cost stays "35", since the edit left it alone.
        assertEquals(Arrays.asList(1, "1103", "胜利", "18", "12", "35"),
                Arrays.asList(c.status, c.yard_id, c.ball, c.member_male_cost, c.member_female_cost, c.temp_male_cost));
    }

    @Test
    public void e6EnrolledWithKeywordSearch() {
        // The detail and its enrolled list need no sign-in.
        Activity d = openDetail("31");
        d.findViewById(R.id.tv_more).performClick();
        Activity a = AppRun.next();
        assertTrue(a instanceof EnrollListActivity);
        assertTrue("已报名3/12", AppRun.waitForText(a, "已报名3/12"));
        assertTrue(AppRun.texts(a).containsAll(Arrays.asList("林羽", "陈晓", "王强", "2|", "1")));
        b.store.users.get("2").gender = 0; // 陈晓 takes the first row, 林羽's
        AppRun.type(a, R.id.et_uname, "陈");
        a.findViewById(R.id.tv_search).performClick();
        // The search reloads the list; waiting for the other name to vanish means the filtered
        // answer has arrived.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppRun.texts(a).contains("林羽");
            }
        }));
        assertTrue(AppRun.texts(a).contains("陈晓"));
        // Rows are reused after the search, so each row now holding this name must have its right
        // drawable cleared.
        for (TextView t : AppRun.find(a.getWindow().getDecorView(), TextView.class)) {
            if ("陈晓".equals(t.getText().toString())) {
                assertEquals(null, t.getCompoundDrawables()[2]); // no gender icon left from 林羽
            }
        }
    }

    @Test
    public void myCampaignsListsWhatIOrganiseOrJoined() {
        Store.User u = AppRun.signIn(b, "13800000037");
        // The user joins 35 and organises 33; 31 and 32 are not theirs yet.
        b.store.campaigns.get("35").user_ids.add(u.identifier);
        b.store.campaigns.get("33").user_id = u.identifier;
        MyCampaignActivity.startMyCampaignActivity(AppRun.caller());
        Activity a = AppRun.next();
        assertTrue(N35, AppRun.waitForText(a, N35));
        assertTrue(before(a, N35, N33)); // latest first
        assertFalse(AppRun.texts(a).contains(N31));
        // A participation added in the Store shows only after a pull reloads the list.
        b.store.campaigns.get("31").user_ids.add(u.identifier);
        AppRun.pullDown((PullToRefreshListView) a.findViewById(R.id.list), 300);
        assertTrue(N31, AppRun.waitForText(a, N31));
        // A second pull checks that the list can refresh again.
        b.store.campaigns.get("32").user_ids.add(u.identifier);
        AppRun.pullDown((PullToRefreshListView) a.findViewById(R.id.list), 300); // the first refresh has ended
        assertTrue(N32, AppRun.waitForText(a, N32));
    }

    /** A signed-in user made president of club 21 too. */
    private Store.User president() {
        Store.User u = AppRun.signIn(b, "13800000032");
        // The membership is written into the Store directly, with role id 1.
        Store.Member m = new Store.Member();
        m.user_id = u.identifier;
        m.club_role_id = 1;
        b.store.clubs.get("21").members.add(m);
        return u;
    }

    /** The main screen on its 活动 tab. */
    private static MainActivity openTab() {
        // AppRun.tab opens MainActivity on this tab's button and returns the tab's fragment, whose
        // activity is the main screen.
        return (MainActivity) AppRun.tab(R.id.tv_tab_activity, ActivityFragment.class).getActivity();
    }

    /**
     * The date tabs live in ActivityFragment's child fragment manager under TAG_ONE and its
     * siblings.
     */
    private static Fragment child(MainActivity main, String tag) {
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(ActivityFragment.class.getName());
        return tab.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The detail as the lists open it. */
    private static Activity openDetail(String id) {
        // Waits until the organiser line is filled, meaning the detail request has answered.
        ActivityDetailActivity.startActivityDetailActivity(AppRun.caller(), id);
        final Activity a = AppRun.next();
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) a.findViewById(R.id.tv_uname)).getText().toString().startsWith("组织者");
            }
        }));
        return a;
    }

    private static void join(final Activity a) {
        // The join button shows only once the detail has loaded; the click opens an alert, which
        // confirm accepts.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.tv_join).getVisibility() == View.VISIBLE;
            }
        }));
        a.findViewById(R.id.tv_join).performClick();
        AppRun.confirm();
    }

    /** The handicap sheet, once its options have loaded. */
    private static Dialog levelSheet(final Activity a) {
        // A click made before the options load opens nothing, so each poll clicks the row again
        // until the sheet with its wheel is up.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing() && d.findViewById(R.id.wheel_level) != null) {
                    return true;
                }
                a.findViewById(R.id.row_hand).performClick();
                return false;
            }
        }));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Takes the next started intent without starting its activity, so the pay screen's intent is
     * only inspected.
     */
    private static Intent started() {
        final Intent[] it = new Intent[1];
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                it[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return it[0] != null;
            }
        }));
        return it[0];
    }

    /** Confirms the start picker as it opens (now); returns the time the row shows. */
    private static String pickStart(Activity a) {
        // The picker opens at the current time, and confirming it unmoved keeps that time; the
        // row's text is what begin_at must hold.
        a.findViewById(R.id.row_start_date).performClick();
        pickTime(-1, -1);
        return ((RowView) a.findViewById(R.id.row_start_date)).getTextView().getText().toString();
    }

    /** Sets the end picker (time only, on the start's day) to 23:59 at most. */
    private static void pickEnd(Activity a, String start) {
        a.findViewById(R.id.row_end_date).performClick();
        // Hour and minute are read from the start text's fixed positions. A start of 21:40 gives
        // hour item 2 and minute item 59; a start of 23:10 gives hour item 0 and minute item 49.
        int h = Integer.parseInt(start.substring(11, 13));
        pickTime(23 - h, h == 23 ? 59 - Integer.parseInt(start.substring(14)) : 59);
    }

    /**
     * A negative hourItem leaves both wheels as they opened. Otherwise wheels 3 and 4, in layout
     * order, are set, and then every TextView labelled "确定" is clicked.
     */
    private static void pickTime(int hourItem, int minuteItem) {
        Dialog d = ShadowDialog.getLatestDialog();
        List<WheelView> wheels = AppRun.find(d.getWindow().getDecorView(), WheelView.class);
        if (hourItem >= 0) {
            wheels.get(3).setCurrentItem(hourItem);
            wheels.get(4).setCurrentItem(minuteItem);
        }
        for (TextView t : AppRun.find(d.getWindow().getDecorView(), TextView.class)) {
            if ("确定".equals(t.getText().toString())) {
                t.performClick();
            }
        }
    }

    /**
     * Waits until the list holds pos+1 rows, then clicks with the adapter's item id, as a real tap
     * would pass it.
     */
    private static void tapRow(final View root, int listId, int pos) {
        final ListView lv = ((PullToRefreshListView) root.findViewById(listId)).getRefreshableView();
        assertTrue(AppRun.waitFor(count(lv, pos + 1)));
        lv.performItemClick(null, pos, lv.getAdapter().getItemId(pos));
    }

    /**
     * A list with no adapter yet counts as not ready.
     */
    private static Callable<Boolean> count(final android.widget.AdapterView<?> v, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return v.getAdapter() != null && v.getAdapter().getCount() >= n;
            }
        };
    }

    /**
     * True only when both texts are shown and first comes earlier in layout order; a missing text
     * gives false.
     */
    private static boolean before(Activity a, String first, String second) {
        List<String> t = AppRun.texts(a);
        return t.contains(second) && t.indexOf(first) >= 0 && t.indexOf(first) < t.indexOf(second);
    }

    /**
     * Polls before, because a new order appears only after the list reloads.
     */
    private static boolean waitBefore(final Activity a, final String first, final String second) {
        return AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return before(a, first, second);
            }
        });
    }
}

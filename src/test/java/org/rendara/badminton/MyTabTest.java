/*
 * Drives the 我的 tab under Robolectric and checks its summary, its sign-in gating, and the screens
 * it opens: addresses, favourites, settings, feedback, share and dial. Each test gets a fresh
 * backend and starts signed out. Tests that need a session sign in, then seed or read
 * `backend.store` directly. That lets assertions compare what a screen shows or sends with the
 * stored record. Helpers at the bottom do the plumbing: `opens` checks and clears each launch
 * request, `rowView` and `row` force a list layout so rows can be read, `favourites` waits for a
 * row count, and `fillAddress` works the city wheel dialog.
 */
package org.rendara.badminton;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.valterel.tools.views.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendara.badminton.activitys.ActivityDetailActivity;
import org.rendara.badminton.activitys.EditAddrActivity;
import org.rendara.badminton.activitys.FeedBackActivity;
import org.rendara.badminton.activitys.LastMatchListActivity;
import org.rendara.badminton.activitys.LoginActivity;
import org.rendara.badminton.activitys.MainSettingActivity;
import org.rendara.badminton.activitys.MyAddrActivity;
import org.rendara.badminton.activitys.MyClubListActivity;
import org.rendara.badminton.activitys.MyFavorteActivity;
import org.rendara.badminton.activitys.MyOrderActivity;
import org.rendara.badminton.activitys.NewsListActivity;
import org.rendara.badminton.activitys.ToPayActivity;
import org.rendara.badminton.activitys.TotalMatchActivity;
import org.rendara.badminton.activitys.UserDetailActivity;
import org.rendara.badminton.activitys.VenueUsersListActivity;
import org.rendara.badminton.fragments.FavoriteFragment;
import org.rendara.badminton.fragments.MyFragment;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** I1–I7: the 我的 tab and the screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    /**
     * Made fresh by `setUp` for every test. Tests seed its `store` before opening a screen and
     * read it back afterwards.
     */
    private Backend backend;
    /**
     * Set only by tests that sign in. The logged-out tests leave it null and never touch it.
     */
    private Store.User user;

    @Before
    public void setUp() {
        // Order matters here. The backend comes first, then permissions, then `logout`, so each
        // test starts signed out whatever the previous test left in the `ShareApp` singleton.
        backend = AppRun.backend();
        AppRun.grantPermissions();
        ShareApp.getInstance().logout();
    }

    /** Lets the answers still on their way arrive within this test. */
    @After
    public void tearDown() {
        AppRun.stop(backend);
    }

    @Test
    public void i1ShowsTheSummaryAndOpensEachEntry() {
        // The user's fields are edited in place after sign-in but before `myTab` builds the view.
        // The tab's load therefore reads the new values.
        user = AppRun.signIn(backend, "13800138000");
        user.username = "小羽";
        user.handicap = "2";
        user.district_id = "441302";
        user.coin = 3;
        final View tab = AppRun.myTab();
        // The name is awaited because the summary fills in from an answer that arrives later. The
        // remaining fields are read at once after that.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.text(tab, R.id.tv_uname).equals("小羽");
            }
        }));
        assertEquals("球技让分[2]", AppRun.text(tab, R.id.tv_level));
        assertEquals("地址 惠州市惠城区", AppRun.text(tab, R.id.tv_addr));
        // No balance is set in this test. 500.0 is the amount the signed-in user starts with.
        assertEquals("500.0", AppRun.text(tab, R.id.tv_money));
        // The coin count 3 shows as "3.0", so the screen prints it as a double.
        assertEquals("3.0", AppRun.text(tab, R.id.tv_game_coin));
        // Only the prefix is checked, because with zero wins and losses the win-rate part is left
        // unasserted.
        assertTrue(((RowView) tab.findViewById(R.id.row_total_match)).getTextView().getText().toString().startsWith("赢0 输0 胜率"));
        assertEquals("赢0 输0", ((RowView) tab.findViewById(R.id.row_last_match)).getTextView().getText().toString());
        // The venue entry is hidden for this user. It is still clicked below, because
        // `performClick` runs the listener whatever the visibility.
        assertEquals(View.GONE, tab.findViewById(R.id.tv_my_venue).getVisibility());

        // Each `opens` call clears the recorded launches, so each check sees only the intent its
        // own click produced.
        opens(((TopView) tab.findViewById(R.id.topView)).getRightTextView(), MainSettingActivity.class);
        opens(tab.findViewById(R.id.view_detail), UserDetailActivity.class);
        opens(tab.findViewById(R.id.tv_my_orders), MyOrderActivity.class);
        opens(tab.findViewById(R.id.tv_rooms), MyClubListActivity.class);
        opens(tab.findViewById(R.id.tv_my_favorite), MyFavorteActivity.class);
        opens(tab.findViewById(R.id.tv_my_venue), VenueUsersListActivity.class);
        opens(tab.findViewById(R.id.tv_feedback), FeedBackActivity.class);
        // Both match rows pass the signed-in user's identifier under the "uid" extra.
        assertEquals(user.identifier, opens(tab.findViewById(R.id.row_last_match), LastMatchListActivity.class).getStringExtra("uid"));
        assertEquals(user.identifier, opens(tab.findViewById(R.id.row_total_match), TotalMatchActivity.class).getStringExtra("uid"));
    }

    @Test
    public void i1LoggedOutShowsTheSignInPromptAndGatesTheEntries() {
        // No sign-in here, so the tab is built in the logged-out state that `setUp` left.
        View tab = AppRun.myTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.view_login).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.view_scroll).getVisibility());
        assertEquals("您还未登录！", AppRun.text(tab, R.id.tv_uname));
        opens(tab.findViewById(R.id.tv_login_action), LoginActivity.class);
        opens(tab.findViewById(R.id.view_detail), LoginActivity.class);
        // Each gated entry must show the toast and start nothing. `tv_my_venue` and `tv_feedback`
        // are not in this list.
        for (int id : new int[]{R.id.tv_my_orders, R.id.tv_rooms, R.id.tv_my_favorite, R.id.row_last_match, R.id.row_total_match}) {
            tab.findViewById(id).performClick();
            AppRun.toast("请先登录！");
            // `getNextStartedActivity` consumes the oldest recorded launch. Null means the click
            // asked for no screen.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    /** The tab's view made again while the tab lives, as the back stack does it. */
    @Test
    public void i1TabViewMadeAgainShowsThePrompt() {
        // `commitNow` runs the detach and attach synchronously, so the fragment's view is
        // destroyed and rebuilt before the assertion reads it.
        android.support.v4.app.Fragment f = AppRun.tab(R.id.tv_tab_my, MyFragment.class);
        f.getFragmentManager().beginTransaction().detach(f).commitNow();
        f.getFragmentManager().beginTransaction().attach(f).commitNow();
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.view_login).getVisibility());
    }

    @Test
    public void i2AddsEditsAndDeletesAnAddress() {
        user = AppRun.signIn(backend, "13800138000");
        // Reaches the address list through the orders hub, as the helper's comment shows.
        final MyAddrActivity list = openAddresses();
        ((TopView) list.findViewById(R.id.topView)).getRightTextView().performClick();
        // The add request is only peeked, not consumed. Its intent is needed at `receiveResult`
        // below to hand RESULT_OK back to the list.
        Intent add = shadowOf(list).peekNextStartedActivityForResult().intent;
        EditAddrActivity e = (EditAddrActivity) AppRun.next();
        // Area index 3 of the first city is expected to store district 441323 and show as
        // 广东省惠州市惠东县.
        fillAddress(e, "张三", "13900139000", 3, "江北路1号");
        e.findViewById(R.id.tv_add_addr).performClick();
        finishedOk(e);
        // The store held no address before, so the first value is the one just saved. `a` is kept
        // to check the edit below.
        Store.Address a = backend.store.addresses.values().iterator().next();
        // All saved fields are joined into one string so one assertion covers user, name, mobile,
        // detail and district.
        assertEquals(user.identifier + "张三13900139000江北路1号441323",
                a.user_id + a.name + a.mobile + a.detail + a.district);
        // Handing RESULT_OK back makes the list refresh. `row` then waits for the saved address to
        // appear.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        // The address line is the region text, two spaces, then the street detail.
        row(list, 0, "张三", "广东省惠州市惠东县  江北路1号");

        View r = rowView(list, 0);
        r.findViewById(R.id.iv_edit).performClick();
        Intent edit = shadowOf(list).peekNextStartedActivityForResult().intent;
        e = (EditAddrActivity) AppRun.next();
        // The editor opens prefilled with the row's region.
        assertEquals("广东省惠州市惠东县", ((RowView) e.findViewById(R.id.row_city)).getTextView().getText().toString());
        ((RowView) e.findViewById(R.id.row_name)).getEditTextView().setText("李四");
        e.findViewById(R.id.tv_add_addr).performClick();
        finishedOk(e);
        // The same stored object `a` now carries the new name, so saving an edit updates the
        // record rather than adding one.
        assertEquals("李四", a.name);
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
        row(list, 0, "李四", "广东省惠州市惠东县  江北路1号");

        r = rowView(list, 0);
        // Drags left by half the row width; `rowView` lays the list out 480 wide, so that is -240
        // px. A positive `scrollX` afterwards shows the row slid open to reveal the delete button.
        swipe(r, -r.getWidth() / 2);
        assertTrue(r.getScrollX() > 0);
        r.findViewById(R.id.btnDelete).performClick();
        AppRun.confirm();
        // Waits for both the store and the list to be empty, since the delete reaches the server
        // first and the list reloads after.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.store.addresses.isEmpty() && ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount() == 0;
            }
        }));
    }

    @Test
    public void i2PicksAnAddressForAMallOrder() {
        user = AppRun.signIn(backend, "13800138000");
        // Seeds the address straight into the store with district 440106, which the picker list is
        // expected to show as 广东省广州市天河区.
        Store.Address a = new Store.Address();
        a.identifier = backend.store.nextId();
        a.user_id = user.identifier;
        a.name = "张三";
        a.mobile = "13900139000";
        a.detail = "江北路1号";
        a.district = "440106";
        backend.store.addresses.put(a.identifier, a);
        ToPayActivity.startToPayActivity(AppRun.caller(), "0");
        ToPayActivity pay = (ToPayActivity) AppRun.next();
        pay.findViewById(R.id.tv_addr_select).performClick();
        // The pick request is peeked so its intent can be paired with the list's result below.
        Intent pick = shadowOf(pay).peekNextStartedActivityForResult().intent;
        MyAddrActivity list = (MyAddrActivity) AppRun.next();
        row(list, 0, "张三", "广东省广州市天河区  江北路1号");
        // Tapping a row's content in pick mode finishes the list with RESULT_OK, which
        // `finishedOk` checks.
        rowView(list, 0).findViewById(R.id.view_content).performClick();
        finishedOk(list);
        // The list's own result intent is handed to the pay screen, which then shows only the
        // region part.
        shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("广东省广州市天河区", AppRun.text(pay.getWindow().getDecorView(), R.id.tv_addr_select));
    }

    @Test
    public void i3ListsFavouriteCampaignsAndPlayersAndOpensThem() {
        user = AppRun.signIn(backend, "13800138000");
        // Genre 1 is a campaign follow ("31") and genre 0 a player follow ("1"), matching the tab
        // numbering in `favourites`.
        backend.store.follows.add(new Store.Follow(user.identifier, 1, "31"));
        backend.store.follows.add(new Store.Follow(user.identifier, 0, "1"));
        AppRun.myTab().findViewById(R.id.tv_my_favorite).performClick();
        MyFavorteActivity fav = (MyFavorteActivity) AppRun.next();
        assertEquals("飞羽周三夜场，欢迎临打球友", AppRun.text(favourite(fav, 1), R.id.tv_desc));
        // Campaign rows pass their id under `ACTIVITY_KEY`, while player rows use "user_id".
        assertEquals("31", tapFavourite(fav, 1).getStringExtra(ActivityDetailActivity.ACTIVITY_KEY));
        assertEquals("林羽", AppRun.text(favourite(fav, 0), R.id.tv_name));
        assertEquals("1", tapFavourite(fav, 0).getStringExtra("user_id"));
    }

    @Test
    public void i4ClearsTheCacheAndOpensTheSettingScreens() {
        user = AppRun.signIn(backend, "13800138000");
        ((TopView) AppRun.myTab().findViewById(R.id.topView)).getRightTextView().performClick();
        MainSettingActivity set = (MainSettingActivity) AppRun.next();
        set.findViewById(R.id.tv_clear).performClick();
        // The clear-cache prompt is a support-library `AlertDialog`, so its message and buttons
        // are read through that type.
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否要清除缓存？", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Confirming with the positive button is what triggers the clear and its success toast.
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppRun.toast("清除成功!");
        set.findViewById(R.id.tv_sys_setting).performClick();
        ((android.widget.Switch) AppRun.next().findViewById(R.id.sw_new_msg)).toggle();
        AppRun.toast(String.valueOf(true));
        set.findViewById(R.id.tv_news).performClick();
        // The news entry is checked by starting the next screen, not by reading its intent.
        assertTrue(AppRun.next() instanceof NewsListActivity);
        opens(set.findViewById(R.id.tv_face_back), FeedBackActivity.class);
    }

    @Test
    public void i5SendsFeedback() {
        user = AppRun.signIn(backend, "13800138000");
        FeedBackActivity f = openFeedback();
        // An empty description is rejected before anything is sent.
        f.findViewById(R.id.tv_submit).performClick();
        AppRun.toast("不能为空！");
        AppRun.type(f, R.id.et_desc, "希望增加夜场");
        f.findViewById(R.id.tv_submit).performClick();
        AppRun.toast("创建成功");
        assertTrue(f.isFinishing());
        // The store's feedback list starts empty in each test, so index 0 is the one just sent.
        Store.Feedback fb = backend.store.feedbacks.get(0);
        assertEquals(user.identifier + "希望增加夜场", fb.user_id + fb.content);
    }

    @Test
    public void i6SharesTheAppPageToWeChat() {
        // Sharing needs no sign-in.
        View tab = AppRun.myTab();
        tab.findViewById(R.id.tv_share).performClick();
        // The send intent comes wrapped in a chooser, and the inner intent is read back from
        // `EXTRA_INTENT`.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("一起来打羽毛球", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://www.courtclub.example/"));
    }

    @Test
    public void i7DialsTheServiceLine() {
        // The class is null because a dial intent has no component. `opens` then only clicks and
        // returns the intent.
        Intent it = opens(AppRun.myTab().findViewById(R.id.tv_contact), null);
        assertEquals(Intent.ACTION_DIAL, it.getAction());
        assertEquals(Uri.parse("tel:0000-00000000"), it.getData());
    }

    @Test
    public void addressFormChecksEachFieldInOrder() {
        user = AppRun.signIn(backend, "13800138000");
        MyAddrActivity list = openAddresses();
        ((TopView) list.findViewById(R.id.topView)).getRightTextView().performClick();
        EditAddrActivity e = (EditAddrActivity) AppRun.next();
        View save = e.findViewById(R.id.tv_add_addr);
        save.performClick();
        AppRun.toast("请填写收件人姓名");
        ((RowView) e.findViewById(R.id.row_name)).getEditTextView().setText("张三");
        save.performClick();
        AppRun.toast("请填写收件人电话号码");
        ((RowView) e.findViewById(R.id.row_phone)).getEditTextView().setText("13900139000");
        save.performClick();
        AppRun.toast("请选择城市");
        // Area 0 picks a city and an empty detail leaves only the street missing.
        fillAddress(e, "张三", "13900139000", 0, "");
        save.performClick();
        AppRun.toast("请填写收件人地址");
        // After every rejection the form stays open and nothing reaches the store.
        assertFalse(e.isFinishing());
        assertTrue(backend.store.addresses.isEmpty());
    }

    @Test
    public void feedbackNeedsASignedInUser() {
        // Signed out, but the feedback screen still opens. The gate is at submit.
        FeedBackActivity f = openFeedback();
        AppRun.type(f, R.id.et_desc, "希望增加夜场");
        f.findViewById(R.id.tv_submit).performClick();
        AppRun.toast("请先登录");
        assertFalse(f.isFinishing());
        assertTrue(backend.store.feedbacks.isEmpty());
    }

    private static FeedBackActivity openFeedback() {
        AppRun.myTab().findViewById(R.id.tv_feedback).performClick();
        return (FeedBackActivity) AppRun.next();
    }

    /** The list of the favourites tab of this genre (0 players, 1 campaigns), once it holds one row. */
    private static ListView favourites(MyFavorteActivity fav, int genre) {
        // Picks the page whose `TYPE_FAVORITE` argument matches the genre, then waits until it
        // holds exactly one data row. Header and footer rows are not counted. If no page matches,
        // it fails with an `AssertionError`.
        for (android.support.v4.app.Fragment f : fav.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt(FavoriteFragment.TYPE_FAVORITE) == genre) {
                final ListView lv = (ListView) f.getView().findViewById(android.R.id.list);
                assertTrue(AppRun.waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 1;
                    }
                }));
                return lv;
            }
        }
        throw new AssertionError("no favourites tab " + genre);
    }

    /** The only row of the favourites tab of this genre. */
    private static View favourite(MyFavorteActivity fav, int genre) {
        ListView lv = favourites(fav, genre);
        // Positions in a `ListView` with headers include the header rows, so the first data row
        // sits at index `getHeaderViewsCount()`. With one header, the row is at position 1.
        return lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
    }

    /** Taps the only row of the favourites tab of this genre; returns the screen it asks for. */
    private static Intent tapFavourite(MyFavorteActivity fav, int genre) {
        ListView lv = favourites(fav, genre);
        int p = lv.getHeaderViewsCount();
        // A null view is enough, because `performItemClick` passes the position and id to the
        // list's item-click listener.
        lv.performItemClick(null, p, lv.getAdapter().getItemId(p));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** 我的 → 我的订单 → 收货地址. */
    private static MyAddrActivity openAddresses() {
        // Goes from the 我的 tab to the orders hub, then to its address entry.
        AppRun.myTab().findViewById(R.id.tv_my_orders).performClick();
        AppRun.next().findViewById(R.id.tv_addr).performClick();
        MyAddrActivity a = (MyAddrActivity) AppRun.next();
        AppRun.settle();
        return a;
    }

    /** Fills the address form; the district is the area-th of the first city (惠州市) of 广东省. */
    private static void fillAddress(EditAddrActivity e, String name, String mobile, int area, String detail) {
        ((RowView) e.findViewById(R.id.row_name)).getEditTextView().setText(name);
        ((RowView) e.findViewById(R.id.row_phone)).getEditTextView().setText(mobile);
        AppRun.settle();
        e.findViewById(R.id.row_city).performClick();
        // The latest dialog is the city picker opened by the click just before.
        Dialog city = ShadowDialog.getLatestDialog();
        ((WheelView) city.findViewById(R.id.id_district)).setCurrentItem(area);
        city.findViewById(R.id.tv_ok).performClick();
        AppRun.type(e, R.id.et_detail, detail);
    }

    /** Waits until the screen finishes, then checks it answered RESULT_OK. */
    private static void finishedOk(Activity a) {
        assertTrue(AppRun.finished(a));
        // Reads the code the screen set before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    private static View rowView(Activity list, int i) {
        ListView lv = (ListView) list.findViewById(android.R.id.list);
        // A `ListView` creates its child views only during layout, so the list is measured and
        // laid out at a fixed 480×800 before a child is read.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        // The child index is the data index, plus the headers, minus the first visible position.
        // For example, row 0 with one header and nothing scrolled is child 1. It is null when that
        // row is not laid out.
        return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    /** Waits until the list's i-th row shows this name and address line. */
    private static void row(final Activity list, final int i, final String name, final String detail) {
        // The name doubles as the failure message, to tell which wait timed out.
        assertTrue(name, AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View r = rowView(list, i);
                return r != null && AppRun.text(r, R.id.tv_name).equals(name) && AppRun.text(r, R.id.tv_detail).equals(detail);
            }
        }));
    }

    /** A sideways finger drag of dx pixels across the view's middle. */
    private static void swipe(View v, int dx) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at 80% of the width, so a leftward drag (negative dx) stays inside the
        // view.
        float x = v.getWidth() * 0.8f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves, 20 ms apart, each adding a fifth of dx. For dx -240 on a 480-wide row, x
        // steps from 384 down to 144.
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y, 0));
        }
        // The finger lifts at the full offset 120 ms after the press. All events share down time
        // `t`.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
        AppRun.settle();
    }

    /** Clicks v and checks that it asks for the screen cls; returns the intent. */
    private static Intent opens(View v, Class<?> cls) {
        v.performClick();
        // Lets work posted by the click run before the launch is read.
        AppRun.idle();
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (cls != null) {
            assertEquals(cls.getName(), it.getComponent().getClassName());
        }
        // Clearing any further recorded launches keeps them out of the next call's check.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return it;
    }
}

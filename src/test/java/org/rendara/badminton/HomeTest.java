/*
 * Drives the app's home screens under Robolectric against a backend made for each test, checking
 * what the home feed, the city picker, venue search with its history and the web screen show, and
 * which screen each tap asks for. setUp makes the backend, signs the app out and registers a
 * subscriber that records the id of each DataEvent posted; tearDown undoes the subscription and
 * stops the backend. Helpers find a shown TextView by its text, climb from it to its RecyclerView
 * row, and read the next Intent the app asked for after AppRun.idle(). Tests open screens with
 * AppRun.start or AppRun.next, then assert on texts, prefs and intents without starting the target
 * screens.
 */
package org.rendara.badminton;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.bigkoo.convenientbanner.ConvenientBanner;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendara.badminton.activitys.ActivityDetailActivity;
import org.rendara.badminton.activitys.ClubDetailActivity;
import org.rendara.badminton.activitys.ClubListActivity;
import org.rendara.badminton.activitys.EWebActivity;
import org.rendara.badminton.activitys.MessageListActivity;
import org.rendara.badminton.activitys.OrderVenueActivity;
import org.rendara.badminton.activitys.RoomDetailActivity;
import org.rendara.badminton.activitys.SearchActivity;
import org.rendara.badminton.activitys.SelectCityActivity;
import org.rendara.badminton.activitys.ToPayActivity;
import org.rendara.badminton.beans.HistoryInfo;
import org.rendara.badminton.data.DatabaseManager;
import org.rendara.badminton.data.HistoryDb;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.fragments.IndexFragment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home jobs B1–B4 (JOBS.md §B): the home tab, the city, venue search and the web screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class HomeTest {
    /**
     * The backend made in setUp and stopped in tearDown; tests sign users in against it, and the
     * ids the taps carry come from its data.
     */
    private Backend b;
    /**
     * JUnit builds a new test object for each test method, so this recorder starts with no ids in
     * every test.
     */
    private final Events events = new Events();

    /** The DataEvents posted while a test runs. */
    public static class Events {
        /**
         * Ids in posting order, duplicates kept; tests only ask whether an id is present.
         */
        final java.util.List<Integer> ids = new java.util.ArrayList<>();

        /**
         * The annotation is what lets EventBus find this method once the object is registered; it
         * is called for each DataEvent posted while registered.
         */
        @org.greenrobot.eventbus.Subscribe
        public void on(DataEvent e) {
            ids.add(e.eventId);
        }
    }

    @Before
    public void setUp() {
        b = AppRun.backend();
        // The logout runs before the subscriber is registered, so any event it posts is not
        // recorded.
        ShareApp.getInstance().logout(); // the app database outlives a test
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // The default bus is a process-wide singleton, so without this the previous test's
        // recorder would keep collecting events in later tests.
        EventBus.getDefault().unregister(events);
        AppRun.stop(b);
    }

    /** The main screen as the app opens it after the intro, on its first tab; the city was chosen before. */
    private static Activity home() {
        // With this pref at 0 the main screen skips the city picker; b2 leaves it unset and sees
        // the picker open and the pref become 0.
        PrefManager.setPrefInt("pre.app.first", 0);
        return AppRun.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The shown TextView with this text. */
    private static TextView find(View v, String text) {
        // Only a shown view matches, so a hidden copy of the same text elsewhere in the tree is
        // skipped; the search is depth-first and the first match in child order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        // Callers either assert on the result or click it directly, so a missing text fails there.
        return null;
    }

    /** Taps the list row that shows this text. */
    private static void tapRow(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        ViewParent p = v.getParent();
        // Climbs parent by parent until the parent is a RecyclerView, so v ends as the row's root
        // view, the one clicked, rather than the text inside it; the text must sit inside such a
        // row.
        while (!(p instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) p;
            p = v.getParent();
        }
        v.performClick();
    }

    /** The next screen the app asked for, not started; null when none. */
    private static Intent started() {
        // Idling first lets the work a click posted run; getNextStartedActivity removes the intent
        // it returns, so each call sees the next request and two calls after one tap give the
        // intent then null.
        AppRun.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void b1HomeFeedOpensItsItems() {
        // The flag is set on the stored user before the screen opens, so the feed load sees it and
        // the notice dot is visible.
        Store.User u = AppRun.signIn(b, "13800138001");
        u.has_new_notice = true;
        Activity main = home();
        // Waiting on one club text means the feed has loaded; the list check then runs against the
        // filled screen.
        assertTrue(AppRun.waitForText(main, "成员 4人2女"));
        assertTrue(AppRun.texts(main).containsAll(Arrays.asList("热门活动", "推荐球馆", "惠城羽毛球馆",
                "惠阳体育中心", "本地球会", "查看全部球会", "成员 4人2女", "飞羽周四夜场", "2/12人", "晨练，免费，自带球")));
        // A venue that b2 shows only after switching to 广州市 must not appear in this city's feed.
        assertFalse(AppRun.texts(main).contains("天河羽球馆"));
        ConvenientBanner<?> banner = (ConvenientBanner<?>) main.findViewById(R.id.convenientBanner);
        // The banner's first child is its ViewPager, whose adapter holds three pages here.
        assertEquals(3, ((android.support.v4.view.ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_notice).getVisibility());

        // Each tap is followed by started(): the target class is checked, then the id extra that
        // the backend's data gives this row.
        tapRow(main, "飞羽周四夜场");
        Intent it = started();
        assertEquals(ActivityDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("34", it.getStringExtra(ActivityDetailActivity.ACTIVITY_KEY));
        // The price text is what identifies the venue row to tap.
        tapRow(main, "¥30");
        it = started();
        assertEquals(RoomDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("12", it.getStringExtra(RoomDetailActivity.KEY_ROOM_ID));
        tapRow(main, "成员 4人2女");
        it = started();
        assertEquals(ClubDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("21", it.getStringExtra(ClubDetailActivity.KEY_ID));
        // This link is not inside a RecyclerView row, so it is clicked directly instead of through
        // tapRow.
        find(main.getWindow().getDecorView(), "查看全部球会").performClick();
        assertEquals(ClubListActivity.class.getName(), started().getComponent().getClassName());
        // Several views carry tv_more; looking it up under view_top_root picks the header's one.
        main.findViewById(R.id.view_top_root).findViewById(R.id.tv_more).performClick();
        assertEquals(MessageListActivity.class.getName(), started().getComponent().getClassName());

        // With the pref at 0, posting the event with id 290 takes the notice dot from VISIBLE to
        // GONE, checked right after the post returns.
        PrefManager.setPrefInt("notice_has_new", 0);
        EventBus.getDefault().post(new DataEvent(290));
        assertEquals(View.GONE, main.findViewById(R.id.view_notice).getVisibility());
    }

    private static ListView cities(final SelectCityActivity city) {
        final ListView list = (ListView) city.findViewById(R.id.listView);
        // The city list fills after the screen opens; more than one entry means the cities have
        // arrived.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        }));
        return list;
    }

    /** Taps the row at this position of a list (the header, if any, counted). */
    private static void tapItem(ListView list, int position) {
        // The view argument is null; the id is read from the same adapter so the listener sees the
        // id matching the position, and when the list has headers getAdapter wraps them, so they
        // count in the position.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        // Idling lets the click's finish and pref writes happen before the caller asserts.
        AppRun.idle();
    }

    @Test
    public void b2FirstRunChoosesCityAndFeedReloads() {
        // The first-run pref is left unset here, so the main screen opens the picker; the located
        // city is preset so the located row has a name.
        PrefManager.setPrefString(ShareGlobal.PRE_LOCATION_CITY, "深圳市");
        Activity main = AppRun.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        SelectCityActivity city = (SelectCityActivity) AppRun.next();
        assertEquals(0, PrefManager.getPrefInt("pre.app.first", 1));
        ListView list = cities(city);
        assertTrue(AppRun.texts(city).containsAll(Arrays.asList("当前城市", "定位城市", "深圳市", "北京市", "#")));
        // Each type call replaces the filter text: one Chinese character leaves 深圳市 at position 1,
        // then "g" leaves two entries, and position 1 is the city that gets saved with code
        // 440100.
        AppRun.type(city, R.id.et_city, "深");
        assertEquals("深圳市", ((com.valterel.tools.beans.SortCityInfo) list.getAdapter().getItem(1)).cityNameCn);
        AppRun.type(city, R.id.et_city, "g");
        assertEquals(2, list.getAdapter().getCount());
        tapItem(list, 1);
        assertTrue(city.isFinishing());
        assertEquals("广州市", PrefManager.getPrefString(ShareGlobal.PRE_CURRENT_CITY, ""));
        assertEquals("440100", PrefManager.getPrefString(ShareGlobal.PRE_SELECTED_CITY_CODE, ""));
        // The feed reloads for the new city: its venue appears and the previous city's venue is
        // gone.
        assertTrue(AppRun.waitForText(main, "天河羽球馆"));
        assertTrue(AppRun.texts(main).containsAll(Arrays.asList("广州市", "天河羽球俱乐部")));
        assertFalse(AppRun.texts(main).contains("惠城羽毛球馆"));
    }

    /** The home tab's view made again while the tab lives, as the back stack does it: the feed shows again. */
    @Test
    public void b1HomeViewMadeAgainShowsTheFeed() {
        // detach then attach, each with commitNow, destroys and rebuilds the fragment's view while
        // the same fragment object stays; the new view must load the feed again.
        PrefManager.setPrefInt("pre.app.first", 0);
        android.support.v4.app.Fragment f = AppRun.tab(R.id.tv_tab_index, IndexFragment.class);
        f.getFragmentManager().beginTransaction().detach(f).commitNow();
        f.getFragmentManager().beginTransaction().attach(f).commitNow();
        assertTrue(AppRun.waitForText(f.getActivity(), "惠城羽毛球馆"));
    }

    /** The current-city row keeps the chosen city's code, the located row saves the located city's; the app reads the code back. */
    @Test
    public void cityRowsSaveTheCodeTheAppReads() {
        // Current city and its code are set apart from a different located city, so the two rows
        // save different codes.
        PrefManager.setPrefString(ShareGlobal.PRE_CURRENT_CITY, "广州市");
        PrefManager.setPrefString(ShareGlobal.PRE_SELECTED_CITY_CODE, "440100");
        PrefManager.setPrefString(ShareGlobal.PRE_LOCATION_CITY, "深圳市");
        Activity main = home();
        main.findViewById(R.id.tv_city).performClick();
        SelectCityActivity city = (SelectCityActivity) AppRun.next();
        cities(city);
        // The current-city row keeps 440100, and getCityId reads that code back.
        city.findViewById(R.id.row_current_city).performClick();
        assertEquals("广州市", PrefManager.getPrefString(ShareGlobal.PRE_CURRENT_CITY, ""));
        assertEquals("440100", ShareApp.getInstance().getCityId());
        main.findViewById(R.id.tv_city).performClick();
        city = (SelectCityActivity) AppRun.next();
        cities(city);
        // The located row saves 440300 for the located city, and the home screen then shows that
        // city's name.
        city.findViewById(R.id.row_location_city).performClick();
        assertEquals("深圳市", PrefManager.getPrefString(ShareGlobal.PRE_CURRENT_CITY, ""));
        assertEquals("440300", ShareApp.getInstance().getCityId());
        assertTrue(AppRun.waitForText(main, "深圳市"));
    }

    /** Searches for key from the search screen and waits until the list shows only shown. */
    private static void search(final Activity s, String key, final String shown) {
        // Types the key, taps search, then waits until the list has exactly one row and the
        // expected text is on screen.
        AppRun.type(s, R.id.et_search, key);
        s.findViewById(R.id.tv_search).performClick();
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.list(s, R.id.pullFreshList).getAdapter().getCount() == 1 && AppRun.texts(s).contains(shown);
            }
        }));
    }

    @Test
    public void b3SearchVenuesByKeywordWithHistory() {
        // History is cleared and one key saved before the version change, so hiding the history
        // section proves the upgrade dropped the key.
        HistoryDb.clearHistory();
        HistoryInfo old = new HistoryInfo();
        old.key = "惠阳";
        HistoryDb.saveHistory(old);
        SQLiteDatabase db = DatabaseManager.open();
        db.setVersion(2); // as the app's previous version left it: the next open upgrades it and drops its keys
        db.close();
        Activity main = home();
        main.findViewById(R.id.tv_search).performClick();
        SearchActivity s = (SearchActivity) AppRun.next();
        assertTrue(AppRun.waitForText(s, "惠城羽毛球馆") && AppRun.texts(s).contains("惠阳体育中心"));
        assertEquals(View.GONE, s.findViewById(R.id.view_history).getVisibility());
        search(s, "惠阳", "惠阳体育中心");
        tapItem(AppRun.list(s, R.id.pullFreshList), 0);
        Intent it = started();
        assertEquals(RoomDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("12", it.getStringExtra(RoomDetailActivity.KEY_ROOM_ID));
        // A second search adds its key, so the history now lists both keys.
        search(s, "惠城", "惠城羽毛球馆");
        View history = s.findViewById(R.id.view_history);
        assertTrue(AppRun.texts(s).containsAll(Arrays.asList("惠阳", "惠城")));
        // The lookup is limited to the history section so only the history entry for that key is
        // clicked; the tap reruns that search.
        find(history, "惠阳").performClick();
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.texts(s).contains("惠阳体育中心") && !AppRun.texts(s).contains("惠城羽毛球馆");
            }
        }));
        // Clearing hides the section, and getHistorys then gives null rather than an empty list.
        s.findViewById(R.id.tv_clear).performClick();
        assertEquals(View.GONE, history.getVisibility());
        assertNull(HistoryDb.getHistorys());
    }

    /** A form's "pick a venue" (type 2): the tapped venue goes back through the prefs; a key searched twice is kept once. */
    @Test
    public void b3PickVenueForFormAndHistoryKeepsKeyOnce() {
        HistoryDb.clearHistory();
        SearchActivity.startSearchVenueForReturn(AppRun.caller());
        SearchActivity s = (SearchActivity) AppRun.next();
        assertTrue(AppRun.waitForText(s, "惠阳体育中心"));
        search(s, "惠阳", "惠阳体育中心");
        // Searching the same key twice must leave one history entry.
        search(s, "惠阳", "惠阳体育中心");
        assertEquals(1, HistoryDb.getHistorys().size());
        // Picking the result finishes the screen, posts the event with id 17, stores the venue id
        // and name in prefs, and asks for no new screen.
        tapItem(AppRun.list(s, R.id.pullFreshList), 0);
        assertTrue(s.isFinishing());
        assertTrue(events.ids.contains(17));
        assertEquals("12", PrefManager.getPrefString("select.venue.id", ""));
        assertEquals("惠阳体育中心", PrefManager.getPrefString("select.venue.name", ""));
        assertNull(started());
    }

    @Test
    public void b4BannerOpensItsPageWithTokenAndBridge() throws Exception {
        AppRun.signIn(b, "13800138004");
        Activity main = home();
        final ConvenientBanner<?> banner = (ConvenientBanner<?>) main.findViewById(R.id.convenientBanner);
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) banner.getChildAt(0);
        // The pager builds its page views after the banner data arrives; both conditions must hold
        // before its first child can be tapped.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0;
            }
        }));
        pager.getChildAt(0).performClick();
        EWebActivity w = (EWebActivity) AppRun.next();
        ShadowWebView sw = shadowOf(AppRun.webView(w));
        String url = sw.getLastLoadedUrl();
        // The first banner page opens the backend's loopback address, on whatever port it runs,
        // with the first banner's path.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/mobile/banners/1"));
        assertEquals(ShareApp.getInstance().getToken(), sw.getLastAdditionalHttpHeaders().get("APP-TOKEN"));
        // Fetches the page with the same token, takes the text between the title tags (7 skips the
        // opening tag) and hands it to the chrome client as the WebView would; the screen title
        // then shows it.
        String html = AppRun.http("GET", url, sw.getLastAdditionalHttpHeaders().get("APP-TOKEN"), null).body().string();
        String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        sw.getWebChromeClient().onReceivedTitle(AppRun.webView(w), title);
        assertTrue(AppRun.texts(w).contains("周末羽毛球嘉年华"));
        // The bridge object is held as Object, so its method is found and called by reflection;
        // the order number goes into OrderVenueActivity's extra and the web screen finishes.
        Object js = sw.getJavascriptInterface("appJs");
        js.getClass().getMethod("submitVenueOrder", String.class).invoke(js, "31");
        Intent it = started();
        assertEquals(OrderVenueActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("31", it.getStringExtra(OrderVenueActivity.KEY_ORDER_NO));
        assertTrue(w.isFinishing());
    }

    /** APP-TOKEN goes with the start page and later pages of its origin only; a URL that is not http is refused. */
    @Test
    public void webScreenSendsTokenToItsOriginOnly() throws Exception {
        AppRun.signIn(b, "13800138005");
        Activity from = AppRun.caller();
        // A non-http address makes the web screen show an error toast and finish.
        EWebActivity.startWebActivity(from, "评测", "ftp://127.0.0.1/mobile/questions");
        Activity bad = AppRun.next();
        assertTrue(AppRun.waitForToast("地址异常!") && bad.isFinishing());

        // The system property holds the backend's base URL, so the start page is on the backend's
        // origin.
        String base = System.getProperty("badminton.api");
        EWebActivity.startWebActivity(from, "评测", base + "/mobile/questions");
        EWebActivity w = (EWebActivity) AppRun.next();
        assertTrue(AppRun.texts(w).contains("评测"));
        android.webkit.WebView view = AppRun.webView(w);
        ShadowWebView sw = shadowOf(view);
        String token = ShareApp.getInstance().getToken();
        // True means the client loads the link itself, passing the token because it is on the
        // start page's host.
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(view, base + "/mobile/questions/result?q1=2"));
        assertEquals(base + "/mobile/questions/result?q1=2", sw.getLastLoadedUrl());
        assertEquals(token, sw.getLastAdditionalHttpHeaders().get("APP-TOKEN"));
        // The same host reached over https still gets the token.
        String https = base.replace("http:", "https:") + "/mobile/questions";
        sw.getWebViewClient().shouldOverrideUrlLoading(view, https);
        assertEquals(token, sw.getLastAdditionalHttpHeaders().get("APP-TOKEN"));
        // Another host, or a ws address, is loaded as given, with headers that are null or lack
        // APP-TOKEN.
        for (String other : new String[]{"http://www.courts.example/mobile/questions", "ws://127.0.0.1/x"}) {
            sw.getWebViewClient().shouldOverrideUrlLoading(view, other);
            assertEquals(other, sw.getLastLoadedUrl());
            java.util.Map<String, String> h = sw.getLastAdditionalHttpHeaders();
            assertTrue(h == null || !h.containsKey("APP-TOKEN"));
        }
        Object js = sw.getJavascriptInterface("appJs");
        // The mall-order bridge call asks for ToPayActivity with the order number as its extra.
        js.getClass().getMethod("submitMallOrder", String.class).invoke(js, "32");
        Intent it = started();
        assertEquals(ToPayActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("32", it.getStringExtra(ToPayActivity.KEY_ORD_NO));
    }
}

/*
 * Robolectric tests drive the match screens of the app end to end against an in-process backend
 * whose store each test fills directly. Each test signs in a club member with member(), seeds
 * matches with game() and finish(), and opens a screen through the match tab or a static start
 * method. It then asserts on rendered text, view visibility, toasts and the store as the app's
 * requests leave it. AppRun supplies the shared driving: it starts and stops the backend, hands
 * over the next started activity, polls conditions and reads texts. Detail screens opened by
 * nextScreen() are kept in screens so tearDown can pause them before the backend stops.
 */
package org.rendara.badminton;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.valterel.tools.views.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendara.badminton.activitys.CreateInnerMatchActivity;
import org.rendara.badminton.activitys.CreateInnerMatchPreViewActivity;
import org.rendara.badminton.activitys.InnerMatchDetailActivity;
import org.rendara.badminton.activitys.LastMatchListActivity;
import org.rendara.badminton.activitys.LoginActivity;
import org.rendara.badminton.activitys.MatchPreviewActivity;
import org.rendara.badminton.activitys.MyMatchListActivity;
import org.rendara.badminton.activitys.TotalMatchActivity;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.fragments.MatchFragment;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Matches F1–F6 and my matches (JOBS.md §F), from the 比赛 tab and the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class MatchesTest {
    /**
     * ISO year-month-day text from LocalDate, the same form the seeded matches store in their date
     * field, so a match seeded with it is the one the inner page shows first, as f1 and f5 rely
     * on.
     */
    static final String TODAY = java.time.LocalDate.now().toString();
    private Backend b;
    /**
     * Controllers built by nextScreen(); tearDown walks them after each test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // A fresh backend per test; logout drops any session an earlier test left in the app
        // singleton.
        b = AppRun.backend();
        ShareApp.getInstance().logout();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            c.pause(); // stops the match detail's polling
        }
        AppRun.stop(b);
    }

    @Test
    public void f1InnerMatchesByDateFromTheMatchTab() {
        // Signed out, the inner page shows its login prompt, and its action starts the login
        // screen.
        View page = innerPage(openMatchTab());
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_login).getVisibility());
        page.findViewById(R.id.tv_login_action).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        Store.User me = member(1);
        Store.Megagame older = game(b.store, "2025-03-01", me.identifier, "2", "3", "4");
        Store.Megagame newer = game(b.store, TODAY, me.identifier, "3", "2", "4");
        // The user's server flag and the local preference are both raised, as a new-match push
        // would leave them; opening the inner page must clear both and hide the tab's mark.
        me.has_new_megagame = true;
        PrefManager.setPrefInt(ShareGlobal.KEY_HAS_MEGAGAME, 1);
        MainActivity.startMainActivityToInner(RuntimeEnvironment.getApplication()); // as the push of a new match does
        MainActivity main = (MainActivity) AppRun.next();
        page = innerPage(main);
        AppRun.shows(page, R.id.tv_select, "惠州飞羽羽毛球会");
        AppRun.shows(page, R.id.tv_title_sub, newer.title);
        assertEquals(View.GONE, main.findViewById(R.id.v_match_new).getVisibility());
        // The read defaults to 1, so this passes only if the app wrote 0, not if the key is merely
        // absent.
        assertEquals(0, PrefManager.getPrefInt(ShareGlobal.KEY_HAS_MEGAGAME, 1));
        assertFalse(me.has_new_megagame);

        page.findViewById(R.id.tv_date).performClick();
        // Index 1 of the date dialog is the older match's day; the label check catches a change in
        // list order before the click.
        pick(1, "3月1日 周六");
        AppRun.shows(page, R.id.tv_title_sub, older.title);
        page.findViewById(R.id.iv_del).performClick();
        // The delete runs as a request after the confirm dialog, so the store is polled rather
        // than checked at once.
        AppRun.confirm();
        assertTrue(AppRun.waitFor(() -> !b.store.megagames.containsKey(older.identifier)));
    }

    @Test
    public void f2ExchangeAndPublicMatchesOfTheCity() {
        MainActivity main = openMatchTab();
        ViewPager vp = (ViewPager) main.findViewById(R.id.vp);
        vp.setCurrentItem(1);
        MatchFragment tab = (MatchFragment) main.getSupportFragmentManager().findFragmentByTag(MatchFragment.class.getName());
        // Child fragment 1 of the tab holds the exchange list; waiting on the adapter count covers
        // its asynchronous load.
        ListView exchange = (ListView) tab.getChildFragmentManager().getFragments().get(1).getView().findViewById(android.R.id.list);
        assertTrue(AppRun.waitFor(() -> exchange.getAdapter().getCount() == 1));
        assertTrue(AppRun.waitForText(main, "胜方:惠州飞羽羽毛球会"));
        assertTrue(AppRun.texts(main).containsAll(Arrays.asList("惠州飞羽羽毛球会", "完结", "天河羽球俱乐部")));
        vp.setCurrentItem(2);
        AppRun.settle();
        // Page 2 lists only open matches of the current city: that city's match appears and the
        // other one does not.
        assertTrue(AppRun.waitForText(main, "惠州市羽毛球双打公开赛"));
        assertTrue(AppRun.texts(main).contains("男子双打"));
        assertFalse(AppRun.texts(main).contains("天河区混双公开赛"));
        vp.setCurrentItem(0); // and back to 内部赛, whose page was left two pages behind
        AppRun.settle();
        // The inner page, rebuilt after the pager moved away from it, must still show the
        // signed-out state.
        assertEquals(View.VISIBLE, innerPage(main).findViewById(R.id.view_login).getVisibility());
    }

    @Test
    public void f3CreatesAnInnerMatchFromTheMatchTab() {
        // Role 2 is let through to the generator here, unlike role 3 in
        // onlyManagersAddAndOnlyPlayersScore.
        Store.User me = member(2);
        View page = innerPage(openMatchTab());
        AppRun.shows(page, R.id.tv_select, "惠州飞羽羽毛球会");
        page.findViewById(R.id.tv_add).performClick();
        Activity create = withFooter(AppRun.next());
        // Worked numbers: the club's five members each play 4 games, 5 × 4 = 20 player slots fill
        // 5 doubles games, and at 15 minutes a game that is 75 minutes, shown as 1 hour 15
        // minutes.
        AppRun.shows(create.getWindow().getDecorView(), R.id.row_total, "每人4场 共:5场 预计1小时15分钟");
        create.findViewById(R.id.tv_create).performClick();
        AppRun.toast("成功");
        // The create tap posts the schedule request and, after a success toast, opens a preview of
        // the generated games; confirming on the preview's top bar saves and closes both screens.
        CreateInnerMatchPreViewActivity preview = (CreateInnerMatchPreViewActivity) AppRun.next();
        assertTrue(AppRun.texts(preview).containsAll(Arrays.asList("飞羽 5人轮转循环让分赛", "林羽", "赵敏")));
        ((TopView) preview.findViewById(R.id.topView)).getRightView().performClick();
        AppRun.toast("生成成功！");
        assertTrue(preview.isFinishing());
        assertTrue(create.isFinishing());

        // The test expects the new match's key to be the id right after the signed-in user's, the
        // next one the store handed out.
        Store.Megagame g = b.store.megagames.get(String.valueOf(Integer.parseInt(me.identifier) + 1));
        assertEquals("21", g.club_id);
        assertEquals(TODAY, g.date);
        assertEquals(5, g.matches.size());
        // Each of the five players fills 4 of the 20 slots counted by players(), and every one of
        // them is flagged with a new match.
        for (String id : g.user_ids) {
            assertEquals(4, Collections.frequency(players(g), id));
            assertTrue(b.store.users.get(id).has_new_megagame);
        }
    }

    @Test
    public void f4ClubResultsViewedAndEditedByRole() {
        Store.User me = member(3);
        Store.Megagame g = game(b.store, TODAY, me.identifier, "2", "3", "4");
        Activity club = AppRun.caller();
        // The third argument is the viewer's club role: with role 3 the preview hides the add and
        // club picker controls, with role 1 add opens the generator.
        MatchPreviewActivity.startMatchPreviewActivity(club, "21", 3);
        View view = AppRun.next().getWindow().getDecorView();
        AppRun.shows(view, R.id.tv_title_sub, g.title);
        assertEquals(View.GONE, view.findViewById(R.id.tv_add).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tv_select).getVisibility());

        MatchPreviewActivity.startMatchPreviewActivity(club, "21", 1);
        view = AppRun.next().getWindow().getDecorView();
        view.findViewById(R.id.tv_add).performClick();
        assertTrue(AppRun.next() instanceof CreateInnerMatchActivity);
    }

    @Test
    public void f5RefereeScoreAndStatusByAPlayer() {
        Store.User me = member(3);
        Store.Megagame g = game(b.store, TODAY, me.identifier, "2", "3", "4");
        Store.Match m = g.matches.get(0);
        View page = innerPage(openMatchTab());
        AppRun.shows(page, R.id.tv_title_sub, g.title);
        // Tapping the match row starts its detail, built through nextScreen() so its polling is
        // paused in tearDown.
        page.findViewById(R.id.view_item).performClick();
        InnerMatchDetailActivity d = (InnerMatchDetailActivity) nextScreen();
        View v = d.getWindow().getDecorView();
        // The referee reads as pending until a player types a name.
        AppRun.shows(v, R.id.tv_referee, "第1场\n 裁判:待定");
        d.findViewById(R.id.tv_referee).performClick();
        AppRun.typeAndOk("老周");
        AppRun.shows(v, R.id.tv_referee, "第1场\n 裁判:老周");

        d.findViewById(R.id.view_set_score).performClick();
        // The score wheels are zero-based: item 20 shows 21 and item 14 shows 15, read back below
        // as 21:15, status 2 (what finish() writes) and 15 stored for the right side.
        Dialog score = ShadowDialog.getLatestDialog();
        ((WheelView) score.findViewById(R.id.wheel_view_1)).setCurrentItem(20);
        ((WheelView) score.findViewById(R.id.wheel_view_2)).setCurrentItem(14);
        ((WheelView) score.findViewById(R.id.wheel_view_3)).setCurrentItem(2);
        score.findViewById(R.id.tv_ok).performClick();
        AppRun.shows(v, R.id.tv_score, "21:15");
        assertEquals("胜利", ((TextView) d.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(2, m.status);
        assertEquals("15", m.right_side_score);

        m.referee = "小林"; // set by another player: the open screen polls for it
        AppRun.shows(v, R.id.tv_referee, "第1场\n 裁判:小林");
    }

    @Test
    public void f6RecentAndOverallRecordOwnAndAMembers() {
        // Worked record: game one puts the user on the left with 2 against 3 and 4 at 21:18, a
        // win; game two puts the user beside 3 on the left at 21:19, a win; game three has no
        // result, so 2 won, 0 lost, 100%.
        Store.User me = member(3);
        finish(game(b.store, TODAY, me.identifier, "2", "3", "4").matches.get(0), 21, 18);
        finish(game(b.store, TODAY, "3", me.identifier, "2", "4").matches.get(0), 21, 19);
        game(b.store, TODAY, me.identifier, "3", "2", "4");
        View my = AppRun.myTab();
        AppRun.shows(my, R.id.row_total_match, "赢2 输0 胜率100%");
        my.findViewById(R.id.row_last_match).performClick();
        Activity recent = AppRun.next();
        assertTrue(recent instanceof LastMatchListActivity);
        assertTrue(AppRun.waitFor(() -> textsOf(recent, R.id.tv_result).equals(Arrays.asList("胜", "胜"))));
        my.findViewById(R.id.row_total_match).performClick();
        Activity total = AppRun.next();
        assertTrue(total instanceof TotalMatchActivity);
        // The overall screen shows two group titles; expanding group 0 must show one match row.
        assertTrue(AppRun.waitFor(() -> textsOf(total, R.id.tv_title).size() == 2));
        ((com.handmark.pulltorefresh.library.PullToRefreshExpandableListView) total.findViewById(R.id.expand_list)).getRefreshableView().expandGroup(0);
        assertTrue(AppRun.waitFor(() -> textsOf(total, R.id.tv_result).equals(Arrays.asList("胜")))); // its match rows, no ranking rows

        LastMatchListActivity.startLastMatchListActivityFor(total, "2"); // as MemberDetailActivity opens it
        Activity theirs = AppRun.next();
        // Member 2 won game one on the left and lost game two on the right; the expected list puts
        // that loss first.
        assertTrue(AppRun.waitFor(() -> textsOf(theirs, R.id.tv_result).equals(Arrays.asList("负", "胜"))));
    }

    @Test
    public void myMatchesListsEveryMatchIPlay() {
        Store.User me = member(3);
        game(b.store, TODAY, me.identifier, "2", "3", "4");
        game(b.store, TODAY, "1", "2", "3", "4");
        finish(game(b.store, TODAY, "3", "4", me.identifier, "2").matches.get(0), 10, 21);
        MyMatchListActivity.startMyMatchListActivity(AppRun.caller());
        Activity a = AppRun.next();
        // Of three seeded games the user plays in the first and third, the finished one included,
        // so the list holds 2.
        assertTrue(AppRun.waitFor(() -> ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount() == 2));
    }

    /** Only a club's president and directors may add; only a match's players may score. */
    @Test
    public void onlyManagersAddAndOnlyPlayersScore() {
        Store.User me = member(3);
        View page = innerPage(openMatchTab());
        AppRun.shows(page, R.id.tv_select, "惠州飞羽羽毛球会");
        page.findViewById(R.id.tv_add).performClick();
        // Role 3 gets a refusal toast, and the same request sent straight to the server is refused
        // with 403.
        AppRun.toast("您没有该球会创建内部球赛的权限");
        assertEquals(403, AppRun.http("POST", "/megagames/inside_schedule", ShareApp.getInstance().getToken(), "club_id=21&user_ids=1,2,3,4&round_times=1&genre=2&is_handicap=0").code());

        // A game among users 1 to 4 leaves out the signed-in user, so both the referee and score
        // taps stop at the players-only toast, and a direct update is refused with status left at
        // 0.
        Store.Match m = game(b.store, TODAY, "1", "2", "3", "4").matches.get(0);
        InnerMatchDetailActivity.startInnerMatchDetailActivity(AppRun.caller(), m.identifier);
        Activity d = nextScreen();
        AppRun.shows(d.getWindow().getDecorView(), R.id.tv_referee, "第1场\n 裁判:待定");
        d.findViewById(R.id.tv_referee).performClick();
        AppRun.toast("仅限参赛用户");
        d.findViewById(R.id.tv_score).performClick();
        AppRun.toast("仅限参赛用户");
        assertEquals(403, AppRun.http("PATCH", "/matches/" + m.identifier, ShareApp.getInstance().getToken(), "status=2&left_side_score=21&right_side_score=3").code());
        assertEquals(0, m.status);
    }

    /** A club match needs 4 chosen members: fewer get no duration to pick, and the server makes no schedule. */
    @Test
    public void createNeedsFourMembers() {
        member(1);
        // remove(int) drops the list entry at index 3, not a member with that id.
        b.store.clubs.get("21").members.remove(3); // leaves 4 members: 1, 2, 3 and me
        CreateInnerMatchActivity.startCreateInnerMatchActivity(AppRun.caller(), "21");
        Activity create = withFooter(AppRun.next());
        View submit = create.findViewById(R.id.tv_create);
        View screen = create.getWindow().getDecorView();
        // Four members make one doubles game, so each plays once: 1 game, 15 minutes. Deselecting
        // the first leaves three, too few for a game, so the row asks for a duration, the create
        // tap is stopped by a toast and the server rejects three users with 400.
        AppRun.shows(screen, R.id.row_total, "每人1场 共:1场 预计15分钟");
        RecyclerView rv = (RecyclerView) create.findViewById(R.id.list);
        rv.scrollToPosition(0);
        AppRun.idle();
        rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.view_user_item).performClick();
        AppRun.shows(screen, R.id.row_total, "请选择比赛时长");
        submit.performClick();
        AppRun.toast("请选择比赛时长!");
        assertEquals(400, AppRun.http("POST", "/megagames/inside_schedule", ShareApp.getInstance().getToken(), "club_id=21&user_ids=1,2,3&round_times=4&genre=2&is_handicap=0").code());
    }

    /** Handicap and format go together: a member not yet rated turns both off, and the user's own "off" stays off. */
    @Test
    public void createFormatFollowsTheHandicap() {
        member(2);
        b.store.users.get("1").handicap = null; // 林羽 has not rated himself yet
        CreateInnerMatchActivity.startCreateInnerMatchActivity(AppRun.caller(), "21");
        Activity create = withFooter(AppRun.next());
        Switch handicap = (Switch) create.findViewById(R.id.switch_spread);
        RowView style = (RowView) create.findViewById(R.id.row_match_style);
        View submit = create.findViewById(R.id.tv_create);
        // With an unrated member among those chosen, the handicap switch starts off.
        assertFalse(handicap.isChecked());
        toggleMember(create, 0, "林羽"); // out: the rest are rated
        assertTrue(handicap.isChecked());
        // Item 1 of the format picker is the balanced-partner format, which holds only while
        // handicap is on: putting the unrated member back, or the user switching handicap off,
        // returns the format to rotation.
        style.performClick();
        AppRun.pickItem(1);
        assertEquals("均衡搭档", style.getTextView().getText().toString());
        toggleMember(create, 0, "林羽"); // in again
        assertFalse(handicap.isChecked());
        assertEquals("轮转循环", style.getTextView().getText().toString());

        toggleMember(create, 0, "林羽");
        assertTrue(handicap.isChecked());
        style.performClick();
        AppRun.pickItem(1);
        handicap.performClick();
        assertFalse(handicap.isChecked());
        assertEquals("轮转循环", style.getTextView().getText().toString());
        // Four chosen members again: one game each, 15 minutes, and the preview title carries the
        // player count and the rotation format.
        AppRun.shows((View) submit.getParent(), R.id.row_total, "每人1场 共:1场 预计15分钟");
        submit.performClick();
        AppRun.toast("成功");
        assertTrue(AppRun.texts(AppRun.next()).contains("飞羽 4人轮转循环"));
    }

    /** The 比赛 tab's view made again while the tab lives (as the back stack does): still three working pages. */
    @Test
    public void matchTabViewMadeAgain() {
        MainActivity main = openMatchTab();
        android.support.v4.app.FragmentManager fm = main.getSupportFragmentManager();
        android.support.v4.app.Fragment tab = fm.findFragmentByTag(MatchFragment.class.getName());
        // Detach then attach with commitNow destroys and rebuilds the tab's view synchronously
        // while the fragment instance stays, so the pager adapter and tab layout must be set up
        // again on the new view.
        fm.beginTransaction().detach(tab).commitNow();
        fm.beginTransaction().attach(tab).commitNow();
        AppRun.settle();
        assertEquals(3, ((ViewPager) tab.getView().findViewById(R.id.vp)).getAdapter().getCount());
        assertEquals(3, ((TabLayout) tab.getView().findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(View.VISIBLE, innerPage(main).findViewById(R.id.view_login).getVisibility());
    }

    // ----- helpers

    /** Taps the member row at this position of the match generator, checking whose it is. */
    private static void toggleMember(Activity create, int pos, String name) {
        RecyclerView rv = (RecyclerView) create.findViewById(R.id.list);
        // Scrolling and idling first lets the RecyclerView lay the row out; findViewByPosition
        // returns null for rows not laid out.
        rv.scrollToPosition(pos);
        AppRun.idle();
        View row = rv.getLayoutManager().findViewByPosition(pos);
        assertEquals(name, AppRun.text(row, R.id.tv_name));
        row.findViewById(R.id.view_user_item).performClick();
        AppRun.idle();
    }

    /** A new user, signed in, who is in club 21 with this role and handicap 2. */
    private Store.User member(int role) {
        // Every call signs in with the same phone number, so each test calls this once; handicap 2
        // counts the user as rated for the handicap switch.
        Store.User me = AppRun.signIn(b, "13800138000");
        me.handicap = "2";
        Store.Member m = new Store.Member();
        m.user_id = me.identifier;
        m.club_role_id = role;
        b.store.clubs.get("21").members.add(m);
        return me;
    }

    /** A stored inner match of club 21 on that date: one game, p1 and p2 against p3 and p4. */
    static Store.Megagame game(Store s, String date, String p1, String p2, String p3, String p4) {
        Store.Megagame g = new Store.Megagame();
        // The megagame and its single game draw consecutive ids from the store.
        g.identifier = s.nextId();
        g.genre = 1;
        g.club_id = "21";
        g.date = date;
        g.title = "飞羽 内部赛 " + g.identifier;
        // The player order maps onto the sides, first two left and last two right, which the
        // record and permission tests depend on.
        g.user_ids = Arrays.asList(p1, p2, p3, p4);
        Store.Match m = new Store.Match();
        m.identifier = s.nextId();
        m.number = 1;
        m.left_side_p1 = p1;
        m.left_side_p2 = p2;
        m.right_side_p1 = p3;
        m.right_side_p2 = p4;
        g.matches.add(m);
        s.megagames.put(g.identifier, g);
        return g;
    }

    static void finish(Store.Match m, int left, int right) {
        // Status 2 with scores kept as strings; as f6 reads it, the left side wins when left is
        // greater than right.
        m.status = 2;
        m.left_side_score = String.valueOf(left);
        m.right_side_score = String.valueOf(right);
    }

    static List<String> players(Store.Megagame g) {
        List<String> out = new ArrayList<>();
        // Every game's four slots go into one list with duplicates kept, so Collections.frequency
        // gives a player's game count.
        for (Store.Match m : g.matches) {
            out.addAll(Arrays.asList(m.left_side_p1, m.left_side_p2, m.right_side_p1, m.right_side_p2));
        }
        return out;
    }

    /** The main screen on its 比赛 tab. */
    static MainActivity openMatchTab() {
        // AppRun.tab taps the bottom tab and returns its fragment, whose activity is the main
        // screen.
        return (MainActivity) AppRun.tab(R.id.tv_tab_match, MatchFragment.class).getActivity();
    }

    /** The 内部赛 page of the match tab. */
    static View innerPage(MainActivity main) {
        // The inner page is the parent of the club selector view, reached through the tab fragment
        // by its class-name tag; the tab must already have a view.
        View tab = main.getSupportFragmentManager().findFragmentByTag(MatchFragment.class.getName()).getView();
        return (View) tab.findViewById(R.id.view_club).getParent();
    }

    /** The next started screen, kept to be paused after the test. */
    private Activity nextScreen() {
        // The detail screen is built here from the intent the app started, rather than through
        // AppRun.next(), so its controller can be kept; the cast assumes that intent targets the
        // match detail.
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<InnerMatchDetailActivity> c = Robolectric.buildActivity(InnerMatchDetailActivity.class, it).setup();
        screens.add(c);
        return c.get();
    }

    /** A match generator screen with its members loaded and its footer scrolled into place. */
    static <T extends Activity> T withFooter(T a) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.list);
        // More than one item means members arrived besides the footer row; scrolling to the last
        // position binds the footer that holds row_total and tv_create.
        assertTrue(AppRun.waitFor(() -> rv.getAdapter().getItemCount() > 1));
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        AppRun.idle();
        return a;
    }

    /** The texts of every shown view of that id. */
    static List<String> textsOf(Activity a, int id) {
        List<String> out = new ArrayList<>();
        // collect walks the decor view depth-first in child order, so texts come back in layout
        // order.
        collect(a.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        // isShown also needs every ancestor visible, so rows in collapsed or hidden containers are
        // skipped; a matching view that is not a TextView would fail the cast.
        if (v.getId() == id && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    static void pick(int i, String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The label check guards the index; performItemClick with a null view, position i and id i
        // fires the dialog's item listener.
        assertEquals(text, d.getListView().getAdapter().getItem(i).toString());
        d.getListView().performItemClick(null, i, i);
    }
}

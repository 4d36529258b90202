/*
 * Exercises the campaign schedule screens and the backend's auto_schedule endpoint. setUp signs a
 * user in and rewrites seeded campaign 31 so that this user organises it, with four members who
 * all have a handicap. UI tests open the schedule through the push entry point, reach the
 * generator through the top-right button, and check previews, confirmation, deletion and what is
 * stored. Rule tests call the endpoint directly through AppRun.http and assert only status codes
 * or the stored preview.
 */
package org.rendara.badminton;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import backend.Backend;
import backend.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendara.badminton.activitys.CamSchedulePreviewActivity;
import org.rendara.badminton.activitys.CampaignScheduleActivity;
import org.rendara.badminton.activitys.CreateCamScheduleActivity;
import org.rendara.badminton.activitys.InnerMatchDetailActivity;
import org.rendara.badminton.views.TopView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Campaign schedules E7–E8 (JOBS.md §E): the schedule screen, generating one, and the generator's rules. */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {
    private Backend b;
    private Store.User me;
    private Store.Campaign cp;

    /** Seeded campaign 31 of club 21, organised by a signed-in user with handicap 2, users 1–3 enrolled too. */
    @Before
    public void setUp() {
        b = AppRun.backend();
        // Clears any session left in the app singleton, so signIn starts from a signed-out state.
        ShareApp.getInstance().logout();
        me = AppRun.signIn(b, "13800138000");
        // With handicap 2 the organiser is rated like the seeded members, so the handicap option
        // starts available.
        me.handicap = "2";
        cp = b.store.campaigns.get("31");
        cp.user_id = me.identifier;
        // A mutable list, because the generator test appends a fifth member.
        cp.user_ids = new ArrayList<>(Arrays.asList(me.identifier, "1", "2", "3"));
    }

    @After
    public void tearDown() {
        AppRun.stop(b);
    }

    @Test
    public void e7ScheduleFromPushWithDelete() {
        // A game today with the same four players, attached to campaign 31 so that the schedule
        // screen lists it with a delete button.
        Store.Megagame g = MatchesTest.game(b.store, MatchesTest.TODAY, me.identifier, "1", "2", "3");
        g.campaign_id = "31";

        CampaignScheduleActivity.startCampaignScheduleActivityForPush(RuntimeEnvironment.getApplication(), "31");
        Activity a = AppRun.next();
        View screen = a.getWindow().getDecorView();
        AppRun.shows(screen, R.id.tv_title, g.title);
        // The right-hand top text is the generate action, and it is visible only to the organiser.
        assertEquals(View.VISIBLE, ((TopView) a.findViewById(R.id.topView)).getRightTextView().getVisibility());
        a.findViewById(R.id.view_item).performClick();
        assertEquals(InnerMatchDetailActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.iv_del).performClick();
        // Confirming the delete removes the game from the store, then from the list; both are
        // polled because the request completes asynchronously.
        AppRun.confirm();
        assertTrue(AppRun.waitFor(() -> !b.store.megagames.containsKey(g.identifier)));
        assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.iv_del) == null));

        cp.user_id = "1"; // someone else's campaign: no generating
        CampaignScheduleActivity.startCampaignScheduleActivity(a, "31");
        Activity other = AppRun.next();
        // Settling first makes the check reflect the loaded campaign rather than the screen's
        // initial state.
        AppRun.settle();
        assertEquals(View.INVISIBLE, ((TopView) other.findViewById(R.id.topView)).getRightTextView().getVisibility());
    }

    @Test
    public void e8GeneratesPreviewsAndConfirmsASchedule() {
        // begin_at sets the day that the confirmed schedule takes, as checked below.
        cp.begin_at = "2030-05-04 19:30";
        CampaignScheduleActivity list = (CampaignScheduleActivity) open();
        CreateCamScheduleActivity create = (CreateCamScheduleActivity) creator(list);
        // Default totals for four members and one round: one match each, one match in total,
        // estimated at 15 minutes.
        AppRun.shows(create.getWindow().getDecorView(), R.id.row_total, "每人1场 共1场 预计:15分钟");
        create.findViewById(R.id.tv_create).performClick();
        AppRun.toast("成功");
        // Creating only opens a preview; nothing is stored as a megagame until the preview's
        // top-right button confirms it.
        CamSchedulePreviewActivity preview = (CamSchedulePreviewActivity) AppRun.next();
        assertTrue(AppRun.texts(preview).contains("活动赛程 4人轮转循环让分赛"));
        ((TopView) preview.findViewById(R.id.topView)).getRightView().performClick();
        AppRun.toast("生成成功！");
        // Confirming closes both the preview and the generator and returns to the list, which now
        // shows the new title.
        assertTrue(preview.isFinishing());
        assertTrue(create.isFinishing());
        AppRun.shows(list.getWindow().getDecorView(), R.id.tv_title, "活动赛程 4人轮转循环让分赛");
        // The confirmed schedule is found by campaign id, since its identifier is assigned by the
        // backend.
        Store.Megagame g = b.store.megagames.values().stream().filter(x -> "31".equals(x.campaign_id)).findFirst().get();
        assertEquals(1, g.matches.size());
        assertEquals("2030-05-04", g.date); // the campaign's day
        // Four distinct players fill the single doubles match.
        assertEquals(4, MatchesTest.players(g).stream().distinct().count());
    }

    /** Four members at least; the handicap rule only when everyone has a handicap; only the organiser generates. */
    @Test
    public void memberCountAndHandicapRules() {
        CreateCamScheduleActivity create = (CreateCamScheduleActivity) creator((CampaignScheduleActivity) open());
        View screen = create.getWindow().getDecorView();
        AppRun.shows(screen, R.id.row_total, "每人1场 共1场 预计:15分钟");
        RecyclerView rv = (RecyclerView) create.findViewById(R.id.list);
        rv.scrollToPosition(0);
        AppRun.idle();
        // Tapping the first member leaves three selected; the warning appears at once and again
        // when creating.
        rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.view_user_item).performClick();
        AppRun.toast("比赛要4人或以上");
        create.findViewById(R.id.tv_create).performClick();
        AppRun.toast("比赛要4人或以上");

        b.store.users.get("3").handicap = null; // never rated
        create = (CreateCamScheduleActivity) creator((CampaignScheduleActivity) open());
        AppRun.shows(create.getWindow().getDecorView(), R.id.row_total, "每人1场 共1场 预计:15分钟");
        Switch sw = (Switch) create.findViewById(R.id.switch_spread);
        // Because a member has no handicap, the switch starts off and tapping it is refused with a
        // toast.
        assertTrue(!sw.isChecked());
        sw.performClick();
        AppRun.toast("当前有参赛成员尚未评测，请通知该成员进行自评");
        assertTrue(!sw.isChecked());
        String four = "user_ids=" + me.identifier + ",1,2,3&round_times=1";
        // With user 3 unrated, only genre 2 without the handicap rule succeeds; the other two
        // combinations are answered with 400.
        assertEquals(400, AppRun.http("GET", "/campaigns/31/auto_schedule?" + four + "&genre=2&is_handicap=1", ShareApp.getInstance().getToken(), null).code());
        assertEquals(400, AppRun.http("GET", "/campaigns/31/auto_schedule?" + four + "&genre=3&is_handicap=0", ShareApp.getInstance().getToken(), null).code());
        assertEquals(200, AppRun.http("GET", "/campaigns/31/auto_schedule?" + four + "&genre=2&is_handicap=0", ShareApp.getInstance().getToken(), null).code());
        cp.user_id = "1";
        // The same valid request is refused with 403 once someone else owns the campaign.
        assertEquals(403, AppRun.http("GET", "/campaigns/31/auto_schedule?" + four + "&genre=2&is_handicap=0", ShareApp.getInstance().getToken(), null).code());
    }

    /** The handicap switch stays as the user turns it: off from 均衡搭档 (back to 轮转循环), and while a duration is picked. */
    @Test
    public void handicapSwitchKeepsTheUsersChoice() {
        CreateCamScheduleActivity create = (CreateCamScheduleActivity) creator((CampaignScheduleActivity) open());
        View screen = create.getWindow().getDecorView();
        AppRun.shows(screen, R.id.row_total, "每人1场 共1场 预计:15分钟");
        Switch sw = (Switch) create.findViewById(R.id.switch_spread);
        // All four members are rated, so the handicap switch starts on.
        assertTrue(sw.isChecked());
        create.findViewById(R.id.row_match_style).performClick();
        AppRun.pickItem(1);
        AppRun.shows(screen, R.id.row_match_style, "均衡搭档");
        sw.performClick();
        AppRun.shows(screen, R.id.row_match_style, "轮转循环");
        assertFalse(sw.isChecked());
        create.findViewById(R.id.row_total).performClick();
        // The round-count picker opens asynchronously, so the test waits for it to show before
        // picking.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()));
        AppRun.pickItem(1);
        // Position 1 means two matches per person: two matches and 2 × 15 = 30 minutes.
        AppRun.shows(screen, R.id.row_total, "每人2场 共2场 预计:30分钟");
        assertFalse(sw.isChecked());
        create.findViewById(R.id.tv_create).performClick();
        AppRun.toast("成功");
        assertTrue(AppRun.texts(AppRun.next()).contains("活动赛程 4人轮转循环"));
    }

    /** Everyone plays the asked number of matches; with the handicap rule the weaker side starts ahead by the difference. */
    @Test
    public void generatorSharesMatchesAndGivesHeadStarts() {
        cp.user_ids.add("4");
        String five = "user_ids=" + me.identifier + ",1,2,3,4&genre=3&is_handicap=1&round_times=";
        // Five players once each make 5 player slots, which is not a multiple of four and is
        // rejected; four rounds make 20 slots, exactly 5 doubles matches.
        assertEquals(400, AppRun.http("GET", "/campaigns/31/auto_schedule?" + five + "1", ShareApp.getInstance().getToken(), null).code());
        assertEquals(200, AppRun.http("GET", "/campaigns/31/auto_schedule?" + five + "4", ShareApp.getInstance().getToken(), null).code());
        // Generation stores a preview, not a megagame; it is the only preview because each test
        // starts a new backend.
        Store.Megagame g = b.store.previews.values().iterator().next();
        assertEquals(5, g.matches.size());
        for (String id : g.user_ids) {
            assertEquals(4, Collections.frequency(MatchesTest.players(g), id));
        }
        for (Store.Match m : g.matches) {
            int left = h(m.left_side_p1) + h(m.left_side_p2);
            int right = h(m.right_side_p1) + h(m.right_side_p2);
            // For example, left handicaps 2 + 1 = 3 against right 2 + 3 = 5: the left side starts
            // with 2 points and the right with 0.
            assertEquals(Math.max(0, right - left), m.left_original_score);
            assertEquals(Math.max(0, left - right), m.right_original_score);
            assertTrue(Math.abs(left - right) <= 1); // balanced partners of handicaps 2, 2, 1, 3, 0
        }
    }

    private int h(String id) {
        // Throws on a member without a handicap, so it is used only after every member is rated.
        return Integer.parseInt(b.store.users.get(id).handicap);
    }

    private static Activity open() {
        CampaignScheduleActivity.startCampaignScheduleActivityForPush(RuntimeEnvironment.getApplication(), "31");
        Activity a = AppRun.next();
        TopView top = (TopView) a.findViewById(R.id.topView);
        // Waits until the generate button shows, which means the campaign has loaded and the user
        // was found to be the organiser; a screen where it stays hidden would time out here.
        assertTrue(AppRun.waitFor(() -> top.getRightTextView().getVisibility() == View.VISIBLE));
        return a;
    }

    /** The generator screen from the schedule's right button. */
    private static Activity creator(CampaignScheduleActivity list) {
        ((TopView) list.findViewById(R.id.topView)).getRightView().performClick();
        return MatchesTest.withFooter(AppRun.next());
    }
}

/*
 * Robolectric tests cover messages, notices and push handling. setUp starts a backend, signs out
 * and marks the city as already chosen so MainActivity opens directly. Tests seed messages and
 * notices in the store, or fire the push library's broadcasts through push(), then check the home
 * dot, the match tab's mark, the screens started and the user's flags. started() drains the
 * screens Robolectric recorded, so each check sees only what came after the previous drain.
 */
package org.rendara.badminton;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import backend.Backend;
import backend.MessagesApi;
import backend.Store;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendara.badminton.activitys.ActivityDetailActivity;
import org.rendara.badminton.activitys.CampaignScheduleActivity;
import org.rendara.badminton.activitys.MemberApplyActivity;
import org.rendara.badminton.activitys.MessageListActivity;
import org.rendara.badminton.activitys.OrderDetailActivity;
import org.rendara.badminton.activitys.OrderVenueActivity;
import org.rendara.badminton.activitys.VenueUsersApplyActivity;
import org.rendara.badminton.data.PrefManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, notices and push (JOBS.md B5 and §3), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private Backend b;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        b = AppRun.backend();
        ShareApp.getInstance().logout();
        PrefManager.setPrefInt(ShareGlobal.PRE_FIRST, 0); // the city was chosen on an earlier run
    }

    @After
    public void tearDown() {
        AppRun.stop(b);
    }

    /** A push as the JPush service hands it to the app: the broadcast its receiver is registered for. */
    private void push(String action, String extra) {
        // Category and package set to the app's own package let the broadcast reach the app's push
        // receiver; the alert extra gives the notification text.
        Intent it = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.ALERT", "羽毛球");
        // A null extra leaves the payload key absent, the no-extra case of
        // tapOrReceiptWithoutUsableExtra.
        if (extra != null) {
            it.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        }
        app.sendBroadcast(it);
        AppRun.idle();
    }

    /** The screens started since the last call, in start order. */
    private List<Intent> started() {
        List<Intent> out = new ArrayList<>();
        // Each polled intent goes to index 0, reversing the poll order; polling until null also
        // empties the record for the next check.
        for (Intent it; (it = shadowOf(app).getNextStartedActivity()) != null; ) {
            out.add(0, it);
        }
        return out;
    }

    private static String name(Intent it) {
        // getShortClassName gives ".MainActivity" for a class inside the app's package, the form
        // the tests compare against.
        return it.getComponent().getShortClassName();
    }

    private static boolean shows(final View v) {
        // Polling through AppRun.waitFor still catches a dot that changes only after a network
        // reply.
        return AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return v.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void readMessagesAndNoticesFromHome() {
        final Store.User me = AppRun.signIn(b, "13800138010");
        Store.Message m = new Store.Message();
        m.identifier = b.store.nextId();
        m.send_user_id = "3";
        m.receive_user_id = me.identifier;
        m.title = "入会申请";
        m.content = "王强申请加入你的球会";
        m.created_at = "2024-06-01 20:00";
        b.store.messages.put(m.identifier, m);
        MessagesApi.notice(b.store, "周末夜场开放");
        MainActivity main = AppRun.start(MainActivity.class, new Intent(app, MainActivity.class));
        final View dot = main.findViewById(R.id.view_notice);
        // An unread message and an unread notice both light the home dot.
        assertTrue(shows(dot));

        main.findViewById(R.id.view_top_root).findViewById(R.id.tv_more).performClick(); // the feed's titles hold a tv_more too
        final MessageListActivity list = (MessageListActivity) AppRun.next();
        // Opening the list reads the messages and the dot goes away; one wait covers both.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.texts(list).containsAll(Arrays.asList("入会申请", "王强申请加入你的球会", "2024-06-01 20:00"))
                        && dot.getVisibility() == View.GONE;
            }
        }));
        TabLayout tabs = (TabLayout) list.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        AppRun.idle();
        // Tab 1 holds notices: the one just added and one the store already had.
        assertTrue(AppRun.texts(list).containsAll(Arrays.asList("周末夜场开放", "新版本已支持球会内部赛自动排阵")));
        assertFalse(me.has_new_notice);
    }

    @Test
    public void pushReceiptLightsHomeAndMatchMarks() {
        Store.User me = AppRun.signIn(b, "13800138011");
        MainActivity main = AppRun.start(MainActivity.class, new Intent(app, MainActivity.class));
        AppRun.settle();
        View dot = main.findViewById(R.id.view_notice);
        View mark = main.findViewById(R.id.v_match_new);
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(View.GONE, mark.getVisibility());
        MessagesApi.notice(b.store, "球馆维护通知");
        me.has_new_megagame = true;

        for (int i = 0; i < 2; i++) { // the query only reports: a later push keeps what nobody read
            push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"join_inside_megagame\",\"megagame_id\":\"7\"}");
            AppRun.settle();
            assertEquals(View.VISIBLE, dot.getVisibility());
            assertEquals(View.VISIBLE, mark.getVisibility());
        }
        assertTrue(started().isEmpty()); // receipt opens nothing
        // Reading the message list clears the notice flag and the dot, but the match flag stays
        // raised.
        main.findViewById(R.id.view_top_root).findViewById(R.id.tv_more).performClick();
        AppRun.next();
        assertTrue(AppRun.waitFor(() -> dot.getVisibility() == View.GONE && !me.has_new_notice));
        assertTrue(me.has_new_megagame); // until the club's matches are read
    }

    @Test
    public void tappedNotificationOpensMainThenItsScreen() {
        // Each row holds the push extra, the expected target screen, the intent extra key it must
        // carry (null for none) and that key's value; the pay_order row with genre 3 opens the
        // campaign by its campaign_id, not the order.
        Object[][] cases = {
                {"{\"type\":\"venue_record\"}", VenueUsersApplyActivity.class, null, null},
                {"{\"type\":\"join_campaign\",\"campaign_id\":\"31\"}", ActivityDetailActivity.class, ActivityDetailActivity.ACTIVITY_KEY, "31"},
                {"{\"type\":\"campaign_schedule\",\"campaign_id\":\"32\"}", CampaignScheduleActivity.class, CampaignScheduleActivity.KEY_ID, "32"},
                {"{\"type\":\"join_club_request\",\"club_id\":\"21\"}", MemberApplyActivity.class, MemberApplyActivity.KEY_CLUBID, "21"},
                {"{\"type\":\"pay_order\",\"genre\":1,\"order_id\":\"41\"}", OrderDetailActivity.class, OrderDetailActivity.KEY_ORDID, "41"},
                {"{\"type\":\"pay_order\",\"genre\":0,\"order_id\":\"42\"}", OrderVenueActivity.class, OrderVenueActivity.KEY_ORDER_NO, "42"},
                {"{\"type\":\"pay_order\",\"genre\":3,\"order_id\":\"43\",\"campaign_id\":\"33\"}", ActivityDetailActivity.class, ActivityDetailActivity.ACTIVITY_KEY, "33"},
        };
        for (Object[] c : cases) {
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, (String) c[0]);
            List<Intent> opened = started();
            assertEquals(2, opened.size()); // MainActivity once (S8), then the target
            assertEquals(".MainActivity", name(opened.get(0)));
            assertEquals(((Class<?>) c[1]).getName(), opened.get(1).getComponent().getClassName());
            // For the row with no key the comparison is null against null, so only the target
            // class is checked.
            assertEquals(c[3], c[2] == null ? null : opened.get(1).getStringExtra((String) c[2]));
        }

        // The inner-match push opens MainActivity on its match tab and starts nothing after it.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"join_inside_megagame\",\"megagame_id\":\"7\"}");
        MainActivity main = (MainActivity) AppRun.next();
        assertTrue(main.findViewById(R.id.tv_tab_match).isSelected());
        assertTrue(started().isEmpty());
    }

    /** Bad JSON opens and asks nothing; no extra, an unknown type or an unknown order genre open MainActivity only. */
    @Test
    public void tapOrReceiptWithoutUsableExtra() {
        Store.User me = AppRun.signIn(b, "13800138012");
        me.has_new_megagame = true;
        // A receipt with bad JSON leaves the match flag raised, and a tap with bad JSON starts no
        // screen.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "not json");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "not json");
        AppRun.settle();
        assertTrue(me.has_new_megagame);
        assertTrue(started().isEmpty());

        // No extra, an unknown type and a pay_order of genre 2 each start MainActivity alone.
        for (String extra : new String[] {null, "{\"type\":\"news\"}", "{\"type\":\"pay_order\",\"genre\":2,\"order_id\":\"44\"}"}) {
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra);
            List<Intent> opened = started();
            assertEquals(1, opened.size());
            assertEquals(".MainActivity", name(opened.get(0)));
        }
    }
}

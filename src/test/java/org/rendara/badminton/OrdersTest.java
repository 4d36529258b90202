/*
 * Tests the order lists, the order detail and the pay screens end to end. It seeds orders,
 * campaigns and addresses in `b.store`, opens a screen directly or through a web page, and checks
 * both the UI and the stored order (`payment_status`, `payment_mode_id`, `refund_status`) and
 * balance. `setUp` signs in a fresh user before each test, so `order` can stamp that user's id.
 * `PaidAlipay` and `PaidWeChat` apply only where `@Config` names them, in `sdksAnswerPaid`;
 * `sdksAnswerUnpaid` runs without them and checks the unpaid answers. `nextIntent` only reads the
 * next requested screen, while `answered` actually starts it.
 */
package org.rendara.badminton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import backend.Backend;
import backend.Store;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendara.badminton.activitys.ActivityDetailActivity;
import org.rendara.badminton.activitys.CampaignOrderListActivity;
import org.rendara.badminton.activitys.EWebActivity;
import org.rendara.badminton.activitys.MallOrderListActivity;
import org.rendara.badminton.activitys.MyAddrActivity;
import org.rendara.badminton.activitys.MyOrderActivity;
import org.rendara.badminton.activitys.OrderDetailActivity;
import org.rendara.badminton.activitys.OrderVenueActivity;
import org.rendara.badminton.activitys.RoomDetailActivity;
import org.rendara.badminton.activitys.RoomOrderListActivity;
import org.rendara.badminton.activitys.ToPayActivity;
import org.rendara.badminton.activitys.ToPayCampaignActivity;
import org.rendara.badminton.beans.OrderItem;
import org.rendara.badminton.wxapi.WXPayEntryActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders and payment, G1–G7 (JOBS.md §G), from the screens their callers open, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * A fresh backend for each test. Orders are seeded into its store and polled there.
     */
    private Backend b;
    /**
     * The user `setUp` signs in. Its `balance` is read after payments and refunds.
     */
    private Store.User user;

    /** Alipay answering paid: a test's stand-in for a payment made in the Alipay app. */
    @Implements(PayTask.class)
    public static class PaidAlipay {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
            // Builds a map with the `resultStatus` and `result` keys, shaped like the answer the
            // Alipay SDK returns from `payV2`.
            Map<String, String> r = new HashMap<>();
            r.put("resultStatus", "9000");
            r.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}");
            return r;
        }
    }

    /** WeChat answering paid through the app's WXPayEntryActivity, as WeChat does after a payment. */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApi")
    public static class PaidWeChat {
        @Implementation
        protected boolean sendReq(BaseReq req) {
            // An `ERR_OK` `PayResp` is written into a bundle with `toBundle`. Those extras are
            // what `WXPayEntryActivity` receives.
            PayResp resp = new PayResp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Context app = RuntimeEnvironment.getApplication();
            // The activity is started from the application context, not an activity, so
            // `FLAG_ACTIVITY_NEW_TASK` is set.
            app.startActivity(new Intent(app, WXPayEntryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(extras));
            // Returning true reports the request as sent.
            return true;
        }
    }

    @Before
    public void setUp() {
        b = AppRun.backend();
        ShareApp.getInstance().logout();
        // Logging out first means the sign-in always starts a new session for this backend.
        user = AppRun.signIn(b, "13800138000");
    }

    @After
    public void tearDown() {
        AppRun.stop(b);
    }

    /** An order of the signed-in user, as the venue page or a campaign join stores it. */
    private Store.Order order(int genre, double amount, int paid) {
        Store.Order o = new Store.Order();
        o.identifier = b.store.nextId();
        o.user_id = user.identifier;
        o.genre = genre;
        // Genre 3 orders carry no venue. `campaignOrder` links them to a campaign, and the
        // campaign carries the venue.
        o.venue_id = genre == 3 ? null : "11";
        // `total` and `amount` are the same figure.
        o.total = o.amount = amount;
        o.payment_status = paid;
        // A paid order gets mode "1", the mode `payVenueOrderByBalance` expects after a balance
        // payment.
        o.payment_mode_id = paid == 1 ? "1" : null;
        o.created_at = "2024-05-01 10:00:00";
        JsonObject d = new JsonObject();
        d.addProperty("title", genre == 0 ? "1号场" : "羽毛球");
        // The price is stored as text, so 40 becomes "40.0".
        d.addProperty("price", String.valueOf(amount));
        d.addProperty("quantity", 1);
        d.addProperty("book_date_at", "2024-05-02");
        d.addProperty("book_begin_at", "19:00");
        d.addProperty("book_end_at", "20:00");
        o.details = new JsonArray();
        o.details.add(d);
        // The live object is returned, so tests can change it or poll it after the app acts on it.
        b.store.orders.put(o.identifier, o);
        return o;
    }

    private Store.Order campaignOrder(double amount, int paid) {
        // The campaign sits at venue "12". The campaign list's row title is asserted as a
        // different venue name from venue 11's.
        Store.Campaign c = new Store.Campaign();
        c.identifier = b.store.nextId();
        c.venue_id = "12";
        b.store.campaigns.put(c.identifier, c);
        Store.Order o = order(3, amount, paid);
        o.campaign_id = c.identifier;
        return o;
    }

    /** Row i of a list as its adapter binds it. */
    private static View row(ListView lv, int i) {
        // A null convert view makes the adapter bind a fresh, detached row. Clicking its children
        // still runs their listeners.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** The next screen the app asks for, not started: its class and extras. */
    private static Intent nextIntent(Class<?> expected) {
        asked();
        // Consumes the request without starting the screen, so only its class and extras can be
        // checked.
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), it.getComponent().getClassName());
        return it;
    }

    /** Waits until the app asks for a screen. */
    private static void asked() {
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only peeks, leaving the request for `nextIntent` or `AppRun.next` to take.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        }));
    }

    /** The screen the app asks for next (the pay SDK's answer too), once asked for, started. */
    private static Activity answered() {
        asked();
        return AppRun.next();
    }

    private boolean paid(final Store.Order o) {
        // Returns the result instead of asserting, so callers wrap it in `assertTrue`. It polls
        // the live stored order.
        return AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return o.payment_status == 1;
            }
        });
    }

    private static void loaded(final ListView lv, final int count) {
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the list's first load sets it.
                return lv.getAdapter() != null && lv.getAdapter().getCount() == count;
            }
        }));
    }

    @Test
    public void hubFromMyTab() {
        View my = AppRun.myTab();
        my.findViewById(R.id.tv_my_orders).performClick();
        MyOrderActivity hub = (MyOrderActivity) AppRun.next();
        int[] ids = {R.id.tv_order_room, R.id.tv_order_mall, R.id.tv_order_activity, R.id.tv_addr};
        // The two arrays are paired by index, so they must stay the same length and order.
        Class<?>[] opens = {RoomOrderListActivity.class, MallOrderListActivity.class, CampaignOrderListActivity.class,
                MyAddrActivity.class};
        for (int i = 0; i < ids.length; i++) {
            hub.findViewById(ids[i]).performClick();
            nextIntent(opens[i]);
        }
    }

    @Test
    public void venueOrdersPayRefundAndOpenVenue() {
        Store.Order unpaid = order(0, 40, 0);
        Store.Order done = order(0, 60, 1);
        // This genre-1 order must not appear, so the list loading exactly 2 rows confirms the
        // filter.
        order(1, 30, 0); // a mall order, not listed here
        RoomOrderListActivity.startRoomOrderListActivity(AppRun.caller());
        Activity a = AppRun.next();
        ListView lv = AppRun.list(a, R.id.order_list);
        loaded(lv, 2);
        // Row 0 is the paid order, although it was seeded after the unpaid one.
        View top = row(lv, 0);
        assertEquals("惠城羽毛球馆", AppRun.text(top, R.id.tv_title));
        assertEquals("已支付", AppRun.text(top, R.id.tv_status));
        assertEquals("退款", AppRun.text(top, R.id.tv_option));
        View second = row(lv, 1);
        assertEquals("付款", AppRun.text(second, R.id.tv_option));
        second.findViewById(R.id.tv_option).performClick();
        assertEquals(unpaid.identifier, nextIntent(OrderVenueActivity.class).getStringExtra(OrderVenueActivity.KEY_ORDER_NO));
        top.findViewById(R.id.iv_logo).performClick();
        assertEquals("11", nextIntent(RoomDetailActivity.class).getStringExtra("room_id"));

        // The refund must credit the paid 60 back to the balance and set `refund_status`.
        double before = user.balance;
        top.findViewById(R.id.tv_option).performClick();
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.refund_status != null;
            }
        }));
        assertEquals(before + 60, user.balance, 0.001);
        // The row is rebound after settling, so it reflects the refunded state. A second refund
        // only shows 订单已退款 and leaves the balance unchanged.
        AppRun.settle();
        row(lv, 0).findViewById(R.id.tv_option).performClick();
        assertTrue(AppRun.waitForToast("订单已退款"));
        assertEquals(before + 60, user.balance, 0.001);
    }

    @Test
    public void mallOrdersByTabAndDetail() {
        Store.Order unpaid = order(1, 30, 0);
        order(1, 50, 1);
        order(0, 40, 0); // a venue order, not listed here
        MallOrderListActivity.startMallOrderListActivity(AppRun.caller());
        MallOrderListActivity a = (MallOrderListActivity) AppRun.next();
        // Tab 0 shows both mall orders, while tab 1 shows only the unpaid one.
        loaded(tab(a, 0), 2);
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The page for the newly selected tab is created by the pager, so pending work is run
        // before `tab` looks it up.
        AppRun.idle();
        ListView toPay = tab(a, 1);
        loaded(toPay, 1);
        View r = row(toPay, 0);
        assertEquals("未支付", AppRun.text(r, R.id.tv_status));
        r.performClick();
        OrderDetailActivity detail = (OrderDetailActivity) AppRun.next();
        // A filled shop name shows the detail has loaded. The assertions below catch a timeout.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.text(detail.getWindow().getDecorView(), R.id.tv_shop_name).length() > 0;
            }
        });
        assertEquals("未支付", AppRun.text(detail.getWindow().getDecorView(), R.id.tv_status_tip));
        assertTrue(AppRun.text(detail.getWindow().getDecorView(), R.id.tv_order_detail).contains(unpaid.identifier));
        detail.findViewById(R.id.tv_pay).performClick();
        assertEquals(unpaid.identifier, nextIntent(ToPayActivity.class).getStringExtra(ToPayActivity.KEY_ORD_NO));
    }

    /** The list of the mall list's tab i (FragmentPagerAdapter tags its pages). */
    private static ListView tab(MallOrderListActivity a, int i) {
        // `FragmentPagerAdapter` tags pages as "android:switcher:<pager id>:<position>", so tab 2
        // is found under that prefix plus ":2". The page must already exist; a tab not yet created
        // returns null.
        android.support.v4.app.Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + i);
        // The pull-to-refresh wrapper holds the real `ListView`, returned by `getRefreshableView`.
        return ((PullToRefreshListView) f.getView().findViewById(R.id.list_view)).getRefreshableView();
    }

    @Test
    public void campaignOrders() {
        Store.Order unpaid = campaignOrder(25, 0);
        final Store.Order done = campaignOrder(35, 1);
        CampaignOrderListActivity.startCampaignOrderListActivity(AppRun.caller());
        ListView lv = AppRun.list(AppRun.next(), R.id.order_list);
        loaded(lv, 2);
        View top = row(lv, 0);
        assertEquals("惠阳体育中心", AppRun.text(top, R.id.tv_title));
        top.findViewById(R.id.tv_title).performClick();
        // Tapping the title opens the campaign itself, keyed by its campaign id.
        assertEquals(done.campaign_id, nextIntent(ActivityDetailActivity.class).getStringExtra(ActivityDetailActivity.ACTIVITY_KEY));
        row(lv, 1).findViewById(R.id.tv_option).performClick();
        // The pay screen for a campaign order is keyed by the order id, under `KEY_AID`.
        assertEquals(unpaid.identifier, nextIntent(ToPayCampaignActivity.class).getStringExtra(ToPayCampaignActivity.KEY_AID));
        top.findViewById(R.id.tv_option).performClick();
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.refund_status != null;
            }
        }));
    }

    /** The page a web screen shows, as SelectDateItemAdapter and RoomDetailActivity open them, submitted; the order it makes. */
    private Store.Order submitted(String url, String bridge) throws Exception {
        // The bridge name is the page call that `AppRun.submitPage` fires. The id it returns looks
        // up the order the page created.
        EWebActivity.startWebActivity(AppRun.caller(), url);
        return b.store.orders.get(AppRun.submitPage(AppRun.next(), bridge));
    }

    /** G5 from C3: the venue's booking page makes the order and opens the pay screen; paid by balance. */
    @Test
    public void payVenueOrderByBalance() throws Exception {
        // The booking page is asked for today's date, written as yyyyMMdd.
        String date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        Store.Order o = submitted("http://www.venue-app.example//mobile/venues/11/yards?date=" + date, "submitVenueOrder");
        final OrderVenueActivity a = (OrderVenueActivity) AppRun.next();
        // The venue name appearing shows the order has loaded. The following assertions catch a
        // timeout.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.text(a.getWindow().getDecorView(), R.id.tv_venue_name).equals("惠城羽毛球馆");
            }
        });
        assertTrue(AppRun.text(a.getWindow().getDecorView(), R.id.tv_yarm).contains("1号场  08:00-09:00"));
        assertEquals("手 机 号:" + user.mobile, AppRun.text(a.getWindow().getDecorView(), R.id.tv_mobile));
        a.findViewById(R.id.tv_pay).performClick();
        assertTrue(paid(o));
        // Starting from 500, a balance of 460 means the booked slot charged 40.
        assertEquals(460, user.balance, 0.001);
        // Mode "1" is recorded for a balance payment. `sdksAnswerUnpaid` expects "2" for WeChat
        // and "3" for Alipay.
        assertEquals("1", o.payment_mode_id);
        nextIntent(RoomOrderListActivity.class);
    }

    /** G6 from C4: the venue's mall page makes the order and opens the pay screen; an address picked, paid by balance. */
    @Test
    public void payMallOrderWithAddress() throws Exception {
        // Seeded with district 441302, which the pay screen is expected to show as 广东省惠州市惠城区.
        Store.Address addr = new Store.Address();
        addr.identifier = b.store.nextId();
        addr.user_id = user.identifier;
        addr.name = "张三";
        addr.mobile = "13900139000";
        addr.detail = "江北路1号";
        addr.district = "441302";
        b.store.addresses.put(addr.identifier, addr);
        Store.Order o = submitted("http://www.courts.example//mobile/venues/11/mall", "submitMallOrder");
        ToPayActivity a = (ToPayActivity) AppRun.next();
        AppRun.settle();
        assertEquals("1件", AppRun.text(a.getWindow().getDecorView(), R.id.tv_total_goods));
        a.findViewById(R.id.tv_pay).performClick();
        // Paying with no address picked is stopped on the screen.
        assertTrue(AppRun.waitForToast("请先选择地址"));
        a.findViewById(R.id.tv_addr_select).performClick();
        Intent pick = shadowOf(a).peekNextStartedActivityForResult().intent;
        MyAddrActivity picker = (MyAddrActivity) AppRun.next();
        ListView lv = picker.findViewById(android.R.id.list);
        loaded(lv, 1);
        row(lv, 0).findViewById(R.id.view_content).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("广东省惠州市惠城区", AppRun.text(a.getWindow().getDecorView(), R.id.tv_addr_select));
        a.findViewById(R.id.tv_pay).performClick();
        assertTrue(paid(o));
        // The picked address is copied onto the order, with the region text joined directly to the
        // street detail.
        assertEquals("张三 13900139000 广东省惠州市惠城区江北路1号", o.address_name + " " + o.address_mobile + " " + o.address_detail);
        assertEquals(o.identifier, nextIntent(OrderDetailActivity.class).getStringExtra(OrderDetailActivity.KEY_ORDID));
    }

    /** G7 from E4's paid join: joining a seeded campaign opens the pay screen on its new order; paid, back to the campaign. */
    @Test
    public void payCampaignOrderFromJoin() {
        ActivityDetailActivity.startActivityDetailActivity(AppRun.caller(), "34");
        Activity detail = AppRun.next();
        AppRun.settle();
        detail.findViewById(R.id.tv_join).performClick();
        AppRun.confirm();
        final Activity pay = answered();
        assertTrue(pay instanceof ToPayCampaignActivity);
        // `KEY_AID` carries the id of the order the join just created, which is why the store is
        // looked up with it.
        Store.Order o = b.store.orders.get(pay.getIntent().getStringExtra(ToPayCampaignActivity.KEY_AID));
        assertEquals("34", o.campaign_id);
        assertTrue(AppRun.waitForText(pay, "请在9分钟内完成付款，否则将会取消订单"));
        assertTrue(AppRun.text(pay.getWindow().getDecorView(), R.id.tv_room).contains("惠城羽毛球馆"));
        AppRun.shows(pay.getWindow().getDecorView(), R.id.row_total, "35.0元");
        pay.findViewById(R.id.tv_pay).performClick();
        assertTrue(paid(o));
        // 500 less the campaign's 35.0 leaves 465.
        assertEquals(465, user.balance, 0.001);
        assertEquals("34", nextIntent(ActivityDetailActivity.class).getStringExtra(ActivityDetailActivity.ACTIVITY_KEY));
    }

    /** The balance is checked on the screen (the cached balance) and again by the server. */
    @Test
    public void balanceShort() {
        // 600 is more than the 500 the app holds, so the screen refuses without reaching the
        // server, and `big` stays unpaid.
        Store.Order big = campaignOrder(600, 0);
        ToPayCampaignActivity.startToPayCampaignActivity(AppRun.caller(), big.identifier);
        Activity a = AppRun.next();
        AppRun.settle();
        a.findViewById(R.id.tv_pay).performClick();
        assertTrue(AppRun.waitForToast("余额不足"));

        Store.Order o = order(0, 40, 0);
        // Only the stored balance drops. The screen's check of 40 against its held 500 passes, and
        // the server refuses.
        user.balance = 10; // spent elsewhere since the app cached 500
        // Clears earlier toasts so the wait below cannot match the first 余额不足.
        ShadowToast.reset();
        OrderVenueActivity.startOrderVenueActivity(AppRun.caller(), o.identifier);
        a = AppRun.next();
        AppRun.settle();
        a.findViewById(R.id.tv_pay).performClick();
        assertTrue(AppRun.waitForToast("余额不足"));
        assertEquals(0, o.payment_status);
        assertEquals(10, user.balance, 0.001);
        assertEquals(0, big.payment_status);
    }

    /** WeChat answers "cancelled" through WXPayEntryActivity (AccountEvent 21), Alipay answers unpaid. */
    @Test
    public void sdksAnswerUnpaid() {
        Store.Order o = order(0, 40, 0);
        OrderVenueActivity.startOrderVenueActivityForPush(RuntimeEnvironment.getApplication(), o.identifier);
        Activity a = AppRun.next();
        AppRun.settle();
        // WeChat is chosen before paying. With no shadow, the answer comes back through
        // `WXPayEntryActivity` as cancelled.
        a.findViewById(R.id.view_wxpay).performClick();
        a.findViewById(R.id.tv_pay).performClick();
        Activity wx = answered();
        assertTrue(wx instanceof WXPayEntryActivity);
        // The mode is recorded as "2" even though the payment did not go through.
        assertEquals("2", o.payment_mode_id);
        assertTrue(wx.isFinishing());
        assertTrue(AppRun.waitForToast("取消支付！"));
        a.findViewById(R.id.view_alipay).performClick();
        a.findViewById(R.id.tv_pay).performClick();
        assertTrue(AppRun.waitForToast("支付失败"));
        // Switching to Alipay overwrites the mode with "3". The order stays unpaid and the pay
        // screen stays open.
        assertEquals("3", o.payment_mode_id);
        assertEquals(0, o.payment_status);
        assertFalse(a.isFinishing());
    }

    /** Paid answers: Alipay's "9000" (read through PayResult) ends on the campaign, WeChat's (AccountEvent 19) on the order. */
    @Test
    @Config(shadows = {PaidAlipay.class, PaidWeChat.class})
    public void sdksAnswerPaid() {
        Store.Order o = campaignOrder(25, 0);
        ToPayCampaignActivity.startToPayCampaignActivity(AppRun.caller(), o.identifier);
        Activity a = AppRun.next();
        AppRun.settle();
        a.findViewById(R.id.view_alipay).performClick();
        a.findViewById(R.id.tv_pay).performClick();
        // The paid Alipay answer ends on the campaign's detail screen and closes the pay screen.
        assertTrue(AppRun.waitForToast("支付成功！"));
        assertEquals(o.campaign_id, nextIntent(ActivityDetailActivity.class).getStringExtra(ActivityDetailActivity.ACTIVITY_KEY));
        assertTrue(a.isFinishing());

        // Clears the first success toast so the WeChat wait needs a new one.
        ShadowToast.reset();
        Store.Order venue = order(0, 40, 0);
        OrderVenueActivity.startOrderVenueActivity(AppRun.caller(), venue.identifier);
        a = AppRun.next();
        AppRun.settle();
        a.findViewById(R.id.view_wxpay).performClick();
        a.findViewById(R.id.tv_pay).performClick();
        // The `PaidWeChat` shadow starts `WXPayEntryActivity` with an OK answer, and the flow then
        // returns to the venue order list.
        assertTrue(answered() instanceof WXPayEntryActivity);
        assertTrue(AppRun.waitForToast("支付成功！"));
        nextIntent(RoomOrderListActivity.class);
        assertTrue(a.isFinishing());
    }

    /** A refunded mall order shows under the 退款 tab, no longer under 待发货. */
    @Test
    public void refundState() {
        // One paid order marked refunded, one paid and not.
        order(1, 50, 1).refund_status = "1";
        order(1, 20, 1);
        MallOrderListActivity.startMallOrderListActivity(AppRun.caller());
        MallOrderListActivity a = (MallOrderListActivity) AppRun.next();
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        // Each tab is selected before its page is read, because the pager creates pages on demand.
        // Tab 2 holds only the unrefunded 20, and tab 4 only the refunded 50.
        tabs.getTabAt(2).select();
        loaded(tab(a, 2), 1);
        assertEquals(20, ((OrderItem) tab(a, 2).getAdapter().getItem(0)).amount, 0.001);
        tabs.getTabAt(4).select();
        loaded(tab(a, 4), 1);
        assertEquals(50, ((OrderItem) tab(a, 4).getAdapter().getItem(0)).amount, 0.001);
    }
}

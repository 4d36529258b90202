/*
 * Robolectric tests of the venue screens: the venue list with its filters and paging, search, the
 * detail page, court booking, goods, the map, creating, claiming and editing a venue, staff
 * invitations, and the my-venues list. Each test seeds the store of the Backend from
 * AppRun.backend(), drives the screens, and then reads the store back to check what the app sent.
 * Setup signs out and clears LocationHelper's static instance, so tests share no session or
 * context. The private helpers at the end read the list adapters and rows, and wait on
 * asynchronous loads through AppRun.waitFor.
 */
package org.rendara.badminton;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.location.LocationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendara.badminton.activitys.CreateVenueActivity;
import org.rendara.badminton.activitys.EditVenueActivity;
import org.rendara.badminton.activitys.MapActivity;
import org.rendara.badminton.activitys.OrderVenueActivity;
import org.rendara.badminton.activitys.RoomClaimActivity;
import org.rendara.badminton.activitys.RoomDetailActivity;
import org.rendara.badminton.activitys.SearchRoomActivity;
import org.rendara.badminton.activitys.SelectCityActivity;
import org.rendara.badminton.activitys.ToPayActivity;
import org.rendara.badminton.activitys.VenueUsersApplyActivity;
import org.rendara.badminton.activitys.VenueUsersListActivity;
import org.rendara.badminton.adapters.RoomListAdapter;
import org.rendara.badminton.adapters.TabsPageAdapter;
import org.rendara.badminton.beans.RoomItem;
import org.rendara.badminton.fragments.RoomFragment;
import org.rendara.badminton.fragments.VenueClubFragment;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Venue jobs C1–C10 (JOBS.md §C), each from the screen that opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VenuesTest {
    /**
     * The Backend for the current test; its store is seeded before screens open and read back
     * afterwards.
     */
    private Backend b;

    @Before
    public void setUp() throws Exception {
        b = AppRun.backend();
        AppRun.grantPermissions();
        // Every test starts signed out; a test that needs a user calls AppRun.signIn itself.
        ShareApp.getInstance().logout();
        forgetLocationHelper();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.stop(b);
        forgetLocationHelper();
    }

    /** LocationHelper keeps the first context it is given (a phone has one application; each test has its own). */
    private static void forgetLocationHelper() throws Exception {
        // Setting the static mHelper to null by reflection makes the next LocationHelper use be
        // built with the current test's context.
        Field helper = LocationHelper.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @Test
    public void c1FiltersVenuesOnTheVenueTab() {
        // The two seeded venues come first in this order; the price and rating tags each put them
        // in a different order.
        RoomFragment room = venueTab();
        assertEquals(Arrays.asList("惠城羽毛球馆", "惠阳体育中心"), names(room));
        pickTag(room, R.id.tv_distance, "价格最低");
        assertTrue(shows(room, "惠阳体育中心", "惠城羽毛球馆"));
        pickTag(room, R.id.tv_distance, "评分最高");
        assertTrue(shows(room, "惠城羽毛球馆", "惠阳体育中心"));
        // This venue is added after the list has loaded, so it can appear only once the service
        // filter reloads the list.
        Store.Venue noPrice = new Store.Venue(); // a venue that gives no price, last by rank
        noPrice.identifier = b.store.nextId();
        noPrice.name = "江北球馆";
        noPrice.price = null;
        noPrice.district = "441302";
        noPrice.service_ids.add(2);
        b.store.venues.put(noPrice.identifier, noPrice);
        pickTag(room, R.id.tv_tag, "淋浴");
        room.getView().findViewById(R.id.tv_mult_tag_ok).performClick();
        assertTrue(shows(room, "惠城羽毛球馆", "江北球馆"));
        // A venue with a null price must keep its row but hide the price, which price() reports as
        // "".
        assertTrue(AppRun.waitFor(() -> "".equals(price(room, "江北球馆"))));
        // Picking 淋浴 a second time turns the filter off, and all three venues come back.
        pickTag(room, R.id.tv_tag, "淋浴");
        room.getView().findViewById(R.id.tv_mult_tag_ok).performClick();
        assertTrue(shows(room, "惠城羽毛球馆", "惠阳体育中心", "江北球馆"));
        // 惠阳体育中心 now sits in the row that 江北球馆 had, so this checks that a reused row shows its
        // price again.
        assertTrue(AppRun.waitFor(() -> "¥30".equals(price(room, "惠阳体育中心")))); // in the row 江北球馆 had
        // The area filter narrows the list to 惠阳体育中心 only.
        pickTag(room, R.id.tv_area, "惠阳区");
        assertTrue(shows(room, "惠阳体育中心"));
    }

    /**
     * A full page of 15 lets the list be pulled up for the next page; a short page ends it. A
     * service filter or another city starts the list again from its first page.
     */
    @Test
    public void c1PagesFifteenAtATime() {
        // 20 added plus the 2 seeded gives 22 venues: a first page of 15, then 7 on the next page.
        addVenues(20);
        RoomFragment room = venueTab();
        assertEquals(15, names(room).size());
        // Mode BOTH, meaning pull-up is on, follows from a full first page of 15.
        assertEquals(PullToRefreshBase.Mode.BOTH, list(room).getMode());
        AppRun.pullUp(list(room));
        assertTrue(AppRun.waitFor(() -> names(room).size() == 22));
        // The 22nd row, at index 21, is the last venue added (球馆19); the short page of 7 ends
        // paging, so the mode drops to PULL_FROM_START.
        assertEquals("球馆19", names(room).get(21));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list(room).getMode());
        pickTag(room, R.id.tv_tag, "淋浴");
        room.getView().findViewById(R.id.tv_mult_tag_ok).performClick();
        assertTrue(shows(room, "惠城羽毛球馆"));
        pickTag(room, R.id.tv_tag, "淋浴");
        room.getView().findViewById(R.id.tv_mult_tag_ok).performClick();
        // Clearing the filter reloads from the first page, back to 15 rows, and pull-up works
        // again.
        assertTrue(AppRun.waitFor(() -> names(room).size() == 15));
        AppRun.pullUp(list(room));
        assertTrue(AppRun.waitFor(() -> names(room).size() == 22));
        room.getActivity().findViewById(R.id.tv_city).performClick();
        SelectCityActivity city = (SelectCityActivity) AppRun.next();
        ListView cities = (ListView) city.findViewById(R.id.listView);
        assertTrue(AppRun.waitFor(() -> cities.getAdapter().getCount() > 1));
        // Typing "g" filters the city list; the row at position 1 is then 广州市, and picking it
        // reloads the venue list for that city.
        AppRun.type(city, R.id.et_city, "g");
        cities.performItemClick(null, 1, cities.getAdapter().getItemId(1)); // 广州市
        assertTrue(shows(room, "天河羽球馆"));
    }

    /** A next page that brings nothing ends the list and keeps the rows loaded so far. */
    @Test
    public void c1KeepsItsRowsWhenNoMoreCome() {
        // 13 plus 2 seeded makes exactly 15, a full page, so pull-up is still on; the next page is
        // empty.
        addVenues(13);
        RoomFragment room = venueTab();
        assertEquals(15, names(room).size());
        AppRun.pullUp(list(room));
        assertTrue(AppRun.waitFor(() -> list(room).getMode() == PullToRefreshBase.Mode.PULL_FROM_START));
        // The empty page must not clear the 15 rows already shown.
        assertEquals(15, names(room).size());
    }

    /** Venues 球馆0, 球馆1, ... in the city's 龙门县, after the seeded two. */
    private void addVenues(int n) {
        // Each venue gets a fresh id from the store and no price or services; names run 球馆0 to
        // 球馆(n-1).
        for (int i = 0; i < n; i++) {
            Store.Venue v = new Store.Venue();
            v.identifier = b.store.nextId();
            v.name = "球馆" + i;
            v.district = "441324";
            b.store.venues.put(v.identifier, v);
        }
    }

    @Test
    public void c1SearchListOpensTheVenue() {
        SearchRoomActivity.startSearchRoomActivity(AppRun.caller());
        SearchRoomActivity search = (SearchRoomActivity) AppRun.next();
        RoomFragment room = (RoomFragment) search.getSupportFragmentManager().findFragmentById(R.id.view_content);
        assertTrue(shows(room, "惠城羽毛球馆", "惠阳体育中心"));
        // The row at position 1 must open venue "12" in RoomDetailActivity.
        list(room).getRefreshableView().performItemClick(null, 1, 1);
        assertEquals("12", AppRun.next().getIntent().getStringExtra(RoomDetailActivity.KEY_ROOM_ID));
    }

    /** The list's view is made again when the fragment comes back from the back stack. */
    @Test
    public void c1SearchListComesBackWithItsView() {
        SearchRoomActivity.startSearchRoomActivity(AppRun.caller());
        SearchRoomActivity search = (SearchRoomActivity) AppRun.next();
        RoomFragment room = (RoomFragment) search.getSupportFragmentManager().findFragmentById(R.id.view_content);
        assertTrue(shows(room, "惠城羽毛球馆", "惠阳体育中心"));
        // Detaching and then attaching the fragment destroys and rebuilds its view; the rebuilt
        // list must show both venues again.
        search.getSupportFragmentManager().beginTransaction().detach(room).commitNow();
        search.getSupportFragmentManager().beginTransaction().attach(room).commitNow();
        assertTrue(shows(room, "惠城羽毛球馆", "惠阳体育中心"));
    }

    @Test
    public void c2ShowsTheVenueFromTheList() {
        // The distance text checked below depends on this user's district.
        AppRun.signIn(b, "13900000002"); // seeded in 惠城
        RoomFragment room = venueTab();
        list(room).getRefreshableView().performItemClick(null, 0, 0);
        RoomDetailActivity d = (RoomDetailActivity) AppRun.next();
        assertTrue(AppRun.waitForText(d, "¥40"));
        assertTrue(AppRun.texts(d).containsAll(Arrays.asList("惠城羽毛球馆", "5.0", "惠城区江北文明一路8号", "停车场", "淋浴",
                "器材租借", "今天", "预订", "尤尼克斯羽毛球 AS-05", "运动饮料", "[441302]  距离0.9km")));
        // For this user the claim or edit control stays hidden on venue 11.
        assertEquals(View.GONE, d.findViewById(R.id.tv_venus_claim).getVisibility());
        d.findViewById(R.id.iv_tel).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone icon only opens the dialer with the venue's number; it does not place the
        // call.
        assertEquals("tel:0752-2000001", dial.getDataString());
    }

    @Test
    public void c3BooksACourtUpToThePayScreen() throws Exception {
        Store.User u = AppRun.signIn(b, "13800138000");
        RoomDetailActivity d = detail("11");
        item(d, R.id.order_list, 0).findViewById(R.id.bt_order).performClick();
        Activity web = AppRun.next();
        // The yards page URL ends with today's date as yyyyMMdd; below, the same date is rewritten
        // as yyyy-MM-dd to check the order detail.
        String date = new java.text.SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new java.util.Date());
        assertTrue(shadowOf(AppRun.webView(web)).getLastLoadedUrl().endsWith("/mobile/venues/11/yards?date=" + date));
        // AppRun.submitPage returns the order id, which must also be passed to OrderVenueActivity;
        // the booking page finishes itself.
        String id = AppRun.submitPage(web, "submitVenueOrder");
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderVenueActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(id, pay.getStringExtra(OrderVenueActivity.KEY_ORDER_NO));
        assertTrue(web.isFinishing());
        Store.Order o = b.store.orders.get(id);
        // The stored order must be genre 0, for this user and venue 11, with a total of 40.0 for
        // one hour of 1号场, and a payment status of 0.
        assertEquals(Arrays.asList(0, u.identifier, "11", 40.0, 0), Arrays.asList(o.genre, o.user_id, o.venue_id, o.total, o.payment_status));
        String day = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
        assertEquals("{\"title\":\"1号场\",\"price\":\"40\",\"book_date_at\":\"" + day + "\",\"book_begin_at\":\"08:00\","
                + "\"book_end_at\":\"09:00\",\"quantity\":1}", o.details.get(0).toString());
    }

    @Test
    public void c4BuysVenueGoodsUpToThePayScreen() throws Exception {
        Store.User u = AppRun.signIn(b, "13800138000");
        RoomDetailActivity d = detail("11");
        d.findViewById(R.id.row_more).performClick();
        Activity mall = AppRun.next();
        // The mall URL is built from the badminton.api system property; the mall screen hides its
        // top bar.
        assertEquals(System.getProperty("badminton.api") + "/mobile/venues/11/mall", shadowOf(AppRun.webView(mall)).getLastLoadedUrl());
        assertEquals(View.GONE, mall.findViewById(R.id.topView).getVisibility());
        // The goods row at position 1 opens product 1112; the resulting order is genre 1 with a
        // total of 6.0 and goes to ToPayActivity.
        item(d, R.id.goods_list, 1).performClick();
        Activity web = AppRun.next();
        assertTrue(shadowOf(AppRun.webView(web)).getLastLoadedUrl().endsWith("/mobile/venues/11/venue_products/1112"));
        String id = AppRun.submitPage(web, "submitMallOrder");
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ToPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(id, pay.getStringExtra(ToPayActivity.KEY_ORD_NO));
        Store.Order o = b.store.orders.get(id);
        assertEquals(Arrays.asList(1, u.identifier, 6.0, 0), Arrays.asList(o.genre, o.user_id, o.total, o.payment_status));
        assertEquals("1112", o.details.get(0).getAsJsonObject().get("product_id").getAsString());
    }

    @Test
    public void c5ShowsTheVenueOnTheMapAndNavigates() {
        RoomDetailActivity d = detail("11");
        d.findViewById(R.id.tv_addr).performClick();
        MapActivity map = (MapActivity) AppRun.next();
        TopView top = (TopView) map.findViewById(R.id.topView);
        assertEquals("导航", top.getRightTextView().getText().toString());
        assertTrue(AppRun.texts(map).containsAll(Arrays.asList("惠城羽毛球馆", "惠城区江北文明一路8号")));
        // A resolver is registered for this geo URI so that the navigate button finds an app to
        // offer.
        Uri geo = Uri.parse("geo:23.1115,114.4152?q=23.1115,114.4152");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "map.app";
        app.activityInfo.name = "map.app.Navi";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, geo), app);
        top.getRightTextView().performClick();
        // The started intent is a chooser; the geo intent is inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(geo, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    /** The place the device's geocoder names for any point. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, "惠州市惠城区演达一路");
            a.setPostalCode("441302");
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void c5PicksAPointForTheCaller() {
        // In select mode, tapping the right button before any location fix only shows the toast
        // 请先定位.
        MapActivity.startMapActivityForSelect(AppRun.caller(), "23.1", "114.4", 45);
        MapActivity map = (MapActivity) AppRun.next();
        TopView top = (TopView) map.findViewById(R.id.topView);
        top.getRightTextView().performClick();
        assertTrue(AppRun.waitForToast("请先定位"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.08);
        fix.setLongitude(114.41);
        fix.setTime(System.currentTimeMillis());
        // A last known GPS fix is set, and then the locate button is pressed.
        shadowOf((LocationManager) map.getSystemService(Activity.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        map.findViewById(R.id.bt_location).performClick();
        // Locating is asynchronous, so the button is tapped again on each wait round until the map
        // finishes with a result.
        assertTrue(AppRun.waitFor(() -> {
            top.getRightTextView().performClick();
            return map.isFinishing();
        }));
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // The address and code in the result come from PlaceGeocoder; the coordinates are those of
        // the fix.
        assertEquals("惠州市惠城区演达一路", result.getStringExtra(MapActivity.KEY_ADDR));
        assertEquals("441302", result.getStringExtra(MapActivity.KEY_ADDR_AD_CODE));
        assertEquals(23.08, result.getDoubleExtra(MapActivity.KEY_MAP_LAT, 0), 1e-9);
        assertEquals(114.41, result.getDoubleExtra(MapActivity.KEY_MAP_LNG, 0), 1e-9);
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void c5ShowsTheGivenPlace() {
        MapActivity.startMapActivity(AppRun.caller(), "23.08", "114.41");
        MapActivity map = (MapActivity) AppRun.next();
        // The given coordinates are named through the geocoder and the name appears on the map
        // screen.
        assertTrue(AppRun.waitForText(map, "惠州市惠城区演达一路"));
    }

    /** The new venue reloads the list from its first page, also after more pages were shown; it comes last. */
    @Test
    public void c6CreatesAVenueFromTheVenueTab() {
        Store.User u = AppRun.signIn(b, "13800138000");
        // 22 venues in all; the pull-up shows the second page before the venue is created.
        addVenues(20);
        RoomFragment room = venueTab();
        AppRun.pullUp(list(room));
        assertTrue(AppRun.waitFor(() -> names(room).size() == 22));
        // The 新建球馆 button belongs to the parent fragment's view, not to the list fragment.
        View more = room.getParentFragment().getView().findViewById(R.id.tv_more);
        assertEquals("新建球馆", ((TextView) more).getText().toString());
        more.performClick();
        CreateVenueActivity c = (CreateVenueActivity) AppRun.next();
        View submit = c.findViewById(R.id.bt_submit);
        // An empty name and an empty address each stop the submit with a toast before anything is
        // sent.
        submit.performClick();
        AppRun.toast("请输入球馆名称");
        ((RowView) c.findViewById(R.id.row_venue_name)).getEditTextView().setText("江北球馆");
        submit.performClick();
        AppRun.toast("请输入球馆地址");
        AppRun.type(c, R.id.et_addr, "江北三路1号");
        submit.performClick();
        submit.performClick();
        AppRun.toast("创建成功");
        assertTrue(c.isFinishing());
        // Creating the venue sends the list back to its first page of 15; one pull-up then gives
        // 23 rows, with the new venue last at index 22.
        assertTrue(AppRun.waitFor(() -> names(room).size() == 15));
        AppRun.pullUp(list(room));
        assertTrue(AppRun.waitFor(() -> names(room).size() == 23));
        Store.Venue v = b.store.venues.get(rooms(room).get(22).identifier);
        // The stored venue keeps the typed name and address, district 441300, and only the
        // signed-in user as manager.
        assertEquals(Arrays.asList("江北球馆", "江北三路1号", "441300", Collections.singletonList(u.identifier)),
                Arrays.asList(v.name, v.address, v.district, v.manager_ids));
    }

    /** The claim needs the business licence; the licence slot asks for the camera first (S17). */
    @Test
    public void c7ClaimsAVenueWithItsLicence() throws Exception {
        Store.User u = AppRun.signIn(b, "13800138000");
        RoomDetailActivity d = detail("12");
        TextView claim = (TextView) d.findViewById(R.id.tv_venus_claim);
        // On venue 12 this user sees the 认领 control, so a claim can be made.
        assertEquals(Arrays.asList(View.VISIBLE, "认领"), Arrays.asList(claim.getVisibility(), claim.getText().toString()));
        claim.performClick();
        RoomClaimActivity c = (RoomClaimActivity) AppRun.next();
        c.findViewById(R.id.tv_submit).performClick();
        AppRun.toast("请添加营业执照！");
        // The camera is denied before the licence slot is tapped, so the tap must request
        // permissions first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        c.findViewById(R.id.iv_business).performClick();
        String[] asked = shadowOf(c).getLastRequestedPermission().requestedPermissions;
        AppRun.grantPermissions();
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The requested permissions are answered as granted under request code 854; only after
        // this does the image pick go ahead.
        c.onRequestPermissionsResult(854, asked, granted);
        byte[] png = AppRun.pickImage();
        c.findViewById(R.id.tv_submit).performClick();
        AppRun.toast("提交成功");
        assertTrue(c.isFinishing());
        Store.Claim sent = b.store.venues.get("12").claims.get(0);
        assertEquals(Arrays.asList(u.identifier, false), Arrays.asList(sent.user_id, sent.reviewed));
        // The first seven characters of the stored business_license reference are dropped to get
        // the key into store.files; the uploaded bytes must match the picked image.
        assertArrayEquals(png, b.store.files.get(sent.files.get("business_license").substring(7)).bytes);
    }

    /** Each field is checked and sent alone; the others keep their values (S16). */
    @Test
    public void c8EditsAManagedVenue() throws Exception {
        // This user manages venue 11, so the control reads 编辑 and opens the edit screen.
        AppRun.signIn(b, "13900000001");
        RoomDetailActivity d = detail("11");
        TextView edit = (TextView) d.findViewById(R.id.tv_venus_claim);
        assertEquals("编辑", edit.getText().toString());
        edit.performClick();
        EditVenueActivity e = (EditVenueActivity) AppRun.next();
        assertTrue(AppRun.waitForText(e, "惠城羽毛球馆"));
        Store.Venue v = b.store.venues.get("11");
        e.findViewById(R.id.row_name).performClick();
        // Each field's dialog rejects empty input, and the phone field also rejects an invalid
        // number, before any update is sent.
        AppRun.typeAndOk("");
        AppRun.toast("球馆名字不能为空！");
        AppRun.typeAndOk("惠城羽球中心");
        AppRun.toast("更新成功");
        assertTrue(AppRun.waitForText(e, "惠城羽球中心"));
        e.findViewById(R.id.row_phone).performClick();
        AppRun.typeAndOk("");
        AppRun.toast("电话号码不能为空！");
        AppRun.typeAndOk("0752-1");
        AppRun.toast("电话号码不合法！");
        AppRun.typeAndOk("13912345678");
        AppRun.toast("更新成功");
        assertTrue(AppRun.waitForText(e, "13912345678"));
        e.findViewById(R.id.row_addr).performClick();
        AppRun.typeAndOk("");
        AppRun.toast("地址不能为空！");
        AppRun.typeAndOk("江北文明二路9号");
        AppRun.toast("更新成功");
        // The edited fields change, while district, lat and lng keep their seeded values; each
        // update sent only its own field.
        assertEquals(Arrays.asList("惠城羽球中心", "13912345678", "江北文明二路9号", "441302", "23.1115", "114.4152"),
                Arrays.asList(v.name, v.phone, v.address, v.district, v.lat, v.lng));
        assertTrue(AppRun.waitForText(e, "江北文明二路9号"));
        e.findViewById(R.id.iv_logo).performClick();
        byte[] png = AppRun.pickImage();
        AppRun.toast("更新成功");
        // The logo upload stores the picked bytes, and the earlier name edit is still in place.
        assertArrayEquals(png, b.store.files.get(v.logo.substring(7)).bytes);
        assertEquals("惠城羽球中心", v.name);
    }

    /** Offline, the venue does not load and its rows open nothing to edit. */
    @Test
    public void c8EditsNothingWhileTheVenueIsNotLoaded() {
        // Stopping the backend before the screen opens means the venue never loads.
        AppRun.stop(b);
        EditVenueActivity.startEditVenueActivity(AppRun.caller(), "11");
        EditVenueActivity e = (EditVenueActivity) AppRun.next();
        AppRun.settle();
        e.findViewById(R.id.row_name).performClick();
        e.findViewById(R.id.row_phone).performClick();
        e.findViewById(R.id.row_addr).performClick();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // None of the row taps may leave a shown dialog that has an edit field.
            assertFalse(d.isShowing() && d.findViewById(R.id.edit) != null);
        }
    }

    @Test
    public void c9AcceptsAStaffInvitationFromThePush() {
        AppRun.signIn(b, "13900000001");
        // Started from the application context, as the push receiver does.
        VenueUsersApplyActivity.startApplyActivityOut(RuntimeEnvironment.getApplication());
        VenueUsersApplyActivity a = (VenueUsersApplyActivity) AppRun.next();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(a).containsAll(Arrays.asList(
                "天河羽球馆 邀请你担任 教练", "已同意", "天河羽球馆 邀请你担任 裁判", "待确认"))));
        // The row at position 1 is the pending invitation; confirming its dialog must clear every
        // 待确认 and set that staff entry's status to 1.
        AppRun.list(a, R.id.list).performItemClick(null, 1, 1);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否同意担任", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.findViewById(android.R.id.button1).performClick();
        assertTrue(AppRun.waitFor(() -> !AppRun.texts(a).contains("待确认")));
        assertEquals(1, b.store.venues.get("13").staff.get(1).status);
        // The screen reports RESULT_OK once an invitation has been answered.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void c10ListsMyVenuesAndRolesFromTheMyTab() {
        Store.User u = AppRun.signIn(b, "13900000001");
        View my = AppRun.myTab();
        assertTrue(AppRun.waitFor(() -> my.findViewById(R.id.tv_my_venue).isShown()));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        my.findViewById(R.id.tv_my_venue).performClick();
        VenueUsersListActivity a = (VenueUsersListActivity) AppRun.next();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(a).containsAll(Arrays.asList("我的球馆", "我的任职", "惠城羽毛球馆", "天河羽球馆", "教练"))));
        // The roles tab lists 教练 but must not list 裁判 for this user.
        assertFalse(AppRun.texts(a).contains("裁判"));
        TabsPageAdapter tabs = (TabsPageAdapter) ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter();
        ListView mine = list(tabs.getItem(0)).getRefreshableView();
        // The number of managed venues shown before 15 more are added, each managed by this user.
        int shown = mine.getAdapter().getCount();
        addVenues(15);
        for (Store.Venue v : b.store.venues.values()) {
            if (v.name.startsWith("球馆")) v.manager_ids.add(u.identifier);
        }
        // Pulling down reloads the first page, which holds at least 15 rows.
        AppRun.pullDown(list(tabs.getItem(0)), 300);
        assertTrue(AppRun.waitFor(() -> mine.getAdapter().getCount() >= 15));
        AppRun.pullUp(list(tabs.getItem(0))); // the next page of my venues follows the first
        // Pull-up then adds the next page, so the total is the earlier count plus the 15 added.
        assertTrue(AppRun.waitFor(() -> mine.getAdapter().getCount() == shown + 15));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The first row on the roles tab opens venue "13".
        list(tabs.getItem(1)).getRefreshableView().performItemClick(null, 0, 0);
        assertEquals("13", AppRun.next().getIntent().getStringExtra(RoomDetailActivity.KEY_ROOM_ID));
    }

    /** The 球馆 tab of the main screen, once its list has loaded. */
    private static RoomFragment venueTab() {
        // Opens the 球馆 tab of the main screen, takes the first page of its pager, and waits until
        // the list has at least one row.
        Fragment tab = AppRun.tab(R.id.tv_tab_venue, VenueClubFragment.class);
        RoomFragment room = (RoomFragment) ((TabsPageAdapter) ((ViewPager) tab.getView().findViewById(R.id.view_pager)).getAdapter()).getItem(0);
        assertTrue(AppRun.waitFor(() -> names(room).size() > 0));
        return room;
    }

    private static RoomDetailActivity detail(String id) {
        // Waits until the detail screen shows 今天 and a non-empty title, which are signs that the
        // venue has loaded.
        RoomDetailActivity.startRoomDetailActivity(AppRun.caller(), id);
        RoomDetailActivity d = (RoomDetailActivity) AppRun.next();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(d).contains("今天") && ((TextView) d.findViewById(R.id.tv_title)).length() > 0));
        return d;
    }

    private static List<RoomItem> rooms(RoomFragment room) {
        // The adapter's datas list holds every loaded venue, including those without a laid-out
        // row.
        return ((RoomListAdapter) list(room).getRefreshableView().getAdapter()).datas;
    }

    private static PullToRefreshListView list(Fragment f) {
        return (PullToRefreshListView) f.getView().findViewById(R.id.list);
    }

    /**
     * Gives venue names in list order, read from the adapter rather than from the views.
     */
    private static List<String> names(RoomFragment room) {
        List<String> out = new ArrayList<>();
        for (RoomItem r : rooms(room)) {
            out.add(r.name);
        }
        return out;
    }

    /** The price the list's row of this venue shows ("" when it hides it); null when no row shows the venue. */
    private static String price(RoomFragment room, String name) {
        // Only laid-out child rows are searched, so a venue scrolled out of view gives null.
        ListView lv = list(room).getRefreshableView();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            TextView price = (TextView) row.findViewById(R.id.tv_price);
            if (price != null && name.equals(AppRun.text(row, R.id.tv_title))) {
                return price.getVisibility() == View.VISIBLE ? price.getText().toString() : "";
            }
        }
        return null;
    }

    private static boolean shows(RoomFragment room, String... names) {
        // Waits until the list holds exactly these names in this order; a missing, extra or
        // misplaced name keeps it waiting.
        return AppRun.waitFor(() -> names(room).equals(Arrays.asList(names)));
    }

    /** Opens a filter menu and taps its tag with this text. */
    private static void pickTag(RoomFragment room, int menu, String text) {
        // Tapping the menu fills the shared flowlayout with that menu's tags; the first tag whose
        // text matches is tapped.
        room.getView().findViewById(menu).performClick();
        ViewGroup tags = (ViewGroup) room.getView().findViewById(R.id.flowlayout);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (text.equals(((TextView) tags.getChildAt(i)).getText().toString())) {
                tags.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + text);
    }

    /** The laid-out item at this position of a horizontal list of the screen. */
    private static View item(Activity a, int list, int position) {
        RecyclerView rv = (RecyclerView) a.findViewById(list);
        // Waits until the RecyclerView has laid out a view at this position before returning it.
        assertTrue(AppRun.waitFor(() -> rv.getLayoutManager().findViewByPosition(position) != null));
        return rv.getLayoutManager().findViewByPosition(position);
    }
}

/*
 * Robolectric tests that drive the club screens (club tab, club list, full create form, detail,
 * settings, weekly times, members, join requests, my clubs, QR scanning) against an in-process
 * backend whose Store each test seeds directly and then inspects. start() gives every test a fresh
 * backend, signs out and registers for DataEvents; stop() undoes both. Each test signs in with its
 * own phone number, opens screens through AppRun, and checks toasts, on-screen text and the Store
 * fields that changed. The private helpers at the end build seed data, reach into lists and
 * dialogs, and wait: until() fails the test when AppRun.waitFor gives up, and result() calls
 * ClubsPresenter directly to check the server's rules without any screen.
 */
package org.rendara.badminton;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendara.badminton.activitys.ClubDetailActivity;
import org.rendara.badminton.activitys.ClubListActivity;
import org.rendara.badminton.activitys.CreateClubActivity;
import org.rendara.badminton.activitys.MapActivity;
import org.rendara.badminton.activitys.MemberApplyActivity;
import org.rendara.badminton.activitys.ScanBoxActivity;
import org.rendara.badminton.adapters.SimpleActionAdapter;
import org.rendara.badminton.beans.ClubDetailInfo;
import org.rendara.badminton.beans.MemberInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.fragments.VenueClubFragment;
import org.rendara.badminton.presenters.ClubsPresenter;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1–D9 (clubs and members) and scanning a club's QR code, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ClubsTest {
    /**
     * Made anew for each test by start(); its store is the data the screens load, so seeding store
     * fields is how a test sets up clubs and members.
     */
    private Backend backend;
    private Store store;
    /**
     * The signed-in user; null until a test calls AppRun.signIn.
     */
    private Store.User me;
    /**
     * Ids of every DataEvent posted while this instance is registered; d3 looks for 21 here.
     */
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void start() {
        // Every test starts signed out, whatever the previous test left behind.
        ShareApp.getInstance().logout();
        backend = AppRun.backend();
        store = backend.store;
        AppRun.grantPermissions();
        // on() only receives events after this; stop() must unregister, or the bus keeps
        // delivering to this finished instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        // Shuts down the backend made in start().
        AppRun.stop(backend);
    }

    @Subscribe
    public void on(DataEvent e) {
        // Records only the id, in arrival order.
        events.add(e.eventId);
    }

    @Test
    public void d1ClubTabListsTheCityClubsPageByPage() {
        // Sets the selected city before the tab loads, so the club page lists that city's clubs.
        PrefManager.setPrefString("pre.app.selected_city_code", "441300");
        // 15 clubs made here fill one page; the 16th counted after pulling up is one more than the
        // clubs made here.
        for (int i = 0; i < 15; i++) {
            club(null, "球会" + i);
        }
        ViewPager pager = (ViewPager) clubTab().findViewById(R.id.view_pager);
        // Page 1 of the pager is the 球会 page that clubTab() selected; its fragment's view holds
        // the pull-to-refresh list.
        View lv = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.list);
        // The count lives on the ListView wrapped inside the PullToRefreshListView, not on the
        // wrapper.
        ListView list = ((PullToRefreshListView) lv).getRefreshableView();
        until(() -> list.getAdapter().getCount() == 15);
        AppRun.pullUp(lv);
        until(() -> list.getAdapter().getCount() == 16);
        // Position 0 is the first club listed; clicking it opens that club's detail, whose name is
        // checked.
        list.performItemClick(null, 0, 0);
        AppRun.shows(AppRun.next().getWindow().getDecorView(), R.id.tv_club_name, "惠州飞羽羽毛球会");
    }

    /** Pulling up past the last page adds nothing twice; a quick create reloads the list from its first page. */
    @Test
    public void d1ClubListPagesOnceAndReloadsFromTheFirstPage() {
        me = AppRun.signIn(backend, "13800000016");
        for (int i = 0; i < 15; i++) {
            club(null, "球会" + i);
        }
        ClubListActivity.startClubListActivity(main());
        Activity a = AppRun.next();
        ListView list = AppRun.list(a, R.id.clubs_list);
        until(() -> list.getAdapter().getCount() == 15);
        // The first pull-up loads the next page: 15 + 1 = 16 rows.
        AppRun.pullUp(a.findViewById(R.id.clubs_list));
        until(() -> list.getAdapter().getCount() == 16);
        // A second pull-up past the last page must add nothing, so after settling the count is
        // still 16, not 17 or 32.
        AppRun.pullUp(a.findViewById(R.id.clubs_list));
        AppRun.settle();
        assertEquals(16, list.getAdapter().getCount());
        // The name dialog comes from the top bar's right view through its popup item.
        quickCreate(right(a), true, "又一个球会");
        // Item 2 of the menu shown after creating returns to the list, which reloads from its
        // first page: 15 rows again rather than 17.
        menu(2);
        until(() -> list.getAdapter().getCount() == 15);
    }

    @Test
    public void d2QuickCreatesOnTheClubTabAndShowsItsQrCode() {
        me = AppRun.signIn(backend, "13800000001");
        // On the club tab the 更多 view opens a popup whose create item leads to the name dialog.
        quickCreate(clubTab().findViewById(R.id.tv_more), true, "新羽球会");
        // Item 0 of the post-create menu shows the new club's QR code dialog.
        menu(0);
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals("新羽球会", ((TextView) qr.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(qr.findViewById(R.id.iv_qrcode).isShown());
        Store.Club c = named("新羽球会");
        // The creator becomes role 1 in the new club.
        assertEquals(1, member(c, me.identifier).club_role_id);
        assertEquals("441300", c.district);
        // The QR code is stored as a file; file() reads its bytes back from the store.
        assertTrue(file(c.qrcode).length > 0);
    }

    @Test
    public void d2QuickCreatesOnTheClubListThenCompletesIt() {
        me = AppRun.signIn(backend, "13800000002");
        ClubListActivity.startClubListActivity(main());
        Activity a = AppRun.next();
        quickCreate(right(a), true, "完善球会");
        // Item 1 of the post-create menu opens the settings screen of the new club, its identifier
        // passed as the "club_id" extra.
        menu(1);
        Activity e = AppRun.next();
        assertEquals(named("完善球会").identifier, e.getIntent().getStringExtra("club_id"));
        AppRun.shows(e.getWindow().getDecorView(), R.id.row_club_name, "完善球会");
        // Back on the list, it reloads and shows 2 rows.
        until(() -> AppRun.list(a, R.id.clubs_list).getAdapter().getCount() == 2);
    }

    @Test
    public void d3CreatesAClubWithTheFullForm() throws Exception {
        me = AppRun.signIn(backend, "13800000003");
        CreateClubActivity.startCreateClubActivity(main(), 7);
        Activity f = AppRun.next();
        View submit = f.findViewById(R.id.bt_submit);
        EditText name = ((RowView) f.findViewById(R.id.row_name_all)).getEditTextView();
        EditText simple = ((RowView) f.findViewById(R.id.row_name_simple)).getEditTextView();
        // The form checks fields in a fixed order and shows only the first failure, so each field
        // is filled just after its own toast appears.
        submit(submit, "请填写全称!");
        // 11 characters, one over the 10 the toast allows.
        name.setText("一二三四五六七八九十一");
        submit(submit, "全称字数不能超过10个汉字!");
        name.setText("东江羽球会");
        submit(submit, "请填写简称!");
        // 6 characters, one over the limit of 5.
        simple.setText("一二三四五六");
        submit(submit, "简称长度不能超过5个汉字!");
        simple.setText("东江");
        submit(submit, "请填写简介描述!");
        AppRun.type(f, R.id.et_desc, "周末活动");
        // Opens the venue search; pickVenue() takes its first result, which the row then shows.
        f.findViewById(R.id.row_club_room).performClick();
        pickVenue();
        AppRun.shows(f.getWindow().getDecorView(), R.id.row_club_room, "惠城羽毛球馆");
        f.findViewById(R.id.iv_add_photo).performClick();
        // The bytes handed back as the picked image; later compared with the stored logo.
        byte[] png = AppRun.pickImage();
        // With every field valid, the same button now creates the club.
        submit(submit, "创建成功");
        // The form hands RESULT_OK back to the screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        assertTrue(events.contains(21));
        Store.Club c = named("东江羽球会");
        // No switch was touched on this form, yet the club it creates requires review.
        assertTrue(c.join_review);
        // 11 is the venue picked above; the short name and intro come from the form as typed.
        assertEquals("11 东江 周末活动", c.venue_id + " " + c.short_name + " " + c.intro);
        assertArrayEquals(png, file(c.logo));
    }

    @Test
    public void d4JoinsWithReviewOnAndOffSetsOwnStatusAndLeaves() {
        me = AppRun.signIn(backend, "13800000004");
        // Club 21 requires review, so a join request stays pending.
        ClubDetailActivity d = detail("21");
        AppRun.shows(d.getWindow().getDecorView(), R.id.tv_edit, "申请加入");
        d.findViewById(R.id.tv_edit).performClick();
        AppRun.confirm();
        AppRun.shows(d.getWindow().getDecorView(), R.id.tv_edit, "正在申请待审核...");
        // A pending request holds member_status 2.
        assertEquals(2, member(store.clubs.get("21"), me.identifier).member_status);
        // Clicking the same button while pending only repeats that the request is under review.
        submit(d.findViewById(R.id.tv_edit), "您的申请已经在审核中,请稍候...");

        // Club 22 takes members without review.
        d = detail("22");
        AppRun.shows(d.getWindow().getDecorView(), R.id.tv_edit, "申请加入");
        d.findViewById(R.id.tv_edit).performClick();
        AppRun.confirm();
        AppRun.shows(d.getWindow().getDecorView(), R.id.tv_edit, "退出");
        Store.Member m = member(store.clubs.get("22"), me.identifier);
        // Admitted at once: member_status 1, and the button turns to 退出.
        assertEquals(1, m.member_status);
        d.findViewById(R.id.row_club_status).performClick();
        // Item 0 of the status menu sets this member's own status to 0.
        menu(0);
        AppRun.toast("修改成功！");
        assertEquals(0, m.status);
        // The same button now leaves the club; after the confirm, the membership row is gone from
        // the store and the button offers to join again.
        d.findViewById(R.id.tv_edit).performClick();
        AppRun.confirm();
        AppRun.toast("退出成功！");
        AppRun.shows(d.getWindow().getDecorView(), R.id.tv_edit, "申请加入");
        assertNull(member(store.clubs.get("22"), me.identifier));
    }

    /** A club that is gone: the detail fails to load, and its buttons need it not. */
    @Test
    public void d4DetailOfAClubThatFailsToLoad() {
        me = AppRun.signIn(backend, "13800000017");
        // Club 999 is not in the store, so the detail's load fails with a toast.
        ClubDetailActivity.startClubDetailActivity(main(), "999");
        Activity d = AppRun.next();
        AppRun.toast("球会不存在");
        // With no club loaded, the times button opens nothing, and the edit button answers with a
        // toast instead of a screen.
        d.findViewById(R.id.tv_club_active).performClick();
        d.findViewById(R.id.tv_edit).performClick();
        AppRun.toast("球会不存在！");
        // Neither click started an activity.
        assertNull(AppRun.next());
    }

    @Test
    public void d5EditsEachSetting() throws Exception {
        me = AppRun.signIn(backend, "13800000005");
        // The signed-in user is president of this club, so the detail offers 编辑.
        Store.Club c = club(me, "设置球会");
        ClubDetailActivity d = detail(c.identifier);
        AppRun.shows(d.getWindow().getDecorView(), R.id.tv_edit, "编辑");
        d.findViewById(R.id.tv_edit).performClick();
        Activity e = AppRun.next();
        AppRun.shows(e.getWindow().getDecorView(), R.id.row_club_name, "设置球会");
        // An empty name is refused before anything is sent; edit() closes the dialog the refusal
        // leaves open.
        edit(e, R.id.row_club_name, "", "提交球会名字不能为空！");
        edit(e, R.id.row_club_name, "改名球会", null);
        // Saves are asynchronous, so the test waits for the store to change rather than reading it
        // at once.
        until(() -> "改名球会".equals(c.name));
        edit(e, R.id.row_simple_name, "改名", null);
        edit(e, R.id.row_cost, "", "提交会费不能为空！");
        // A negative fee is refused as invalid, not only an empty one.
        edit(e, R.id.row_cost, "-5", "提交会费不合法！");
        edit(e, R.id.row_cost, "30", null);
        edit(e, R.id.tv_desc, "周三活动", null);
        // Short name, fee and description are each saved on their own; the wait covers all three.
        until(() -> "30".equals(c.club_fee) && "改名".equals(c.short_name) && "周三活动".equals(c.intro));
        e.findViewById(R.id.iv_logo).performClick();
        byte[] png = AppRun.pickImage();
        // The logo path is set only once the upload is stored.
        until(() -> c.logo != null);
        assertArrayEquals(png, file(c.logo));
        e.findViewById(R.id.row_addr).performClick();
        // Plays back the map screen's answer: address, latitude, longitude and area code in the
        // extras MapActivity defines.
        shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(MapActivity.KEY_ADDR, "惠阳区开城大道").putExtra(MapActivity.KEY_MAP_LAT, 22.8)
                        .putExtra(MapActivity.KEY_MAP_LNG, 114.5).putExtra(MapActivity.KEY_ADDR_AD_CODE, "441303"));
        // Latitude is stored as the string "22.8", area code 441303 replaces the district.
        until(() -> "惠阳区开城大道".equals(c.address) && "441303".equals(c.district) && "22.8".equals(c.lat));
        // Settles before each switch change; each change is then awaited in the store.
        AppRun.settle();
        ((Switch) e.findViewById(R.id.switch_allow_join)).setChecked(false);
        until(() -> !c.join_agree);
        AppRun.settle();
        ((Switch) e.findViewById(R.id.switch_allow_check)).setChecked(true);
        until(() -> c.join_review);
        // The detail screen below reflects the rename when shown again.
        AppRun.shows(d.getWindow().getDecorView(), R.id.tv_club_name, "改名球会");
    }

    /** The presidency moved after the detail showed 编辑: the settings fail to load, the rows still open. */
    @Test
    public void d5EditRowsOpenWhenTheSettingsFailToLoad() {
        me = AppRun.signIn(backend, "13800000018");
        Store.Club c = club(me, "转让球会");
        // A second member who will take the presidency.
        add(c, "3", 3, 1);
        ClubDetailActivity d = detail(c.identifier);
        AppRun.shows(d.getWindow().getDecorView(), R.id.tv_edit, "编辑");
        // Swapped in the store after the detail showed 编辑, so the settings screen's own load is
        // refused with a permission toast.
        member(c, me.identifier).club_role_id = 2;
        member(c, "3").club_role_id = 1;
        d.findViewById(R.id.tv_edit).performClick();
        Activity e = AppRun.next();
        AppRun.toast("您没有权限操作");
        // Even without loaded settings, the name row still opens its edit dialog and the address
        // row still starts the map screen.
        e.findViewById(R.id.row_club_name).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.edit).isShown());
        e.findViewById(R.id.row_addr).performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(e).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void d6AddsAndDeletesWeeklyTimesWithTheirChecks() {
        me = AppRun.signIn(backend, "13800000006");
        Store.Club c = club(me, "活动球会");
        ClubDetailActivity d = detail(c.identifier);
        AppRun.shows(d.getWindow().getDecorView(), R.id.tv_edit, "编辑");
        d.findViewById(R.id.tv_club_active).performClick();
        // Peeked, not taken, so the same request can be answered on the detail later and
        // AppRun.next() still finds the started screen.
        Intent request = shadowOf(d).peekNextStartedActivityForResult().intent;
        Activity a = AppRun.next();
        // The add form is the adapter's footer view, not a separate screen.
        View form = ((SimpleActionAdapter) ((RecyclerView) a.findViewById(R.id.lv_list)).getAdapter()).footerView;
        View add = form.findViewById(R.id.tv_add);
        // The form checks weekday, start, end, then end after start, one toast at a time.
        submit(add, "请选择星期");
        form.findViewById(R.id.row_week).performClick();
        // Item 1 of the weekday menu is stored as day "1" and shown as 星期一.
        menu(1);
        submit(add, "请选择开始时间");
        time(form, R.id.row_start_time, 19, 0);
        submit(add, "请选择结束时间");
        // 18:30 before the 19:00 start is refused; 21:30 then passes.
        time(form, R.id.row_end_time, 18, 30);
        submit(add, "请确保结束时间比开始时间大");
        time(form, R.id.row_end_time, 21, 30);
        form.findViewById(R.id.row_room).performClick();
        pickVenue();
        submit(add, "创建成功！");
        // The times screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Store.ClubActivity t = c.activity_times.get(0);
        assertEquals("1 19:00 21:30 11", t.day + " " + t.begin_at + " " + t.end_at + " " + t.venue_id);
        // Delivers that result to the detail, which reloads its times: one header row plus one
        // time gives 2 items.
        shadowOf(d).receiveResult(request, Activity.RESULT_OK, new Intent());
        until(() -> ((RecyclerView) d.findViewById(R.id.activity_list)).getAdapter().getItemCount() == 2);
        assertTrue(AppRun.texts(d).contains("星期一"));

        // A second time added through the presenter, day 3 from 8:00.
        assertEquals("ok", result(p -> p.createClubActivity(time(c, "3", "8:0", "10:0"))));
        d.findViewById(R.id.tv_club_active).performClick();
        RecyclerView list = (RecyclerView) AppRun.next().findViewById(R.id.lv_list);
        // The reopened times screen lists both times among its 4 items.
        until(() -> list.getAdapter().getItemCount() == 4);
        // The row at position 2 is the 8:00 time; deleting it leaves only the 19:00 one.
        submit(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnDelete), "删除成功！");
        assertEquals(1, c.activity_times.size());
        assertEquals("19:00", c.activity_times.get(0).begin_at);
    }

    /** Once the weekly times were scrolled down and back up, their header row opens no map. */
    @Test
    public void d6TimesHeaderOpensNoMapAfterScrolling() {
        me = AppRun.signIn(backend, "13800000019");
        Store.Club c = club(me, "五时段球会");
        for (String day : new String[]{"1", "2", "3", "4", "5"}) {
            // Five weekly times, so with the header row the detail list holds 6 items, more than
            // fit on screen.
            assertEquals("ok", result(p -> p.createClubActivity(time(c, day, "8:0", "10:0"))));
        }
        ClubDetailActivity d = detail(c.identifier);
        RecyclerView list = (RecyclerView) d.findViewById(R.id.activity_list);
        until(() -> list.getAdapter().getItemCount() == 6);
        // Scrolling down and back makes the RecyclerView recycle row views, so a view that showed
        // a time row can come back bound as the header.
        list.scrollBy(0, 1000);
        AppRun.idle();
        list.scrollBy(0, -1000);
        AppRun.idle();
        // The header's map icon starts nothing, while the first time row's icon still starts
        // MapActivity.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_map).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_map).performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void d7ManagesMembersAndFollowsOne() {
        me = AppRun.signIn(backend, "13800000007");
        Store.Club c = club(me, "成员球会");
        // Three members plus the president give the 4 shown in the detail and listed in the member
        // list.
        for (String id : new String[]{"2", "3", "4"}) {
            add(c, id, 3, 1);
        }
        // One finished game, 21 to 15, in which 3 wins and 4 loses.
        MatchesTest.finish(MatchesTest.game(store, MatchesTest.TODAY, "3", "2", "4", me.identifier).matches.get(0), 21, 15);
        // A second game with the same players, left unplayed; it must not move the rates below.
        MatchesTest.game(store, MatchesTest.TODAY, "3", "2", "4", me.identifier); // not played yet
        ClubDetailActivity d = detail(c.identifier);
        AppRun.shows(d.getWindow().getDecorView(), R.id.tv_club_members, "球会成员 4人");
        d.findViewById(R.id.tv_club_members).performClick();
        ListView list = AppRun.list(AppRun.next(), R.id.member_list);
        until(() -> list.getAdapter().getCount() == 4);
        // 3 won its only finished game: 100%; 4 lost its: 0%.
        assertEquals("100%", AppRun.text(rowView(list, "3"), R.id.tv_win_rate));
        assertEquals("0%", AppRun.text(rowView(list, "4"), R.id.tv_win_rate));
        assertEquals("尚未评测", AppRun.text(rowView(list, me.identifier), R.id.tv_level)); // never rated
        // Role item 2 makes 3 role 2; item 1 on 4 sets role 4; the status button (-1) sets 4's
        // status to 0; item 0 deletes 4.
        act(list, "3", 2, "更新成功");
        assertEquals(2, member(c, "3").club_role_id);
        act(list, "4", 1, "更新成功");
        assertEquals(4, member(c, "4").club_role_id);
        act(list, "4", -1, "更新成功");
        assertEquals(0, member(c, "4").status);
        act(list, "4", 0, "删除成功");
        assertNull(member(c, "4"));
        until(() -> list.getAdapter().getCount() == 3);
        // Item 3 on 2 hands over the presidency: 2 becomes role 1 and the signed-in user drops to
        // role 2.
        act(list, "2", 3, "更新成功");
        assertEquals(1, member(c, "2").club_role_id);
        assertEquals(2, member(c, me.identifier).club_role_id);

        // The row's content opens that user's page.
        row(list, "3", R.id.view_content);
        Activity u = AppRun.next();
        AppRun.shows(u.getWindow().getDecorView(), R.id.tv_uname, "王强");
        AppRun.shows(u.getWindow().getDecorView(), R.id.row_club, "2个"); // counted by the server: the seeded club and this one
        AppRun.shows(u.getWindow().getDecorView(), R.id.row_action, "3次"); // the seeded campaigns 王强 organises or joined
        View star = u.findViewById(R.id.tv_star);
        star.performClick();
        // Following writes a follow of type 0 in the store and selects the star; a second click
        // undoes both.
        until(() -> store.follows(me.identifier, 0, "3") && star.isSelected());
        star.performClick();
        until(() -> !store.follows(me.identifier, 0, "3") && !star.isSelected());
    }

    /** A club of 17 members: the first page, then pulling up adds the rest. */
    @Test
    public void d7ListsMembersPageByPage() {
        me = AppRun.signIn(backend, "13800000020");
        Store.Club c = club(me, "大球会");
        // 16 members added plus the president make 17.
        for (int i = 0; i < 16; i++) {
            add(c, store.addUser("137000000" + (10 + i)).identifier, 3, 1);
        }
        detail(c.identifier).findViewById(R.id.tv_club_members).performClick();
        Activity m = AppRun.next();
        ListView list = AppRun.list(m, R.id.member_list);
        // The first page holds 15; pulling up loads the last 2.
        until(() -> list.getAdapter().getCount() == 15);
        AppRun.pullUp(m.findViewById(R.id.member_list));
        until(() -> list.getAdapter().getCount() == 17);
        // The total counts every member, not just the rows loaded.
        AppRun.shows(m.getWindow().getDecorView(), R.id.tv_total, "17个会员");
    }

    @Test
    public void d8ReviewsJoinRequestsAlsoFromThePush() {
        me = AppRun.signIn(backend, "13800000008");
        Store.Club c = club(me, "审核球会");
        // Both join with member_status 2, the pending state the review list shows.
        add(c, "3", 3, 2);
        add(c, "4", 3, 2);
        detail(c.identifier).findViewById(R.id.tv_club_members).performClick();
        // The add-member icon opens the pending requests.
        AppRun.next().findViewById(R.id.iv_add_member).performClick();
        ListView list = AppRun.list(AppRun.next(), R.id.member_list);
        until(() -> list.getAdapter().getCount() == 2);
        row(list, "3", R.id.tv_status);
        // Item 0 of the status menu accepts: member_status becomes 1 and the row leaves the
        // pending list.
        menu(0);
        AppRun.toast("操作成功");
        assertEquals(1, member(c, "3").member_status);
        until(() -> list.getAdapter().getCount() == 1);
        row(list, "4", R.id.tv_status);
        // Item 1 refuses: the request is removed from the club.
        menu(1);
        AppRun.toast("操作成功");
        assertNull(member(c, "4"));

        add(c, "5", 3, 2);
        // Opened from the application context as a push would, so the screen must carry
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity outside an
        // activity.
        MemberApplyActivity.startMemberApplyActivityByOut(RuntimeEnvironment.getApplication(), c.identifier);
        Activity pushed = AppRun.next();
        assertTrue((pushed.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The new request from 5 shows by name.
        assertTrue(AppRun.waitForText(pushed, "周航"));
    }

    @Test
    public void d9ListsMyClubsAndCreatesFromThere() {
        me = AppRun.signIn(backend, "13800000009");
        // Role 2 in club 21, shown in the list as 理事.
        add(store.clubs.get("21"), me.identifier, 2, 1);
        AppRun.myTab().findViewById(R.id.tv_rooms).performClick();
        Activity a = AppRun.next();
        assertTrue(AppRun.waitForText(a, "理事"));
        AppRun.list(a, R.id.clubs_list).performItemClick(null, 0, 0);
        // Row 0 opens club 21's detail, its id passed under KEY_ID.
        assertEquals("21", AppRun.next().getIntent().getStringExtra(ClubDetailActivity.KEY_ID));
        // Here the right view opens the name dialog directly, without a popup.
        quickCreate(right(a), false, "我的新球会");
        // Item 2 returns to the list, which reloads to show both clubs.
        menu(2);
        until(() -> AppRun.list(a, R.id.clubs_list).getAdapter().getCount() == 2);
    }

    /** In 16 clubs: my clubs' first page, then pulling up adds the 16th. */
    @Test
    public void d9ListsMyClubsPageByPage() {
        me = AppRun.signIn(backend, "13800000021");
        for (int i = 0; i < 16; i++) {
            // Sixteen clubs, each with the signed-in user as an accepted member.
            add(club(null, "我的球会" + i), me.identifier, 3, 1);
        }
        AppRun.myTab().findViewById(R.id.tv_rooms).performClick();
        Activity a = AppRun.next();
        ListView list = AppRun.list(a, R.id.clubs_list);
        // 15 on the first page, the 16th after pulling up.
        until(() -> list.getAdapter().getCount() == 15);
        AppRun.pullUp(a.findViewById(R.id.clubs_list));
        until(() -> list.getAdapter().getCount() == 16);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanningAClubQrCodeOpensTheClubToJoin() {
        me = AppRun.signIn(backend, "13800000010");
        // The club 22 QR file read next is read after this detail has loaded.
        detail("22");
        byte[] png = file(store.clubs.get("22").qrcode);
        ClubListActivity.startClubListActivity(main());
        Activity l = AppRun.next();
        right(l).performClick();
        // The list's popup leads to the scan screen, which starts the camera for a result.
        popup(R.id.tv_scan);
        Activity s = AppRun.next();
        Intent camera = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(s).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", BitmapFactory.decodeByteArray(png, 0, png.length)));
        Activity d = AppRun.next();
        // A recognised code opens that club's detail and finishes the scan screen.
        assertTrue(s.isFinishing());
        AppRun.shows(d.getWindow().getDecorView(), R.id.tv_club_name, "天河羽球俱乐部");
        // From the scanned detail the user can join; club 22 admits at once, so the button turns
        // to 退出.
        d.findViewById(R.id.tv_edit).performClick();
        AppRun.confirm();
        AppRun.shows(d.getWindow().getDecorView(), R.id.tv_edit, "退出");

        ScanBoxActivity.startScanActivity(l);
        s = AppRun.next();
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        AppRun.toast("未识别到球会二维码");
        // An unreadable image opens no detail.
        assertNull(AppRun.next());
    }

    /** Club 21: 1 president, 2 director, 3 and 4 members; the screens and the server agree. */
    @Test
    public void rolesDecideWhatEachMayDo() {
        Store.Club c = store.clubs.get("21");
        me = AppRun.signIn(backend, "13800000011");
        // Role 3: an ordinary accepted member.
        add(c, me.identifier, 3, 1);
        ClubDetailActivity d = detail("21");
        AppRun.shows(d.getWindow().getDecorView(), R.id.tv_edit, "退出");
        // A member sees neither the club code nor the add-member icon.
        assertFalse(d.findViewById(R.id.tv_club_code).isShown());
        d.findViewById(R.id.tv_club_members).performClick();
        assertFalse(AppRun.next().findViewById(R.id.iv_add_member).isShown());
        // The server refuses a member's deletes, pending list and status changes of others.
        assertEquals("您没有权限操作", result(p -> p.delMember("21", "4")));
        assertEquals("您没有权限操作", result(p -> p.getClubPendingList("21", 1)));
        assertEquals("您没有权限操作", result(p -> p.updateClubStatus("4", "21", "0")));
        // An empty user id changes the caller's own status, which a member may do.
        assertEquals("ok", result(p -> p.updateClubStatus("", "21", "0")));

        // Promoted to director in the store; a freshly opened detail shows the code.
        member(c, me.identifier).club_role_id = 2;
        ClubDetailActivity director = detail("21");
        until(() -> director.findViewById(R.id.tv_club_code).isShown());
        director.findViewById(R.id.tv_club_code).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.iv_qrcode).isShown());
        director.findViewById(R.id.tv_club_members).performClick();
        ListView members = AppRun.list(AppRun.next(), R.id.member_list);
        // Users 1 to 4 plus the signed-in user: 5 rows.
        until(() -> members.getAdapter().getCount() == 5);
        View row = rowView(members, "1", null); // the president's row: no role button for a director
        assertEquals(View.GONE, row.findViewById(R.id.btnRole).getVisibility());
        // Binding member 3 into the row view the president's row used shows the role button again,
        // so binding must reset its visibility, not only hide it.
        row = rowView(members, "3", row); // the list reuses the row for a member, whose role a director sets
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnRole).getVisibility());
        // A director may not remove the president, grant role 2, or load the settings, but may set
        // a member to role 4 and delete member 4.
        assertEquals("您没有权限操作", result(p -> p.delMember("21", "1")));
        assertEquals("您没有权限操作", result(p -> p.updateMember("21", "3", 2)));
        assertEquals("您没有权限操作", result(p -> p.getClubSetting("21")));
        assertEquals("ok", result(p -> p.updateMember("21", "3", 4)));
        assertEquals("ok", result(p -> p.delMember("21", "4")));
        assertNull(member(c, "4"));

        // The signed-in user now holds role 1, and the previous president is demoted.
        member(c, me.identifier).club_role_id = 1;
        member(c, "1").club_role_id = 3;
        // A president cannot leave until the presidency is handed over.
        assertEquals("会长不能退出球会，请先转移会长", result(p -> p.leaveClub("21")));
    }

    /** join_agree off refuses requests (join_review: D4); the server's checks of weekly times. */
    @Test
    public void joinAndTimeRulesOfTheServer() {
        me = AppRun.signIn(backend, "13800000012");
        // With join_agree off, a join is refused before review matters.
        store.clubs.get("22").join_agree = false;
        assertEquals("该球会暂不接受入会申请", result(p -> p.joinClub("22", "")));
        Store.Club c = club(me, "规则球会");
        // Day "9" is outside the weekdays and is refused as unchosen.
        assertEquals("请选择星期", result(p -> p.createClubActivity(time(c, "9", "19:00", "21:00"))));
        // Hour 25 fails the format check, and the message names the bad value.
        assertEquals("时间格式错误: 25:00", result(p -> p.createClubActivity(time(c, "2", "25:00", "26:00"))));
        // Single-digit fields parse: 21:00 to 9:30 is refused because the end is earlier.
        assertEquals("请确保结束时间比开始时间大", result(p -> p.createClubActivity(time(c, "2", "21:0", "9:30"))));
        // "9:5" is accepted and stored padded as "09:05".
        assertEquals("ok", result(p -> p.createClubActivity(time(c, "2", "9:5", "10:30"))));
        assertEquals("09:05", c.activity_times.get(0).begin_at);
        member(c, me.identifier).club_role_id = 2;
        // A director may not add weekly times.
        assertEquals("您没有权限操作", result(p -> p.createClubActivity(time(c, "2", "9:5", "10:30"))));
    }

    /**
     * Builds the presenter's weekly time: begin goes in time, end in end_time, both as raw strings
     * so the server's own parsing is tested.
     */
    private static ClubDetailInfo.ActionTime time(Store.Club c, String day, String begin, String end) {
        ClubDetailInfo.ActionTime t = new ClubDetailInfo.ActionTime();
        t.club_Id = c.identifier;
        t.day = day;
        t.time = begin;
        t.end_time = end;
        return t;
    }

    /** What the backend answered the presenter's call: "ok", or the failure message. */
    private static String result(Consumer<ClubsPresenter> call) {
        // A one-slot array lets the anonymous callback write the answer back.
        String[] out = new String[1];
        call.accept(new ClubsPresenter(new BaseCallBack() {
            @Override
            public void onSuccess(int callId, int status, Object obj, String msg) {
                out[0] = "ok";
            }

            @Override
            public void onFaild(int callId, int errorId, String msg) {
                out[0] = msg;
            }
        }));
        // Waits for either callback; a failure with a null message leaves the slot null, so
        // until() fails the test.
        until(() -> out[0] != null);
        return out[0];
    }

    /**
     * A club with the next store id and district 441302; with a president given, that user joins
     * as role 1 and member_status 1, otherwise the club starts empty.
     */
    private Store.Club club(Store.User president, String name) {
        Store.Club c = new Store.Club();
        c.identifier = store.nextId();
        c.name = name;
        c.district = "441302";
        store.clubs.put(c.identifier, c);
        if (president != null) {
            add(c, president.identifier, 1, 1);
        }
        return c;
    }

    /**
     * Appends without checking for an existing membership, so adding a user twice leaves two rows
     * and member() finds the first.
     */
    private static void add(Store.Club c, String userId, int role, int memberStatus) {
        Store.Member m = new Store.Member();
        m.user_id = userId;
        m.club_role_id = role;
        m.member_status = memberStatus;
        c.members.add(m);
    }

    /**
     * Null when the user has no row; tests use that to check a removal.
     */
    private static Store.Member member(Store.Club c, String userId) {
        return c.members.stream().filter(m -> m.user_id.equals(userId)).findFirst().orElse(null);
    }

    private Store.Club named(String name) {
        // get() throws if no club has this name, failing the test at once.
        return store.clubs.values().stream().filter(c -> c.name.equals(name)).findFirst().get();
    }

    private byte[] file(String path) {
        // Store keys are the path without its "/files/" prefix, so the path must start with it.
        return store.files.get(path.substring("/files/".length())).bytes;
    }

    private static MainActivity main() {
        // Opens a fresh main screen as the caller that later screens start from.
        MainActivity m = AppRun.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Clears what the main screen started by itself, so the next started activity is the one
        // the test opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return m;
    }

    /** The 球馆/球会 tab of the main screen on its 球会 page; returns the tab's view. */
    private static View clubTab() {
        View v = AppRun.tab(R.id.tv_tab_venue, VenueClubFragment.class).getView();
        ((TabLayout) v.findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppRun.idle();
        return v;
    }

    /** A club's detail screen, once its club has loaded. */
    private static ClubDetailActivity detail(String id) {
        ClubDetailActivity.startClubDetailActivity(main(), id);
        ClubDetailActivity d = (ClubDetailActivity) AppRun.next();
        // A non-empty club name is taken as the sign of a finished load; a club that never loads
        // fails here, which is why the failing-detail test starts the screen itself.
        until(() -> ((TextView) d.findViewById(R.id.tv_club_name)).length() > 0);
        return d;
    }

    private static View right(Activity a) {
        return ((TopView) a.findViewById(R.id.topView)).getRightView();
    }

    private static void popup(int item) {
        // The popup item is clicked in the latest popup window the application shows.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** The quick create by name: an empty name is refused, then the club is made and its menu comes. */
    private static void quickCreate(View more, boolean popup, String name) {
        // Two rounds: the empty name first, expecting the refusal toast, then the real name; each
        // round reopens the dialog from the same view, and the caller picks from the menu that
        // follows.
        for (String n : new String[]{"", name}) {
            more.performClick();
            if (popup) {
                popup(R.id.tv_create_club);
            }
            AppRun.typeAndOk(n);
            if (n.isEmpty()) {
                AppRun.toast("请输入球会名称");
            }
        }
    }

    /** Picks the city's first venue in the venue search (SearchActivity type 2). */
    private static void pickVenue() {
        // The venue search is the next started screen; its results load asynchronously, so the
        // wait needs at least one row.
        ListView list = AppRun.list(AppRun.next(), R.id.pullFreshList);
        until(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        AppRun.idle();
    }

    /** The list row of the member with this identifier. */
    private static View rowView(ListView list, String userId) {
        return rowView(list, userId, null);
    }

    /** The list row of the member with this identifier, bound into a row view the list reuses (null: a new one). */
    private static View rowView(ListView list, String userId, View reused) {
        int i = 0;
        // Searches by identifier from position 0; the member must be listed, or the loop runs past
        // the last row.
        while (!((MemberInfo) list.getAdapter().getItem(i)).identifier.equals(userId)) {
            i++;
        }
        // getView binds into the given view when it is not null, as the list does when it reuses a
        // row.
        return list.getAdapter().getView(i, reused, list);
    }

    /** Clicks the view with this id in the list row of the member with this identifier. */
    private static void row(ListView list, String userId, int id) {
        rowView(list, userId).findViewById(id).performClick();
    }

    /** A member row's swipe menu: an item of its role menu (or the status button for -1), confirmed. */
    private static void act(ListView list, String userId, int item, String toast) {
        // A negative item clicks the status button, which has no menu; otherwise the role button's
        // menu item is picked, then the confirm dialog accepted.
        row(list, userId, item < 0 ? R.id.btnStatus : R.id.btnRole);
        if (item >= 0) {
            menu(item);
        }
        AppRun.confirm();
        AppRun.toast(toast);
    }

    private static void submit(View submit, String toast) {
        submit.performClick();
        AppRun.toast(toast);
    }

    private static void edit(Activity a, int row, String text, String toast) {
        a.findViewById(row).performClick();
        AppRun.typeAndOk(text);
        // A refused entry leaves the edit dialog open, so it is dismissed before the next edit.
        if (toast != null) {
            AppRun.toast(toast);
            ShadowDialog.getLatestDialog().dismiss();
        } else {
            // An accepted entry closes the dialog; waiting for that keeps edits from overlapping.
            until(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    private static void time(View form, int row, int hour, int minute) {
        form.findViewById(row).performClick();
        // The row opens a TimePickerDialog; the time is set on it and confirmed with its positive
        // button.
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for a menu dialog and picks its i-th item. */
    private static void menu(int i) {
        AlertDialog[] menu = new AlertDialog[1];
        until(() -> {
            // Keeps the last shown AlertDialog that has a list, skipping plain confirm dialogs and
            // closed ones.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                menu[0] = d.isShowing() && d instanceof AlertDialog && ((AlertDialog) d).getListView() != null ? (AlertDialog) d : menu[0];
            }
            return menu[0] != null;
        });
        // Clicks position i, passing i as the row id too.
        menu[0].getListView().performItemClick(null, i, i);
    }

    private static void until(Callable<Boolean> condition) {
        // waitFor returns false when the condition never holds, failing the test here.
        assertTrue(AppRun.waitFor(condition));
    }
}

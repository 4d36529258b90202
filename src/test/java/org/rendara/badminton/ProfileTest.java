/*
 * Drives the profile screens under Robolectric against an in-process backend, checking both the
 * toast each action shows and the backend's Store.User record. Each test signs a seeded user in,
 * usually reaches UserDetailActivity through openDetail, and then clicks rows, dialogs and
 * follow-up activities. The tests both write `user` to change what the server returns and read it
 * after an edit, so they expect it to be the backend's live record for that account. Events
 * records AccountEvent ids between the @Before registration and the @After unregistration, so
 * tests can check which account events were posted and how often.
 */
package org.rendara.badminton;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import backend.Backend;
import backend.Store;

import com.valterel.tools.views.wheel.WheelView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendara.badminton.activitys.AuthenticationActivity;
import org.rendara.badminton.activitys.EditPhoneActivity;
import org.rendara.badminton.activitys.LoginActivity;
import org.rendara.badminton.activitys.MainSettingActivity;
import org.rendara.badminton.activitys.UserDetailActivity;
import org.rendara.badminton.data.message.AccountEvent;
import org.rendara.badminton.views.RowView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A5–A8: the signed-in user's profile, mobile, real-name check and logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private Backend backend;
    private Store.User user;
    /**
     * JUnit 4 builds a fresh test instance per test method, so this recorder and its list start
     * empty for every test.
     */
    private final Events events = new Events();

    /** Counts the AccountEvents posted while a test runs. */
    public static class Events {
        /**
         * Kept as a list, not a set, so repeated ids stay countable; a8 relies on this to require
         * exactly one relogin event. The synchronized wrapper covers the test thread reading while
         * deliveries append.
         */
        final List<Integer> ids = Collections.synchronizedList(new ArrayList<Integer>());

        /**
         * MAIN mode delivers on the main looper, so an event posted off that thread is recorded
         * only once the looper runs; a8 calls AppRun.idle before it reads the list.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void on(AccountEvent e) {
            ids.add(e.eventId);
        }
    }

    /** A registered user, signed in the way LoginActivity does it (sign in, then the user info). */
    @Before
    public void signIn() {
        // The backend is created first because signIn needs it, and permissions are granted before
        // any activity starts.
        backend = AppRun.backend();
        AppRun.grantPermissions();
        user = AppRun.signIn(backend, "13800138000");
        // Registering only after sign-in keeps events posted during sign-in out of the recorded
        // ids.
        EventBus.getDefault().register(events);
    }

    @After
    public void stop() {
        // EventBus.getDefault() is process-wide, so unregistering stops this instance's list from
        // receiving the next test's events; the backend is stopped afterwards.
        EventBus.getDefault().unregister(events);
        AppRun.stop(backend);
    }

    @Test
    public void a5EditsTextFields() {
        final UserDetailActivity a = openDetail();
        // The nickname row first rejects an empty value, then a value that is too long, and only
        // then accepts one.
        a.findViewById(R.id.row_nick).performClick();
        AppRun.typeAndOk("");
        AppRun.toast("不能提交空字符串");
        // Fifteen ASCII letters, one more than the 14-character limit that the rejection toast
        // states.
        AppRun.typeAndOk("abcdefghijklmno");
        AppRun.toast("昵称长度过长！请填入7个汉字或14个字符。");
        AppRun.typeAndOk("小羽毛");
        AppRun.toast("更新成功");
        // The row on screen and the server record are checked separately; a toast alone would not
        // prove that either one was updated.
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_nick, "小羽毛");
        assertEquals("小羽毛", user.username);

        // For the real name only the empty case is rejected here; there is no length step.
        a.findViewById(R.id.row_real).performClick();
        AppRun.typeAndOk("");
        AppRun.toast("不能提交空字符串");
        AppRun.typeAndOk("张三");
        AppRun.toast("更新成功");
        assertEquals("张三", user.realname);
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_real, "张三");
    }

    @Test
    public void a5EditsPickersAndDialogs() {
        final UserDetailActivity a = openDetail();
        a.findViewById(R.id.row_gender).performClick();
        // List position 1 is stored as gender 1 and shown as "男".
        AppRun.pickItem(1);
        AppRun.toast("更新成功");
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_gender, "男");
        assertEquals(1, user.gender);

        a.findViewById(R.id.row_good_at).performClick();
        // Position 2 is stored as the string "2", not as an int, and shown with its label.
        AppRun.pickItem(2);
        AppRun.toast("更新成功");
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_good_at, "混双");
        assertEquals("2", user.good_at);

        a.findViewById(R.id.row_birth).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1990, 2, 7) is 7 March; the app sends it unpadded
        // as "1990-3-7".
        date.updateDate(1990, 2, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.toast("更新成功");
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_birth, "1990-3-7");
        assertEquals("1990-3-7", user.birthday);

        a.findViewById(R.id.row_age).performClick();
        android.app.AlertDialog month = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = AppRun.find(month.getWindow().getDecorView(), NumberPicker.class);
        // The first wheel is the year and the second is the month; the app stores the day as 01
        // and pads the month, giving "2015-03-01".
        wheels.get(0).setValue(2015);
        wheels.get(1).setValue(3);
        month.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.toast("更新成功");
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_age, "2015-03-01");
        assertEquals("2015-03-01", user.experience);

        // Region: province 广东省, city 广州市, area 天河区 (seeded).
        a.findViewById(R.id.row_addr).performClick();
        // The region dialog has a city wheel and a district wheel; item 1 and item 3 of the seeded
        // lists give the text and district id asserted below.
        Dialog city = ShadowDialog.getLatestDialog();
        ((WheelView) city.findViewById(R.id.id_city)).setCurrentItem(1);
        ((WheelView) city.findViewById(R.id.id_district)).setCurrentItem(3);
        city.findViewById(R.id.tv_ok).performClick();
        AppRun.toast("更新成功");
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_addr, "广州市天河区");
        assertEquals("440106", user.district_id);

        // Handicap: OK without turning the wheel sends nothing; the 4th option is handicap 3.
        a.findViewById(R.id.row_level_set).performClick();
        Dialog level = ShadowDialog.getLatestDialog();
        // The dialog's OK is tapped before the wheel is touched, to get the rejection toast first.
        level.findViewById(R.id.tv_ok).performClick();
        AppRun.toast("请选择让分！");
        ((WheelView) level.findViewById(R.id.wheel_level)).setCurrentItem(3);
        level.findViewById(R.id.tv_ok).performClick();
        AppRun.toast("更新成功");
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_level_set, "3");
        assertEquals("3", user.handicap);

        // 评测 opens the self-test page of the server the app is pointed at.
        a.findViewById(R.id.row_level_set).performClick();
        // The same dialog's self-test link opens a WebView activity rather than sending an update.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_check_level).performClick();
        // The expected URL is built from the badminton.api property, so the check follows
        // whichever server AppRun.backend pointed the app at.
        assertEquals(System.getProperty("badminton.api") + "/mobile/questions", shadowOf(AppRun.webView(AppRun.next())).getLastLoadedUrl());
    }

    @Test
    public void a5ChangesAvatarFromThePicker() throws Exception {
        UserDetailActivity a = openDetail();
        a.findViewById(R.id.tv_avator).performClick();
        byte[] png = AppRun.pickImage();
        AppRun.toast("更新成功");
        // The stored avatar path begins with "/files/"; the rest is the key into store.files,
        // whose bytes must equal the image that was handed to the picker.
        assertArrayEquals(png, backend.store.files.get(user.avatar.substring("/files/".length())).bytes);
        final String url = System.getProperty("badminton.api") + user.avatar;
        // The app's cached user info is polled because it refreshes after the upload; startsWith
        // allows the shown URL to carry more text after the server path.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = ShareApp.getInstance().getUserInfo().avatar;
                return shown != null && shown.startsWith(url);
            }
        }));
    }

    @Test
    public void a5PullingDownReloadsOnlyWhenLetGoPastTheThreshold() {
        UserDetailActivity a = openDetail();
        View scroll = a.findViewById(R.id.scroll_view);
        // The nickname on screen is captured before the record changes, so the short pull can be
        // shown to leave it alone.
        String shown = ((RowView) a.findViewById(R.id.row_nick)).getTextView().getText().toString();
        user.username = "新昵称";
        AppRun.pullDown(scroll, 40); // let go before the threshold: no reload
        // Lets the release animation finish, so that any reload it could trigger would already
        // show.
        AppRun.settle();
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_nick, shown);
        AppRun.pullDown(scroll, 200);
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_nick, "新昵称");
        user.username = "再改昵称";
        AppRun.pullDown(scroll, 200); // the first refresh has ended, so a second pull reloads again
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_nick, "再改昵称");
    }

    @Test
    public void a6ChangesTheBoundMobile() {
        UserDetailActivity a = openDetail();
        a.findViewById(R.id.row_phone).performClick();
        // Peeked rather than taken, so AppRun.next can still consume the launch; the intent is
        // kept to hand back as the request in receiveResult.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        EditPhoneActivity e = (EditPhoneActivity) AppRun.next();
        EditText newPhone = ((RowView) e.findViewById(R.id.row_new_phone)).getEditTextView();
        EditText code = (EditText) e.findViewById(R.id.et_code);
        View submit = e.findViewById(R.id.tv_chg_phone);
        // The checks run in a fixed order: empty number, malformed number (seven digits), empty
        // code, then the same number as before. For that reason the original number is flagged
        // only once a code is filled in.
        submit.performClick();
        AppRun.toast("新号码不能为空！");
        newPhone.setText("1380013");
        submit.performClick();
        AppRun.toast("电话号码不合法！");
        newPhone.setText(user.mobile);
        submit.performClick();
        AppRun.toast("验证码不能为空！");
        code.setText("123456");
        submit.performClick();
        AppRun.toast("请勿绑定原号码！");

        newPhone.setText("13900139000");
        e.findViewById(R.id.send_bt).performClick();
        AppRun.toast("发送成功");
        // Codes are stored under a prefix plus the mobile; the first code is kept to prove that
        // the throttled second send does not replace it.
        String sent = backend.store.codes.get("4:13900139000");
        e.findViewById(R.id.send_bt).performClick(); // again while the countdown runs
        AppRun.toast("请勿频繁发送!");
        assertEquals(sent, backend.store.codes.get("4:13900139000"));
        code.setText(backend.store.codes.get("4:13900139000"));
        submit.performClick();
        AppRun.toast("更新成功");
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertTrue(e.isFinishing());
        assertEquals("13900139000", user.mobile);

        // Robolectric does not route the finished activity's result back to its caller, so it is
        // delivered by hand, which makes the detail screen refresh the phone row.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_phone, "13900139000");
    }

    @Test
    public void a7SendsTheRealNameCheck() throws Exception {
        UserDetailActivity a = openDetail();
        a.findViewById(R.id.row_ids).performClick();
        AuthenticationActivity auth = (AuthenticationActivity) AppRun.next();
        View submit = auth.findViewById(R.id.tv_submit);
        // Submit checks for the ID-card front image before it checks the code.
        submit.performClick();
        AppRun.toast("请上传身份证正面！");
        auth.findViewById(R.id.iv_ids_one).performClick();
        byte[] png = AppRun.pickImage();
        submit.performClick();
        AppRun.toast("验证码不能为空！");
        auth.findViewById(R.id.tv_code).performClick();
        AppRun.toast("验证码已发送");
        // The real-name check reads its code under a different prefix, keyed by the user's current
        // mobile.
        AppRun.type(auth, R.id.et_code, backend.store.codes.get("5:" + user.mobile));
        submit.performClick();
        AppRun.toast("提交成功!");
        // A successful submit posts the user-detail event, which the recorder caught on the main
        // thread.
        assertTrue(events.ids.contains(AccountEvent.TYPE_GET_USER_DETAIL));
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(auth.isFinishing());
        assertArrayEquals(png, backend.store.files.get(user.front_of_id_card.substring("/files/".length())).bytes);
    }

    @Test
    public void a8LogsOutOnceAndOpensLoginOnce() {
        // Captured before logout so the last line can check that the server revoked this token.
        String token = ShareApp.getInstance().getToken();
        AppRun.myTab().findViewById(R.id.topView).findViewById(R.id.iv_top_right).performClick();
        final Activity setting = AppRun.next();
        assertTrue(setting instanceof MainSettingActivity);
        setting.findViewById(R.id.tv_logout).performClick();
        assertTrue(AppRun.finished(setting));
        // Runs pending main-thread work, so the logout events and the LoginActivity launches have
        // all happened before counting.
        AppRun.idle();
        assertFalse(ShareApp.getInstance().isLogin());
        assertEquals(1, Collections.frequency(events.ids, AccountEvent.TYPE_RELOGIN_ACCOUNT));
        int logins = 0;
        Intent it;
        // Drains every started activity intent; a second LoginActivity launch from a duplicate
        // relogin path would make the count 2.
        while ((it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            logins += LoginActivity.class.getName().equals(it.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, logins);
        assertNull(backend.store.userByToken(token));
    }

    private UserDetailActivity openDetail() {
        AppRun.myTab().findViewById(R.id.view_detail).performClick();
        UserDetailActivity a = (UserDetailActivity) AppRun.next();
        // Waiting for the phone row to show the user's mobile makes sure the detail data has
        // loaded before a test clicks any row.
        AppRun.shows(a.getWindow().getDecorView(), R.id.row_phone, user.mobile);
        return a;
    }
}

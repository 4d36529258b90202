/*
 * Drives the account flows of the app from its screens: sign-up, sign-in, password reset and
 * WeChat sign-in. Each test starts its own backend through AppRun, clicks and types as a user
 * would, and then checks two things: the toasts and sign-in state of the app, and the records in
 * the backend's Store. SMS codes are read straight from Store.codes under the key "type:mobile",
 * with the type being the number sendCode gets. The last test calls UserPresenter directly through
 * the Answer collector, so server answers can be checked without a screen.
 */
package org.rendara.badminton;

import android.app.Activity;

import backend.Backend;
import backend.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendara.badminton.activitys.FindPwdActivity;
import org.rendara.badminton.activitys.LoginActivity;
import org.rendara.badminton.activitys.RegeditActivity;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.views.TopView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs A1–A4 (JOBS.md §A) from the login screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * An 11-digit mobile that passes the login screen's format check; every test registers the
     * user by it or looks the user up by it.
     */
    private static final String PHONE = "13800138000";
    private Backend b;

    @Before
    public void setUp() {
        // A new backend for each test; AppRun.backend points the app's API property at its free
        // port, so the app's requests reach this instance only.
        b = AppRun.backend();
        // Without this, a sign-in from an earlier test would leave isLogin true and break the
        // assertFalse checks below.
        ShareApp.getInstance().logout(); // the app database outlives a test (DbHelper is a static singleton)
    }

    @After
    public void tearDown() {
        // stop waits until OkHttp has no running or queued calls and their answers have run, and
        // only then stops the server.
        AppRun.stop(b);
    }

    /** The login screen as its callers (MyFragment, UserDetailActivity, ...) open it from their activity. */
    private static LoginActivity openLogin() {
        // startLoginActivity only records the intent on the caller; next() then creates and
        // resumes the screen it names.
        LoginActivity.startLoginActivity(AppRun.caller());
        return (LoginActivity) AppRun.next();
    }

    /**
     * Adds PHONE to the Store with this password, giving the login screen an account to check
     * against, and returns the record for further edits.
     */
    private Store.User knownUser(String password) {
        Store.User u = b.store.addUser(PHONE);
        u.password = password;
        return u;
    }

    @Test
    public void signUpFromLogin() {
        LoginActivity login = openLogin();
        ((TopView) login.findViewById(R.id.topView)).getRightTextView().performClick();
        // The top bar's right text, clicked above, asks for registration; next() opens the screen
        // it started.
        RegeditActivity reg = (RegeditActivity) AppRun.next();
        AppRun.type(reg, R.id.et_phone, PHONE);
        AppRun.type(reg, R.id.et_pwd, "secret1");
        reg.findViewById(R.id.send_bt).performClick();
        // The SMS request is answered on another thread, so the toast is waited for rather than
        // asserted at once.
        assertTrue(AppRun.waitForToast("发送成功"));
        // Type 0 is the sign-up code the backend just issued, so this is the code a user would
        // read from the SMS.
        AppRun.type(reg, R.id.et_code, b.store.codes.get("0:" + PHONE));
        reg.findViewById(R.id.tv_reg).performClick();

        assertTrue(AppRun.finished(reg));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Counts toasts since the test began; a second success toast would make this 3.
        assertEquals(2, ShadowToast.shownToastCount()); // "发送成功" and one "注册成功" (S1)
        assertTrue(ShareApp.getInstance().isLogin());
        assertEquals(PHONE, ShareApp.getInstance().getUserInfo().mobile);
        assertEquals("secret1", b.store.userByMobile(PHONE).password);
        assertTrue(login.isFinishing()); // AccountEvent 17 closes Login
    }

    @Test
    public void signInChecksInputThenServer() {
        knownUser("right-pw");
        LoginActivity login = openLogin();
        // Both fields are empty, so the click is refused on the screen with no request made.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("手机号码或密码不能为空！", ShadowToast.getTextOfLatestToast());
        // Seven digits fail the mobile format check, so this click is refused locally too.
        AppRun.type(login, R.id.et_phone, "1380013");
        AppRun.type(login, R.id.et_pwd, "right-pw");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("手机号码不合法！", ShadowToast.getTextOfLatestToast());
        AppRun.type(login, R.id.et_phone, PHONE);
        AppRun.type(login, R.id.et_pwd, "wrong-pw");
        login.findViewById(R.id.tv_login).performClick();
        // Only this wrong password reaches the server; after its refusal the screen stays open and
        // nobody is signed in.
        assertTrue(AppRun.waitForToast("手机号或密码错误"));
        assertFalse(login.isFinishing());
        assertFalse(ShareApp.getInstance().isLogin());

        AppRun.type(login, R.id.et_pwd, "right-pw");
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(AppRun.waitForToast("登录成功"));
        assertTrue(login.isFinishing());
        // A successful sign-in closes the screen with RESULT_OK, which callers opening it for a
        // result can read.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(ShareApp.getInstance().isLogin());
        assertEquals(PHONE, ShareApp.getInstance().getUserInfo().mobile);
        // The token the app keeps must map to a Store user, so the sign-in went through the
        // server.
        assertNotNull(b.store.userByToken(ShareApp.getInstance().getToken()));
    }

    @Test
    public void resetForgottenPassword() {
        knownUser("old-pw");
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_find_pwd).performClick();
        FindPwdActivity find = (FindPwdActivity) AppRun.next();
        AppRun.type(find, R.id.et_phone, PHONE);
        find.findViewById(R.id.send_bt).performClick();
        assertTrue(AppRun.waitForToast("发送成功"));
        // Password reset uses codes of type 2, so the sign-up key would find nothing here.
        AppRun.type(find, R.id.et_code, b.store.codes.get("2:" + PHONE));
        AppRun.type(find, R.id.et_pwd, "new-pw");
        find.findViewById(R.id.tv_find_pwd).performClick();

        assertTrue(AppRun.waitForToast("找回密码成功，请重新登录！"));
        assertTrue(find.isFinishing());
        assertEquals("new-pw", b.store.userByMobile(PHONE).password);
    }

    @Test
    public void weChatSignInBindsThenSignsInAsTheSameUser() {
        LoginActivity login = openLogin();
        // The WeChat button starts WeChat's side; its answer comes back through WXEntryActivity as
        // a local broadcast to the login screen.
        login.findViewById(R.id.tv_login_bywx).performClick();
        AppRun.next(); // WeChat answers through wxapi.WXEntryActivity
        assertTrue(AppRun.waitForToast("授权成功"));
        // After authorisation the app asks the server and only then starts a screen. peek waits
        // for that start without taking the intent, so next() can still open it.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        }));
        RegeditActivity bind = (RegeditActivity) AppRun.next(); // not registered: bind a mobile
        AppRun.type(bind, R.id.et_phone, PHONE);
        bind.findViewById(R.id.send_bt).performClick();
        assertTrue(AppRun.waitForToast("发送成功"));
        // Binding a mobile to a WeChat account uses codes of type 3.
        AppRun.type(bind, R.id.et_code, b.store.codes.get("3:" + PHONE));
        bind.findViewById(R.id.tv_reg).performClick();
        assertTrue(AppRun.finished(bind));
        assertTrue(login.isFinishing());
        Store.User u = b.store.userByMobile(PHONE);
        // The binding stored WeChat's openid on the Store user, and the app now holds that same
        // user.
        assertNotNull(u.openid);
        assertEquals(u.identifier, ShareApp.getInstance().getUserInfo().identifier);
        assertTrue(pushAlias().startsWith("alias=" + PHONE + " "));

        // Second round: after sign-out, the same WeChat sign-in finds the bound openid and signs
        // in with no binding screen, so login closes by itself.
        ShareApp.getInstance().logout();
        login = openLogin();
        login.findViewById(R.id.tv_login_bywx).performClick();
        AppRun.next();
        assertTrue(AppRun.finished(login));
        assertTrue(ShareApp.getInstance().isLogin());
        assertEquals(u.identifier, ShareApp.getInstance().getUserInfo().identifier);
        assertTrue(pushAlias().startsWith("alias=" + PHONE + " "));
        assertEquals(1, b.store.users.size() - 5); // the five seeded players and this one
    }

    /** The push alias the app set last, as the push service logs it. */
    private static String pushAlias() {
        // ShadowLog keeps the app's log lines; the last one under this tag is the newest alias
        // call. With none logged, get throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("JPushInterface");
        return logs.get(logs.size() - 1).msg;
    }

    /** What the presenters hear; the last answer's message, or "ok" for a success. */
    private static class Answer implements BaseCallBack {
        /**
         * Null while an answer is awaited; either callback sets it.
         */
        String last;

        @Override
        public void onSuccess(int callId, int status, Object obj, String msg) {
            last = "ok";
        }

        @Override
        public void onFaild(int callId, int errorId, String msg) {
            last = msg;
        }

        /**
         * Runs the main looper until a callback fires, 10 s at most. It returns the text and
         * clears last, so the next await waits for a new answer. With no answer it returns null,
         * and the assertion fails.
         */
        String await() {
            AppRun.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return last != null;
                }
            });
            String r = last;
            last = null;
            return r;
        }
    }

    @Test
    public void serverChecksSmsCodeAndPassword() {
        knownUser("old-pw");
        Answer answer = new Answer();
        UserPresenter users = new UserPresenter(answer);
        String code = b.store.sendCode(PHONE, 2);
        // Any code but the real one; choosing between two fixed values always differs, for example
        // a real "000000" gives "000001".
        String wrong = code.equals("000000") ? "000001" : "000000";
        users.HttpFindPwd(PHONE, "new-pw", wrong);
        assertEquals("验证码错误", answer.await());
        users.HttpFindPwd(PHONE, "new-pw", code);
        assertEquals("ok", answer.await());
        // A reset code works once: the second use is refused with the same answer as having no
        // code at all.
        users.HttpFindPwd(PHONE, "other-pw", code); // used up
        assertEquals("请先获取验证码", answer.await());
        b.store.sendCode(PHONE, 0); // a sign-up code does not reset a password
        users.HttpFindPwd(PHONE, "other-pw", b.store.codes.get("0:" + PHONE));
        assertEquals("请先获取验证码", answer.await());

        // The reset replaced the password, so the old one is refused and the new one signs in,
        // which also stores the user info in the app.
        users.HttpSignIn(PHONE, "old-pw");
        assertEquals("手机号或密码错误", answer.await());
        users.HttpSignIn(PHONE, "new-pw");
        assertEquals("ok", answer.await());
        assertEquals(PHONE, ShareApp.getInstance().getUserInfo().mobile);
    }
}

package org.rendara.badminton;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.fragments.MyFragment;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.views.RowView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app the way a phone would: grants what a user grants, starts the screens the app
 * asks for, lets the main looper run, and reads or saves what a screen shows.
 */
public class AppRun {
    /** A 1x1 PNG, the picture a user picks or shoots. */
    public static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /** Starts the backend stand-in on a free port and points the app at it; stop it after the test. */
    public static Backend backend() {
        try {
            Backend b = new Backend();
            System.setProperty("badminton.api", "http://127.0.0.1:" + b.start(0));
            return b;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Stops the backend once the app's requests in flight are answered and their answers have run
     * on the main looper, so that no late answer reaches the next test.
     */
    public static void stop(Backend b) {
        try {
            java.lang.reflect.Field f = org.rendara.badminton.http.HttpManager.class.getDeclaredField("client");
            f.setAccessible(true);
            final okhttp3.Dispatcher d = ((okhttp3.OkHttpClient) f.get(org.rendara.badminton.http.HttpManager.getInstance())).dispatcher();
            for (int i = 0; i < 2; i++) {
                waitFor(new java.util.concurrent.Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return d.runningCallsCount() == 0 && d.queuedCallsCount() == 0;
                    }
                });
                idle();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            b.stop();
        }
    }

    /** The backend's user of this mobile (a new one with password "secret1" when none; the seeded have it), signed in the way LoginActivity does it. */
    public static Store.User signIn(Backend b, String mobile) {
        Store.User user = b.store.userByMobile(mobile);
        if (user == null) {
            user = b.store.addUser(mobile);
            user.password = "secret1";
        }
        final List<Integer> done = new ArrayList<>();
        final UserPresenter p = new UserPresenter(new BaseCallBack() {
            @Override
            public void onSuccess(int callId, int status, Object obj, String msg) {
                done.add(callId);
            }

            @Override
            public void onFaild(int callId, int errorId, String msg) {
                done.add(-1);
            }
        });
        p.HttpSignIn(mobile, "secret1");
        if (!waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.contains(p.CODE_GET_USERINFO) || done.contains(-1);
            }
        }) || done.contains(-1)) {
            throw new AssertionError("sign-in failed");
        }
        return user;
    }

    /** Answers the system picker that the gallery stand-in opened with a small PNG; returns its bytes. */
    public static byte[] pickImage() throws Exception {
        Activity picker = next();
        byte[] png = Base64.getDecoder().decode(PNG);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(png);
        }
        ShadowActivity sp = shadowOf(picker);
        sp.receiveResult(sp.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(f)));
        idle();
        return png;
    }

    /** Waits for a toast with this text. */
    public static boolean waitForToast(final String text) {
        return waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Waits for the toast, then forgets the toasts shown so far. */
    public static void toast(String text) {
        org.junit.Assert.assertTrue(text, waitForToast(text));
        ShadowToast.reset();
    }

    /** Types this text into the edit dialog on top and presses its OK. */
    public static void typeAndOk(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit)).setText(text);
        d.findViewById(android.R.id.button1).performClick();
    }

    /** Picks the i-th item of the list dialog on top. */
    public static void pickItem(int i) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, i, i);
    }

    /** Presses the positive button of the alert on top. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types this text into the EditText of this id. */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts an activity of the app and brings it to the resumed state. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        c.setup();
        idle();
        return c.get();
    }

    /** A bare activity to start a screen from, as the screen's caller does. */
    public static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The next screen of the app it started (from any context), created and resumed; null when none. */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        idle();
        Intent it;
        do {
            it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (it != null && it.getComponent() == null);
        if (it == null) {
            return null;
        }
        try {
            return start((Class<Activity>) Class.forName(it.getComponent().getClassName()), it);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the main looper has due. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers from other threads arrive meanwhile), 10 s at most. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return true;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return false;
    }

    /** Waits until the screen is finishing; false when it does not within 10 s. */
    public static boolean finished(final Activity a) {
        return waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** Lets the screen settle for a second: answers from the backend arrive and are shown. */
    public static void settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of every shown TextView on the screen, in layout order. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Waits until the screen shows this text; false when it does not within 10 s. */
    public static boolean waitForText(final Activity a, final String text) {
        return waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(a).contains(text);
            }
        });
    }

    /** Waits until the view of this id under root shows this text (a RowView: its value), and asserts it does. */
    public static void shows(final View root, final int id, final String text) {
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(shown(root.findViewById(id)));
            }
        });
        org.junit.Assert.assertEquals(text, shown(root.findViewById(id)));
    }

    private static String shown(View v) {
        return v == null ? null : (v instanceof RowView ? ((RowView) v).getTextView() : (TextView) v).getText().toString();
    }

    /** The text of the TextView of this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The ListView inside the pull-to-refresh list of this id. */
    public static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The main screen's tab of this button, opened; the screens started so far are forgotten. */
    public static android.support.v4.app.Fragment tab(int button, Class<?> fragment) {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(button).performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main.getSupportFragmentManager().findFragmentByTag(fragment.getName());
    }

    /** The main screen's 我的 tab, opened as tab() opens it; returns the tab's view. */
    public static View myTab() {
        return tab(R.id.tv_tab_my, MyFragment.class).getView();
    }

    /** The views of this class in v's tree, v first, in layout order. */
    public static <T> List<T> find(View v, Class<T> cls) {
        List<T> out = new ArrayList<>();
        if (cls.isInstance(v)) {
            out.add(cls.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) v).getChildAt(i), cls));
            }
        }
        return out;
    }

    /** The android WebView of a web screen (EWebActivity). */
    public static android.webkit.WebView webView(Activity web) {
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.x5web)).getView();
    }

    /** As a browser would: loads the page the screen loaded, with its header, posts its form (first choices), runs the bridge call. */
    public static String submitPage(Activity web, String bridge) throws Exception {
        org.robolectric.shadows.ShadowWebView shadow = shadowOf(webView(web));
        String token = shadow.getLastAdditionalHttpHeaders().get("APP-TOKEN");
        org.junit.Assert.assertEquals(ShareApp.getInstance().getToken(), token);
        String url = shadow.getLastLoadedUrl();
        String page = http("GET", url, token, null).body().string();
        StringBuilder form = new StringBuilder();
        Matcher m = Pattern.compile("<input type=\"\\w+\" name=\"(\\w+)\" value=\"([^\"]*)\"|<select name=\"(\\w+)\"><option value=\"([^\"]*)\"").matcher(page);
        while (m.find()) {
            form.append(m.group(1) != null ? m.group(1) : m.group(3)).append('=')
                    .append(URLEncoder.encode(m.group(1) != null ? m.group(2) : m.group(4), "UTF-8")).append('&');
        }
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page);
        org.junit.Assert.assertTrue(page, action.find());
        Matcher call = Pattern.compile("window\\.appJs\\.(\\w+)\\(\"(\\w+)\"\\)").matcher(http("POST", java.net.URI.create(url).resolve(action.group(1)).toString(), null, form.toString()).body().string());
        org.junit.Assert.assertTrue(call.find());
        org.junit.Assert.assertEquals(bridge, call.group(1));
        Object appJs = shadow.getJavascriptInterface("appJs");
        appJs.getClass().getMethod(bridge, String.class).invoke(appJs, call.group(2));
        return call.group(2);
    }

    /** Sends a request (url: full, or a path of the backend stand-in; token, form: null for none); the answer, its body read. */
    public static okhttp3.Response http(String verb, String url, String token, String form) {
        okhttp3.Request.Builder rb = new okhttp3.Request.Builder().url(url.startsWith("/") ? System.getProperty("badminton.api") + url : url);
        if (token != null) {
            rb.header("APP-TOKEN", token);
        }
        rb.method(verb, form == null ? null : okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/x-www-form-urlencoded"), form));
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(rb.build()).execute()) {
            return r.newBuilder().body(okhttp3.ResponseBody.create(r.body().contentType(), r.body().bytes())).build();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the screen into target/screens/NAME.png; needs @GraphicsMode(NATIVE). */
    public static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File("target/screens/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Drags a finger down the view by this many pixels from near its top and lets go, as a pull to reload. */
    public static void pullDown(View v, int distance) {
        drag(v, 100, 130, 100 + distance, 100 + distance);
    }

    /** Scrolls the list to its last row and drags it up, as a finger asking for more. */
    public static void pullUp(View list) {
        ListView lv = ((PullToRefreshListView) list).getRefreshableView();
        lv.setSelection(lv.getCount() - 1);
        settle();
        drag(list, 400, 300, 0, 0);
    }

    private static void drag(View v, int... ys) {
        int[] moves = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, i, moves[i], 100, ys[i], 0));
        }
    }
}

package org.rendara.badminton;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendara.badminton.activitys.SplashActvity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * The README's start command: starts the backend stand-in and points the app at it, launches the
 * app from its launcher as on a phone, walks Splash, the intro pages and the main screen, and
 * prints and saves each screen; with -Dbadminton.signin=MOBILE it then signs that seeded user in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = new Backend();
        System.setProperty("badminton.api", "http://127.0.0.1:" + backend.start(Backend.DEFAULT_PORT));
        AppRun.grantPermissions();
        Activity splash = AppRun.start(SplashActvity.class, new Intent(Intent.ACTION_MAIN));
        show(splash, "1-splash");
        Activity first = AppRun.next();
        final ViewPager pager = (ViewPager) first.findViewById(R.id.view_first);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            AppRun.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    for (int c = 0; c < pager.getChildCount(); c++) {
                        if (((ImageView) pager.getChildAt(c)).getDrawable() == null) {
                            return false;
                        }
                    }
                    return true;
                }
            });
            show(first, "2-intro-" + (i + 1));
        }
        first.findViewById(R.id.tv_start).performClick();
        Activity main = AppRun.next();
        AppRun.settle();
        show(main, "3-main");
        main.findViewById(R.id.tv_tab_venue).performClick();
        AppRun.idle();
        ((android.support.design.widget.TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppRun.settle();
        show(main, "4-clubs");
        String mobile = System.getProperty("badminton.signin");
        if (mobile != null) { // a seeded user (password secret1) signs in on the login screen of the 我的 tab
            main.findViewById(R.id.tv_tab_my).performClick();
            AppRun.idle();
            main.findViewById(R.id.tv_login_action).performClick();
            Activity login = AppRun.next();
            AppRun.type(login, R.id.et_phone, mobile);
            AppRun.type(login, R.id.et_pwd, "secret1");
            show(login, "5-login");
            login.findViewById(R.id.tv_login).performClick();
            AppRun.finished(login);
            AppRun.settle();
            show(main, "6-my");
        }
        backend.stop();
    }

    private static void show(Activity a, String name) throws Exception {
        System.out.println("== " + a.getClass().getSimpleName() + ": " + AppRun.texts(a)
                + " -> " + AppRun.screenshot(a, name));
    }
}

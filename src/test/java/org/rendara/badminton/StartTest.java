/*
 * Robolectric tests that follow the app's launch path from the splash screen through runtime
 * permissions, the first-run intro pager and the main tab screen. Each test starts an entry point,
 * then takes each newly started activity with AppRun.next() and checks its type. Whether the intro
 * is shown depends on the PrefManager value under ShareGlobal.PRE_FIRST_SPLASH. The permission
 * tests feed denials straight into onRequestPermissionsResult and then press the buttons of the
 * dialog that follows. Permissions are granted up front wherever the test is not about them.
 */
package org.rendara.badminton;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendara.badminton.activitys.SplashActvity;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunWalksIntroToMainTabs() {
        // Granted up front, so the splash does not stop at a permission request and goes straight
        // on to the intro.
        AppRun.grantPermissions();
        AppRun.start(SplashActvity.class, new Intent(Intent.ACTION_MAIN));
        Activity first = AppRun.next();
        assertTrue(first instanceof FirstActivity);
        // The intro pager must hold exactly three pages; the test jumps to the last one (index 2)
        // and lets the looper run before tapping start.
        ViewPager pager = (ViewPager) first.findViewById(R.id.view_first);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        AppRun.idle();
        first.findViewById(R.id.tv_start).performClick();
        Activity main = AppRun.next();
        assertTrue(main instanceof MainActivity);
        // All five tab labels must appear somewhere in the main screen's text.
        assertTrue(AppRun.texts(main).containsAll(java.util.Arrays.asList("首页", "球馆", "活动", "比赛", "我的")));
        // The default of 1 means the assertion fails if the intro never wrote the flag; passing
        // through the intro must store 0.
        assertEquals(0, PrefManager.getPrefInt(ShareGlobal.PRE_FIRST_SPLASH, 1));
    }

    @Test
    public void laterRunSkipsIntro() {
        AppRun.grantPermissions();
        // With the flag already at 0, the splash must go directly to MainActivity and skip
        // FirstActivity.
        PrefManager.setPrefInt(ShareGlobal.PRE_FIRST_SPLASH, 0);
        AppRun.start(SplashActvity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(AppRun.next() instanceof MainActivity);
    }

    /** Refused permissions: asked once more, then the app goes on; refused for good: the settings dialog, whose 取消 goes on. */
    @Test
    public void refusedPermissionsStillLeadOn() {
        // No grantPermissions call here, so the splash asks for permissions and the request can be
        // read back from the shadow.
        SplashActvity splash = AppRun.start(SplashActvity.class, new Intent(Intent.ACTION_MAIN));
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(SplashActvity.REQUEST_CODE_PERMISSIONS, asked.requestCode);
        // Every requested permission is answered as denied, all in the same result call.
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        AppRun.idle();
        // After a plain denial, the dialog titled 需要权限 is the latest one; its negative button
        // still moves on to the intro.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要权限", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.next() instanceof FirstActivity);

        // With the rationale flag set for each permission, a new splash shows the 申请权限 dialog as
        // soon as it starts, with no denial fed in; cancelling it must also move on and finish the
        // splash.
        for (String p : asked.requestedPermissions) {
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        SplashActvity again = AppRun.start(SplashActvity.class, new Intent(Intent.ACTION_MAIN));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("申请权限", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.next() instanceof FirstActivity);
        assertTrue(again.isFinishing());
    }

    /** Refused for good, then 前往: the user grants in the app's settings and comes back, and the app goes on. */
    @Test
    public void permissionsGrantedInSettingsLeadOn() {
        // The controller is kept so that the test can later drive the splash through leaving for
        // settings and coming back.
        ActivityController<SplashActvity> c = Robolectric.buildActivity(SplashActvity.class, new Intent(Intent.ACTION_MAIN)).setup();
        SplashActvity splash = c.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        AppRun.idle();
        // The queue of started activities is emptied, so the next intent read is the one fired by
        // the positive button.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        // Pausing and stopping, granting, then restarting and resuming mimics a visit to the
        // system settings; the splash must re-check on its return and go on to the intro.
        c.pause().stop();
        AppRun.grantPermissions();
        c.restart().start().resume();
        assertTrue(AppRun.next() instanceof FirstActivity);
        assertTrue(splash.isFinishing());
    }

    /** The push receiver's way in opens the match tab; a new match (DataEvent 289) marks that tab. */
    @Test
    public void matchTabOpensFromPushAndShowsNewMatchMark() {
        // Uses the entry point that the push receiver uses, started from the application context
        // rather than from an activity.
        MainActivity.startMainActivityToInner(RuntimeEnvironment.getApplication());
        Activity main = AppRun.next();
        assertTrue(main.findViewById(R.id.tv_tab_match).isSelected());
        assertTrue(AppRun.texts(main).containsAll(java.util.Arrays.asList("内部赛", "交流赛", "公开赛")));
        // The new-match mark starts hidden; it only shows once KEY_HAS_MEGAGAME is 1 and the
        // update event arrives.
        assertEquals(View.GONE, main.findViewById(R.id.v_match_new).getVisibility());
        PrefManager.setPrefInt(ShareGlobal.KEY_HAS_MEGAGAME, 1);
        // The visibility check right after depends on the subscriber having run by the time post
        // returns.
        EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_UPDATE_HAS_MATCH));
        assertEquals(View.VISIBLE, main.findViewById(R.id.v_match_new).getVisibility());
    }
}

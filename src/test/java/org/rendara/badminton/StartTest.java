package org.rendara.badminton;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendara.badminton.activitys.SplashActvity;
import org.rendara.badminton.data.PrefManager;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void grant() {
        AppRun.grantPermissions();
    }

    @Test
    public void firstRunWalksIntroToMainTabs() {
        AppRun.start(SplashActvity.class, new Intent(Intent.ACTION_MAIN));
        Activity first = AppRun.next();
        assertTrue(first instanceof FirstActivity);
        ViewPager pager = (ViewPager) first.findViewById(R.id.view_first);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        AppRun.idle();
        first.findViewById(R.id.tv_start).performClick();
        Activity main = AppRun.next();
        assertTrue(main instanceof MainActivity);
        assertTrue(AppRun.texts(main).containsAll(java.util.Arrays.asList("首页", "球馆", "活动", "比赛", "我的")));
        assertEquals(0, PrefManager.getPrefInt(ShareGlobal.PRE_FIRST_SPLASH, 1));
    }

    @Test
    public void laterRunSkipsIntro() {
        PrefManager.setPrefInt(ShareGlobal.PRE_FIRST_SPLASH, 0);
        AppRun.start(SplashActvity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(AppRun.next() instanceof MainActivity);
    }
}

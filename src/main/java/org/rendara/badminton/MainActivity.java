/*
 * Shows one of five tab fragments in a shared container, switching on tab clicks or on a "tab"
 * extra in the starting or a later intent, and shows a mark on the match tab while a stored flag
 * is 1. showTab finds each fragment by its class name as tag, adds it the first time its tab is
 * chosen, and after that only shows or hides it. The mark is set once in onCreate and again
 * whenever a match-update event arrives through EventBus, which stays registered until onDestroy.
 */
package org.rendara.badminton;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.fragments.ActivityFragment;
import org.rendara.badminton.fragments.IndexFragment;
import org.rendara.badminton.fragments.MatchFragment;
import org.rendara.badminton.fragments.MyFragment;
import org.rendara.badminton.fragments.VenueClubFragment;

/**
 * The main screen: five tabs (首页, 球馆/球会, 活动, 比赛, 我的), each a fragment created on first
 * selection. The match tab carries the new-match mark.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String KEY_TAB = "tab";
    public static final int TAB_MATCH = 3;

    /**
     * TAB_IDS and TAB_FRAGMENTS are parallel: the same index picks the tab view and its fragment,
     * and TAB_MATCH indexes the match entries in both.
     */
    private static final int[] TAB_IDS = {R.id.tv_tab_index, R.id.tv_tab_venue, R.id.tv_tab_activity,
            R.id.tv_tab_match, R.id.tv_tab_my};
    private static final Class<?>[] TAB_FRAGMENTS = {IndexFragment.class, VenueClubFragment.class,
            ActivityFragment.class, MatchFragment.class, MyFragment.class};

    /**
     * Starting at -1 means the first showTab call never matches and always builds the transaction.
     */
    private int currentTab = -1;
    private View matchNewView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        matchNewView = findViewById(R.id.v_match_new);
        showTab(getIntent().getIntExtra(KEY_TAB, 0));
        updateMatchMark();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With SINGLE_TOP and CLEAR_TOP the running screen gets the intent here; without the extra
        // the current tab stays as it is.
        if (intent.hasExtra(KEY_TAB)) {
            showTab(intent.getIntExtra(KEY_TAB, 0));
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Tagging by class name lets fragments that were restored after the activity was
            // recreated be found again, so a tab's fragment is not added twice.
            Fragment f = getSupportFragmentManager().findFragmentByTag(TAB_FRAGMENTS[i].getName());
            findViewById(TAB_IDS[i]).setSelected(i == index);
            if (i == index) {
                if (f == null) {
                    ft.add(R.id.fl_main_content, Fragment.instantiate(this, TAB_FRAGMENTS[i].getName()), TAB_FRAGMENTS[i].getName());
                } else {
                    ft.show(f);
                }
            } else if (f != null) {
                ft.hide(f);
            }
        }
        // Unlike commit(), this does not throw when the state is already saved, for example when
        // onNewIntent comes in after onSaveInstanceState.
        ft.commitAllowingStateLoss();
        currentTab = index;
    }

    private void updateMatchMark() {
        // A missing preference reads as 0, so the mark stays hidden until the stored value is 1.
        matchNewView.setVisibility(PrefManager.getPrefInt(ShareGlobal.KEY_HAS_MEGAGAME, 0) == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Delivered on the main thread, so the view can be changed directly; other event ids are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DataEventBus(DataEvent message) {
        if (message.eventId == DataEvent.TYPE_UPDATE_HAS_MATCH) {
            updateMatchMark();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }

    public static void startMainActivity(Context c) {
        c.startActivity(new Intent(c, MainActivity.class));
    }

    /**
     * From the push receiver: a new task, or the running main screen brought back.
     */
    public static void startMainActivityForPush(Context c) {
        Intent it = new Intent(c, MainActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        c.startActivity(it);
    }

    /**
     * Opens the match tab, whose first page holds the club's inner matches.
     */
    public static void startMainActivityToInner(Context c) {
        Intent it = new Intent(c, MainActivity.class);
        it.putExtra(KEY_TAB, TAB_MATCH);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        c.startActivity(it);
    }
}

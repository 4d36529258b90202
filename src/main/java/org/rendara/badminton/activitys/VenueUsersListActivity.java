/*
 * Builds, in onCreate, a ViewPager backed by TabsPageAdapter holding MyVenueFragment and
 * MyClaimFragment. A TabLayout takes its tab texts from titles by index. The title bar's back
 * arrow goes through onBackPressed instead of TopView's own finish().
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.adapters.TabsPageAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.base.BaseFragment;
import org.rendara.badminton.fragments.MyVenueFragment;
import org.rendara.badminton.fragments.MyClaimFragment;
import org.rendara.badminton.views.TopView;

/**
 * 我的球馆: the venues the user owns and the venues the user holds a role in, in two tabs.
 */
public class VenueUsersListActivity extends BaseActivity {

    /**
     * Tab texts by index: titles[i] labels fragments.get(i), so a new tab needs an entry in both
     * at the same position.
     */
    String[] titles = new String[] {"我的球馆", "我的任职"};
    ArrayList<BaseFragment> fragments = new ArrayList<>();
    TabsPageAdapter adapter;
    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_users_list);
        initView();
    }

    private void initView() {
        ((TopView) findViewById(R.id.topView)).setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                // Setting a left listener replaces TopView's default finish(), so back follows the
                // normal back-press path.
                onBackPressed();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        adapter = new TabsPageAdapter(getSupportFragmentManager());
        // Same order as titles.
        fragments.add(new MyVenueFragment());
        fragments.add(new MyClaimFragment());
        // Fragments and titles go into the adapter before it is attached, so the first layout of
        // the pager already has both pages.
        adapter.setFragments(fragments);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the pager's adapter and its page titles, so it
        // must come after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    public static void startVenueUsersListActivity(Context c) {
        Intent it = new Intent(c, VenueUsersListActivity.class);
        c.startActivity(it);
    }
}

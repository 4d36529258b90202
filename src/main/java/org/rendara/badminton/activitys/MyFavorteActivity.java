/*
 * Shows the user's favorites in two swipeable tabs, each backed by a FavoriteFragment. titles and
 * titleInt are parallel arrays. The tab at index i gets titles[i] as its title and titleInt[i] as
 * the argument to FavoriteFragment.newInstance, so the first tab is created with 1 and the second
 * with 0.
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
import org.rendara.badminton.fragments.FavoriteFragment;
import org.rendara.badminton.views.TopView;

public class MyFavorteActivity extends BaseActivity implements View.OnClickListener {

    String[] titles = new String[] {"活动","球友"};
    /**
     * Must stay at least as long as titles, since the loop reads both arrays with the same index.
     */
    int[] titleInt = new int[] {1,0};
    ArrayList<BaseFragment> fragments = new ArrayList<>();
    TabsPageAdapter adapter;
    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);
        initView();
    }

    private void initView() {
        ((TopView) findViewById(R.id.topView)).setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        adapter = new TabsPageAdapter(getSupportFragmentManager());
        for (int i = 0; i < titles.length; i++) {
            FavoriteFragment tabFragment = FavoriteFragment.newInstance(titleInt[i]);
            fragments.add(tabFragment);
        }
        // Fragments and titles are handed to the adapter in the same order, so page i pairs
        // fragment i with titles[i].
        adapter.setFragments(fragments);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        // Links the tab strip to the pager. The pager's adapter is set first so the tabs can be
        // built from it.
        tabLayout.setupWithViewPager(viewPager);

    }


    public static void startMyFavorteActivity(Context c) {
        Intent it = new Intent(c, MyFavorteActivity.class);
        c.startActivity(it);
    }

    @Override
    public void onClick(View v) {

    }
}

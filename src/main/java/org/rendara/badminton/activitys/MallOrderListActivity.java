/*
 * Order list screen with five tabs, each holding an OrderFragment built for one status value; a
 * TabsPageAdapter pages the fragments in a ViewPager, and TabLayout takes its tab titles from that
 * adapter.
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
import org.rendara.badminton.fragments.OrderFragment;
import org.rendara.badminton.views.TopView;

public class MallOrderListActivity extends BaseActivity{

    /**
     * menus and menusInt are parallel arrays: tab i shows title menus[i] and its fragment gets
     * menusInt[i], so index 2 pairs the third title with value 2. The loop indexes menusInt by
     * menus.length, so both arrays must keep the same length.
     */
    String[] menus = new String[]{"全部","待付款","待发货","待收货","退款/售后"};
    int[] menusInt = new int[]{0,1,2,3,4};
    TabLayout tabLayout;
    ViewPager vp;
    TabsPageAdapter adapter;
    ArrayList<BaseFragment> fragments = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_order_list);
        initView();
    }

    private void initView() {
        TopView topView = (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        vp = (ViewPager)findViewById(R.id.vp);
        adapter = new TabsPageAdapter(getSupportFragmentManager());
        for(int i=0;i<menus.length;i++){
            OrderFragment tabFragment = OrderFragment.instance(MallOrderListActivity.this,menusInt[i]);
            fragments.add(tabFragment);
        }
        // Fragments and titles go into the adapter before setAdapter, and setupWithViewPager comes
        // after it, because the tabs are built from the adapter's pages and titles.
        adapter.setFragments(fragments);
        adapter.setTitles(menus);
        vp.setAdapter(adapter);
        tabLayout.setupWithViewPager(vp);
    }

    public static void startMallOrderListActivity(Context c){
        Intent it = new Intent(c, MallOrderListActivity.class);
        c.startActivity(it);
    }
}

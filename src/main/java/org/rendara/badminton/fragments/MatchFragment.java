/*
 * Hosts the three match tabs. A ViewPager, fed by a TabsPageAdapter on the child fragment manager,
 * holds one MatchChildFragment per title, and the TabLayout shows those titles.
 */
package org.rendara.badminton.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valterel.tools.utils.CommonUtils;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.adapters.TabsPageAdapter;
import org.rendara.badminton.base.BaseFragment;

/**
 * 比赛
 */
public class MatchFragment extends BaseFragment {
    /**
     * The titles also set each tab's kind: MatchChildFragment maps 交流赛 and 公开赛 to types 2 and 3,
     * and anything else, here the first entry, to type 1. The array order is the tab order.
     */
    String[] menus={"内部赛","交流赛","公开赛"};
    TabsPageAdapter adapter;
    TabLayout tabLayout;
    ViewPager vp;
    ArrayList<BaseFragment> fragments=new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vs=inflater.inflate(R.layout.fragment_match, container, false);
        initView(vs);
        return vs;
    }

    private void initView(View v) {
        // Turns full screen off here too, as each model 0 tab also does when its view is made.
        CommonUtils.setFullScreenEnable(getActivity(),false);
        CommonUtils.setTopMenus(getActivity(),(LinearLayout) v.findViewById(R.id.ll_root));
        tabLayout=(TabLayout)v.findViewById(R.id.tab_layout);
        vp=(ViewPager)v.findViewById(R.id.vp);
        adapter=new TabsPageAdapter(getChildFragmentManager());
        // The view may be made again while this fragment lives: the pages are listed once.
        fragments.clear();
        for (int i=0;i<menus.length;i++){
            MatchChildFragment tabFragment=MatchChildFragment.instance(getActivity(),menus[i]);
            fragments.add(tabFragment);
        }
        adapter.setFragments(fragments);
        adapter.setTitles(menus);
        vp.setAdapter(adapter);
        tabLayout.setupWithViewPager(vp);
    }
}

/*
 * Shows a row of four date tabs, starting with the current day, and a row of three sort tabs, and
 * hosts one activity list child fragment per date tab inside R.id.child_content. initView builds
 * the tab labels and their MMDD ids, maps every tag to ActivityListChildFragment and shows the
 * first tab. A date tab click stores that tab's MMDD id in currentTagId and then switches child
 * fragments through showFragmentBy and showFragment, which hides the other tags' fragments and
 * creates the chosen one on first use. A sort tab click records sortKey and asks the visible child
 * to reload in that order.
 */
package org.rendara.badminton.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valterel.tools.utils.CommonUtils;
import com.valterel.tools.utils.LogUtil;
import com.valterel.tools.utils.WDateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.rendara.badminton.R;
import org.rendara.badminton.activitys.CreateActionActivity;
import org.rendara.badminton.base.BaseFragment;
import org.rendara.badminton.views.TopView;

public class ActivityFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tab labels and their MMDD ids, both replaced by four-entry arrays in initView; index i
     * belongs to the i-th date tab.
     */
    String[] menus=new String[]{};
    String[] menuIds=new String[]{};
    Calendar calendar=Calendar.getInstance();
    TextView oneTv, twoTv, thirdTv, fourTv;
    View currentMenu;
    /**
     * Maps each tag to the class showFragment instantiates on the first visit to that tag;
     * initView fills it with the same list class for all four tags.
     */
    private HashMap<String, Class<? extends BaseFragment>> menusFragments = new HashMap<>();
    public static final String TAG_ONE = "one";
    public static final String TAG_TWO = "two";
    public static final String TAG_THIRD = "third";
    public static final String TAG_FOUR = "four";

    /**
     * The tags whose child fragments showFragment hides whenever a different tag is shown.
     */
    private static final String tags[] =
            {
                    TAG_ONE, TAG_TWO, TAG_THIRD, TAG_FOUR
            };

    /**
     * Sort tab that currently carries the green dot; it starts as the time tab, matching the
     * default sortKey.
     */
    View selectedView;

    public TextView timeTv, distanceTv, focusTv;

    /**
     * Sort order sent to the child list: "1" for time, "2" for distance and "3" for focus, as set
     * by the matching sort tab clicks.
     */
    private String sortKey = "1";
    private String currentTag = "one";
    private String currentTagId="";//带日期的值

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vs = inflater.inflate(R.layout.fragment_activity, container, false);
        initView(vs);
        return vs;
    }

    /**
     * Must run before any click, since onClick and showFragmentBy read the tab views and menuIds
     * that are filled here.
     */
    private void initView(View v) {
        CommonUtils.setFullScreenEnable(getActivity(), false);
        CommonUtils.setTopMenus(getActivity(), (LinearLayout) v.findViewById(R.id.ll_root));
        ((TopView) v.findViewById(R.id.topView)).setOnRightListener(new TopView.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                CreateActionActivity.startCreateActionActivity(getContext());
            }
        });
        oneTv = (TextView) v.findViewById(R.id.tv_one);
        oneTv.setOnClickListener(this);
        // The first date tab starts as the current one; showFragmentBy clears this tab's state
        // before selecting another.
        currentMenu = oneTv;
        twoTv = (TextView) v.findViewById(R.id.tv_two);
        twoTv.setOnClickListener(this);
        thirdTv = (TextView) v.findViewById(R.id.tv_third);
        thirdTv.setOnClickListener(this);
        fourTv = (TextView) v.findViewById(R.id.tv_four);
        fourTv.setOnClickListener(this);

        timeTv = (TextView) v.findViewById(R.id.tv_search_by_time);
        timeTv.setOnClickListener(this);
        selectedView = timeTv;
        distanceTv = (TextView) v.findViewById(R.id.tv_search_by_distance);
        distanceTv.setOnClickListener(this);
        focusTv = (TextView) v.findViewById(R.id.tv_search_by_focus);
        focusTv.setOnClickListener(this);

        //生成日期菜单
        calendar.setTime(new Date(System.currentTimeMillis()));
        menus=new String[4];
        menuIds=new String[4];
        // Each pass formats one day as a zero-padded month and day; for 5 March, mint is 3 and
        // dInt is 5, giving m "03", d "05", the id "0305" and the label "03月05号" with the day word
        // on a second line.
        for(int i=0;i<4;i++){
            // Sets the calendar to WDateUtils.afterDay(i); the labels below name i=0 today, 1
            // tomorrow, 2 the day after and 3 two days on.
            calendar.setTime(WDateUtils.afterDay(i));
             int mint=calendar.get(Calendar.MONTH)+1;
             String m=String.valueOf(mint);
             if(mint<10){
                 m="0"+m;
             }
            int dInt=calendar.get(Calendar.DATE);
            String d=String.valueOf(dInt);
            if(dInt<10){
                d="0"+dInt;
            }
            String dayIds=m+d;
            String day="今天";
            LogUtil.show(dayIds);
            if(i==0){
                day=m+"月"+d+"号\n"+"今天";
            }else
            if(i==1){
                day=m+"月"+d+"号\n"+"明天";
            }else
          if(i==2){
              day=m+"月"+d+"号\n"+"后天";
            }else
            if(i==3){
                day=m+"月"+d+"号\n"+"两天后";
            }
            // The MMDD id, not the label, is what reaches the child fragment as its date argument.
            menuIds[i] = dayIds;
            menus[i]=day;
        }
        oneTv.setText(menus[0]);
        // Set before showFragment below, so the first child is created with the first tab's id.
        currentTagId=menuIds[0];
        twoTv.setText(menus[1]);
        thirdTv.setText(menus[2]);
        fourTv.setText(menus[3]);

        // All four tags share one class, but each tag gets its own instance because showFragment
        // looks fragments up by tag.
        menusFragments.put(TAG_ONE,ActivityListChildFragment.class);
        menusFragments.put(TAG_TWO,ActivityListChildFragment.class);
        menusFragments.put(TAG_THIRD,ActivityListChildFragment.class);
        menusFragments.put(TAG_FOUR,ActivityListChildFragment.class);

        // This only selects the first tab; the underline drawable is added by showFragmentBy on
        // later clicks.
        currentMenu.setSelected(true);
        showFragment(TAG_ONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // currentTagId must be set before showFragmentBy, because a child created during this
            // switch copies it into its arguments.
            case R.id.tv_one: {
                currentTagId=menuIds[0];
                showFragmentBy(TAG_ONE);
            }
            break;
            case R.id.tv_two: {
                currentTagId=menuIds[1];
                showFragmentBy(TAG_TWO);
            }
            break;
            case R.id.tv_third: {
                currentTagId=menuIds[2];
                showFragmentBy(TAG_THIRD);
            }
            break;
            case R.id.tv_four: {
                currentTagId=menuIds[3];
                showFragmentBy(TAG_FOUR);
            }
            break;
            // Each sort tab moves the selected state and the left green dot from selectedView to
            // itself, then re-sorts the visible child.
            case R.id.tv_search_by_distance: {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                    ((TextView) selectedView).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }
                v.setSelected(true);
                selectedView = v;
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_point_green,0,0,0);
                sortKey = "2";
                orderList(sortKey);
            }
            break;
            case R.id.tv_search_by_focus: {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                    ((TextView) selectedView).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }
                v.setSelected(true);
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_point_green,0,0,0);
                selectedView = v;
                sortKey = "3";
                orderList(sortKey);
            }
            break;
            case R.id.tv_search_by_time: {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                    ((TextView) selectedView).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }
                v.setSelected(true);
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_point_green,0,0,0);
                selectedView = v;
                sortKey = "1";
                orderList(sortKey);
            }
            break;
        }
    }

   /**
    * Acts on whichever fragment the last showFragment call resolved, and does nothing while that
    * is null or not a list child; refreshList also restarts that list at page 1.
    */
   private void orderList(String key){
       if (fragment != null && fragment instanceof ActivityListChildFragment) {
           ((ActivityListChildFragment) fragment).refreshList(key);
       }
   }

    //自定义tab
    private Fragment fragment;
    /**
     * Opened and committed within a single showFragment call.
     */
    private FragmentTransaction fragmentTransaction;
    private String TAG = "childFragment";

    /**
     * Shows a date tab's child in R.id.child_content with no extra arguments and hides the other
     * tabs' children.
     */
    public void showFragment(String tag) {
        showFragment(tag, null, R.id.child_content, true);
    }
   /**
    * An empty or null tag falls back to the first tab. A tag outside the four still clears the
    * current tab's selection and underline, but it shows nothing and leaves currentMenu unchanged.
    */
   public void showFragmentBy(String tag){
       if(TextUtils.isEmpty(tag)){
           tag=TAG_ONE;
       }
       if (currentMenu != null) {
           currentMenu.setSelected(false);
           ((TextView)currentMenu).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
       }
       if(tag.equals(TAG_ONE)){
           oneTv.setSelected(true);
           oneTv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.line_bottom_tab);
           showFragment(TAG_ONE);
           currentMenu=oneTv;
       }else
       if(tag.equals(TAG_TWO)){
           twoTv.setSelected(true);
           twoTv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.line_bottom_tab);
           showFragment(TAG_TWO);
           currentMenu=twoTv;
       }else
       if(tag.equals(TAG_THIRD)){
           thirdTv.setSelected(true);
           thirdTv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.line_bottom_tab);
           showFragment(TAG_THIRD);
           currentMenu=thirdTv;
       }else
       if(tag.equals(TAG_FOUR)){
           fourTv.setSelected(true);
           fourTv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.line_bottom_tab);
           showFragment(TAG_FOUR);
           currentMenu=fourTv;
       }
   }
    /**
     * Looks up the fragment for tag in the child fragment manager and queues hides for the other
     * tags. It then either adds a new instance or shows the existing one, and commits once at the
     * end.
     */
    private void showFragment(String tag, Bundle data, int viewContainer, boolean hideBehind) {
        //查找需要显示的fragment,如果为空则需要新建并添加
        FragmentManager mFragmentManager=getChildFragmentManager();

        fragment = mFragmentManager.findFragmentByTag(tag);
        fragmentTransaction=mFragmentManager.beginTransaction();
        if (hideBehind) {
            //隐藏其它的 tag显示的fragment
            for (String t : tags) {
                if (!t.equals(tag)) {
                    Fragment oldfragment = mFragmentManager.findFragmentByTag(t);
                    if (oldfragment != null) {
                        fragmentTransaction.hide(oldfragment);
                        LogUtil.show(t + " = hide");
                    }
                }
            }
        }

        //显示对应的fragment
        if (fragment == null) {
            // This is the first visit to the tag, so the fragment is created by reflection, which
            // needs the mapped class's public no-argument constructor.
            LogUtil.show(TAG, "fragment=null");
            // A tag missing from menusFragments gives a null class, so newInstance throws; the
            // exception is caught, fragment stays null and nothing is added.
            Class<? extends Fragment> cl=menusFragments.get(tag);
            try {
                fragment = cl.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (fragment != null) {
                LogUtil.show(TAG, "new fragment !=null");
                fragment.setArguments(data);
                fragmentTransaction.add(viewContainer, fragment, tag);
            } else {
                LogUtil.show(TAG, "new fragment null");
            }
        } else {
            // A reused child keeps the date argument it was created with, so it is only re-sorted
            // here with the current sortKey, which reloads it from page 1.
            fragmentTransaction.show(fragment);
            LogUtil.show(TAG, "fragment show isAdd=" + fragment.isAdded() +",hidden="+fragment.isHidden()+",tag="+fragment.getTag());
            orderList(sortKey);
        }
        if (fragment != null) {
            try {
                fragment.setUserVisibleHint(true);
                // A queued add has not run yet, so a new fragment is still not added at this
                // point. Its arguments are replaced by a bundle holding currentTagId, which
                // overrides the data set above.
                if(!fragment.isAdded()){
                    Bundle bs=new Bundle();
                    bs.putString(ActivityListChildFragment.KEY_VALUE,currentTagId);
                    fragment.setArguments(bs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        currentTag = tag;
        // Allows the commit after state has been saved, accepting that these changes may be lost
        // on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }
}

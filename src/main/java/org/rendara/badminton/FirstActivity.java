/*
 * Shows a three-page swipeable image introduction and moves on to the main screen when the start
 * text on the last page is tapped. onCreate inflates the layout, and initView wires a ViewPager
 * whose adapter builds one full-size, center-cropped ImageView per entry of images. Three
 * indicator views follow the current page through their selected state. selectView keeps one
 * indicator selected and shows the start text only on page 2. goMain launches MainActivity, stores
 * 0 under PRE_FIRST_SPLASH and finishes this activity.
 */
package org.rendara.badminton;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valterel.tools.utils.CommonUtils;

import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.data.PrefManager;

public class FirstActivity extends BaseActivity {
    private ViewPager viewPager;
    /**
     * The adapter's page count is this array's length; selectView handles only positions 0 to 2,
     * matching view1 to view3.
     */
    private int [] images = new int []{R.mipmap.first,R.mipmap.second,R.mipmap.third};
    private ImageView view1,view2,view3;
    /**
     * Indicator currently highlighted; selectView clears it before picking the next one.
     */
    View selected = null;
    TextView startTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        initView();
    }

    private void initView() {
        CommonUtils.setFullScreenEnable(this,true);
        view1 = (ImageView) findViewById(R.id.iv_first);
        view2 = (ImageView) findViewById(R.id.iv_second);
        view3 = (ImageView) findViewById(R.id.iv_third);
        selected = view1;

        // Page 0 is shown first and ViewPager does not report the initial page through
        // onPageSelected, so its indicator is selected here.
        view1.setSelected(true);

        startTv = (TextView) findViewById(R.id.tv_start);
        startTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMain();
            }
        });
        // Hidden until the last page is selected.
        startTv.setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.view_first);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView view = null;
                // A position outside the array adds nothing and returns null.
                if (position >= 0 && position < images.length) {
                    view = new ImageView(FirstActivity.this);
                    view.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Glide loads the drawable resource asynchronously into the view, cropping it
                    // to fill the page.
                    Glide.with(FirstActivity.this).load(images[position]).asBitmap().centerCrop().into(view);
                    container.addView(view);
                }
                return view;
            }

        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                selectView(position);
            }
        });
    }

    private void selectView(int i){
        if(selected != null){
            selected.setSelected(false);
        }
        // For a position outside 0 to 2, selected still points to the previous view, so that view
        // is deselected and then selected again.
        if(i == 0){
            selected = view1;
            startTv.setVisibility(View.GONE);
        }else if(i == 1){
            selected = view2;
            startTv.setVisibility(View.GONE);
        }else if(i == 2){
            startTv.setVisibility(View.VISIBLE);
            selected = view3;
        } 

        if(selected != null){
            selected.setSelected(true);
        }
    }

    /**
     * Starts the main screen, records the splash flag as 0, then finishes, so Back does not return
     * to this screen.
     */
    private void goMain(){
        MainActivity.startMainActivity(this);
        PrefManager.setPrefInt(ShareGlobal.PRE_FIRST_SPLASH,0);
        finish();
    }


    public static void startFirstActivity(Context c) {
        Intent it = new Intent(c, FirstActivity.class);

        c.startActivity(it);
    }

}

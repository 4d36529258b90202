/*
 * Shows one venue's detail screen. The venue id comes from the launching Intent, and it is read
 * before the views are built because the date adapter, the product adapter and the detail request
 * all take it. Setup runs as a fixed chain: initView → initBanner → initOrder → initProduct. After
 * that chain, a VenuesPresenter is created and the detail request is sent. When the detail
 * arrives, onSuccess stores it in detail and initData fills the views and computes roleStatus and
 * canUpdate. onClick reads those same fields to choose between calling, showing the map, opening
 * the mall page, claiming or editing.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valterel.tools.utils.CommonUtils;
import com.valterel.tools.utils.DensityUtil;
import com.valterel.tools.utils.GlideRoundTransform;
import com.valterel.tools.utils.ToastUtil;
import com.valterel.tools.utils.WDateUtils;
import com.valterel.tools.views.ImageRatingView;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Calendar;

import org.rendara.badminton.R;
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.adapters.BannerImageHolder;
import org.rendara.badminton.adapters.MenuTagAdapter;
import org.rendara.badminton.adapters.ProductItemAdapter;
import org.rendara.badminton.adapters.SelectDateItemAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.DateInfo;
import org.rendara.badminton.beans.MapMarkInfo;
import org.rendara.badminton.beans.PhotoInfo;
import org.rendara.badminton.beans.ProductInfo;
import org.rendara.badminton.beans.ServiceInfo;
import org.rendara.badminton.beans.VenueDetail;
import org.rendara.badminton.beans.VenueInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.VenuesPresenter;

public class RoomDetailActivity extends BaseActivity implements View.OnClickListener, BaseCallBack {
    /**
     * Intent extra key written by startRoomDetailActivity and read in initView.
     */
    public static String KEY_ROOM_ID = "room_id";
    ConvenientBanner convenientBanner;
    TextView claimTv;

    VenuesPresenter venuesPresenter;
    /**
     * Stays null until the detail request succeeds, so each click branch that uses the venue
     * checks it first.
     */
    VenueDetail detail = null;
    /**
     * Backing list for the banner pages; it starts empty and is refilled from the detail's photos
     * in initData.
     */
    private ArrayList<String> localImages = new ArrayList<>();

    //预定的adapter
    SelectDateItemAdapter mAdapter;
    /**
     * Holds the seven day entries built in initOrder, shared by reference with
     * SelectDateItemAdapter.
     */
    private ArrayList<DateInfo> mDatas = new ArrayList<>();
    RecyclerView orderLv;
    //商品的adapter
    RecyclerView productLv;
    /**
     * The same list instance is handed to ProductItemAdapter, so initData changes its contents in
     * place and notifies instead of creating a new adapter.
     */
    ArrayList<ProductInfo> pros = new ArrayList<>();
    ProductItemAdapter productAdapter;
    MenuTagAdapter tabAdpter;
    private String venueId;

    private boolean claimed = false;
    private int roleStatus = 0;//0:未认领; 1:已经认领(但不管是否有编辑权限); 2:已经认领并且有编辑权限
    /**
     * Set true only when the server reports can_update_info; the edit branch in onClick requires
     * both this and roleStatus 2.
     */
    private boolean canUpdate = false;

    //顶部的标题
    private TextView topTitleTv;
    //门店相关的控件
    ImageView logoIv;
    private TextView titleTv;
    ImageRatingView rateImage;
    private TextView rateTv;
    private TextView priceTv;
    private TextView descTv;
    private TextView addrTv;
    ImageView telIv;
    TagFlowLayout flowLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_detail);
        initView();
    }

    private void initView() {
        topTitleTv = (TextView) findViewById(R.id.tv_venus_name);
        findViewById(R.id.tv_back).setOnClickListener(this);
        // Must be read before initBanner, because the chain it starts passes venueId into both
        // adapters and the detail request.
        venueId = getIntent().getStringExtra(KEY_ROOM_ID);
        initBanner();
        initVenueView();
    }

    private void initVenueView() {
        logoIv = (ImageView) findViewById(R.id.iv_logo);
        titleTv = (TextView) findViewById(R.id.tv_title);
        rateImage = (ImageRatingView) findViewById(R.id.view_rate);
        rateTv = (TextView) findViewById(R.id.tv_rate);
        priceTv = (TextView) findViewById(R.id.tv_price);
        descTv = (TextView) findViewById(R.id.tv_desc);
        addrTv = (TextView) findViewById(R.id.tv_addr);
        addrTv.setOnClickListener(this);
        telIv = (ImageView) findViewById(R.id.iv_tel);
        telIv.setOnClickListener(this);

        flowLayout = (TagFlowLayout) findViewById(R.id.service_flowlayout);
        claimTv = (TextView) findViewById(R.id.tv_venus_claim);
        claimTv.setOnClickListener(this);
    }
    private void initBanner(){
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        // At this point localImages is empty, so the banner has no pages until initData supplies
        // photos.
        convenientBanner.setPages(new CBViewHolderCreator<BannerImageHolder>() {
            @Override
            public BannerImageHolder createHolder() {
                return new BannerImageHolder(RoomDetailActivity.this);
            }
        }, localImages).setPageIndicator(new int[]{R.mipmap.icon_index_normal, R.mipmap.icon_index_focus})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        initOrder();
    }

    private void initOrder(){
        mDatas.clear();
        Calendar calendar = Calendar.getInstance();
        // Builds entries for today (i = 0) through six days ahead (i = 6).
        for (int i = 0; i < 7; i++) {

            calendar.setTime(WDateUtils.afterDay(i));

            // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
            int mint =  (calendar.get(Calendar.MONTH)+1);
            String y = String.valueOf(calendar.get(Calendar.YEAR));
            String m = String.valueOf(mint);
            String d = String.valueOf(calendar.get(Calendar.DATE));
            String day = m+"月"+d+"日";


            // The weekday label comes from DAY_OF_WEEK, where Calendar numbers the days 1 (Sunday)
            // through 7.
            String title = WDateUtils.getWeekDayStr(calendar.get(Calendar.DAY_OF_WEEK));

            if (i==0){
                day = m+"月"+d+"日";
                title = "今天";
            }
            DateInfo dd = new DateInfo();
            dd.title = title;
            dd.date = day;
            // Zero-pads month and day for the compact key; for month 3, day 5 the key is the year
            // followed by "0305", an eight-character yyyyMMdd string, while the display label
            // stays "3月5日".
            int mInt = Integer.parseInt(m);
            int dInt = Integer.parseInt(d);
            if (mInt<=9){
                m = "0"+mInt;
            }
            if (dInt<=9){
                d = "0"+dInt;
            }
            String allDate = y+m+d;
            dd.moreDate = allDate;

            mDatas.add(dd);
        }

        orderLv = (RecyclerView) findViewById(R.id.order_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        orderLv.setLayoutManager(linearLayoutManager);
        // Each date cell gets four fifths of a quarter screen width; on a 1080-pixel screen that
        // is 270 - 54 = 216 pixels, so five cells fit across.
        int width = ShareGlobal.screenWidth / 4;
        width = width - width / 5;//减去宽度的五分之一
        mAdapter = new SelectDateItemAdapter(this, mDatas, venueId, width);
        orderLv.setAdapter(mAdapter);

        initProduct();

        // The presenter is only created here, so getVenueDetail does nothing if it is called
        // earlier.
        venuesPresenter = new VenuesPresenter(this);
        getVenueDetail();
    }

    private void initProduct(){
        productLv = (RecyclerView) findViewById(R.id.goods_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        productLv.setLayoutManager(linearLayoutManager);

        productAdapter = new ProductItemAdapter(this, venueId,pros);
        productLv.setAdapter(productAdapter);

        findViewById(R.id.row_more).setOnClickListener(this);
    }

    public  void getVenueDetail(){
        // Guard that makes the public getVenueDetail a no-op before initOrder has run.
        if (venuesPresenter!= null){
            showProgressDialog("正在加载详情...");
            venuesPresenter.getVenueDetail(venueId);
        }
    }

    private void initData(){
        if (detail != null){
            VenueInfo venueInfo = detail.venue;
            ArrayList<ProductInfo>  products = detail.products;
            ArrayList<ServiceInfo>  services = detail.services;

            topTitleTv.setText(""+venueInfo.name);
            //logo更新
            Glide.with(this)
                    .load(venueInfo.logo)
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(this, DensityUtil.dip2px(this, 2.0F)))
                    .placeholder(R.mipmap.icon_image_default)
                    .into(logoIv);
            //名称更新
            titleTv.setText(venueInfo.name);
            // The claim button shows only for unclaimed venues (role 0), and claimed venues get
            // role 1; if can_update_info is set, role becomes 2 and the button reappears as an
            // edit button whether or not the venue is claimed.
            claimed = venueInfo.claim;
            canUpdate = false;//先判定是否能更新 优先更新
            if(!claimed){
                claimTv.setVisibility(View.VISIBLE);
                roleStatus = 0;
            } else {
                claimTv.setVisibility(View.GONE);
                roleStatus = 1;
            }

            if (venueInfo.can_update_info){
                roleStatus = 2;
                canUpdate = true;
                claimTv.setText("编辑");
                claimTv.setVisibility(View.VISIBLE);
            }

            //评分
            float rate = venueInfo.rank;
            rateImage.setRating(rate);
            rateTv.setText(""+rate);
            addrTv.setText(venueInfo.address);


            // Text takes the form "[district]  距离" followed by the distance value as sent by the
            // server.
            String desc = "["+venueInfo.district+"]  距离"+venueInfo.distance;
            descTv.setText(desc);

            priceTv.setText("¥"+venueInfo.price);

            //更新商品
            pros.clear();
            // Refills the shared list, and the notify call makes the product strip redraw from it.
            pros.addAll(products);
            productAdapter.notifyDataSetChanged();


            // Only the service names go into the tag layout, which is hidden when there are no
            // names.
            ArrayList<String> mServices = new ArrayList<>();
            for (int i=0;i<services.size();i++){
                mServices.add(services.get(i).name);
            }
            if (mServices != null && mServices.size()>0) {
                flowLayout.setVisibility(View.VISIBLE);
                //更新服务；
                tabAdpter = new MenuTagAdapter(this, mServices);
                tabAdpter.setItemInitStatus();
                flowLayout.setAdapter(tabAdpter);
            }else {
                flowLayout.setVisibility(View.GONE);
            }

            //banner内容更新
            ArrayList<PhotoInfo> mBanners = detail.photos;
            // The banner is rebuilt only when photos are present; otherwise it keeps its earlier
            // pages and visibility.
            if (mBanners != null && mBanners.size()>0){
                localImages.clear();
                for (int i=0;i<mBanners.size();i++){
                    String imgUrl = mBanners.get(i).image;
                    if (TextUtils.isEmpty(imgUrl)){

                    }
                    localImages.add(imgUrl);
                }
                convenientBanner.setVisibility(View.VISIBLE);
                // Calls setPages again so the banner rebuilds its pages from the refilled
                // localImages.
                convenientBanner.setPages(new CBViewHolderCreator<BannerImageHolder>() {
                    @Override
                    public BannerImageHolder createHolder() {
                        return new BannerImageHolder(RoomDetailActivity.this);
                    }
                }, localImages).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            }
        }


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_tel:
                // The phone number is passed as received to CommonUtils.call.
                if (detail != null && detail.venue!=null){
                    CommonUtils.call(this, detail.venue.phone);
                }
                break;
            case R.id.row_more:
                //更多商品
                String url = String.format("http://www.courts.example//mobile/venues/%s/mall",venueId);
                EWebActivity.startWebActivityNoTitle(this,url);
                break;
            case R.id.tv_addr:
                if (detail != null && detail.venue!=null){
                    String lat = detail.venue.lat;
                    String lng = detail.venue.lng;
                    // Builds a map marker from the venue's coordinate strings, name and address
                    // for MapActivity.
                    MapMarkInfo minfo = new MapMarkInfo();
                    minfo.lat = lat;
                    minfo.lng = lng;
                    minfo.title = detail.venue.name;
                    minfo.desc = detail.venue.address;
                    MapActivity.lookMapActivity(this,minfo);
                }
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_venus_claim:
                //认领/编辑页面
                if (detail != null && detail.venue!=null){
                    // Role 1 (claimed without edit rights) falls through, so the click does
                    // nothing.
                    if (roleStatus==0){
                        //去认领
                        RoomClaimActivity.startRoomClaimActivity(this, detail.venue);
                    }else if (roleStatus==2 && canUpdate){
                        //去编辑
                        EditVenueActivity.startEditVenueActivity(this,venueId);
                    }
                }
                break;
        }
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();

        // Only the detail call is handled; a null result leaves the earlier state unchanged, and
        // the loading dialog is already closed.
        if (callId == venuesPresenter.CODE_GET_DETAIL){
            if (obj != null) {
                detail = (VenueDetail) obj;
                initData();
            }
        }

    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();

        // Any failed call closes the dialog and shows the server message as a short toast.
        ToastUtil.shortShow(this, msg);
    }

    /**
     * Launches this screen with the venue id stored under KEY_ROOM_ID.
     */
    public static void startRoomDetailActivity(Context c, String sid){
        Intent it = new Intent(c, RoomDetailActivity.class);
        it.putExtra(KEY_ROOM_ID, sid);
        c.startActivity(it);
    }
}

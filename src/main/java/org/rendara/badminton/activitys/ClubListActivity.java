/*
 * Shows a pull-to-refresh, paged list of clubs for the city code saved in preferences, and offers
 * club creation or a scanner from a popup menu. ClubsPresenter loads each page and reports back
 * through this activity's BaseCallBack methods, which merge the page into clubInfos and advance
 * page. Club creation uses a second presenter with its own callback. A name dialog leads to
 * createClub, and a successful reply stores the new club's identifier and QR code, then shows a
 * follow-up menu. An EventBus subscription, registered in initView and released in onDestroy,
 * reloads from page 1 when a club-creation event arrives.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.utils.DensityUtil;
import com.valterel.tools.utils.GlideRoundTransform;
import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.adapters.ClubListAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.ClubInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.ClubsPresenter;
import org.rendara.badminton.views.TopView;

public class ClubListActivity extends BaseActivity implements BaseCallBack , View.OnClickListener{
    TopView topView;
    ClubListAdapter adapter;
    ClubsPresenter presenter;
    PullToRefreshListView lv;
    /**
     * The same list object is handed to the adapter, and onSuccess changes it in place before
     * calling notifyDataSetChanged.
     */
    ArrayList<ClubInfo> clubInfos=new ArrayList<>();
    String cityId="";
    //滚动分页
    private int page=1;
    /**
     * A new popup is built on each showMenus call; onClick dismisses whichever one was built last.
     */
    PopupWindow popupWindow;
    /**
     * This is kept apart from presenter so creation results reach their own callback in
     * setClubName, not this activity's onSuccess; it is created lazily on first use.
     */
    ClubsPresenter clubsPresenter;
    /**
     * These three hold the most recently created club. createClub and the creation callback fill
     * them, showOptionMenu and showQrCode read them, and a failed creation resets them to empty.
     */
    private String clubId="";
    private String clubQrCode="";
    private String clubName="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_list);
        initView();
    }

    private void initView() {
        // Registration happens once per activity instance and is paired with the unregister call
        // in onDestroy.
        EventBus.getDefault().register(this);
        topView = (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        topView.setOnRightListener(new TopView.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                showMenus();
            }
        });
        adapter=new ClubListAdapter(ClubListActivity.this,clubInfos);
        lv= (PullToRefreshListView) findViewById(R.id.clubs_list);
        // The list shows this view whenever the adapter has no rows.
        View vs= LayoutInflater.from(this).inflate(R.layout.view_data_empty,null);
        lv.setEmptyView(vs);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes onSuccess clear the old rows before adding the fresh first
                // page.
                page=1;
                getClubList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the current value, which onSuccess already moved past the last
                // loaded page.
                getClubList();
            }
        });
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is cast and used as an index into clubInfos, so this relies on the
                // adapter's item ids matching list positions.
                int point= (int) id;
                String cid=clubInfos.get(point).identifier;
                ClubDetailActivity.startClubDetailActivity(ClubListActivity.this,cid);
            }
        });
        presenter=new ClubsPresenter(this);
        // When no city has been saved, the code "441300" is used.
        cityId= PrefManager.getPrefString("pre.app.selected_city_code","441300");
        getClubList();
    }

    private void getClubList(){
        // The dialog opened here is closed by either onSuccess or onFaild, whichever the presenter
        // calls.
        showProgressDialog("正在获取列表...");
        presenter.getClubs(cityId,page);
    }
    private void showMenus() {
        View vs=LayoutInflater.from(this).inflate(R.layout.layout_popudow_menu,null);
        popupWindow=new PopupWindow(vs, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        TextView createTv= (TextView) vs.findViewById(R.id.tv_create_club);
        createTv.setOnClickListener(this);
        TextView scanTv = (TextView) vs.findViewById(R.id.tv_scan);
        scanTv.setOnClickListener(this);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Setting a background drawable together with outside-touchable lets a tap outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        View moreIv=topView.getRightView();
        // The popup drops below the top bar's right view, shifted down by 10dp converted to
        // pixels.
        popupWindow.showAsDropDown(moreIv,0, DensityUtil.dip2px(this,10));
    }
    public static void startClubListActivity(Context c){
        Intent it=new Intent(c,ClubListActivity.class);
        c.startActivity(it);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        // The dialog and the refresh spinner are cleared for every call id, before checking which
        // request answered.
        hiddenDialog();
        if(lv!=null){
            lv.onRefreshComplete();
        }
        if(callId==presenter.CODE_GET_CLUBS){
            //获取球会数据
            if(obj!=null){
                ArrayList<ClubInfo> mlist= (ArrayList<ClubInfo>) obj;
                // Example: on the first load page is 1, so the list is cleared, filled, and page
                // becomes 2. A pull-up then asks for page 2, appends its rows, and page becomes 3.
                // A null obj leaves the list and page unchanged.
                if(page<=1){
                    clubInfos.clear();
                }
                // The page number advances with each page that arrives, so the next pull-up asks
                // for the following page.
                page++;
                clubInfos.addAll(mlist);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        if(lv!=null){
            lv.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both menu items dismiss the popup before acting, so it does not stay over the next
            // dialog or screen.
            case R.id.tv_create_club:
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
               setClubName();
                break;
            case R.id.tv_scan:
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
                ScanBoxActivity.startScanActivity(this);
                break;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DataEventBus(final DataEvent message){
        switch (message.eventId){
            case DataEvent.TYPE_CREATE_CLUB:
                // This reloads the list from page 1.
                page=1;
                getClubList();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setClubName() {
        if(clubsPresenter==null){
            clubsPresenter=new ClubsPresenter(new BaseCallBack() {
                @Override
                public void onSuccess(int callId, int status, Object obj, String msg) {
                    hiddenDialog();
                    if(obj!=null){
                        String json= (String) obj;
                        try {
                            JSONObject jobj=new JSONObject(json);
                            if(jobj!=null){
                                clubId=jobj.optString("identifier");
                                clubQrCode=jobj.optString("qrcode");
                                showOptionMenu();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    ToastUtil.shortShow(ClubListActivity.this,"创建失败");
                }

                @Override
                public void onFaild(int callId, int errorId, String msg) {
                    // Clearing the stored club makes a later showQrCode report the club as missing
                    // instead of showing stale data.
                    hiddenDialog();
                    ToastUtil.shortShow(ClubListActivity.this,msg);
                    clubId="";
                    clubName="";
                    clubQrCode="";
                }
            });
        }
        View editView= LayoutInflater.from(this).inflate(R.layout.view_edit,null);
        final EditText editText= (EditText) editView.findViewById(R.id.edit);
        editText.setHint("请输入球会名称");
        // The positive button closes the dialog first, then checks the name. An empty name only
        // shows a toast, and no request is sent.
        OptionDialogHelper.showCustomDialog(this, editView, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String nameStr=editText.getText().toString();
                if(TextUtils.isEmpty(nameStr)){
                    ToastUtil.shortShow(ClubListActivity.this,"请输入球会名称");
                }else {

                    createClub(nameStr);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void createClub(String name) {
        // The name is also kept in clubName for the QR dialog title. The district comes from the
        // same preference and default that the list uses for its city.
        ClubInfo cinfo=new ClubInfo();
        cinfo.name=name;
        this.clubName=name;
        cinfo.district= PrefManager.getPrefString("pre.app.selected_city_code","441300");
        showProgressDialog("正在创建...");
        // clubsPresenter is set here because createClub is only reached from the dialog that
        // setClubName opens after creating it.
        clubsPresenter.createClub(cinfo);
    }

    /**
     * 创建之后的选项
     */
    private void showOptionMenu() {
        String[]ms={"邀请球友","完善资料","取消"};
        // Index 0 shows the QR code, index 1 opens the editor for the stored clubId, and index 2
        // (cancel) only dismisses.
        OptionDialogHelper.showMenuDialog(this, ms, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                    showQrCode();
                }else if(which==1){
                    EditClubActivity.startEditClubActivity(ClubListActivity.this,clubId);
                }
                dialog.dismiss();
            }
        });
        //刷新数据
        page=1;
        // The reload starts as soon as the menu appears, without waiting for a choice, so the new
        // club shows up in the list.
        getClubList();
    }

    private void showQrCode() {
        // The code is empty when creation failed or the reply had no qrcode field.
        if(TextUtils.isEmpty(clubQrCode)){
            ToastUtil.shortShow(this,"球会不存在！");
        }else {
            View vs=LayoutInflater.from(this).inflate(R.layout.layout_club_qrcode,null);
            TextView clubTitleTv= (TextView) vs.findViewById(R.id.tv_name);
            clubTitleTv.setText(clubName);
            ImageView clubLogoIv= (ImageView) vs.findViewById(R.id.iv_logo);
            Glide.with(this).load("").asBitmap().centerCrop().transform(new GlideRoundTransform(this,DensityUtil.dip2px(this,2))).placeholder(R.mipmap.icon_app_logo).into(clubLogoIv);
            ImageView clubQrIv= (ImageView) vs.findViewById(R.id.iv_qrcode);
            String qrUrl=clubQrCode;
            // The QR image is made square at 80% of the screen width; for example, a
            // 1080-pixel-wide screen gives an 864 by 864 image.
            int w=ShareGlobal.screenWidth;
            w= (int) (w*0.8);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(w,w);
            clubQrIv.setLayoutParams(lp);
            if(!TextUtils.isEmpty(qrUrl)){
                Glide.with(this).load(qrUrl).asBitmap().placeholder(R.mipmap.icon_app_logo).into(clubQrIv);
                clubQrIv.setVisibility(View.VISIBLE);
            }else {
                clubQrIv.setVisibility(View.INVISIBLE);
            }
            // The built view is shown in a custom dialog with no buttons added here.
            OptionDialogHelper.showCustomDialog(this,vs);
        }
    }
}

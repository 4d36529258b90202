/*
 * Hosts a two-tab pager that switches between a venue page and a club page, and turns the
 * top-right action view into either a "create venue" shortcut or a club menu depending on the
 * selected tab. The tab listener stores the selected index in type, and showMenus reads it when
 * the action view is tapped: index 0 opens venue creation, while index 1 drops down a popup with
 * create-club and scan entries. Creating a club runs as a chain: a name dialog, then createClub
 * sending the request through a lazily built ClubsPresenter, then the success callback storing the
 * returned identifier and QR code in fields that the follow-up option menu and QR dialog read.
 * initView must run before any click handling because it assigns moreTv, the pager and the tabs.
 */
package org.rendara.badminton.fragments;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valterel.tools.utils.CommonUtils;
import com.valterel.tools.utils.DensityUtil;
import com.valterel.tools.utils.GlideRoundTransform;
import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.activitys.CreateVenueActivity;
import org.rendara.badminton.activitys.EditClubActivity;
import org.rendara.badminton.activitys.ScanBoxActivity;
import org.rendara.badminton.adapters.TabsPageAdapter;
import org.rendara.badminton.base.BaseFragment;
import org.rendara.badminton.beans.ClubInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.ClubsPresenter;

public class VenueClubFragment extends BaseFragment implements View.OnClickListener {

    TabLayout tabLayout;
    ViewPager viewPager;
    TabsPageAdapter adapter;
    /**
     * Tab labels, handed to the adapter in the same order as the fragments list, so index 0 labels
     * the venue page and index 1 the club page.
     */
    String[] titles = {"球馆", "球会"};
    int[] titleInt = {0, 1};
    ArrayList<BaseFragment> fragments = new ArrayList<>();
    TextView moreTv;
    /**
     * Null until the club menu is first shown; kept in a field so tab changes and menu entry
     * clicks can dismiss it.
     */
    PopupWindow popupWindow;
    /**
     * Built on the first setClubName call and then reused, so one callback serves every later club
     * creation.
     */
    ClubsPresenter clubsPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View vs = LayoutInflater.from(getContext()).inflate(R.layout.fragment_venue_club,container,false);
        initView(vs);
        return vs;
    }

    private void initView(View vs){
        CommonUtils.setTopMenus(getActivity(), (LinearLayout) vs.findViewById(R.id.ll_root));
        tabLayout = (TabLayout) vs.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) vs.findViewById(R.id.view_pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        adapter = new TabsPageAdapter(getChildFragmentManager());
        moreTv = (TextView)vs.findViewById(R.id.tv_more);
        moreTv.setOnClickListener(this);

        // Order matters: the room page must sit at index 0 and the club page at index 1 to line up
        // with titles and with the type checks in showMenus.
        RoomFragment roomFragment = new RoomFragment();
        fragments.add(roomFragment);
        ClubFragment clubFragment = new ClubFragment();
        fragments.add(clubFragment);

        adapter.setFragments(fragments);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates the tabs from the adapter's titles, so tab selection follows
        // pager swipes as well as taps.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                // Closes a club popup left open so it does not stay anchored under the action view
                // once another tab is chosen.
                if (popupWindow != null)
                    popupWindow.dismiss();
                // type mirrors the tab index; showMenus branches on it.
                type = pos;
                // Each branch sets both text and icon, so switching back to the venue tab removes
                // the add icon and switching to the club tab removes the text.
                if (pos == 1) {
                    moreTv.setText("");
                    moreTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_add_more, 0, 0, 0);
                } else if (pos == 0) {
                    moreTv.setText("新建球馆");
                    moreTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Starts on the venue behaviour to match the pager's first page.
        type = 0;
    }

    private int type = 0;
    /**
     * State of the most recently created club: empty until a create succeeds, and cleared again
     * when a create fails.
     */
    private String clubId = "",clubQrCode = "",clubName = "";
    private void showMenus(){
        // Only the club tab gets the popup; any other type value goes straight to venue creation.
        if (type == 1){
            View vs = LayoutInflater.from(getContext()).inflate(R.layout.layout_popudow_menu,null);
            // The last argument makes the window focusable, so it takes key and touch focus while
            // shown.
            popupWindow = new PopupWindow(vs, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
            TextView createTv = (TextView)vs.findViewById(R.id.tv_create_club);
            createTv.setOnClickListener(this);
            TextView scanTv = (TextView)vs.findViewById(R.id.tv_scan);
            scanTv.setOnClickListener(this);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            // A non-null background is what lets outside touches and the back key dismiss the
            // popup on older Android versions.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            // Drops the popup under the action view, offset 10dp converted to pixels for the
            // screen density.
            popupWindow.showAsDropDown(moreTv,0,DensityUtil.dip2px(getContext(),10));
        }else {
            CreateVenueActivity.startCreateVenueActivity(getActivity());
        }
    }

    // 球会处理，创建或扫码
    @Override
    public void onClick(View v) {
        // One listener serves the action view and both popup entries, dispatched by view id; popup
        // entries close the popup before starting their action.
        switch (v.getId()){
            case R.id.tv_create_club:
                if (popupWindow != null)
                    popupWindow.dismiss();
                setClubName();
                break;
            case R.id.tv_more:
                showMenus();
                break;
            case R.id.tv_scan:
                if (popupWindow != null)
                    popupWindow.dismiss();
                ScanBoxActivity.startScanActivity(getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Prepares the presenter, then shows the name dialog; the create request only goes out from
     * the confirm button with a non-empty name.
     */
    private void setClubName(){
        if (null == clubsPresenter)
            clubsPresenter = new ClubsPresenter(new BaseCallBack() {
                @Override
                public void onSuccess(int callId,int status, Object obj,String msg) {
                    // Both callbacks close the progress dialog that createClub opened.
                    hiddenDialog();
                    if (obj != null){
                        // The result is cast to String and parsed as a JSON object; optString
                        // yields an empty string for a missing key, so the fields are never null.
                        // If parsing throws, the error is only printed and the fields keep their
                        // earlier values.
                        String json = (String)obj;
                        try {
                            JSONObject jobj = new JSONObject(json);
                            if (jobj != null) {
                                clubId = jobj.optString("identifier");
                                clubQrCode = jobj.optString("qrcode");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The option menu and the create event go out even when the result was null or
                    // failed to parse.
                    showOptionMenu();
                    EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_CREATE_CLUB));
                }

                @Override
                public void onFaild(int callId,int errorId, String msg) {
                    hiddenDialog();
                    ToastUtil.shortShow(getActivity(),msg);
                    // Clears the name stored by createClub and any earlier identifier and QR code.
                    clubId = "";
                    clubName = "";
                    clubQrCode = "";
                }
            });
        View editView = LayoutInflater.from(getContext()).inflate(R.layout.view_edit,null);
        final EditText editText = (EditText)editView.findViewById(R.id.edit);
        editText.setHint("请输入球会名称");
        OptionDialogHelper.showCustomDialog(getActivity(), editView, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // TextUtils.isEmpty rejects only null or zero-length text, so a name of spaces is
                // still sent.
                String nameStr = editText.getText().toString();
                if (TextUtils.isEmpty(nameStr))
                    ToastUtil.shortShow(getActivity(),"请输入球会名称");
                else
                    createClub(nameStr);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends a create request for the given name; the name is saved before the request so the QR
     * dialog can show it later.
     */
    private void createClub(String name){
        ClubInfo cinfo = new ClubInfo();
        cinfo.name = name;
        clubName = name;
        // The district is the saved selected city code, or the given default when none is stored.
        cinfo.district = PrefManager.getPrefString("pre.app.selected_city_code", "441300");
        showProgressDialog("正在创建...");
        // clubsPresenter is non-null here because createClub is only reached from the dialog set
        // up in setClubName, which builds it first.
        clubsPresenter.createClub(cinfo);
    }

    private void showOptionMenu(){
        // Menu index 0 shows the invite QR code, index 1 opens club editing with clubId, and index
        // 2 only closes the dialog.
        String[] ms = {"邀请球友", "完善资料", "取消"};
        OptionDialogHelper.showMenuDialog(getActivity(), ms, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0){
                    showQrCode();
                }else if (which == 1){
                    EditClubActivity.startEditClubActivity(getActivity(),clubId);
                }
                dialog.dismiss();
            }
        });
    }

    private void showQrCode(){
        // An empty QR value covers both a missing qrcode field and a failed parse after creation.
        if (TextUtils.isEmpty(clubQrCode)){
            ToastUtil.shortShow(getActivity(),"球会不存在！");
        }else{
            View vs = LayoutInflater.from(getContext()).inflate(R.layout.layout_club_qrcode,null);
            TextView clubTitleTv = (TextView)vs.findViewById(R.id.tv_name);
            clubTitleTv.setText(clubName);
            ImageView clubLogoIv = (ImageView)vs.findViewById(R.id.iv_logo);
            Glide.with(this).load("")
                    .asBitmap()
                    .centerCrop()
                    .transform(new GlideRoundTransform(getActivity(),DensityUtil.dip2px(getActivity(),2)))
                    .placeholder(R.mipmap.icon_app_logo)
                    .into(clubLogoIv);
            ImageView clubQrIv = (ImageView)vs.findViewById(R.id.iv_qrcode);
            String qrUrl = clubQrCode;
            // The QR image is a square 80% of the screen width, for example 1080 px wide gives 864
            // by 864 px; the width must already be stored in ShareGlobal.
            int w = ShareGlobal.screenWidth;
            w = (int) (w * 0.8);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
            clubQrIv.setLayoutParams(lp);
            if (!TextUtils.isEmpty(qrUrl)) {
                Glide.with(this).load(qrUrl)
                        .asBitmap()
                        .placeholder(R.mipmap.icon_app_logo)
                        .into(clubQrIv);
                clubQrIv.setVisibility(View.VISIBLE);
            }else
                clubQrIv.setVisibility(View.INVISIBLE);
            // Shows the inflated name, logo and QR layout as a custom dialog.
            OptionDialogHelper.showCustomDialog(getActivity(),vs);
        }
    }
}

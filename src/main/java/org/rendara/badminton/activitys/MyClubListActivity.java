/*
 * Shows the clubs the user belongs to in a paged pull-to-refresh list, and lets the user create a
 * new club from the title bar's right button. The list is loaded through presenter, whose results
 * come to this activity's onSuccess and onFaild. Club creation uses a second ClubsPresenter,
 * clubsPresenter, with its own inline callback, so its results never reach the list handlers.
 * Creation runs in order: name dialog, createClub, then, on success, the returned identifier and
 * QR code are stored. An option menu then offers inviting players through a QR code dialog or
 * editing the club, and the list reloads from page 1.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.utils.DensityUtil;
import com.valterel.tools.utils.GlideRoundTransform;
import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.adapters.MyClubListAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.ClubInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.presenters.ClubsPresenter;
import org.rendara.badminton.views.TopView;

public class MyClubListActivity extends BaseActivity implements BaseCallBack {

    PullToRefreshListView lv;
    MyClubListAdapter adapter;
    ArrayList<ClubInfo> clubInfos = new ArrayList<>();
    TopView topView;
    ClubsPresenter presenter;

    /**
     * Read from the selected-city preference in initView, with ShareGlobal.DEFAULT_CITY_CODE as
     * the default.
     */
    String cityId = "";
    /**
     * Next page to request. Pull-down and a successful club creation reset it to 1, and each
     * loaded page advances it.
     */
    private int page = 1;

    /**
     * Created on first use by setClubName and then reused. It is kept apart from presenter so
     * creation results go to their own callback.
     */
    ClubsPresenter clubsPresenter;
    /**
     * Identifier, QR code and name of the club being created. createClub sets the name and the
     * creation callback sets the other two; a failed creation clears all three.
     */
    private String clubId = "";
    private String clubQrCode = "";
    private String clubName = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_clubs);
        initView();
    }

    private void initView() {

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
                // Starts the create-club flow, beginning with the name dialog.
                setClubName();
            }
        });
        adapter = new MyClubListAdapter(this, clubInfos);

        lv = (PullToRefreshListView) findViewById(R.id.clubs_list);
        View vs = LayoutInflater.from(this).inflate(R.layout.view_data_empty,null);
        lv.setEmptyView(vs);

        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down goes back to page 1. Pull-up requests the page after the last one
                // loaded, which onSuccess appends.
                page = 1;
                getClubList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getClubList();
            }
        });
        lv.setMode(PullToRefreshBase.Mode.BOTH);

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is used as the index into clubInfos.
                int point = (int) id;
                String cid = clubInfos.get(point).identifier;

                ClubDetailActivity.startClubDetailActivity(MyClubListActivity.this, cid);
            }
        });

        presenter = new ClubsPresenter(this);
        cityId = PrefManager.getPrefString(ShareGlobal.PRE_SELECTED_CITY_CODE, ShareGlobal.DEFAULT_CITY_CODE);
        getClubList();
    }

    private void getClubList() {
        showProgressDialog("正在获取列表...");
        // Requests the current page; either callback hides the progress dialog.
        presenter.getMyClubs(page);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        if (lv != null) {
            lv.onRefreshComplete();
        }
        if (callId == presenter.CODE_GET_MY_CLUBS) {
            if (obj != null) {
                ArrayList<ClubInfo> mlist = (ArrayList<ClubInfo>)obj;
                // Example: after a club is created page is reset to 1, so this result clears the
                // list and refills it, and page becomes 2 for the next pull-up.
                if (page <= 1) {
                    clubInfos.clear();
                }
                clubInfos.addAll(mlist);
                page++;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        // Unlike onSuccess, page is not advanced here, so the next pull retries the same page.
        hiddenDialog();
        if (lv != null) {
            lv.onRefreshComplete();
        }
    }

    public static void startMyClubListActivity(Context c) {
        Intent it = new Intent(c, MyClubListActivity.class);
        c.startActivity(it);
    }


    private void setClubName() {
        // Built once; later calls reuse it with the same callback.
        if(clubsPresenter == null) {
            clubsPresenter = new ClubsPresenter(new BaseCallBack() {
                @Override
                public void onSuccess(int callId, int status, Object obj, String msg) {

                    hiddenDialog();
                    if (obj != null) {
                        // The create result is a JSON string. Its identifier and qrcode fields are
                        // read with optString, which does not throw for missing keys.
                        String json = (String)obj;
                        try {
                            JSONObject jobj = new JSONObject(json);
                            if(jobj != null) {
                                clubId = jobj.optString("identifier");
                                clubQrCode = jobj.optString("qrcode");

                                showOptionMenu();

                                // Returning here skips the failure toast below, which is reached
                                // when obj is null or the JSON fails to parse.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    ToastUtil.shortShow(MyClubListActivity.this, "创建失败");
                }

                @Override
                public void onFaild(int callId, int errorId, String msg) {
                    hiddenDialog();
                    ToastUtil.shortShow(MyClubListActivity.this, msg);

                    // Clearing these makes showQrCode report the club as missing until a creation
                    // succeeds.
                    clubId = "";
                    clubName = "";
                    clubQrCode = "";
                }
            });
        }


        View editView = LayoutInflater.from(this).inflate(R.layout.view_edit,null);
        final EditText editText = (EditText)editView.findViewById(R.id.edit);
        editText.setHint("请输入球会名称");
        // The name is checked only after the dialog closes; an empty name shows a hint toast and
        // creates nothing.
        OptionDialogHelper.showCustomDialog(this, editView, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String nameStr = editText.getText().toString();
                if(TextUtils.isEmpty(nameStr)) {
                    ToastUtil.shortShow(MyClubListActivity.this,"请输入球会名称");
                } else {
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


    //创建球会信息
    private void createClub(String name) {
        // clubName is stored now because the create response supplies only identifier and qrcode;
        // showQrCode uses it as the dialog title.
        ClubInfo cinfo = new ClubInfo();
        cinfo.name = name;
        clubName = name;
        // Uses the same preference key and default as cityId, so the club's district is the
        // currently selected city.
        cinfo.district = PrefManager.getPrefString(ShareGlobal.PRE_SELECTED_CITY_CODE, ShareGlobal.DEFAULT_CITY_CODE);
        showProgressDialog("正在创建...");
        // Answered by the callback built in setClubName, not by this activity's onSuccess.
        clubsPresenter.createClub(cinfo);
    }

    private void showOptionMenu() {
        // Menu index 0 shows the QR code, 1 opens the club editor, and 2 only closes the menu.
        String[] ms = new String[] {"邀请球友","完善资料","取消"};

        OptionDialogHelper.showMenuDialog(this, ms, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0) {
                    showQrCode();
                }else if(which == 1) {
                    EditClubActivity.startEditClubActivity(MyClubListActivity.this, clubId);
                }
                dialog.dismiss();
            }
        });
        //刷新列表
        page = 1;
        // The reload starts right after the menu is shown, without waiting for a choice, so the
        // list is refreshed whichever option the user picks.
        getClubList();
    }

    private void showQrCode() {
        // An empty QR code, as left by a failed creation, is treated as no club to share.
        if(TextUtils.isEmpty(clubQrCode)) {
            ToastUtil.shortShow(this,"球会不存在！");
        } else {
            View vs = LayoutInflater.from(this).inflate(R.layout.layout_club_qrcode,null);

            TextView clubTitleTv = (TextView)vs.findViewById(R.id.tv_name);
            clubTitleTv.setText(clubName);

            ImageView clubLogoIv = (ImageView)vs.findViewById(R.id.iv_logo);
            // The logo is center-cropped and rounded with a 2 dp radius converted to pixels, with
            // the app icon as placeholder.
            Glide.with(this).load("").asBitmap().centerCrop().transform(new BitmapTransformation[]{new GlideRoundTransform(this, DensityUtil.dip2px(this,2.0F))}).placeholder(R.mipmap.icon_app_logo).into(clubLogoIv);

            ImageView clubQrIv = (ImageView)vs.findViewById(R.id.iv_qrcode);

            String qrUrl = clubQrCode;
            // The QR image is a square 80% of the screen width; for example, 1080 px gives 864 px
            // per side after the int cast.
            int w = ShareGlobal.screenWidth;
            w = (int)(w * 0.8);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,w);
            clubQrIv.setLayoutParams(lp);
            if(!TextUtils.isEmpty(qrUrl)) {
                Glide.with(this).load(qrUrl).asBitmap().placeholder(R.mipmap.icon_app_logo).into(clubQrIv);
                clubQrIv.setVisibility(View.VISIBLE);
            } else {
                clubQrIv.setVisibility(View.INVISIBLE);
            }
            OptionDialogHelper.showCustomDialog(this, vs);
        }
    }

}

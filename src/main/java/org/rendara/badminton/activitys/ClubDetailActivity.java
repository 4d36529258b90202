/*
 * Shows one club's details, fetched by the club id passed as the "id" intent extra, and lets the
 * viewer join, leave, edit, change their status, or open the members, the schedule or the club QR
 * code. Every request goes through ClubsPresenter and answers in onSuccess or onFaild. Each
 * successful join, leave or status change calls getClubDetail again, and setData redraws the
 * screen from the returned ClubDetailInfo. The click handlers read the stored detail, roleId and
 * clubId, so they act on the last successful load. A TYPE_UPDATE_CLUB_DETAIL event, or a RESULT_OK
 * return for request code 342, also triggers a reload; the EventBus registration made in initView
 * is undone in onDestroy.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valterel.tools.utils.GlideCircleTransform;
import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.adapters.ActiviteTimeAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.ClubDetailInfo;
import org.rendara.badminton.beans.MapMarkInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.ClubsPresenter;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;

/**
 * 球会列表详情
 */

public class ClubDetailActivity extends BaseActivity implements View.OnClickListener, BaseCallBack {
    /**
     * Extra key used by startClubDetailActivity and read in initView.
     */
    public static String KEY_ID = "id";
    ImageView logoIv;
    TextView clubNameTv;
    TextView chatTv;
    TextView codeTv;
    TextView memberTv;
    TextView dateTv;
    TextView actionTv;
    TextView clubInfoTv;
    TextView submitTv;
    /**
     * Starts as the intent extra and is replaced by detail.identifier after each load.
     */
    private String clubId = "";
    ClubsPresenter presenter;
    TopView topView;
    RecyclerView timeLv;
    ActiviteTimeAdapter adapter;
    /**
     * Role from the last load, -1 until one arrives; setData maps 1 to the edit button and 2 to 4
     * to the leave button.
     */
    private int roleId = -1;
    /**
     * Null until the first successful load; several click handlers check it for null before use.
     */
    ClubDetailInfo detail;
    /**
     * Shared with adapter; index 0 holds the header row that setData adds, so real activity times
     * start at index 1.
     */
    ArrayList<ClubDetailInfo.ActionTime> times = new ArrayList<>();
    RowView statusRow;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_detail);
        initView();
    }

    private void initView() {
        // A missing intent or an empty club id closes the screen without building the views or
        // sending a request.
        if (getIntent() == null) {
            finish();
        } else {
            // Registered before the id check, so when the id is empty, the unregister in onDestroy
            // still has a matching registration.
            EventBus.getDefault().register(this);
            clubId = getIntent().getStringExtra(KEY_ID);
            if (TextUtils.isEmpty(clubId)) {
                finish();
            }else {
                topView = (TopView) findViewById(R.id.topView);
                topView.setOnLeftListener(new TopView.OnLeftClickListener() {
                    @Override
                    public void onLeftClick(View v) {
                        onBackPressed();
                    }
                });
                logoIv = (ImageView) findViewById(R.id.iv_club_logo);
                clubNameTv = (TextView) findViewById(R.id.tv_club_name);
                chatTv = (TextView) findViewById(R.id.tv_chat_to);
                codeTv = (TextView) findViewById(R.id.tv_club_code);
                memberTv = (TextView) findViewById(R.id.tv_club_members);
                dateTv = (TextView) findViewById(R.id.tv_club_date);
                actionTv = (TextView) findViewById(R.id.tv_club_active);
                actionTv.setOnClickListener(this);
                clubInfoTv = (TextView) findViewById(R.id.tv_club_info);
                statusRow = (RowView) findViewById(R.id.row_club_status);
                statusRow.setOnClickListener(this);
                // Stays hidden until setData sees a role above 0.
                statusRow.setVisibility(View.GONE);
                timeLv = (RecyclerView) findViewById(R.id.activity_list);

                adapter = new ActiviteTimeAdapter(this, times);
                LinearLayoutManager lp = new LinearLayoutManager(this);
                lp.setOrientation(LinearLayoutManager.VERTICAL);
                // Auto-measure lets the RecyclerView wrap its rows instead of needing a fixed
                // height.
                lp.setAutoMeasureEnabled(true);
                timeLv.setLayoutManager(lp);
                timeLv.setAdapter(adapter);
                adapter.setItemClickCallBack(new ActiviteTimeAdapter.ItemClickListener() {
                    @Override
                    public void Click(View v, int pos, Object obj) {

                        // Position 0 is the header row, so only positions from 1 open the map; the
                        // chosen row's venue, address, coordinates and identifier become the map
                        // marker.
                        if (pos > 0 && times.size() > 0) {
                            ClubDetailInfo.ActionTime active = times.get(pos);
                            MapMarkInfo info = new MapMarkInfo();
                            info.desc = active.address;
                            info.title = active.venue;
                            info.lat = active.lat;
                            info.lng = active.lng;
                            info.id = active.identifier;
                            MapActivity.lookMapActivity(ClubDetailActivity.this, info);
                        }
                    }
                });

                submitTv = (TextView) findViewById(R.id.tv_edit);
                chatTv.setOnClickListener(this);
                memberTv.setOnClickListener(this);
                dateTv.setOnClickListener(this);
                submitTv.setOnClickListener(this);
                codeTv.setOnClickListener(this);
                // The QR entry stays hidden until setData finds role 1 or 2.
                codeTv.setVisibility(View.GONE);
                presenter = new ClubsPresenter(this);
                getClubDetail();
            }
        }
    }

    public void setData(ClubDetailInfo info) {
        if (info != null) {
            detail = info;
            // The logo is cached on disk in all forms, center-cropped and drawn as a circle, with
            // the app logo shown while it loads.
            Glide.with(this).load(info.logo).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.icon_app_logo).transform(new GlideCircleTransform(this)).into(logoIv);
            clubNameTv.setText(detail.name);
            memberTv.setText("球会成员 " + detail.users_count + "人");
            dateTv.setText("赛程赛果");
            statusRow.getTextView().setText(detail.getStatusStr());
            // The status text is green when club_user_status is 1 and grey for any other value.
            if (detail.club_user_status==1){
                statusRow.getTextView().setTextColor(getResources().getColor(R.color.green));
            }else {
                statusRow.getTextView().setTextColor(getResources().getColor(R.color.color_999));
            }
            // A literal "null" string is treated the same as an empty intro.
            if (!TextUtils.isEmpty(detail.intro) && !"null".equals(detail.intro)) {
                clubInfoTv.setText(detail.intro);
            } else {
                clubInfoTv.setText("暂无简介");
            }
            roleId = detail.club_role_id;
            // clubId takes the identifier the server returned, so later requests use it.
            clubId = detail.identifier;

            // Button label by role: 1 gets edit, hides chat, adds an arrow to the activity row and
            // shows the QR entry; 2 gets leave and the QR entry; 3 and 4 get leave. Any other role
            // keeps the previous label.
            if (roleId>0){
                statusRow.setVisibility(View.VISIBLE);
            }
            if (roleId == 1) {
                submitTv.setText("编辑");
                chatTv.setVisibility(View.GONE);
                statusRow.setVisibility(View.VISIBLE);
                actionTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.icon_right_grey_arrow,0);
                codeTv.setVisibility(View.VISIBLE);
            } else if (roleId == 2) {
                submitTv.setText("退出");
                statusRow.setVisibility(View.VISIBLE);
                codeTv.setVisibility(View.VISIBLE);
            } else if (roleId == 3) {
                submitTv.setText("退出");
                statusRow.setVisibility(View.VISIBLE);
            }else if (roleId == 4) {
                submitTv.setText("退出");
                statusRow.setVisibility(View.VISIBLE);
            }

            // Membership overrides the role branch. Status 0 shows the join label and status 2
            // shows the pending-review label, and both hide the status row. Status 1 keeps what
            // the role branch set.
            if (detail.member_status == 0) {
                statusRow.setVisibility(View.GONE);
                submitTv.setText("申请加入");
            } else if (detail.member_status == 2) {
                statusRow.setVisibility(View.GONE);
                submitTv.setText("正在申请待审核...");
            }

            // The list is rebuilt on every load, so repeated reloads do not stack rows.
            times.clear();

            // Header row of type 1 that carries the column titles (weekday, time, venue, map) and
            // sits at index 0, ahead of detail.activity_times.
            ClubDetailInfo.ActionTime titleInfo = new ClubDetailInfo.ActionTime();
            titleInfo.type = 1;
            titleInfo.day = "星期";
            titleInfo.time = "时间";
            titleInfo.venue = "场馆";
            titleInfo.identifier = "地图";
            times.add(titleInfo);
            times.addAll(detail.activity_times);

            adapter.notifyDataSetChanged();

        }
    }

    private void getClubDetail() {
        // This dialog is closed by onSuccess or onFaild.
        showProgressDialog("正在获取球会...");
        presenter.getClubDetail(clubId);
    }

    public static void startClubDetailActivity(Context c, String id) {
        Intent it = new Intent(c, ClubDetailActivity.class);
        it.putExtra(KEY_ID, id);
        c.startActivity(it);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.row_club_status:
                // The menu index doubles as the status value: the first item (rest) sends "0" and
                // the second (compete) sends "1".
                String[] menus = {"休息", "参赛"};
                OptionDialogHelper.showMenuDialog(this, menus, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        updateStatus(i);
                    }
                });
                break;
            case R.id.tv_club_active:
                // Only role 1 may add activity times; request code 342 is matched in
                // onActivityResult to reload the detail.
                if (detail != null && detail.club_role_id==1){
                    CreateClubActionActivity.startCreateClubActionActivity(this, clubId,342);
                }
                break;
            case R.id.tv_club_code:
                showQrCode();
                break;
            case R.id.tv_club_date:
                // The schedule view requires login; clubId and roleId are passed on.
                if (ShareApp.getInstance().isLogin()) {
                    MatchPreviewActivity.startMatchPreviewActivity(ClubDetailActivity.this, clubId,roleId);
                } else {
                    ToastUtil.longShow(this, "请先登录账户！");
                }
                break;
            case R.id.tv_club_members:
                MembersActivity.startMembersActivity(this, detail);
                break;
            case R.id.tv_edit:
                // The action follows member_status. A null detail only shows a toast; 0 asks to
                // join; 2 only reminds that the application is pending; 1 asks to leave for roles
                // other than 1 and opens the editor for role 1.
                if (detail == null) {
                    ToastUtil.shortShow(this, "球会不存在！");
                } else if (detail.member_status == 0) {
                    OptionDialogHelper.showDialog(this, "确认", "是否要加入此球会?", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            joinClub();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else if (detail.member_status == 2) {
                    ToastUtil.shortShow(this, "您的申请已经在审核中,请稍候...");
                } else if (detail.member_status == 1) {
                    if (detail.club_role_id!=1){
                        OptionDialogHelper.showDialog(this, "确认", "是否要退出此球会?", "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitClub();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }else if (detail.club_role_id==1){
                        EditClubActivity.startEditClubActivity(this,clubId);
                    }


                }
                break;

            default:
                break;
        }
    }

    private void exitClub() {
        showProgressDialog("正在退出...");
        presenter.leaveClub(clubId);
    }

    private void updateStatus(int st) {
        showProgressDialog("正在修改状态...");
        // The status is sent as a decimal string with an empty first argument; for example, menu
        // index 1 becomes "1".
        presenter.updateClubStatus("", clubId, st + "");
    }

    private void editClub() {

    }

    private void joinClub() {
        showProgressDialog("正在申请加入...");
        // Sent with an empty second argument; on success the detail reloads without a toast.
        presenter.joinClub(clubId, "");
    }

    private void showQrCode() {
        if (detail == null) {
            ToastUtil.shortShow(this, "球会不存在！");
        } else {
            View vs = LayoutInflater.from(this).inflate(R.layout.layout_club_qrcode, null);
            TextView clubTitleTv = (TextView) vs.findViewById(R.id.tv_name);
            clubTitleTv.setText(detail.name);
            ImageView clubLogoIv = (ImageView) vs.findViewById(R.id.iv_logo);
            Glide.with(this).load(detail.logo).asBitmap().centerCrop().placeholder(R.mipmap.icon_app_logo).into(clubLogoIv);
            ImageView clubQrIv = (ImageView) vs.findViewById(R.id.iv_qrcode);
            String qrUrl = detail.qrcode;

            // The QR image is a square 80% of the screen width, truncated by the int cast; for
            // example, 1080 px gives 864 px.
            int w = ShareGlobal.screenWidth;
            w = (int) (w * 0.8);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
            clubQrIv.setLayoutParams(lp);
            if (!TextUtils.isEmpty(qrUrl)) {
                Glide.with(this).load(qrUrl).asBitmap().placeholder(R.mipmap.icon_app_logo).into(clubQrIv);
                clubQrIv.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the square's space in the dialog when there is no QR URL.
                clubQrIv.setVisibility(View.INVISIBLE);
            }
            OptionDialogHelper.showCustomDialog(this, vs);
        }
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // Only the detail request carries data; the other three success codes reload the detail
        // instead.
        if (callId == presenter.CODE_GET_CLUB_DETAIL) {

            // A null payload leaves the screen as it was.
            if (obj != null) {
                ClubDetailInfo minfo = (ClubDetailInfo) obj;
                setData(minfo);
            }

        } else if (callId == presenter.CODE_JOIN_CLUB) {
            getClubDetail();
        } else if (callId == presenter.CODE_LEAVE_CLUB) {
            ToastUtil.shortShow(this, "退出成功！");
            getClubDetail();
        } else if (callId == presenter.CODE_UPDATE_STATUS) {
            ToastUtil.shortShow(this, "修改成功！");
            getClubDetail();
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        // A failure only closes the dialog and shows the message; the screen keeps the last loaded
        // data.
        hiddenDialog();
        ToastUtil.shortShow(this, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 342 is the request code used when opening CreateClubActionActivity from tv_club_active.
        if (requestCode == 342 && resultCode == RESULT_OK) {
            getClubDetail();
        }
    }

    /**
     * Delivered on the main thread; TYPE_UPDATE_CLUB_DETAIL reloads the club, and other event ids
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DataEventBus(DataEvent message) {
        switch (message.eventId) {
            case DataEvent.TYPE_UPDATE_CLUB_DETAIL:
                getClubDetail();
                break;


            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }



}

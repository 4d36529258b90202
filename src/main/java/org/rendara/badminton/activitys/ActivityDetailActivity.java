/*
 * Shows one activity's details, loaded by the identifier passed in the launching intent, and lets
 * the user follow it, join it, edit it or open related screens. initView binds the views,
 * registers with EventBus and calls getDetail, which asks ActivityPresenter for the detail. The
 * presenter answers through onSuccess or onFaild, and a detail result is stored in detail, then
 * drawn by initActivity and initData. A successful follow, unfollow, paid join or payment ends in
 * another getDetail call, so the screen is redrawn from a fresh copy rather than patched locally.
 * optionStatus, set while drawing, decides what a tap on the join button does.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.valterel.tools.utils.GlideCircleTransform;
import com.valterel.tools.utils.LogUtil;
import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.adapters.JoinedActionUserAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.ActivityInfo;
import org.rendara.badminton.beans.PayResult;
import org.rendara.badminton.beans.UserInfo;
import org.rendara.badminton.beans.WxPayInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.message.AccountEvent;
import org.rendara.badminton.presenters.ActivityPresenter;
import org.rendara.badminton.utils.PayUtil;
import org.rendara.badminton.views.TopView;

/**
 * 组局的详细信息
 */

public class ActivityDetailActivity extends BaseActivity implements View.OnClickListener, BaseCallBack {

    /**
     * Identifier sent with every presenter call and to the schedule screen. It starts empty and is
     * replaced in initView by the intent extra; getStringExtra returns null when the extra is
     * absent.
     */
    private String aId = "";

    TopView topView;
    ActivityPresenter presenter;

    PullToRefreshScrollView sv;

    IWXAPI wxApi;

    ImageView headerIv;
    TextView unameTv;
    TextView timeTv;
    TextView peopleTv;
    TextView moneyTv;

    TextView descTv;

    View matchDateLine;

    ImageView clubLogo;
    TextView clubNameTv;
    TextView subClubTv;

    RecyclerView userLv;
    JoinedActionUserAdapter joinAdapter;

    TextView planTv;

    TextView dateTv;
    TextView time1Tv;
    TextView venueTv;

    TextView priceTv;
    TextView endTimeTv;
    TextView leaveTv;
    TextView punishTv;

    TextView moreTv;

    TextView joinTv;

    /**
     * Last successfully loaded detail. It is null until the first CODE_GET_ACTIVITY_DETAIL
     * success, so click handlers check it before use, and a failed reload keeps the previous
     * value.
     */
    private ActivityInfo detail = null;
    /**
     * The same list instance is handed to joinAdapter, so initActivity clears and refills it in
     * place instead of replacing it.
     */
    ArrayList<UserInfo> members = new ArrayList<>();

    /**
     * Copy of detail.status. Values 0 to 3 pick which schedule rows are visible in initActivity,
     * and 4 marks the activity as expired in the join-button logic.
     */
    private int status = 0;

    /**
     * Holds one of the OPTION_ values below, assigned in initActivity and read by onClick for
     * tv_join. The default 0 equals OPTION_JOIN, but joinTv stays invisible, and so takes no taps,
     * until a detail has been drawn.
     */
    private int optionStatus = 0;
    public int OPTION_JOIN = 0;
    public int OPTION_MEMBER = 1;
    public int OPTION_EDIT = 3;
    public int OPTION_TIMEOUT = 4;

    private String payMode = "";
    public static String ACTIVITY_KEY = "activity_key";

    //支付结果回调
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PayUtil.SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    LogUtil.show(resultStatus);
                    LogUtil.show(resultInfo);
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.shortShow(ActivityDetailActivity.this, "支付成功！");
                        getDetail();
                    } else {
                        Toast.makeText(ActivityDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail);
        initView();
    }

    /**
     * Order matters here: aId is read and presenter and joinAdapter are created before the final
     * getDetail call, so the request carries the identifier and its result has somewhere to go.
     */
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
                favoriteIt();
            }
        });

        if (getIntent() != null) {
            aId = getIntent().getStringExtra(ACTIVITY_KEY);
        }

        // Paired with the unregister in onDestroy; AccountEventBus receives payment outcomes only
        // while registered.
        EventBus.getDefault().register(this);

        wxApi = PayUtil.initWx(this);

        sv = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
        // Pull-to-refresh just reloads; onSuccess and onFaild both call onRefreshComplete to stop
        // the spinner.
        sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getDetail();
            }
        });

        presenter = new ActivityPresenter(this);

        //组局信息
        headerIv = (ImageView) findViewById(R.id.iv_avator);
        unameTv = (TextView) findViewById(R.id.tv_uname);
        timeTv = (TextView) findViewById(R.id.tv_time);
        peopleTv = (TextView) findViewById(R.id.tv_people);
        moneyTv = (TextView) findViewById(R.id.tv_money);

        descTv = (TextView) findViewById(R.id.tv_desc);

        matchDateLine = findViewById(R.id.tv_line);

        //俱乐部
        clubLogo = (ImageView) findViewById(R.id.iv_club_header);
        clubNameTv = (TextView) findViewById(R.id.tv_club_name);
        subClubTv = (TextView) findViewById(R.id.tv_sub_clubName);

        //参与人信息
        userLv = (RecyclerView) findViewById(R.id.user_lv);

        initUserAdapter();

        //赛事详细安排
        planTv = (TextView) findViewById(R.id.tv_plan);
        planTv.setOnClickListener(this);

        dateTv = (TextView) findViewById(R.id.tv_date);
        time1Tv = (TextView) findViewById(R.id.tv_time1);

        venueTv = (TextView) findViewById(R.id.tv_venue);
        venueTv.setOnClickListener(this);
        priceTv = (TextView) findViewById(R.id.tv_price);
        endTimeTv = (TextView) findViewById(R.id.tv_end_date);
        leaveTv = (TextView) findViewById(R.id.tv_leave);
        punishTv = (TextView) findViewById(R.id.tv_punish);

        moreTv = (TextView) findViewById(R.id.tv_more);
        moreTv.setOnClickListener(this);

        joinTv = (TextView) findViewById(R.id.tv_join);
        joinTv.setOnClickListener(this);
        // INVISIBLE keeps the button's layout space while it stays hidden until initActivity
        // decides its role.
        joinTv.setVisibility(View.INVISIBLE);

        findViewById(R.id.View_all_users).setOnClickListener(this);
        findViewById(R.id.view_club).setOnClickListener(this);

        getDetail();
    }

    /**
     * Lays out the participant avatars as a horizontal strip backed by members.
     */
    private void initUserAdapter() {
        LinearLayoutManager lp = new LinearLayoutManager(this);
        lp.setOrientation(LinearLayoutManager.HORIZONTAL);
        userLv.setLayoutManager(lp);
        joinAdapter = new JoinedActionUserAdapter(this, members);
        userLv.setAdapter(joinAdapter);
    }

    /**
     * Every reload goes through here. The progress dialog shown first is closed by hiddenDialog in
     * onSuccess or onFaild.
     */
    private void getDetail() {
        showProgressDialog("正在获取详情...");
        presenter.getActivityDetail(aId);
    }

    /**
     * Toggles following based on the attention flag of the last loaded detail and does nothing
     * before the first load. The follow icon is only updated after the result reloads the detail.
     */
    private void favoriteIt() {
        if (detail != null) {
            boolean favorite = detail.attention;
            if (!favorite) {
                showProgressDialog("正在关注...");
                presenter.followActivity(aId);
            } else {
                showProgressDialog("正在取消关注...");
                presenter.unfollowActivity(aId);
            }
        }
    }

    /**
     * Draws the whole screen from detail and does nothing when it is null; it ends with initData
     * for the schedule text.
     */
    private void initActivity() {
        if (detail != null) {
            status = detail.status;
            boolean favorite = detail.attention;
            // The top bar's right view is used as an ImageView whose background shows whether the
            // activity is followed.
            ImageView favoriteIv = (ImageView) topView.getRightView();
            if (favorite) {
                favoriteIv.setBackgroundResource(R.mipmap.icon_favorite_focus);
            } else {
                favoriteIv.setBackgroundResource(R.mipmap.icon_favorite_normal);
            }

            //组织者
            Glide.with(this)
                    .load(detail.user_avatar)
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.icon_image_default)
                    .transform(new GlideCircleTransform(this))
                    .into(headerIv);
            unameTv.setText("组织者  " + detail.user_name);
            timeTv.setText(detail.time);

            //有限人数
            int limit = detail.limit_people;
            // A limit of 0 means no cap. With 5 users and limit 0 the text is "5/不限"; with limit 8
            // it is "5/8人".
            if (limit == 0) {
                peopleTv.setText(detail.users_count + "/不限");
            } else {
                peopleTv.setText(detail.users_count + "/" + limit + "人");
            }

            moneyTv.setText("¥" + detail.cost);
            descTv.setText(detail.note);

            // An empty or null note replaces the text set just above with a placeholder.
            if (TextUtils.isEmpty(detail.note)) {
                descTv.setText("暂无简介~");
            }

            //俱乐部
            if (!TextUtils.isEmpty(detail.club_name) && !("null".equals(detail.club_name))) {
                findViewById(R.id.view_club).setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(detail.club_logo)
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.icon_image_default)
                        .transform(new GlideCircleTransform(this))
                        .into(clubLogo);
                clubNameTv.setText(detail.club_name);
                // With 30 members this reads "会员30人  " followed by club_activity_times.
                subClubTv.setText("会员" + detail.club_members_count + "人  " + detail.club_activity_times);
            } else {
                findViewById(R.id.view_club).setVisibility(View.GONE);
            }

            //参加组局的用户
            ArrayList<UserInfo> userInfos = detail.users;
            members.clear();
            if (userInfos != null && userInfos.size() > 0) {
                // At most the first six participants are shown here, and the full list opens from
                // View_all_users or tv_more. If the list is null or empty, no one is shown.
                if (userInfos.size() > 6) {
                    for (int i = 0; i < 6; i++) {
                        members.add(userInfos.get(i));
                    }
                } else {
                    members.addAll(userInfos);
                }
            }
            // Notified even when the list is now empty, so avatars from a previous load disappear.
            joinAdapter.notifyDataSetChanged();

            // Status 0 shows every schedule row; 1 and 2 hide them and the join button; 3 does the
            // same but leaves venueTv as it was. Any other status, such as 4, changes nothing
            // here, and the joined check below can still override joinTv.
            if (status == 0) {
                planTv.setVisibility(View.VISIBLE);

                dateTv.setVisibility(View.VISIBLE);
                time1Tv.setVisibility(View.VISIBLE);
                venueTv.setVisibility(View.VISIBLE);

                priceTv.setVisibility(View.VISIBLE);
                endTimeTv.setVisibility(View.VISIBLE);
                leaveTv.setVisibility(View.VISIBLE);
                punishTv.setVisibility(View.VISIBLE);
            } else if (status == 1) {
                planTv.setVisibility(View.VISIBLE);

                dateTv.setVisibility(View.GONE);
                time1Tv.setVisibility(View.GONE);
                venueTv.setVisibility(View.GONE);

                priceTv.setVisibility(View.GONE);
                endTimeTv.setVisibility(View.GONE);
                leaveTv.setVisibility(View.GONE);
                punishTv.setVisibility(View.GONE);

                joinTv.setVisibility(View.INVISIBLE);

            } else if (status == 2) {
                planTv.setVisibility(View.VISIBLE);

                dateTv.setVisibility(View.GONE);
                time1Tv.setVisibility(View.GONE);
                venueTv.setVisibility(View.GONE);

                priceTv.setVisibility(View.GONE);
                endTimeTv.setVisibility(View.GONE);
                leaveTv.setVisibility(View.GONE);
                punishTv.setVisibility(View.GONE);
                joinTv.setVisibility(View.INVISIBLE);
            } else if (status == 3) {
                planTv.setVisibility(View.VISIBLE);

                dateTv.setVisibility(View.GONE);
                time1Tv.setVisibility(View.GONE);

                priceTv.setVisibility(View.GONE);
                endTimeTv.setVisibility(View.GONE);
                leaveTv.setVisibility(View.GONE);
                punishTv.setVisibility(View.GONE);
                joinTv.setVisibility(View.INVISIBLE);
            }

            //是否参与此活动
            if (!detail.joined) {
                joinTv.setVisibility(View.VISIBLE);
                optionStatus = OPTION_JOIN;
                if (!detail.can_join && status == 4) {
                    joinTv.setBackgroundColor(getResources().getColor(R.color.color_d2d2d2));
                    optionStatus = OPTION_TIMEOUT;
                    joinTv.setText("活动已过期");
                }

            } else {
                optionStatus = OPTION_MEMBER;
                joinTv.setVisibility(View.INVISIBLE);
                String auid = detail.user_id;
                if (status == 4) {
                    joinTv.setBackgroundColor(getResources().getColor(R.color.color_d2d2d2));
                    optionStatus = OPTION_TIMEOUT;
                    joinTv.setText("活动已过期");
                } else {
                    if (ShareApp.getInstance().isLogin()) {
                        UserInfo u = ShareApp.getInstance().getUserInfo();
                        // equals on the viewer's id means a null organiser id simply does not
                        // match.
                        if (u.getUserId().equals(auid)) {
                            joinTv.setText("编辑");
                            joinTv.setVisibility(View.VISIBLE);
                            optionStatus = OPTION_EDIT;
                        }
                    }
                }
            }

            initData();

        }
    }

    /**
     * Fills the schedule rows and relies on detail being non-null, which initActivity checks
     * before calling it.
     */
    private void initData() {
        dateTv.setText(detail.date);
        time1Tv.setText(detail.time);
        // String concatenation prints any venue_name value, including "null" when it is null.
        venueTv.setText("" + detail.venue_name);
        venueTv.setOnClickListener(this);

        String p1 = "¥" + detail.temp_male_cost;
        String p2 = "¥" + detail.temp_female_cost;

        String f1 = "临打球友 男";
        String price = f1 + p1 + "女" + p2;
        // Start of the female price span. With temp_male_cost 30, p1 is "¥30" (3 chars) and f1 is
        // 6 chars, so the first span covers [6, 9); thlen = 6 + 3 + 1 = 10 skips "女", and the
        // second span starts at 10. Changing f1 or the "女" separator shifts these offsets.
        int thlen = f1.length() + p1.length() + 1;

        SpannableString priceSp = new SpannableString(price);
        priceSp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), f1.length(), f1.length() + p1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceSp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), thlen, thlen + p2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceTv.setText(priceSp);

        // With reg_deadline 2 this reads "报名截止:活动开始前2小时".
        endTimeTv.setText("报名截止:" + "活动开始前" + detail.reg_deadline + "小时");
        leaveTv.setText("请假:活动开始前" + detail.beg_off + "小时");
        // Hidden here after its text is set. Because initData runs after the status branch, this
        // overrides the VISIBLE set there for status 0, and the same holds for punishTv below.
        leaveTv.setVisibility(View.GONE);
        punishTv.setText("处罚：" + detail.punishment);
        punishTv.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.View_all_users:
            case R.id.tv_more://显示更多参加的用户
                if (detail != null) {
                    EnrollListActivity.startEnrollListActivity(ActivityDetailActivity.this, detail.identifier);
                }
                break;

            case R.id.tv_join:
                // The join button's action follows optionStatus: join asks for confirmation first;
                // edit passes the whole detail object to the editor; expired only shows a toast;
                // OPTION_MEMBER does nothing.
                if (optionStatus == OPTION_JOIN) {
                    OptionDialogHelper.showDialog(ActivityDetailActivity.this,
                            "参加确认",
                            "是否要参加活动",
                            "确定",
                            "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Join();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else if (optionStatus == OPTION_EDIT) {
                    EditActiveActivity.startEditActionActivity(ActivityDetailActivity.this, detail);
                } else if (optionStatus == OPTION_TIMEOUT) {
                    ToastUtil.shortShow(ActivityDetailActivity.this, "该活动已经过期了！");
                    joinTv.setBackgroundColor(getResources().getColor(R.color.color_d2d2d2));
                }
                break;

            case R.id.tv_plan:
                // Uses aId rather than detail, so the schedule opens even before the first load
                // finishes.
                CampaignScheduleActivity.startCampaignScheduleActivity(ActivityDetailActivity.this, aId);
                break;

            case R.id.tv_venue:
                if (detail != null) {
                    RoomDetailActivity.startRoomDetailActivity(ActivityDetailActivity.this, detail.venue_id);
                }
                break;

            case R.id.view_club:
                if (detail != null && !TextUtils.isEmpty(detail.club_id)) {
                    String clubId = detail.club_id;
                    ClubDetailActivity.startClubDetailActivity(ActivityDetailActivity.this, clubId);
                }
                break;
            default:
                break;
        }

    }


    /**
     * Works only once a detail is loaded and joining is open. A cost of 0 or more opens the
     * payment menu, with this activity as the listener for its three choices; a negative cost sets
     * payMode to "1" and joins at once.
     */
    private void showPayment() {
        if (detail != null) {
            if (detail.can_join) {
                if (detail.cost >= 0) {
                    View vs = LayoutInflater.from(this).inflate(R.layout.layout_payment_menu, null);
                    OptionDialogHelper.showCustomDialog(ActivityDetailActivity.this, vs, "取消", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null);

                    TextView balanceTv = (TextView) vs.findViewById(R.id.tv_pay_balance);
                    balanceTv.setOnClickListener(this);
                    TextView wxTv = (TextView) vs.findViewById(R.id.tv_pay_wx);
                    wxTv.setOnClickListener(this);
                    TextView aliTv = (TextView) vs.findViewById(R.id.tv_pay_ali);
                    aliTv.setOnClickListener(this);

                } else {
                    payMode = "1";
                    Join();
                }
            }
        }
    }

    /**
     * Sends aId with the current payMode; the response comes back to onSuccess as
     * CODE_ACTIVITY_JOIN.
     */
    private void Join() {
        showProgressDialog("正在参加...");
        presenter.joinActivity(aId, payMode);
    }

    public static void startActivityDetailActivity(Context c, String aid) {

        Intent it = new Intent(c, ActivityDetailActivity.class);

        it.putExtra(ACTIVITY_KEY, aid);

        c.startActivity(it);

    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK, which Android needs when the given Context is not an Activity,
     * such as when starting from a push handler.
     */
    public static void startActivityDetailActivityForPush(Context c, String aid) {
        Intent it = new Intent(c, ActivityDetailActivity.class);
        it.putExtra(ACTIVITY_KEY, aid);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(it);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        if (sv != null) {
            sv.onRefreshComplete();
        }

        if (callId == presenter.CODE_GET_ACTIVITY_DETAIL) {
            // A null result leaves the previously loaded detail and screen untouched.
            if (obj != null) {
                detail = (ActivityInfo) obj;
                initActivity();
            }
        } else if (callId == presenter.CODE_ACTIVITY_JOIN) {

            // A paid join only needs a reload; an unpaid one opens the payment screen with the
            // returned order identifier.
            WxPayInfo wxPayInfo = (WxPayInfo) obj;

            if (wxPayInfo.paid) {
                getDetail();
            } else {
                ToPayCampaignActivity.startToPayCampaignActivity(this, wxPayInfo.identifier);
            }


        } else if (callId == presenter.CODE_FOLLOW_ACTIVITY) {
            ToastUtil.shortShow(this, "关注成功");
            getDetail();
        } else if (callId == presenter.CODE_UNFOLLOW_ACTIVITY) {
            ToastUtil.shortShow(this, "已取消关注");
            getDetail();
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        if (sv != null) {
            sv.onRefreshComplete();
        }
        ToastUtil.shortShow(this, msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AccountEventBus(AccountEvent message) {
        switch (message.eventId) {
            case AccountEvent.TYPE_PAY_SUCCESS://支付成功
                ToastUtil.shortShow(this, "支付成功！");
                getDetail();
                break;
            case AccountEvent.TYPE_PAY_FAILD:
                ToastUtil.shortShow(this, "支付失败！");
                break;
            case AccountEvent.TYPE_PAY_CANCEL://取消支付
                ToastUtil.shortShow(this, "取消支付！");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Balances the register in initView; without it EventBus would keep delivering to, and
        // holding onto, the destroyed activity.
        EventBus.getDefault().unregister(this);

    }
}

/*
 * Builds the profile tab in one of two states. Signed out, it shows only the login prompt. Signed
 * in, it fills the name, avatar, handicap, address, points, balance, coins and match summaries
 * from the UserInfo held by ShareApp. initView finds every view, registers for EventBus
 * AccountEvent messages and calls checkLogin, which picks the state and, for a signed-in user,
 * calls refreshUser to fill the fields. Later login changes arrive through AccountEventBus and
 * rerun checkLogin or refreshUser on the main thread. onClick routes each menu row to its screen,
 * and most entries require login and show a toast otherwise.
 */
package org.rendara.badminton.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.wechat.Wechat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valterel.tools.utils.CommonUtils;
import com.valterel.tools.utils.DensityUtil;
import com.valterel.tools.utils.GlideCircleTransform;
import com.valterel.tools.utils.LogUtil;
import com.valterel.tools.utils.ToastUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.activitys.FeedBackActivity;
import org.rendara.badminton.activitys.LastMatchListActivity;
import org.rendara.badminton.activitys.LoginActivity;
import org.rendara.badminton.activitys.MainSettingActivity;
import org.rendara.badminton.activitys.MyClubListActivity;
import org.rendara.badminton.activitys.MyFavorteActivity;
import org.rendara.badminton.activitys.MyOrderActivity;
import org.rendara.badminton.activitys.TotalMatchActivity;
import org.rendara.badminton.activitys.UserDetailActivity;
import org.rendara.badminton.activitys.VenueUsersListActivity;
import org.rendara.badminton.base.BaseFragment;
import org.rendara.badminton.beans.UserInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.message.AccountEvent;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.utils.JPushUtils;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;

/**
 * Every clickable view registered in initView is handled by the single onClick switch below.
 */
public class MyFragment  extends BaseFragment implements View.OnClickListener {

    TextView loginTv;
    TextView unameTv;
    TextView addrTv;
    TextView levelTv;
    TextView moneyTv;
    TextView pointTv;
    TextView venuerTv;
    ImageView headerIv;
    RowView lastRow, totalRow;
    View loginView; //登陆view
    /**
     * Set from ShareApp in checkLogin and refreshUser; onClick reads it for the user id passed to
     * the match screens.
     */
    private UserInfo userInfo;
    private UserPresenter userPresenter;

    View infoView;//资料
    View userView;//个人名字等资料
    View lineView;//分割线
    View scrollView;//滚动条
    TextView coinTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates against container without attaching, so the root layout params from XML are
        // kept and the fragment manager adds the view itself.
        View vs = inflater.inflate(R.layout.fragment_my, container, false);
        initView(vs);
        return vs;
    }

    /**
     * 初始化控件
     *
     * @param v
     */
    private void initView(View v) {
        // EventBus rejects a second registration of the same subscriber, so the guard matters when
        // the view is created again for this fragment instance; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        CommonUtils.setFullScreenEnable(getActivity(), false);


        CommonUtils.setTopMenus(getActivity(), (LinearLayout) v.findViewById(R.id.ll_root));

        TopView topView = (TopView) v.findViewById(R.id.topView);
        // The top bar's right button opens the settings screen.
        topView.setOnRightListener(new TopView.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                MainSettingActivity.startSettingActivity(getActivity());
            }
        });

        headerIv = (ImageView) v.findViewById(R.id.iv_avator);
        // view_detail and tv_uname share one branch in onClick.
        v.findViewById(R.id.view_detail).setOnClickListener(this);
        userView = v.findViewById(R.id.view_user);
        lineView = v.findViewById(R.id.line_header);
        infoView = v.findViewById(R.id.view_user_info);

        unameTv = (TextView) v.findViewById(R.id.tv_uname);
        levelTv = (TextView) v.findViewById(R.id.tv_level);
        addrTv = (TextView) v.findViewById(R.id.tv_addr);
        moneyTv = (TextView) v.findViewById(R.id.tv_money);
        coinTv = (TextView) v.findViewById(R.id.tv_game_coin);
        pointTv = (TextView) v.findViewById(R.id.tv_point);
        unameTv.setOnClickListener(this);

        loginTv = (TextView) v.findViewById(R.id.tv_login_action);
        loginTv.setOnClickListener(this);
        loginView = v.findViewById(R.id.view_login);
        scrollView = v.findViewById(R.id.view_scroll);

        // Both callback methods are empty, so the result of HttpGetUserInfo is not read here; the
        // shown data comes from ShareApp through checkLogin and refreshUser.
        userPresenter = new UserPresenter(new BaseCallBack() {
            @Override
            public void onSuccess(int callId, int status, Object obj, String msg) {

            }

            @Override
            public void onFaild(int callId, int errorId, String msg) {

            }
        });
        getUser();
        lastRow = (RowView) v.findViewById(R.id.row_last_match);
        lastRow.setOnClickListener(this);
        totalRow = (RowView) v.findViewById(R.id.row_total_match);
        totalRow.setOnClickListener(this);

        v.findViewById(R.id.tv_my_orders).setOnClickListener(this);
        v.findViewById(R.id.tv_rooms).setOnClickListener(this);

        v.findViewById(R.id.tv_share).setOnClickListener(this);
        v.findViewById(R.id.tv_contact).setOnClickListener(this);
        v.findViewById(R.id.tv_feedback).setOnClickListener(this);
        v.findViewById(R.id.tv_my_favorite).setOnClickListener(this);
        venuerTv = (TextView)v.findViewById(R.id.tv_my_venue);
        venuerTv.setOnClickListener(this);
        lastRow.setOnClickListener(this);
        totalRow.setOnClickListener(this);

        // Runs after every view reference is assigned, because checkLogin reads them to decide
        // what to show.
        checkLogin();
    }

    /**
     * 请求网络获取用户数据
     */
    private void getUser() {
        // The presenter is created in initView just before getUser is first called.
        if (userPresenter != null) {
            userPresenter.HttpGetUserInfo();
        }

    }

    private void checkLogin() {
        // Signed out: unameTv shows a prompt, and the avatar, user block, info block and divider
        // are hidden, with the login view shown in place of the scroll content.
        if (!ShareApp.getInstance().isLogin()) {
            if (unameTv != null)
                unameTv.setText("您还未登录！");
            if (headerIv != null)
                headerIv.setVisibility(View.GONE);

            if (userView != null) {
                userView.setVisibility(View.GONE);
            }
            if (infoView != null) {
                infoView.setVisibility(View.GONE);
            }
            if (lineView != null) {
                lineView.setVisibility(View.GONE);
            }
            // scrollView and loginView are used without null checks, so the layout must contain
            // both.
            scrollView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            // If ShareApp has no UserInfo, the scroll area is shown but the name, blocks and
            // fields keep whatever state they had before.
            userInfo = ShareApp.getInstance().getUserInfo();
            if (userInfo != null) {
                if (unameTv != null) {
                    unameTv.setVisibility(View.VISIBLE);
                    // Appending "" turns a null username into the text "null" instead of passing
                    // null to setText.
                    unameTv.setText(userInfo.username + "");
                }
                if (userView != null) {
                    userView.setVisibility(View.VISIBLE);
                }
                if (infoView != null) {
                    infoView.setVisibility(View.VISIBLE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.VISIBLE);
                }
                // Fills the avatar, figures and match rows; refreshUser checks login again itself.
                refreshUser();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.row_last_match:
                //跳转到最近的列表
                if (ShareApp.getInstance().isLogin()) {
                    //已经登录的用户可以查看最近的所有成绩
                    String uid = userInfo.getUserId();
                    LastMatchListActivity.startLastMatchListActivityFor(getActivity(), uid);
                } else {
                    ToastUtil.shortShow(getContext(), "请先登录！");
                }
                break;
            case R.id.row_total_match:
                if (ShareApp.getInstance().isLogin()) {
                    //已经登录的用户可以查看所有的比赛
                    String uid = userInfo.getUserId();
                    TotalMatchActivity.startTotalMatchActivityFor(getContext(), uid);
                } else {
                    ToastUtil.shortShow(getContext(), "请先登录！");
                }
                break;
            case R.id.tv_my_venue:
                // No login check on this entry; refreshUser shows it only when userInfo.has_venue
                // is set.
                VenueUsersListActivity.startVenueUsersListActivity(getContext());
                break;
            case R.id.tv_my_orders:
                if (ShareApp.getInstance().isLogin()) {
                    MyOrderActivity.startMyOrderActivity(getActivity());
                } else {
                    ToastUtil.shortShow(getContext(), "请先登录！");
                }

                break;
            case R.id.tv_rooms:
                if (ShareApp.getInstance().isLogin()) {
                    MyClubListActivity.startMyClubListActivity(getActivity());
                } else {
                    ToastUtil.shortShow(getContext(), "请先登录！");
                }
                break;
            case R.id.tv_contact:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent it = new Intent(Intent.ACTION_DIAL);
                it.setData(Uri.parse("tel:0000-00000000"));
                getActivity().startActivity(it);
                break;
            case R.id.tv_feedback:
                FeedBackActivity.startFeedBackActivity(getActivity());
                break;
            case R.id.tv_my_favorite:
                if (ShareApp.getInstance().isLogin()) {
                    MyFavorteActivity.startMyFavorteActivity(getActivity());
                } else {
                    ToastUtil.shortShow(getContext(), "请先登录！");
                }

                break;
            case R.id.tv_share:
                // Initialises the share SDK on every tap, before isClientValid is checked.
                JShareInterface.init(getContext());
                //判断是否安装了微信客户端
                if (JShareInterface.isClientValid(Wechat.Name)) {
                    // Nothing happens when the WeChat client is not valid, and the listener
                    // methods are empty, so completion, error and cancel are all ignored.
                    JPushUtils.share(getActivity(), new PlatActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                        }

                        @Override
                        public void onError(Platform platform, int i, int i1, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(Platform platform, int i) {

                        }
                    });
                }
                break;
            // For the name text and the detail area, signed-in users open their detail screen and
            // everyone else is sent to login.
            case R.id.tv_uname:
            case R.id.view_detail:
                if (ShareApp.getInstance().isLogin())
                    UserDetailActivity.startUserDetailActivity(getContext());
                else
                    LoginActivity.startLoginActivity(getActivity());
                break;
            case R.id.tv_login_action:
                // Acts only when signed out, which matches checkLogin showing this button only in
                // the signed-out state.
                if (!ShareApp.getInstance().isLogin()) {
                    LoginActivity.startLoginActivity(getActivity());
                }
                break;
        }
    }


    /**
     * 接收EventBus发送过来的信息
     *
     * @param message 发送的信息实体类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AccountEventBus(AccountEvent message) {
        // Runs on the main thread (ThreadMode.MAIN), so the view changes made in checkLogin and
        // refreshUser are allowed here.
        switch (message.eventId) {
            case AccountEvent.TYPE_RELOGIN_ACCOUNT:
                // Re-renders the signed-out or signed-in state first, then opens the login screen.
                checkLogin();
                LoginActivity.startLoginActivity(getActivity());
                break;
            case AccountEvent.TYPE_LOGIN_ACCOUNT_SUCCESS:
                LogUtil.show("get_success");
                checkLogin();
                break;
            case AccountEvent.TYPE_LOGIN_GET_USERINFO:
                // Only refills the fields; it does not switch between the signed-in and signed-out
                // layouts.
                refreshUser();
                break;
        }
    }

    private void refreshUser() {
        // Does nothing when signed out; otherwise userInfo is read from ShareApp and used without
        // a null check.
        if (ShareApp.getInstance().isLogin()) {
            userInfo = ShareApp.getInstance().getUserInfo();
            String avatorUrl = userInfo.avatar;
            if (headerIv != null) {
                headerIv.setVisibility(View.VISIBLE);
                // Loads the avatar URL as a bitmap, center-cropped and clipped to a circle by
                // GlideCircleTransform. It caches on disk and shows the default user icon until
                // the image loads.
                Glide.with(getActivity()).load(avatorUrl)
                        .asBitmap()
                        .centerCrop()

                        .diskCacheStrategy(DiskCacheStrategy.ALL).
                                placeholder(R.mipmap.icon_default_user)
                       .transform(new GlideCircleTransform(getContext()))
                        .into(headerIv);

            }
            if (userView != null) {
                userView.setVisibility(View.VISIBLE);
            }
            if (unameTv != null) {
                unameTv.setVisibility(View.VISIBLE);
                unameTv.setText(userInfo.username);
            }

            // venuerTv is the my-venue entry and is shown only to users with has_venue; it is used
            // without a null check.
            if (userInfo.has_venue) {
                venuerTv.setVisibility(View.VISIBLE);
            } else {
                venuerTv.setVisibility(View.GONE);
            }

            if (levelTv != null) {
                // The span starts at index 4, right after the four-character label, so the
                // bracketed value is drawn grey at 12dp. Example: handicap 3 gives "球技让分[3]" of
                // length 7, styled from 4 to 7, which is "[3]".
                String level = "球技让分[" + userInfo.getHandicap() + "]";
                SpannableString levelSp = new SpannableString(level);
                levelSp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_666)), 4, level.length(), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                // dip2px converts 12dp to pixels, because AbsoluteSizeSpan with one argument takes
                // a size in pixels.
                levelSp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(getContext(), 12)), 4, level.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                levelTv.setText(levelSp);
            }
            if (addrTv != null) {
                // The label "地址 " is three characters and the span starts at 2, so the space and
                // the address are styled; example: address "A" gives length 4, styled from 2 to 4.
                String addr = "地址 " + userInfo.getAddr();
                SpannableString addrSp = new SpannableString(addr);
                addrSp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_666)), 2, addr.length(), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                addrSp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(getContext(), 12)), 2, addr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                addrTv.setText(addrSp);
            }
            if (pointTv != null) {
                pointTv.setText(userInfo.point + "");
            }
            if (moneyTv != null) {
                moneyTv.setText(userInfo.balance + "");
            }
            if (coinTv != null) {
                coinTv.setText(userInfo.coin + "");
            }
            if (totalRow != null) {
                totalRow.getTitleTextView().setText("战绩汇总");
                // split takes a regex, so the dot is escaped and only the part before the first
                // dot is kept. Example: "66.7" splits into "66" and "7" and shows 胜率66, while a
                // rate with no dot is kept whole.
                String[] pointArr = userInfo.win_rate.split("\\.");
                String rateInt = userInfo.win_rate;
                if (pointArr != null && pointArr.length >= 1) {
                    rateInt = pointArr[0];
                }
                String desc = "赢" + userInfo.win_count + " 输"
                        + userInfo.lose_count + " 胜率" + rateInt;
                totalRow.getTextView().setText(desc);
            }

            if (lastRow != null) {
                lastRow.getTitleTextView().setText("近期战绩(30场)");
                // Below 30 recent matches only wins and losses are shown. At 30 or more,
                // recent_win_rate is appended as given, without the truncation used for the total
                // rate.
                if (userInfo.recent_match_count < 30) {
                    String lastStr = "赢" + userInfo.recent_win_count + " 输" + userInfo.recent_lose_count + "";
                    lastRow.getTextView().setText(lastStr);
                } else {
                    String lastStr = "赢" + userInfo.recent_win_count + " 输" + userInfo.recent_lose_count + " 胜率" + userInfo
                            .recent_win_rate;
                    lastRow.getTextView().setText(lastStr);

                }

            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so the bus no longer holds or calls this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}

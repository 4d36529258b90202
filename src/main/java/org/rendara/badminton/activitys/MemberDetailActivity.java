/*
 * Shows one member's profile and lets the viewer follow or unfollow them. initView reads the
 * member id from the launching intent, wires the views and asks a UserPresenter for the detail;
 * the presenter is given this activity as its callback. onSuccess stores the returned UserInfo,
 * and initUser fills the header text, the styled spans and the stat rows from it. A successful
 * follow or unfollow triggers a fresh detail load, so the star reflects the server's new state. A
 * progress dialog is shown before each request and hidden on every success or failure.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valterel.tools.utils.DensityUtil;
import com.valterel.tools.utils.GlideCircleTransform;
import com.valterel.tools.utils.ToastUtil;

import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.UserInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.views.RowView;
import org.rendara.badminton.views.TopView;

public class MemberDetailActivity extends BaseActivity implements BaseCallBack, View.OnClickListener {
    ImageView avatorIv;
    TextView unameTv;
    TextView levelTv;
    TextView addrTv;
    TextView starTv;
    String uid;
    /**
     * Intent extra key shared by startMemberDetailActivity and initView for the member id.
     */
    public static String KEY_USERID = "user_id";
    RowView totalMatchRow;
    RowView recentRow;
    RowView actionRow;
    RowView goodAtRow;
    RowView ageRow;
    RowView clubRow;

    UserPresenter userPresenter;
    UserInfo users;

    /**
     * Mirrors the server's followed flag from the last detail load; onClick uses it to choose
     * between follow and unfollow.
     */
    boolean favorited = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_detail);
        initView();
    }

    private void initView() {
        TopView topView = (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });

        // uid stays null when no extra was supplied, and that null is then passed to every
        // presenter call.
        if (getIntent() != null) {
            uid = getIntent().getStringExtra(KEY_USERID);
        }
        avatorIv = (ImageView) findViewById(R.id.iv_avator);
        unameTv = (TextView) findViewById(R.id.tv_uname);
        levelTv = (TextView) findViewById(R.id.tv_level);
        addrTv = (TextView) findViewById(R.id.tv_addr);
        starTv = (TextView) findViewById(R.id.tv_star);
        starTv.setOnClickListener(this);
        totalMatchRow = (RowView) findViewById(R.id.row_total_match);
        totalMatchRow.setOnClickListener(this);
        recentRow = (RowView) findViewById(R.id.row_last_match);
        recentRow.setOnClickListener(this);
        actionRow = (RowView) findViewById(R.id.row_action);
        clubRow = (RowView) findViewById(R.id.row_club);
        goodAtRow = (RowView) findViewById(R.id.row_good_at);
        ageRow = (RowView) findViewById(R.id.row_year);

        // The presenter must exist before getDetail runs, since getDetail calls it directly.
        userPresenter = new UserPresenter(this);
        getDetail();
    }

    private void getDetail() {
        showProgressDialog("正在获取用户信息...");
        userPresenter.getMemberDetail(uid);
    }

    private void initUser() {
        // Nothing is filled in until a detail response has arrived, so the views keep their layout
        // defaults until then.
        if (users != null) {
            if (avatorIv != null) {
                Glide.with(this).load(users.avatar).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(this)).placeholder(R.mipmap.icon_image_default).into(avatorIv);
            }
            String uname = users.username;
            unameTv.setText(uname);
            // Zero means no drawable, so any gender other than 1 or 2 clears the right-hand icon
            // next to the name.
            int ures = 0;
            if (users.gender == 1) {
                ures = R.mipmap.icon_male;
            } else if (users.gender == 2) {
                ures = R.mipmap.icon_female;
            }
            unameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, ures, 0);

            String levelTitle = "球技让分: ";
            String hand = users.handicap;
            if (TextUtils.isEmpty(hand)) {
                hand = "尚未评测";
            }
            // The size and colour spans start at the title length, so only the value is enlarged
            // and greyed. With an empty handicap, the text is the 6-character title plus the
            // 4-character fallback, and the spans cover characters 6 to 10.
            SpannableString ssLevel = new SpannableString(levelTitle + hand);
            ssLevel.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(this, 16)), levelTitle.length(), ssLevel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssLevel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_666)), levelTitle.length(), ssLevel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            levelTv.setText(ssLevel);

            String addrTitle = "地区: ";
            SpannableString addrSp = new SpannableString(addrTitle + users.getAddr());
            // Same text as addrSp, built again only so its length can serve as the span end.
            String addrStr = (addrTitle + users.getAddr());
            addrSp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(this, 16)), addrTitle.length(), addrStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            addrSp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_666)), addrTitle.length(), addrStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            addrTv.setText(addrSp);

            totalMatchRow.getTitleTextView().setText("总赛数" + users.match_count + "场");
            // Losses are derived rather than sent: 10 matches with 6 wins gives 6赢4输, followed by
            // the win rate.
            String totalStr = users.win_count + "赢" + (users.match_count - users.win_count) + "输" + users.win_rate + "胜";
            totalMatchRow.getTextView().setText(totalStr);

            recentRow.getTitleTextView().setText("最近" + users.recent_match_count + "场");
            String lastStr = users.recent_win_count + "赢" + (users.recent_match_count - users.recent_win_count) + "输" + users.recent_win_rate + "胜";
            recentRow.getTextView().setText(lastStr);

            ageRow.getTextView().setText(users.experience + "");

            actionRow.getTextView().setText(users.campaigns_count + "次");
            clubRow.getTextView().setText(users.clubs_count + "个");

            goodAtRow.getTextView().setText(users.getGoodAt() + "");

            // The star's selected state follows the server after each reload, including the reload
            // that comes after a follow or unfollow.
            favorited = users.followed;
            starTv.setSelected(favorited);
        }

    }

    /**
     * Launcher; the id passed here is what initView reads back under KEY_USERID.
     */
    public static void startMemberDetailActivity(Context context, String uid) {
        Intent intent = new Intent(context, MemberDetailActivity.class);
        intent.putExtra(KEY_USERID, uid);
        context.startActivity(intent);
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // The dialog is hidden first for every outcome, then the call id picks the action: a
        // detail load repaints the screen, and a follow change reloads the detail.
        if (userPresenter.CODE_GET_MEMBER_DETAIL == callId) {
            users = (UserInfo) obj;
            initUser();
        } else if (callId == userPresenter.CODE_FOLLOW || callId == userPresenter.CODE_NUFOLLOW) {
            getDetail();
        }
    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        // Only a failed detail load shows the message; a failed follow change just closes the
        // dialog and leaves the star as it was.
        if (userPresenter.CODE_GET_MEMBER_DETAIL == callId) {
            ToastUtil.shortShow(this, msg);
        }
    }

    private void follow() {
        showProgressDialog("关注...");
        userPresenter.followUser(uid);
    }

    private void unFollow() {
        showProgressDialog("取消关注...");
        userPresenter.unfollowUser(uid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.row_last_match:
                LastMatchListActivity.startLastMatchListActivityFor(this, uid);
                break;
            case R.id.row_total_match:
                TotalMatchActivity.startTotalMatchActivityFor(this, uid);
                break;
            case R.id.tv_star:
                // The choice rests on favorited, not on the star's selected state, and neither one
                // changes until the reload after a success.
                if (!favorited) {
                    follow();
                } else {
                    unFollow();
                }
                break;
        }
    }
}

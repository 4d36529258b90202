/*
 * Shows the generated schedule from an InnerPreiewInfo passed in the intent and submits it from
 * the top bar's right button. The info's matches fill a RecyclerView, and its members fill a grid
 * in the list header under the event title. Submitting sends the whole info through
 * MatchPresenter. On success the screen posts TYPE_ADD_MATCH_FINISH, so the creating screen closes
 * too, and then finishes itself.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.rendara.badminton.R;
import org.rendara.badminton.adapters.PreviewEntityAdapter;
import org.rendara.badminton.adapters.UsersGridViewAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.InnerMatchInfo;
import org.rendara.badminton.beans.InnerPreiewInfo;
import org.rendara.badminton.beans.MemberInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.MatchPresenter;
import org.rendara.badminton.views.MyGridView;
import org.rendara.badminton.views.TopView;

/**
 * 类描述：创建内部球会赛预览
 */
public class CreateInnerMatchPreViewActivity extends BaseActivity {

    public static String KEY_INFO = "info";
    TopView topView;
    InnerPreiewInfo info;
    RecyclerView lv;
    PreviewEntityAdapter adapter;
    ArrayList<InnerMatchInfo> list = new ArrayList<>();
    ArrayList<MemberInfo> users = new ArrayList<>();
    MatchPresenter presenter;
    TextView titleTv;
    MyGridView gridView;// 人员显示
    UsersGridViewAdapter userAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_match_preview);
        initView();
    }

    private void initView() {
        info = (InnerPreiewInfo) getIntent().getSerializableExtra(KEY_INFO);
        // Without the info nothing can be shown, so the screen closes at once; finish does not end
        // onCreate, hence the return.
        if (info == null) {
            ToastUtil.shortShow(this, "生成预览失败！");
            finish();
            return;
        }
        // 顶部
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
                submit();
            }
        });
        // 内容
        lv = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager lp = new LinearLayoutManager(this);
        lv.setLayoutManager(lp);
        // initData must run before the adapters are built, because it replaces list and users with
        // the info's own lists, and each adapter is given whatever these fields hold when it is
        // constructed.
        initData();
        adapter = new PreviewEntityAdapter(this, list);
        View headView = LayoutInflater.from(this).inflate(R.layout.view_grid_header, lv, false);
        titleTv = (TextView) headView.findViewById(R.id.tv_title);
        titleTv.setText(info.megagame_title);
        gridView = (MyGridView) headView.findViewById(R.id.gv_list);
        adapter.setHeaderView(headView);
        lv.setAdapter(adapter);
        if (gridView != null) {
            userAdapter = new UsersGridViewAdapter(this, users);
            gridView.setAdapter(userAdapter);
        }
        // Success and failure both close the progress dialog that submit opened.
        presenter = new MatchPresenter(new BaseCallBack() {
            @Override
            public void onSuccess(int callId, int status, Object obj, String msg) {
                hiddenDialog();
                ToastUtil.shortShow(CreateInnerMatchPreViewActivity.this, "生成成功！");
                // CreateInnerMatchActivity subscribes to this event and finishes, so going back
                // does not return to the filled-in form.
                EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_ADD_MATCH_FINISH));
                finish();
            }

            @Override
            public void onFaild(int callId, int errorId, String msg) {
                hiddenDialog();
                ToastUtil.shortShow(CreateInnerMatchPreViewActivity.this, msg);
            }
        });
    }

    private void initData() {
        if (info != null) {
            // Takes the info's own lists in place of the empty ones created with the fields.
            list = info.matches;
            users = info.members;
        }
    }

    public void submit() {
        // The creating screen sets clubId before launch; without it nothing is sent.
        if (TextUtils.isEmpty(info.clubId)) {
            ToastUtil.shortShow(this, "没有球会ID");
        } else {
            showProgressDialog("正在提交...");
            presenter.addInnerMatch(info);
        }
    }

    public static void startCreateInnerMatchPreViewActivity(Context c, InnerPreiewInfo info) {
        Intent it = new Intent(c, CreateInnerMatchPreViewActivity.class);
        // The info travels as a Serializable extra and is read back with getSerializableExtra in
        // initView.
        it.putExtra(KEY_INFO, info);
        c.startActivity(it);
    }
}

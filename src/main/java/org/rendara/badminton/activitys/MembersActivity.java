/*
 * Lists a club's members in a pull-to-refresh list and lets privileged roles change a member's
 * role, playing status or membership. The club id and the viewer's role come either from a
 * ClubDetailInfo extra or from separate id and role extras; without a club id the screen closes.
 * Members are fetched a page at a time through a ClubsPresenter, which is given this activity as
 * its callback. The shared page counter decides whether a response replaces memberInfos or extends
 * it. Each delete, role change or status change goes through a confirmation dialog and, once it
 * succeeds, reloads the list from page 1.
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
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.adapters.MemberListAdapter;
import org.rendara.badminton.adapters.MultItemSlideListener;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.ClubDetailInfo;
import org.rendara.badminton.beans.MemberInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.ClubsPresenter;
import org.rendara.badminton.views.TopView;

public class MembersActivity extends BaseActivity implements View.OnClickListener, BaseCallBack {
    public static String KEY_ID = "id";
    public static String KEY_ROLE = "role";
    public static String KEY_INFO = "info";
    PullToRefreshListView lv;
    MemberListAdapter adapter;
    ArrayList<MemberInfo> memberInfos = new ArrayList<>();
    /**
     * Viewer's role in the club, 0 when neither extra supplies one. Role 1 may add members, roles
     * 1 and 2 see the tip, and the adapter receives the role too.
     */
    private int roleId = 0;
    private String clubId = "";
    ClubsPresenter presenter;
    /**
     * Next page to request, starting at 1; onSuccess advances it after each non-null member page.
     */
    private int page = 1;
    ClubDetailInfo detail;
    TextView totalTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members);
        initView();
    }

    TextView tipTv;

    private void initView() {
        // finish only schedules the close, so the else branch is what keeps the rest of setup from
        // running.
        if (getIntent() == null) {
            finish();
        } else {
            detail = (ClubDetailInfo) getIntent().getSerializableExtra(KEY_INFO);
            clubId = getIntent().getStringExtra(KEY_ID);
            roleId = getIntent().getIntExtra(KEY_ROLE, 0);
            // A ClubDetailInfo extra wins over the separate id and role extras, whichever launcher
            // was used.
            if (detail != null) {
                clubId = detail.identifier;
                roleId = detail.club_role_id;
            }
            // With no club id, the activity closes before the presenter is created, so no request
            // is ever sent.
            if (TextUtils.isEmpty(clubId)) {
                finish();
            } else {
                TopView topView = (TopView) findViewById(R.id.topView);
                topView.setOnLeftListener(new TopView.OnLeftClickListener() {
                    @Override
                    public void onLeftClick(View v) {
                        onBackPressed();
                    }
                });
                tipTv = (TextView) findViewById(R.id.tv_tip);
                totalTv = (TextView) findViewById(R.id.tv_total);
                findViewById(R.id.iv_add_member).setOnClickListener(this);
                // Only role 1 keeps the add button; the tip shows for roles 1 and 2.
                if (roleId != 1) {
                    findViewById(R.id.iv_add_member).setVisibility(View.GONE);
                }
                if (roleId == 1 || roleId == 2) {
                    tipTv.setVisibility(View.VISIBLE);
                } else {
                    tipTv.setVisibility(View.GONE);
                }

                lv = (PullToRefreshListView) findViewById(R.id.member_list);
                View vs = LayoutInflater.from(this).inflate(R.layout.view_data_empty, null);
                lv.setEmptyView(vs);
                lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Pulling down resets to page 1, which makes onSuccess replace the list.
                        // Pulling up requests the page after the last one loaded.
                        page = 1;
                        httGetMember();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        httGetMember();
                    }
                });
                // BOTH enables the pull-down reload and pull-up next-page handlers registered
                // above.
                lv.setMode(PullToRefreshBase.Mode.BOTH);
                adapter = new MemberListAdapter(this, memberInfos, roleId);
                adapter.setItemSlideListener(new MultItemSlideListener() {
                    @Override
                    public void onItemClick(int funId, int pos, String uid) {
                        // Action 1 opens the role menu for the row. Action 2 asks to flip the
                        // member's status, requesting 1 when the current status is 0 and 0 for any
                        // other status.
                        if (funId == 1) {//修改
                            showSelectRole(uid, pos);
                        } else if (funId == 2) {
                            String uname = memberInfos.get(pos).name;
                            String tuStatus;
                            String msg;
                            if (memberInfos.get(pos).status == 0) {
                                tuStatus = "1";
                                msg = "是否设置" + uname + "为参赛状态？";
                            } else {
                                tuStatus = "0";
                                msg = "是否设置" + uname + "为休息状态？";
                            }
                            setStatusDialog(uid, msg, tuStatus);
                        }
                    }
                });
                adapter.setItemClick(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row id, not the position, is used as the index into memberInfos
                        // here.
                        int pos = (int) id;
                        String uid = memberInfos.get(pos).identifier;
                        MemberDetailActivity.startMemberDetailActivity(MembersActivity.this, uid);
                    }
                });
                lv.setAdapter(adapter);
                presenter = new ClubsPresenter(this);
                httGetMember();
            }
        }
    }

    private void httGetMember() {
        showProgressDialog("正在获取成员...");
        presenter.getClubMembers(clubId, page);
    }

    /**
     * Only the confirm button sends the request; cancel just dismisses the dialog.
     */
    private void setStatusDialog(String uid, String msg, String status) {
        OptionDialogHelper.showDialog(this, "设置状态", msg, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                httpStatus(uid, status);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * @param uid
     * @param status 0 休息 1 参赛
     */
    private void httpStatus(String uid, String status) {
        showProgressDialog("正在设置状态...");
        presenter.updateClubStatus(uid, clubId, status);
    }


    /**
     * Flag 1 deletes the member and flag 0 sends the new role; any other flag does nothing. The
     * roleId parameter hides the field of the same name.
     */
    private void dealAction(String uid, int roleId, int flag) {
        if (flag == 1) {
            showProgressDialog("删除会员...");
            presenter.delMember(clubId, uid);
        } else if (flag == 0) {
            showProgressDialog("更新角色...");
            presenter.updateMember(clubId, uid, roleId);
        }

    }

    private void showSelectRole(final String uid, final int pos) {
        // menus and roleIds are parallel arrays: the tapped index picks the role id. For example,
        // 提拔理事 at index 2 gives 2, and the -1 at index 0 stands for removal.
        final String[] menus = new String[]{"移出球会", "客串嘉宾", "提拔理事", "转移会长"};
        final String uname = memberInfos.get(pos).name;
        final int[] roleIds = new int[]{-1, 4, 2, 1};
        OptionDialogHelper.showMenuDialog(this, menus, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int optionId = roleIds[which];
                String msg = "";
                if (optionId == -1) {
                    msg = "是否要把" + uname + "移出球会";
                } else if (optionId == 4) {
                    msg = "是否要设置" + uname + "为嘉宾";
                } else if (optionId == 2) {
                    msg = "是否要提拔" + uname + "为理事";
                } else if (optionId == 1) {
                    msg = "是否要转移会长给" + uname;
                }
                askDialog(optionId, uid, msg);
            }
        });
    }

    /**
     * Role -1 becomes a delete (flag 1); every other role becomes a role update (flag 0).
     */
    private void askDialog(final int role_id, final String muid, String msg) {
        OptionDialogHelper.showDialog(this, "操作提示", msg, "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (role_id == -1) {
                    dealAction(muid, role_id, 1);
                } else {
                    dealAction(muid, role_id, 0);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_member:
                MemberApplyActivity.startMemberApplyActivity(this, clubId);
                break;
        }
    }

    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // Stops the pull indicator for every reply, whatever the call id.
        if (lv != null) {
            lv.onRefreshComplete();
        }

        if (callId == presenter.CODE_GET_CLUB_MEMBERS) {
            if (obj != null) {
                ArrayList<MemberInfo> mList = (ArrayList<MemberInfo>) obj;
                // Page 1 replaces the list and later pages append. For example, the first load
                // sets page to 2; a pull-up then fetches page 2, appends it and sets page to 3.
                if (page == 1) {
                    memberInfos.clear();
                }
                memberInfos.addAll(mList);
                page++;
                adapter.notifyDataSetChanged();
                // The count covers members loaded so far, so it grows as more pages are pulled up.
                int len = memberInfos.size();
                if (totalTv != null) {
                    String totalStr = len + "个会员";
                    totalTv.setText(totalStr);
                }
            } else {
                // A null page leaves page unchanged; the toast only appears when an earlier page
                // was already loaded.
                if (page > 1) {
                    ToastUtil.shortShow(this, "没有更多数据");
                }
            }
        } else if (callId == presenter.CODE_DEL_MEMBER) {
            ToastUtil.shortShow(this, "删除成功");
            // Delete and both updates reload from page 1, which replaces the list.
            page = 1;
            httGetMember();
        } else if (callId == presenter.CODE_UPDATE_MEMBER) {
            ToastUtil.shortShow(this, "更新成功");
            page = 1;
            httGetMember();
        } else if (callId == presenter.CODE_UPDATE_STATUS) {
            ToastUtil.shortShow(this, "更新成功");
            page = 1;
            httGetMember();
        }

    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        if (lv != null) {
            lv.onRefreshComplete();
        }
        // Every failure shows the message, whichever request it came from.
        ToastUtil.shortShow(this, msg);
        if (callId == presenter.CODE_GET_CLUB_MEMBERS) {

        }
    }

    /**
     * Launches with a bare club id and role; initView uses these only when no KEY_INFO extra is
     * present.
     */
    public static void startMembersActivityByOwner(Context context, String id, int role) {
        Intent intent = new Intent(context, MembersActivity.class);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_ROLE, role);
        context.startActivity(intent);
    }

    /**
     * Launches with the whole club detail, from which initView takes both the club id and the
     * viewer's role.
     */
    public static void startMembersActivity(Context context, ClubDetailInfo detail) {
        Intent intent = new Intent(context, MembersActivity.class);
        intent.putExtra(KEY_INFO, detail);
        context.startActivity(intent);
    }
}

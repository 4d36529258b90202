/*
 * Lists the user's saved addresses in a pull-to-refresh list. Each row swipes left to reveal
 * delete and edit buttons. UserPresenter fetches and deletes addresses and reports back through
 * onSuccess and onFaild, keyed by call id. A successful delete starts a fresh fetch, and an OK
 * result from the edit screen (request code 33) does the same. When opened through
 * startMyAddrActivityForSelect the screen runs in selection mode, and tapping a row returns that
 * address to the caller as the activity result.
 */
package org.rendara.badminton.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.utils.OptionDialogHelper;
import com.valterel.tools.utils.ToastUtil;
import com.valterel.tools.views.SwipeMenuLayout;

import java.util.ArrayList;

import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.AddrInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.presenters.UserPresenter;
import org.rendara.badminton.views.TopView;

public class MyAddrActivity extends BaseActivity implements View.OnClickListener, BaseCallBack {

    /**
     * Intent extra key that carries the launch mode; only the value 1, set by
     * startMyAddrActivityForSelect, switches on selection.
     */
    public static String KEY_TYPE = "SELECT_TYPE";//选择模式


    /**
     * Backing list for AddrAdapter; each successful fetch clears and refills it in place, so the
     * adapter keeps reading the same object.
     */
    private ArrayList<AddrInfo> addrInfos = new ArrayList<>();

    private AddrAdapter addrAdapter;
    private PullToRefreshListView lv;
    UserPresenter userPresenter;

    /**
     * Read from KEY_TYPE in initView; only the value 1 changes behaviour, making a tap on a row's
     * body return that address as the activity result.
     */
    private int mode = 0;//表示选择地址，启动类型
    /**
     * The intent that launched this screen; in selection mode it is reused as the result intent,
     * so any extras the caller sent come back along with the chosen address.
     */
    Intent it;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_addrs);
        initView();
    }

    private void initView() {

        ((TopView) findViewById(R.id.topView)).setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        ((TopView) findViewById(R.id.topView)).setOnRightListener(new TopView.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                // Opens the editor for a new address with request code 33, which onActivityResult
                // matches in order to reload the list.
                EditAddrActivity.startEditAddrActivity(MyAddrActivity.this, 33);
            }
        });


        it = getIntent();
        if (it != null) {
            // Stays 0, plain browsing, when the extra is missing.
            mode = it.getIntExtra(KEY_TYPE, 0);
        }

        addrAdapter = new AddrAdapter();

        lv = (PullToRefreshListView) findViewById(R.id.listView);
        lv.setAdapter(addrAdapter);

        // Inflated without a parent; the list shows it whenever the adapter reports zero rows.
        View vs = LayoutInflater.from(this).inflate(R.layout.view_data_empty,null);
        lv.setEmptyView(vs);

        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getAddress();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getAddress();
            }
        });
        // Only pull-down is enabled; the address request takes no page, so each refresh reloads
        // the whole list.
        lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        userPresenter = new UserPresenter(this);

        // First load; the presenter answers through onSuccess with CODE_GET_ADDRS.
        getAddress();
    }

    /**
     * The progress dialog stays up until onSuccess or onFaild hides it.
     */
    private void getAddress() {
        showProgressDialog("正在获取地址...");
        userPresenter.getAddresses();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDelete:

                break;
            case R.id.btnEdit:
                break;
        }
    }

    /**
     * Asks for confirmation first, and only the confirm button sends the delete. Its success
     * callback (CODE_DEL_ADDR) reloads the list from the server rather than removing the row
     * locally.
     */
    private void deleteAddress(final String aid) {
        OptionDialogHelper.showDialog(this, "删除提示", "是否要删除地址？", "删除", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog("删除...");
                userPresenter.deleteAddress(aid);
            }
        },new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 33 with RESULT_OK reloads; a cancelled editor leaves the list as it is.
        if (requestCode == 33 && resultCode == RESULT_OK) {//新建或编辑后的返回
            getAddress();
        }
    }




    /**
     * Caches a row's views in the row's tag so recycled rows skip the findViewById lookups.
     */
    public class AddrHolder {
        TextView titleTv;
        TextView phoneTv;
        TextView detailTv;
        Button delBt;
        Button editBt;

        ImageView editIv;

        View contentView;
    }

    public class AddrAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return addrInfos == null ? 0 : addrInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return addrInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AddrHolder holder;
            // A recycled view is reused only if it carries a holder tag; otherwise a fresh row is
            // inflated and tagged.
            if (convertView != null && convertView.getTag() != null) {
                holder = (AddrHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(MyAddrActivity.this).inflate(R.layout.item_addr, null);
                holder = new AddrHolder();
                holder.titleTv = (TextView) convertView.findViewById(R.id.tv_name);
                holder.phoneTv = (TextView) convertView.findViewById(R.id.tv_phone);
                holder.detailTv = (TextView) convertView.findViewById(R.id.tv_detail);
                holder.delBt = (Button) convertView.findViewById(R.id.btnDelete);
                holder.editBt = (Button) convertView.findViewById(R.id.btnEdit);
                holder.editIv = (ImageView) convertView.findViewById(R.id.iv_edit);
                holder.contentView = convertView.findViewById(R.id.view_content);
                convertView.setTag(holder);
            }

            AddrInfo info = addrInfos.get(position);
            holder.titleTv.setText(info.name);
            holder.phoneTv.setText(info.mobile);
            // Shows the text from getAddress() and the detail text, separated by two spaces.
            holder.detailTv.setText(info.getAddress() + "  " + info.detail);

            // Listeners are set again on every bind because recycled rows move between positions;
            // each one reads addrInfos at the position captured for this bind.
            holder.editIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddrInfo ainfo = addrInfos.get(position);
                    EditAddrActivity.startEditAddrActivityEditMode(MyAddrActivity.this, ainfo, 33);
                }
            });


            ((SwipeMenuLayout) convertView).setIos(false).setLeftSwipe(true);
            // Deletion goes through the confirmation dialog with the row's identifier.
            holder.delBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String aid = addrInfos.get(position).identifier;
                    deleteAddress(aid);
                }
            });

            holder.editBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddrInfo ainfo = addrInfos.get(position);
                    EditAddrActivity.startEditAddrActivityEditMode(MyAddrActivity.this, ainfo, 33);

                }
            });

            // A tap on the row body does nothing in browsing mode; in selection mode it returns
            // the tapped address.
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == 1) {//地址选择使用
                        AddrInfo info = addrInfos.get(position);
                        // Stored under ToPayActivity's key so the caller can read it from the
                        // result intent; setResult and finish then close the screen with
                        // RESULT_OK.
                        it.putExtra(ToPayActivity.KEY_ADDRESS_INFO, info);
                        setResult(RESULT_OK,it);
                        finish();
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Opens the screen in browsing mode, with no KEY_TYPE extra.
     */
    public static void startMyAddrActivity(Context c) {
        Intent it = new Intent(c, MyAddrActivity.class);
        c.startActivity(it);
    }

    /**
     * Precondition: c must be an Activity, because it is cast in order to start for a result. The
     * chosen address comes back under ToPayActivity.KEY_ADDRESS_INFO with the given request code.
     */
    public static void startMyAddrActivityForSelect(Context c, int code) {
        Intent it = new Intent(c, MyAddrActivity.class);
        it.putExtra(KEY_TYPE, 1);
        ((Activity) c).startActivityForResult(it, code);
    }


    @Override
    public void onSuccess(int callId, int status, Object obj, String msg) {
        hiddenDialog();
        // Ends any pull-to-refresh animation, whichever call finished.
        if (lv != null) {
            lv.onRefreshComplete();
        }
        if (callId == userPresenter.CODE_GET_ADDRS) {
            ArrayList<AddrInfo> infos = (ArrayList<AddrInfo>)obj;
            // A null list leaves the current rows in place instead of emptying them.
            if (infos != null) {
                addrInfos.clear();
                addrInfos.addAll(infos);
                addrAdapter.notifyDataSetChanged();
            }
        } else if (callId == userPresenter.CODE_DEL_ADDR) {
            // Reloads from the server so the list reflects the deletion.
            getAddress();
        }

    }

    @Override
    public void onFaild(int callId, int errorId, String msg) {
        hiddenDialog();
        // Shows the presenter's failure message.
        ToastUtil.shortShow(this,msg);
        if (lv != null) {
            lv.onRefreshComplete();
        }
    }
}

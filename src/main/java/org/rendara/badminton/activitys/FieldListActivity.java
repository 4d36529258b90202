/*
 * Shows the fields of one venue in a pull-to-refresh list and lets the user pick one. The venue id
 * arrives as the KEY extra; without it the activity finishes at once. Each load shows a progress
 * dialog and asks VenuesPresenter for the list. The presenter's callback hides the dialog, ends
 * the refresh and replaces the shown items. Picking an item with a non-empty name saves the
 * field's id and name in preferences, posts a select-field DataEvent and finishes with RESULT_OK.
 */
package org.rendara.badminton.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valterel.tools.utils.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.rendara.badminton.R;
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.adapters.FieldListAdapter;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.beans.FieldInfo;
import org.rendara.badminton.callbacks.BaseCallBack;
import org.rendara.badminton.data.PrefManager;
import org.rendara.badminton.data.message.DataEvent;
import org.rendara.badminton.presenters.VenuesPresenter;
import org.rendara.badminton.views.TopView;

public class FieldListActivity extends BaseActivity {

    /**
     * Extra key for the venue id: startFieldListActivity writes it and initView reads it.
     */
    public static String KEY = "KEY";

    private PullToRefreshListView lv;
    private String vid;
    /**
     * The launching intent, kept so that the item click can add the chosen field name to it and
     * return it as the result.
     */
    private Intent intent;

    VenuesPresenter venuesPresenter;

    FieldListAdapter adapter;

    private ArrayList<FieldInfo> list = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_list);

        initView();
    }

    private void initView(){
        TopView topView = (TopView) findViewById(R.id.topView);
        topView.setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });

        intent = getIntent();
        // Leaving here skips all list and presenter setup, so getFieldList never runs without a
        // venue id.
        if(intent == null){
            finish();
        } else {
            vid = intent.getStringExtra(KEY);
            if(TextUtils.isEmpty(vid)){
                finish();
            } else {
                lv = (PullToRefreshListView) findViewById(R.id.field_list);
                View vs = LayoutInflater.from(this).inflate(R.layout.view_data_empty, null);
                lv.setEmptyView(vs);
                lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        getFieldList();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        getFieldList();
                    }
                });
                adapter = new FieldListAdapter(this, list);
                lv.setAdapter(adapter);
                // Limits refreshing to a pull-down from the top; the pull-up callback would only
                // fire if the mode were changed to include the end.
                lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                venuesPresenter = new VenuesPresenter(new BaseCallBack() {
                    @Override
                    public void onSuccess(int callId, int status, Object obj, String msg) {
                        hiddenDialog();
                        lv.onRefreshComplete();
                        // A null result leaves the current items on screen. Otherwise obj is cast
                        // unchecked to a FieldInfo list, and the list field is cleared and
                        // refilled in place rather than reassigned, since the adapter was built
                        // from this same object.
                        if(obj != null){
                            ArrayList<FieldInfo> mlist = (ArrayList<FieldInfo>) obj;
                            list.clear();
                            list.addAll(mlist);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFaild(int callId, int errorId, String msg) {
                        hiddenDialog();
                        lv.onRefreshComplete();
                        ToastUtil.shortShow(FieldListActivity.this, msg);
                    }
                });
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row id, not the position, is used as the index into list.
                        int pos = (int) id;
                        String fname = list.get(pos).name;
                        if(!TextUtils.isEmpty(fname)){
                            intent.putExtra("fieldName", fname);
                            String fid = list.get(pos).identifier;
                            PrefManager.setPrefString(ShareGlobal.KEY_SELECT_FIELD_ID, fid);
                            PrefManager.setPrefString(ShareGlobal.KEY_SELECT_FIELD_NAME, fname);
                            EventBus.getDefault().post(new DataEvent(DataEvent.TYPE_SELECT_FIELD));
                            // The returned intent is the original one, so it still carries the KEY
                            // extra next to fieldName.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
                getFieldList();
            }
        }
    }

    private void getFieldList(){
        showProgressDialog("正在获取场地列表...");
        // Every load, whether the first one or one from a pull, goes through here, and the second
        // argument is always 1.
        venuesPresenter.getFieldList(vid, 1);
    }

    /**
     * The caller must be an Activity, because the context is cast to one to start this screen for
     * a result with the given request code.
     */
    public static void startFieldListActivity(Context c, String roomId, int code){
        Intent it = new Intent(c, FieldListActivity.class);
        it.putExtra(KEY, roomId);
        ((Activity)c).startActivityForResult(it, code);
    }
}

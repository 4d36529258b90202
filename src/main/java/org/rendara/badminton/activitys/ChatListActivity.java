/*
 * Shows the activity_fackback layout and holds its pull-to-refresh list chat_list, which InitView
 * looks up after setContentView so the view exists; no adapter or listener is attached here, and
 * onClick handles no view ids.
 */
package org.rendara.badminton.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;

/**
 * 意见反馈
 */

public class ChatListActivity extends BaseActivity implements View.OnClickListener {
    PullToRefreshListView lv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fackback);
        InitView();
    }

    private void InitView(){
        lv = (PullToRefreshListView) findViewById(R.id.chat_list);

    }
       @Override
    public void onClick(View view) {
        switch (view.getId()) {
    
        }
    }
}

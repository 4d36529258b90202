/*
 * Hosts a RoomFragment below a back button and passes it the flag from the launching intent,
 * stored in the fragment's arguments under the same KEY_FLAG key. The two launchers differ only in
 * that flag, 1 or 2, and an intent without the extra gives 1.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.fragments.RoomFragment;

public class SearchRoomActivity extends BaseActivity implements View.OnClickListener {
    public static String KEY_FLAG = "flag";

    RoomFragment roomFragment;

    private int flag = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_room_list);
        initView();
    }

    private void initView() {
        if(getIntent() != null){
            // The default of 1 matches startSearchRoomActivity; flag stays 0 only when there is no
            // intent.
            flag  = getIntent().getIntExtra(KEY_FLAG,1);
        }
        findViewById(R.id.bt_back).setOnClickListener(this);
        roomFragment = new RoomFragment();
        Bundle data = new Bundle();
        data.putInt(KEY_FLAG,flag);
        roomFragment.setArguments(data);

        // replace keeps at most one fragment in view_content, and commitAllowingStateLoss commits
        // even after the activity's state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_content,roomFragment)
                .commitAllowingStateLoss();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_back:
                onBackPressed();
                break;
        }
    }

    public static void startSearchRoomActivity(Context context){
        Intent it = new Intent(context,SearchRoomActivity.class);
        it.putExtra(KEY_FLAG,1);
        context.startActivity(it);
    }

    public static void selectSearchRoomActivity(Context context){
        Intent it = new Intent(context,SearchRoomActivity.class);
        it.putExtra(KEY_FLAG, 2);
        context.startActivity(it);
    }
}

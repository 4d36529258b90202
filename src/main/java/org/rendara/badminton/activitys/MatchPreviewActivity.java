/*
 * Hosts a single match-list fragment for one club, chosen by the role passed at launch: roles 1
 * and 2 get the fragment from newEditMatchFragment, and every other role, including the default 0,
 * gets the one from newMatchFragment. The club id and role arrive as intent extras set by
 * startMatchPreviewActivity.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.fragments.MatchChildFragment;
import org.rendara.badminton.views.TopView;

/**
 * 比赛预览
 */
public class MatchPreviewActivity extends BaseActivity{
    public static String KEY_ID = "id";
    public static String KEY_ROLE_ID = "role_id";

    String clubId = "";
    int roleId = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_match_preview);
        init();
    }

    private void init() {
        // A missing role extra gives 0; a missing club id extra makes clubId null.
        if (getIntent()!=null){
            clubId = getIntent().getStringExtra(KEY_ID);
            roleId = getIntent().getIntExtra(KEY_ROLE_ID, 0);
        }
        ((TopView)findViewById(R.id.topView)).setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                onBackPressed();
            }
        });
        MatchChildFragment fragment;
        if (roleId != 1 && roleId != 2) {
            fragment = MatchChildFragment.newMatchFragment(this,"内部赛",clubId);
        } else {
            fragment = MatchChildFragment.newEditMatchFragment(this,"内部赛",clubId);
        }

        // commitAllowingStateLoss lets the replace go through even after the activity state was
        // saved, at the cost of losing it if that state is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content,fragment).commitAllowingStateLoss();

    }

    public static void startMatchPreviewActivity(Context context,String clubId,int roleId){
        Intent it = new Intent(context,MatchPreviewActivity.class);
        it.putExtra(KEY_ID,clubId);
        it.putExtra(KEY_ROLE_ID,roleId);
        context.startActivity(it);
    }

}

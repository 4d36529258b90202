/*
 * Shows a settings screen with three switches and a blocked-people entry, plus a back arrow in the
 * top bar. Only the new-message switch has a listener, and it shows its checked state as a toast.
 */
package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.valterel.tools.utils.ToastUtil;

import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;
import org.rendara.badminton.views.TopView;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    Switch newSwitch;
    Switch audioSwitch ;
    Switch sharaSwitch;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        ((TopView) findViewById(R.id.topView)).setOnLeftListener(new TopView.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                // The top-bar arrow behaves like the system back key.
                onBackPressed();
            }
        });
       newSwitch = (Switch) findViewById(R.id.sw_new_msg);
       audioSwitch = (Switch) findViewById(R.id.sw_audio);
       sharaSwitch = (Switch) findViewById(R.id.sw_share);
       findViewById(R.id.tv_black_people).setOnClickListener(this);


        newSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The toast text is "true" or "false", built by concatenating the boolean onto an
                // empty string.
                ToastUtil.longShow(SettingActivity.this,""+isChecked);
            }
        });

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public static void startSettingActivity(Context context) {
        Intent it = new Intent(context,SettingActivity.class);
        context.startActivity(it);
    }
}

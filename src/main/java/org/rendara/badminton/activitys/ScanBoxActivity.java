package org.rendara.badminton.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.rendara.badminton.R;
import org.rendara.badminton.base.BaseActivity;

/**
 * 扫一扫: the scan screen opened from the club menus. Scanning needs the phone's camera, which
 * this build has no driver for, so the screen shows its frame and hint only.
 */
public class ScanBoxActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_box);
    }

    public static void startScanActivity(Context c) {
        c.startActivity(new Intent(c, ScanBoxActivity.class));
    }
}

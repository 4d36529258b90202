package org.rendara.badminton.base;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;

import com.valterel.tools.utils.OptionDialogHelper;

/**
 * Base of every screen: one progress dialog at a time, shown while a request runs.
 */
public class BaseActivity extends AppCompatActivity {
    private Dialog progressDialog;

    public void showProgressDialog(String msg) {
        hiddenDialog();
        progressDialog = OptionDialogHelper.showProgressDialog(this, msg);
    }

    public void hiddenDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    protected void onDestroy() {
        hiddenDialog();
        super.onDestroy();
    }
}

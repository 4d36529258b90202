package org.rendara.badminton.base;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.valterel.tools.utils.OptionDialogHelper;

/**
 * Base of every tab and page: one progress dialog at a time, shown while a request runs.
 */
public class BaseFragment extends Fragment {
    private Dialog progressDialog;

    public void showProgressDialog(String msg) {
        hiddenDialog();
        if (getActivity() != null) {
            progressDialog = OptionDialogHelper.showProgressDialog(getActivity(), msg);
        }
    }

    public void hiddenDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void onDestroyView() {
        hiddenDialog();
        super.onDestroyView();
    }
}

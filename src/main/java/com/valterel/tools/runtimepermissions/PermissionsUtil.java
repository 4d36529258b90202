package com.valterel.tools.runtimepermissions;

import android.app.Activity;

import com.valterel.tools.utils.PermissionUtils;

public class PermissionsUtil {

    /** The request code the activity's onRequestPermissionsResult receives. */
    private static final int REQUEST_CODE = 52;

    /**
     * Asks the user for those of the permissions the app does not hold yet; nothing is asked when
     * all are held. The answer reaches the activity's onRequestPermissionsResult with REQUEST_CODE.
     */
    public static void requestPermissions(Activity activity, String[] permissions) {
        if (activity == null || permissions == null) {
            return;
        }
        PermissionUtils.requestMorePermissions(activity, permissions, REQUEST_CODE);
    }
}

package com.valterel.tools.runtimepermissions;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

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
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionsManager.getInstance().hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
    }
}

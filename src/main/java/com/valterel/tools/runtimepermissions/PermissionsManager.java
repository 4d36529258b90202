package com.valterel.tools.runtimepermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * One shared place to ask whether a runtime permission is held.
 */
public class PermissionsManager {

    private static PermissionsManager instance;

    private PermissionsManager() {
    }

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    /** True when the app holds the permission (always so before Android 6, where they are granted on install). */
    public synchronized boolean hasPermission(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}

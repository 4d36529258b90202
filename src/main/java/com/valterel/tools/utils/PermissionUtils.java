package com.valterel.tools.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks several at once and sorts the refused ones by whether the system
 * still shows its request dialog for them.
 */
public class PermissionUtils {

    public interface PermissionCheckCallBack {
        void onHasPermission();

        void onUserHasAlreadyTurnedDown(String... permission);

        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    /**
     * All granted: onHasPermission. Else, when the user refused some before, onUserHasAlreadyTurnedDown
     * with those; else (never asked, or "don't ask again") onUserHasAlreadyTurnedDownAndDontAsk.
     */
    public static void checkMorePermissions(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        List<String> denied = deniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            callBack.onHasPermission();
            return;
        }
        List<String> rationale = rationalePermissions(activity, denied);
        if (!rationale.isEmpty()) {
            callBack.onUserHasAlreadyTurnedDown(rationale.toArray(new String[0]));
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(denied.toArray(new String[0]));
        }
    }

    /** Asks for those of the permissions not held yet; nothing when all are held. */
    public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> denied = deniedPermissions(activity, permissions);
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    /**
     * After the system dialog: all granted, refused (the dialog can still be shown), or refused for good.
     */
    public static void onRequestMorePermissionsResult(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        checkMorePermissions(activity, permissions, callBack);
    }

    public static void toAppSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    private static List<String> deniedPermissions(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }

    private static List<String> rationalePermissions(Activity activity, List<String> denied) {
        List<String> rationale = new ArrayList<>();
        for (String p : denied) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                rationale.add(p);
            }
        }
        return rationale;
    }
}

package com.valterel.tools.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.regex.Pattern;

public class CommonUtils {

    /** Mainland mobile numbers: eleven digits, starting with 1 and a second digit of 3 to 9. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Lays the window under a translucent status bar and pads the top bar by the status bar's
     * height, so the bar's background reaches the top edge while its content stays below it.
     */
    public static void setTopMenus(Activity activity, View topView) {
        if (activity == null || topView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int statusHeight = getStatusBarHeight(activity);
        topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + statusHeight,
                topView.getPaddingRight(), topView.getPaddingBottom());
    }

    /** Height of the system status bar in pixels, 0 when the system does not say. */
    private static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Hides the status bar (true) or shows it again (false). */
    public static void setFullScreenEnable(Activity activity, boolean enable) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (enable) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /** Opens the dialer with the number filled in; the user places the call. */
    public static void call(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.shortShow(context, "暂无联系电话");
            return;
        }
        Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        if (!(context instanceof Activity)) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(it);
        } catch (ActivityNotFoundException e) {
            ToastUtil.shortShow(context, "无法拨打电话");
        }
    }

    /** Hands the destination to whichever map app the user has installed, to navigate there. */
    public static void gotoOtherNavi(Activity activity, double lat, double lng) {
        Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        if (it.resolveActivity(activity.getPackageManager()) == null) {
            ToastUtil.shortShow(activity, "请先安装地图应用");
            return;
        }
        activity.startActivity(Intent.createChooser(it, "选择导航应用"));
    }

    /** A round badge filled with the given colour resource. */
    public static Drawable getShareDrawable(Context context, int colorRes) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(context.getResources().getColor(colorRes));
        return drawable;
    }
}

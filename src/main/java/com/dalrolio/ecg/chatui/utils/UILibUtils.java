package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dalrolio.ecg.chatui.lib.BuildConfig;

import skin.support.utils.ContextUtil;

/**
 * Screen, keyboard and resource helpers of the chat UI, and the flavor (game channel) it is built
 * for.
 */
public class UILibUtils {

    private static final String FLAVOR_WALKING_DEAD = "theWalkingDead";
    private static final String FLAVOR_CRIME_CITY = "crimeCity";
    private static final String FLAVOR_PX6 = "px6";
    private static final String FLAVOR_NORMAL = "normal";

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** Id of the app's drawable with that name, 0 when there is none. */
    public static int getDrawableId(String name) {
        return getResId(name, "drawable");
    }

    /** Id of the app's string with that name, 0 when there is none. */
    public static int getStringId(String name) {
        return getResId(name, "string");
    }

    private static int getResId(String name, String type) {
        Context context = ContextUtil.getAppContext();
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** Full width of the display in pixels, system bars included. */
    public static int getScreenRealWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point.x;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /** Full height of the display in pixels, system bars included. */
    public static int getScreenTotalHeight(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return point.y;
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View target = view != null ? view : activity.getCurrentFocus();
        if (imm != null && target != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static boolean isActivityLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isActivityPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void startActivity(Activity activity, Intent intent) {
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    public static boolean isWalkingDeadChannel() {
        return FLAVOR_WALKING_DEAD.equals(BuildConfig.FLAVOR);
    }

    public static boolean isCrimeCityChannel() {
        return FLAVOR_CRIME_CITY.equals(BuildConfig.FLAVOR);
    }

    public static boolean isPx6Channel() {
        return FLAVOR_PX6.equals(BuildConfig.FLAVOR);
    }

    public static boolean isNormalChannel() {
        return FLAVOR_NORMAL.equals(BuildConfig.FLAVOR);
    }
}

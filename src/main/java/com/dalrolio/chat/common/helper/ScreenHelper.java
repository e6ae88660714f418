package com.dalrolio.chat.common.helper;

import android.content.Context;

import com.dalrolio.chat.log.SDKLog;

/**
 * Screen measures that the chat layout needs.
 */
public class ScreenHelper {

    private static final String TAG = "ScreenHelper";

    /**
     * The platform's status bar height in pixels, or 0 when it is unknown.
     */
    public static int getStatusBarHeight(Context ctx) {
        int statusBarHeight = 0;
        try {
            int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = ctx.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getStatusBarHeight err:", e);
        }
        return statusBarHeight;
    }
}

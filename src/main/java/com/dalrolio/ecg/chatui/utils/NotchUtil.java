package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * On a screen with a notch (display cutout, Android 9+), the chat activity may draw into the
 * short edges beside it, as the game does.
 */
public class NotchUtil {

    public static void notchAdapt(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);
    }
}

package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.lanvetor.chatui.sdk.R;

/**
 * In a landscape game the chat activities show as a panel at the start edge, as wide as the chat
 * view (screen width times landscape_chat_width), over the game.
 */
public class LandScapeUtil {

    public static void setScreenIfLandscape(Activity activity) {
        if (activity == null || !UILibUtils.isActivityLandscape(activity)) {
            return;
        }
        Window window = activity.getWindow();
        int width = (int) (UILibUtils.getScreenRealWidth(activity)
                * activity.getResources().getFraction(R.fraction.landscape_chat_width, 1, 1));
        window.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.START | Gravity.TOP);
    }
}

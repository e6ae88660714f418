package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps the chat activity's layout clear of a virtual navigation bar: the content is laid out
 * inside the system windows (status and navigation bars).
 */
public class NavigationUtil {

    public static void avoidVirtualNavigationBarCoverLayout(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        View root = content.getChildAt(0);
        root.setFitsSystemWindows(true);
        root.requestApplyInsets();
    }
}

package com.dallatec.video.player;

import android.app.Activity;

public class Utils {

    /**
     * True if the activity can still show a window: it exists and is not finishing.
     */
    public static boolean checkActivity(Activity activity) {
        return activity != null && !activity.isFinishing();
    }
}

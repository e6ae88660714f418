package com.dalrolio.ecg.chatui.utils;

import android.content.Context;

/**
 * The application context of the chat UI; the same one the skin resources use.
 */
public class ContextUtil {

    public static Context getAppContext() {
        return skin.support.utils.ContextUtil.getAppContext();
    }
}

package com.dalrolio.ecg.chatui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import skin.support.utils.ContextUtil;

/**
 * Settings of the chat UI kept in one preferences file (e.g. "auto_translate").
 */
public class SPUtil {

    private static final String SP_NAME = "ecg_chatui_settings";

    private static SharedPreferences getSp() {
        return ContextUtil.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return getSp().getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }
}

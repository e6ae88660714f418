package com.dalrolio.ecg.chatui.language;

import android.text.TextUtils;

/**
 * Tells the Chinese language codes apart: simplified (zh-CN, zh_CN, zh-Hans, zh-CHS) and
 * traditional (zh-TW, zh_TW, zh-Hant, zh-CHT), compared without case.
 */
public class LanguageHelper {

    public static boolean isZhCN(String lang) {
        if (TextUtils.isEmpty(lang)) {
            return false;
        }
        return "zh-CN".equalsIgnoreCase(lang)
                || "zh_CN".equalsIgnoreCase(lang)
                || "zh-Hans".equalsIgnoreCase(lang)
                || "zh-CHS".equalsIgnoreCase(lang);
    }

    public static boolean isZhTW(String lang) {
        if (TextUtils.isEmpty(lang)) {
            return false;
        }
        return "zh-TW".equalsIgnoreCase(lang)
                || "zh_TW".equalsIgnoreCase(lang)
                || "zh-Hant".equalsIgnoreCase(lang)
                || "zh-CHT".equalsIgnoreCase(lang);
    }
}

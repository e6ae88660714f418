package com.dalrolio.ecg.chatui.language;

import com.dalrolio.ecg.chat.translate.TranslateHelper;

/**
 * Tells the Chinese language codes apart: simplified (zh-CN, zh_CN, zh-Hans, zh-CHS) and
 * traditional (zh-TW, zh_TW, zh-Hant, zh-CHT), compared without case, as TranslateHelper does.
 */
public class LanguageHelper {

    public static boolean isZhCN(String lang) {
        return TranslateHelper.isZhCN(lang);
    }

    public static boolean isZhTW(String lang) {
        return TranslateHelper.isZhTW(lang);
    }
}

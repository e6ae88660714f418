package com.dalrolio.ecg.chatui.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dalrolio.chat.log.SDKLog;

import java.util.Locale;

import skin.support.utils.ContextUtil;

/**
 * 获取多语言的方法为 localLanguageManager.getLangByKey("lang");
 * 文案取自应用的字符串资源，资源名为 "K" + key。
 */
class LocalLanguageManager {

    private static final String TAG = "LocalLanguageManager";

    private Context mContext;

    private Resources mResources;

    private LocalLanguageManager() {

    }

    public static LocalLanguageManager getInstance() {
        return LocalLanguageManager.Instance.instance;
    }


    /**
     * init localLanguageManager
     *
     * @param context  Context
     * @param language Languages
     */
    public void init(Context context, Language language) {
        // Keeps the application context rather than the caller's. getLangByKey needs it for the
        // package name, so lookups before init end in the catch and return "".
        mContext = context.getApplicationContext();
        mResources = mContext.getResources();
        initLanguage(language);
    }

    /**
     * Changes the locale of the shared application Resources in place, so every later string
     * lookup through them uses the chosen language.
     */
    private void initLanguage(Language language) {
        final Locale locale = Language.from(language);
        Configuration configuration = mResources.getConfiguration();
        // setLocale exists only from API 17; older versions take the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initLanguage:" + locale.getDisplayName());
        }

        DisplayMetrics dm = mResources.getDisplayMetrics();
        mResources.updateConfiguration(configuration, dm);
    }

    /**
     * @param langtxt The language key you want to get
     * @return the language text from string resources, or "" if not found
     */
    public String getLangByKey(final String langtxt) {
        // Resources are reread from the app context on every call, so lookups follow its current
        // configuration.
        mResources = ContextUtil.getAppContext().getResources();
        try {
            if (TextUtils.isEmpty(langtxt))
                return "";

            // A missing resource gives id 0, and getString(0) throws, which ends in the "" below.
            // Example: key "send" looks up string resource "Ksend".
            final int id = mResources.getIdentifier("K" + langtxt, "string", mContext.getPackageName());
            String returnStr = mResources.getString(id);
            return returnStr;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * @param langtxt The language key you want to get
     * @param arg0    replace tag {0} 参数
     * @return the language text from string resources
     */
    public String getLangByKey(final String langtxt, String arg0) {
        String lang = getLangByKey(langtxt);
        if (TextUtils.isEmpty(lang)) return "";
        // An unfound key returns "" before any replacement; a null argument makes String.replace
        // throw.
        lang = lang.replace("{0}", arg0);
        return lang;
    }

    /**
     * @param langtxt The language key you want to get
     * @param arg0    replace tag {0} 参数
     * @param arg1    replace tag {1} 参数
     * @return the language text from string resources
     */
    public String getLangByKey(final String langtxt, String arg0, String arg1) {
        String lang = getLangByKey(langtxt);
        if (TextUtils.isEmpty(lang)) return "";
        lang = lang.replace("{0}", arg0);
        lang = lang.replace("{1}", arg1);
        return lang;
    }

    public static String getLangKey(final String langtxt) {
        return getInstance().getLangByKey(langtxt);
    }

    public static String getLangKey(final String langtxt, String arg0) {
        return getInstance().getLangByKey(langtxt, arg0);
    }

    public static String getLangKey(final String langtxt, String arg0, String arg1) {
        return getInstance().getLangByKey(langtxt, arg0, arg1);
    }

    /**
     * get original language name by key
     *
     * @param key language key
     * @return original language name
     */
    public static String getOriginalLangByKey(String key) {
        // Both Chinese variants are normalized first, so a zh_CN match always reads resource
        // "Klang_zh_CN".
        if (LanguageHelper.isZhCN(key)) {
            key = "zh_CN";
        } else if (LanguageHelper.isZhTW(key)) {
            key = "zh_TW";
        }
        return getLangKey("lang_" + key);
    }

    private static class Instance {

        public static final LocalLanguageManager instance = new LocalLanguageManager();
    }
}

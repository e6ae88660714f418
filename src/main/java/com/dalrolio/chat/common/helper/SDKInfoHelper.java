/*
 * Reports which SDK modules are linked into the app, and their version codes, by looking up their
 * BuildConfig classes by name through reflection. getModules lists the modules present. The chat
 * and mail getters read each BuildConfig's public static VERSION_CODE, while the common module's
 * version is a fixed literal.
 */
package com.dalrolio.chat.common.helper;

import com.dalrolio.chat.common.model.SDKInfo;
import com.dalrolio.chat.log.SDKLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SDKInfoHelper {

    private static final String TAG = "SDKInfoHelper";

    public static final String COMMON_MODULE_NAME = "common";
    public static final String CHAT_SDK_MODULE_NAME = "chat";
    public static final String MAIL_SDK_MODULE_NAME = "mail";

    private static final String CHAT_SDK_BUILD_CONFIG = "com.lanvetor.chatui.sdk.BuildConfig";
    private static final String MAIL_SDK_BUILD_CONFIG = "com.example.mailsdk.BuildConfig";

    public static SDKInfo getChatSDKInfo() {
        int versionCode = getVersionCode(CHAT_SDK_BUILD_CONFIG);
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "getChatSDKInfo versionCode:" + versionCode);
        return new SDKInfo(versionCode);
    }

    public static SDKInfo getMailSDKInfo() {
        int versionCode = getVersionCode(MAIL_SDK_BUILD_CONFIG);
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "getMailSDKInfo versionCode:" + versionCode);
        return new SDKInfo(versionCode);
    }

    public static SDKInfo getCommonSDKInfo() {
        return new SDKInfo(66);
    }

    /**
     * The order is fixed: common always comes first, then chat, then mail, each added only if its
     * class loads.
     */
    public static List<String> getModules() {
        List<String> list = new ArrayList<>();
        list.add(COMMON_MODULE_NAME);
        if (hasModules(CHAT_SDK_BUILD_CONFIG)) {
            list.add(CHAT_SDK_MODULE_NAME);
        }
        // 接入了邮件模块，添加邮件模块
        if (hasModules(MAIL_SDK_BUILD_CONFIG)) {
            list.add(MAIL_SDK_MODULE_NAME);
        }
        return list;
    }

    private static boolean hasModules(String moduleName) {
        try {
            // Loading the class also initializes it; any failure, such as ClassNotFoundException,
            // means the module is absent.
            Class.forName(moduleName);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static int getVersionCode(String clsName) {
        try {
            Class cls = Class.forName(clsName);
            Field field = cls.getField("VERSION_CODE");
            // get(null) works only for a static field, and the cast needs an Integer. Any failure,
            // including a missing class, yields -1.
            return (int) field.get(null);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) SDKLog.e(TAG, "getVersionCode err:", e);
            return -1;
        }
    }

}

/*
 * Gathers app, device, SDK and current-user details for the chat SDK, either as single String or
 * int values or as maps. App data comes from the PackageManager of the context held by
 * ChatSDKManager, device data comes from Locale and Build, and user data comes from UserManager's
 * current user. getAppInfo, getDeviceInfo, getSdkData and getUserInfo each build a new HashMap on
 * every call from the single-value getters, so callers may modify the map they get back.
 */
package com.lanvetor.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.service.model.UserInfo;
import com.cyvalia.user.UserManager;
import com.dalrolio.ecg.chatui.utils.ContextUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ECKClientInfo {

    // app
    public static String getAppVersion() {
        // Reads versionName for this app's own package; on NameNotFoundException it prints the
        // stack trace and returns an empty string.
        try {
            return ChatSDKManager.get().getContext().getPackageManager().getPackageInfo(getAppPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppBuildVersion() {
        // Returns the integer versionCode as text, so 42 becomes "42"; any Exception or a
        // NoSuchMethodError makes it print the trace and return "".
        try {
            return String.valueOf(ChatSDKManager.get().getContext().getPackageManager().getPackageInfo(getAppPackageName(), PackageManager.GET_ACTIVITIES).versionCode);
        }catch(Exception e) {
            e.printStackTrace();
        }catch(NoSuchMethodError e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getVersionCode() {
        try {
            // Uses ContextUtil's application context rather than the ChatSDKManager context, and
            // returns 0 instead of an empty string when the package is not found.
            return ContextUtil.getAppContext().getPackageManager().getPackageInfo(ContextUtil.getAppContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppPackageName() {
        return ChatSDKManager.get().getContext().getPackageName();
    }

    public static String getAppName() {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        // Looks up ApplicationInfo for the SDK context's package, then asks the package manager
        // for that app's display label.
        try {
            pm = ChatSDKManager.get().getContext().getPackageManager();
            ai = pm.getApplicationInfo(getAppPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName = (String) pm.getApplicationLabel(ai);
        return applicationName;
    }

    // device
    public static String getDeviceSystemArea() {
        // Both this and getDeviceSystemLanguage return names localized into the default locale
        // rather than ISO codes, e.g. "United States" and "English" under en_US.
        return Locale.getDefault().getDisplayCountry();
    }

    public static String getDeviceSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceSystemLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static Map<String, Object> getAppInfo() {
        Map<String, Object> appInfo = new HashMap<>();
        // appId comes from the game context; the other four values come from the getters above, so
        // a failed version lookup shows up here as an empty string.
        appInfo.put("appId", ChatSDKManager.get().getGameContext().getAppId());
        appInfo.put("appName", getAppName());
        appInfo.put("appPackageName", getAppPackageName());
        appInfo.put("appVersion", getAppVersion());
        appInfo.put("buildVersion", getAppBuildVersion());
        return appInfo;
    }

    public static Map<String, Object> getDeviceInfo() {
        Map<String, Object> deviceInfo = new HashMap<>();
        String deviceId = ChatSDKManager.get().getGameContext().getDeviceId();
        // A null device id is stored as "", so this map holds no null for deviceId; deviceType is
        // the fixed string android.
        deviceInfo.put("deviceId", deviceId == null ? "" : deviceId);
        deviceInfo.put("deviceName", getDeviceName());
        deviceInfo.put("deviceType", "android");
        deviceInfo.put("systemArea", getDeviceSystemArea());
        deviceInfo.put("systemLang", getDeviceSystemLanguage());
        deviceInfo.put("systemVersion", getDeviceSystemVersion());
        return deviceInfo;
    }

    public static Map<String, Object> getSdkData() {
        Map<String, Object> sdkData = new HashMap<>();
        // Fixed numbers, not read from the running device or build.
        sdkData.put("iOSVersion", 0);
        sdkData.put("androidVersion", 40);
        return sdkData;
    }

    public static Map<String, Object> getUserInfo() {
        Map<String, Object> userInfo = new HashMap<>();
        // Needs a current user to be set, because every field below is read from it without a null
        // check; the key strings match ECKConst's kECKParamKeyUser* values.
        UserInfo user = UserManager.getInstance().getCurrentUser();
        userInfo.put("userId", user.getUserId());
        userInfo.put("userName", user.getUserName());
        userInfo.put("headPicUrl", user.getPhotoUrl());
        userInfo.put("lastUpdateTime", user.getLastUpdateTime());
        userInfo.put("serverId", user.getServerId());
        userInfo.put("allianceId", user.getAllianceId());
        userInfo.put("allianceShortName", user.getAllianceName());
        userInfo.put("allianceRank", user.getAllianceRank());
        userInfo.put("cityLevel", user.getCityLevel());
        userInfo.put("userLanguage", user.getUserLanguage());
        userInfo.put("lordLevel", user.getLordLevel());
        userInfo.put("extra", user.getExtra());
        return userInfo;
    }
}

/*
 * Reads device details from Build and the default Locale, and app details from the PackageManager
 * of the given Context. Each package lookup uses the context's own package name. A failed version
 * lookup prints the stack trace and returns an empty string.
 */
package com.dalrolio.chat.common.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dalrolio.chat.common.model.AppInfo;

import java.util.Locale;

/**
 * <p>设备工具类</p> (app identity of the host package, read through the given Context)
 *
 */
public class AppHelper {

    public static AppInfo getAppInfo(Context context, String appId) {
        return new AppInfo(context, appId);
    }

    public static String getDeviceSystemArea() {
        Locale locale = Locale.getDefault();
        // Country name of the default locale, shown in that locale's display language; for en_US
        // this is "United States", and it is empty when the locale has no country.
        return locale.getDisplayCountry();
    }

    public static String getDeviceSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceSystemLanguage() {
        Locale locale = Locale.getDefault();
        // Language name of the default locale, shown in that locale's display language, for
        // example "English" for en_US.
        return locale.getDisplayLanguage();
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * 获取App versionName版本
     */
    public static String getAppVersionName(Context context) {
        try {
            // A NameNotFoundException prints its stack trace and falls through to the empty
            // string.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getAppPackageName(context), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppBuildVersion(Context context) {
        try {
            // versionCode is returned as text, so 42 becomes "42". NoSuchMethodError is an Error
            // rather than an Exception, so it needs its own catch; both paths return "".
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getAppPackageName(context), 1);
            return String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取App 包名
     */
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取 app名称
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getAppPackageName(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }
}

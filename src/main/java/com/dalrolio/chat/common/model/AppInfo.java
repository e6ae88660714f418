/*
 * Collects identifying details of the host app once, at construction. The app id is taken as
 * passed in, while the name, package, version name and build version are read from the given
 * Context through AppHelper. None of these values change afterwards, since the class offers only
 * getters and toString.
 */
package com.dalrolio.chat.common.model;

import android.content.Context;

import com.dalrolio.chat.common.helper.AppHelper;

public class AppInfo {

    /**
     * appId : 应用id
     */
    private String appId;

    /**
     * appName : 应用名称
     */
    private String appName;
    /**
     * packageName : 应用包名
     */
    private String packageName;

    /**
     * appVersion : 应用版本号
     */
    private String appVersion;

    /**
     * buildVersion : 应用build版本号
     */
    private String buildVersion;


    /**
     * The context is used only inside this constructor and is not kept in a field.
     */
    public AppInfo(Context context, String appId) {
        // The app id is the chat SDK's app id. The other fields come from AppHelper.
        this.appId = appId;
        this.appName = AppHelper.getAppName(context);
        this.packageName = AppHelper.getAppPackageName(context);
        this.appVersion = AppHelper.getAppVersionName(context);
        this.buildVersion = AppHelper.getAppBuildVersion(context);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "appId='" + appId + '\'' +
                ", appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", buildVersion='" + buildVersion + '\'' +
                '}';
    }
}

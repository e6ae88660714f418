package com.cyvalia.service.model;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.utils.DeviceUtils;

/**
 * Snapshot of the host app's identity, filled once at construction; the getters never refresh it.
 */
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


    public AppInfo() {
        // The app id comes from the game context, so ChatSDKManager must already hold one. The
        // other fields come from DeviceUtils.
        this.appId = ChatSDKManager.get().getGameContext().getAppId();
        this.appName = DeviceUtils.getAppName();
        this.packageName = DeviceUtils.getAppPackageName();
        this.appVersion = DeviceUtils.getAppVersion();
        this.buildVersion = DeviceUtils.getAppBuildVersion();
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

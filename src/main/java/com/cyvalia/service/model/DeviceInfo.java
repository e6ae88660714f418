/*
 * Captures a snapshot of the device for the chat service. The device id comes from the SDK's game
 * context, while name, system area, language and version come from DeviceUtils, and the type is
 * fixed to android. All values are read once in the constructor and exposed only through getters,
 * so a later change in the system language or area does not show up in an existing instance.
 */
package com.cyvalia.service.model;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.utils.DeviceUtils;

public class DeviceInfo {
    /**
     * deviceId : deviceId
     */
    private String deviceId;
    /**
     * deviceName : deviceName
     */
    private String deviceName;
    /**
     * deviceType : deviceType
     */
    private String deviceType;
    /**
     * systemArea : systemArea
     */
    private String systemArea;
    /**
     * systemLang : systemLang
     */
    private String systemLang;
    /**
     * systemVersion : systemVersion
     */
    private String systemVersion;

    /**
     * Every instance reports this same type string; it is not read from the device.
     */
    private static final String DEVICE_TYPE = "android";

    public DeviceInfo() {
        // Unlike the other fields, the id is taken from the SDK's game context rather than from
        // DeviceUtils.
        this.deviceId = ChatSDKManager.get().getGameContext().getDeviceId();
        this.deviceName = DeviceUtils.getDeviceName();
        this.deviceType = DEVICE_TYPE;
        this.systemArea = DeviceUtils.getDeviceSystemArea();
        this.systemLang = DeviceUtils.getDeviceSystemLanguage();
        this.systemVersion = DeviceUtils.getDeviceSystemVersion();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getSystemArea() {
        return systemArea;
    }

    public String getSystemLang() {
        return systemLang;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", systemArea='" + systemArea + '\'' +
                ", systemLang='" + systemLang + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                '}';
    }
}

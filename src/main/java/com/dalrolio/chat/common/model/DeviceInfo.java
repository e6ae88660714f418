/*
 * Carries a device's identity and locale details, filled by DeviceHelper through the six-argument
 * constructor. The no-argument constructor leaves every field null.
 */
package com.dalrolio.chat.common.model;

public class DeviceInfo {

    /**
     * DeviceHelper passes this value as deviceType for every instance it builds.
     */
    public static final String DEVICE_TYPE = "android";

    private String device;
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private String systemArea;
    private String systemLang;
    private String systemVersion;

    public DeviceInfo() {
    }

    /**
     * Stores the arguments as given, with no null or empty checks.
     */
    public DeviceInfo(String deviceId, String deviceName, String deviceType, String systemArea, String systemLang, String systemVersion) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.systemArea = systemArea;
        this.systemLang = systemLang;
        this.systemVersion = systemVersion;
    }

    public String getDevice() {
        return device;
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

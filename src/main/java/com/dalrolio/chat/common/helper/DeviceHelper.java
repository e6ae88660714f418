/*
 * Builds a DeviceInfo for a caller-supplied device id by reading the current default Locale and
 * the android.os.Build fields at call time. Nothing is cached, so a locale change shows up on the
 * next call.
 */
package com.dalrolio.chat.common.helper;

import android.os.Build;

import com.dalrolio.chat.common.model.DeviceInfo;

import java.util.Locale;

public class DeviceHelper {

    /**
     * Query device information
     */
    public static DeviceInfo getDeviceInfo(String deviceId) {
        return new DeviceInfo(
                deviceId,
                getDeviceName(),
                DeviceInfo.DEVICE_TYPE,
                getDeviceSystemArea(),
                getDeviceSystemLanguage(),
                getDeviceSystemVersion()
        );
    }

    /**
     * Device system area
     */
    public static String getDeviceSystemArea() {
        // Returns a localized display name, not a code: under Locale.US this is "United States"
        // rather than "US". The language getter below works the same way, giving "English" rather
        // than "en".
        return Locale.getDefault().getDisplayCountry();
    }

    /**
     * Device system version
     */
    public static String getDeviceSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Device system language
     */
    public static String getDeviceSystemLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    /**
     * get android model name.
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }
}

/*
 * Builds the config request body in one static call. wrap gathers device, module and SDK data from
 * helper classes, then stamps the current time and signs it, so each call yields a fresh timestamp
 * and signature.
 */
package com.dalrolio.chat.common.core.config.model;

import android.content.Context;

import com.dalrolio.chat.common.helper.DeviceHelper;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.common.helper.SDKInfoHelper;
import com.dalrolio.chat.common.model.DeviceInfo;
import com.dalrolio.chat.common.model.SDKInfo;
import com.dalrolio.chat.common.model.UserInfo;

import java.util.List;

/**
 * Body of the config request: who asks (app, device, user), which SDK modules it carries, and a
 * signature of appId, time and userId.
 */
public class CommonConfigParam {

    private String appId;
    private String deviceId;
    private String packageName;
    private DeviceInfo deviceInfo;
    private UserInfo user;
    private List<String> modules;
    private SDKInfo commonSDKInfo;
    private SDKInfo chatSDKInfo;
    private long time;
    private String sign;

    public static CommonConfigParam wrap(Context context, String appId, String deviceId, UserInfo user) {
        CommonConfigParam param = new CommonConfigParam();
        param.appId = appId;
        param.deviceId = deviceId;
        // A null context leaves packageName null instead of throwing.
        param.packageName = context == null ? null : context.getPackageName();
        param.deviceInfo = DeviceHelper.getDeviceInfo(deviceId);
        param.user = user;
        param.modules = SDKInfoHelper.getModules();
        param.commonSDKInfo = SDKInfoHelper.getCommonSDKInfo();
        param.chatSDKInfo = SDKInfoHelper.getChatSDKInfo();
        // The time is read once, and the same value goes into the field and into the signature, so
        // that the sent time and the signed time always match.
        param.time = System.currentTimeMillis();
        // A null user passes a null userId to the signer.
        param.sign = EncryptHelper.sign(appId, user == null ? null : user.getUserId(), param.time);
        return param;
    }

    @Override
    public String toString() {
        // Leaves out deviceInfo, user and both SDK infos.
        return "CommonConfigParam{appId='" + appId + "', deviceId='" + deviceId + "', packageName='" + packageName
                + "', modules=" + modules + ", time=" + time + ", sign='" + sign + "'}";
    }
}

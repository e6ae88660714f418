package com.cyvalia.service.model;

import com.lanvetor.globalconfig.ECKGlobalConfig;
import com.cyvalia.utils.SignUtils;
import com.dalrolio.chat.log.SDKLog;

public class SignInfo {
    private final String TAG = "SignInfo";
    private String appId;
    private long time;

    public SignInfo(String appId) {
        this.appId = appId;
        // The time is fixed at construction, so every getSign call signs the same time. A new
        // instance is needed for a new time.
        this.time = System.currentTimeMillis();
    }

    public String getAppId() {
        return appId;
    }

    public long getTime() {
        return time;
    }

    public String getSign() {
        String serverApiSecret = ECKGlobalConfig.getInstance().getServerApiSecret();
        SDKLog.d(TAG,"getSign");
        return SignUtils.sign(appId, time,serverApiSecret);
    }
}

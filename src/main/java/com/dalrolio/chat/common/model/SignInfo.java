/*
 * Holds the inputs for a request signature: the app id, the API secret, and a millisecond
 * timestamp taken when the object is built.
 */
package com.dalrolio.chat.common.model;

import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;

public class SignInfo {
    private final String TAG = "SignInfo";
    private String appId;
    private long time;
    private String serverApiSecret;

    public SignInfo(String appId, String serverApiSecret) {
        this.appId = appId;
        this.serverApiSecret = serverApiSecret;
        this.time = System.currentTimeMillis();
    }

    public String getAppId() {
        return appId;
    }

    public long getTime() {
        return time;
    }

    /**
     * Recomputed on each call through EncryptHelper, always with the timestamp from construction,
     * so repeated calls on one instance sign the same time.
     */
    public String getSign() {
        SDKLog.d(TAG,"getSign");
        return EncryptHelper.sign(appId, time, serverApiSecret);
    }
}

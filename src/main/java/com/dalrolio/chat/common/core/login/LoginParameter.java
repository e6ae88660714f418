/*
 * Carries the login fields marked @Expose for Gson. sign hashes the hash of appId+userId followed
 * by the decimal time; for example, time 1000 gives stringMD5(stringMD5(appId+userId) + "1000").
 */
package com.dalrolio.chat.common.core.login;

import com.dalrolio.chat.common.helper.EncryptHelper;
import com.google.gson.annotations.Expose;

public class LoginParameter {
    @Expose
    private String appId;

    @Expose
    private String userId;

    @Expose
    private int serverId;

    @Expose
    private String time;

    @Expose
    private String sign;

    public LoginParameter(String appId, String userId, int serverId, long time) {
        this.appId = appId;
        this.userId = userId;
        this.serverId = serverId;
        this.time = String.valueOf(time);
        String key = EncryptHelper.stringMD5(appId + userId);
        sign = EncryptHelper.stringMD5(key + time);
    }
}

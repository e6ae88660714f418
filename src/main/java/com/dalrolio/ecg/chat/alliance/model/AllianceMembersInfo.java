package com.dalrolio.ecg.chat.alliance.model;

import com.dalrolio.chat.common.model.UserInfo;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the alliance members reply: {"userInfo":{...}}.
 */
public class AllianceMembersInfo {

    @SerializedName("userInfo")
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}

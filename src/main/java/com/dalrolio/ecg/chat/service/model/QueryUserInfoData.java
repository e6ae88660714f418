/*
 * Gson fills userInfo from the answer's userInfo key; getUserInfo returns null when that key is
 * absent.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.chat.common.model.UserInfo;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the user-info answer.
 */
public class QueryUserInfoData {
    @SerializedName("userInfo")
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}

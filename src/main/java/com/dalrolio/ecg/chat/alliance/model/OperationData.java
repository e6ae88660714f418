package com.dalrolio.ecg.chat.alliance.model;

import com.google.gson.annotations.SerializedName;

/**
 * One level change sent to the server: user id, old level, new level (-1 = not a member).
 */
public class OperationData {

    @SerializedName("userId")
    private final String userId;

    @SerializedName("oldValue")
    private final int oldValue;

    @SerializedName("newValue")
    private final int newValue;

    public OperationData(String userId, int oldValue, int newValue) {
        this.userId = userId;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}

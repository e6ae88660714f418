package com.dalrolio.ecg.chat.alliance.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the level change request: {"success":true}.
 */
public class OperationResult {

    @SerializedName("success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}

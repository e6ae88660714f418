/*
 * Generic reply envelope filled by Gson through the serialized names; it has no setters, so the
 * fields only come from parsing.
 */
package com.dalrolio.chat.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reply envelope: {"code":1,"message":"success","data":...}; code 1 is success.
 */
public class Result<T> {

    public static final int CODE_SUCCESS = 1;

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * A reply without a code leaves the field at 0, which counts as failure; data may then be
     * null.
     */
    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public boolean isFailed() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", message='" + message + "', data=" + data + '}';
    }
}

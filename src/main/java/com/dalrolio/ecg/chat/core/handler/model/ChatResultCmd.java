package com.dalrolio.ecg.chat.core.handler.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reply to a command: its cmd, the request's id and the result.
 */
public class ChatResultCmd<T> {
    private String cmd;
    private String requestId;
    @SerializedName(value = "result", alternate = {"data"})
    private T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ChatResultCmd{cmd='" + cmd + "', requestId='" + requestId + "', data=" + data + "}";
    }
}

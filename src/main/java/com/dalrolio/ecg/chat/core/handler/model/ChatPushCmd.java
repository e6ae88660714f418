package com.dalrolio.ecg.chat.core.handler.model;

/**
 * A push from the server: its cmd and its data.
 */
public class ChatPushCmd<T> {
    private String cmd;
    private String requestId;
    private T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ChatPushCmd{cmd='" + cmd + "', requestId='" + requestId + "', data=" + data + "}";
    }
}

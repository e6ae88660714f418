/*
 * Immutable command envelope whose requestId ties a reply to its command; the short constructor
 * draws a fresh random id, while the long one reuses a given id.
 */
package com.dalrolio.chat.common.core.model;

import com.google.gson.annotations.Expose;

import java.util.UUID;

/**
 * A command sent to the chat server: {"requestId","cmd","sendTime","params"}. The server echoes
 * cmd and requestId in its reply.
 */
public class ChatCmd<T> {

    @Expose
    private String requestId;

    @Expose
    private String cmd;

    @Expose
    private long sendTime;

    @Expose
    private T params;

    public ChatCmd(String cmd, long time, T params) {
        this(generateRequestId(), cmd, time, params);
    }

    public ChatCmd(String requestId, String cmd, long time, T params) {
        this.requestId = requestId;
        this.cmd = cmd;
        this.sendTime = time;
        this.params = params;
    }

    /**
     * A random UUID of 36 characters, such as 123e4567-e89b-42d3-a456-556642440000, so ids from
     * separate calls do not collide in practice.
     */
    public static String generateRequestId() {
        return UUID.randomUUID().toString();
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCmd() {
        return cmd;
    }

    public T getParams() {
        return params;
    }
}

package com.dalrolio.ecg.chatui.iInterface;

import java.util.Map;

/**
 * Gets the server's reply to a sent message.
 */
public interface MessageSendHandler {
    void callback(Map<String, Object> result);
}

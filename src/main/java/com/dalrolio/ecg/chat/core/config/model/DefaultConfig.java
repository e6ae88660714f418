package com.dalrolio.ecg.chat.core.config.model;

/**
 * Values used when the chat config leaves them out.
 */
public class DefaultConfig {
    public static final ConfigInfo.ChatLimit DEFAULT_CHAT_LIMIT = new ConfigInfo.ChatLimit(200, 0, 0);
}

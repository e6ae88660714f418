package com.dalrolio.ecg.chat.core.model.extra;

/**
 * The chat SDK part of a message's extra; the message keeps it as it came.
 */
public class ChatSDKInfo {
}

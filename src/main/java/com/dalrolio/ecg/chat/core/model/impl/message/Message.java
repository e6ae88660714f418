package com.dalrolio.ecg.chat.core.model.impl.message;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

/**
 * A text (or any other non-media) message.
 */
public class Message extends BaseMessage {
    public Message(MessageInfo message) {
        super(message);
    }
}

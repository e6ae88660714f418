package com.dalrolio.ecg.chat.core.model.impl.message;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

/**
 * A conversation's last message, as shown in the conversation list.
 */
public class LastMessage extends BaseMessage {
    public LastMessage(MessageInfo message) {
        super(message);
    }
}

package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

/**
 * A voice message; received and sent ones have their own rows.
 */
public class VoiceMessageItem extends MessageItem {
    public VoiceMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isLeft() ? VOICE_RECEIVE_TYPE : VOICE_SEND_TYPE;
    }
}

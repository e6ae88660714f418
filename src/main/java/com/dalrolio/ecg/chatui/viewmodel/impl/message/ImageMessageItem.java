package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

/**
 * An image message; received and sent ones have their own rows.
 */
public class ImageMessageItem extends MessageItem {
    public ImageMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isLeft() ? IMAGE_RECEIVE_TYPE : IMAGE_SEND_TYPE;
    }
}

/*
 * Tip message row: its view type is always TIP_TYPE, with no side, and its text comes from
 * MessageHelper.getMessageContent.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import android.text.Spannable;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;

public class TipMessageItem extends MessageItem {
    public TipMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return TIP_TYPE;
    }

    public Spannable getContent() {
        return MessageHelper.getMessageContent(message);
    }
}

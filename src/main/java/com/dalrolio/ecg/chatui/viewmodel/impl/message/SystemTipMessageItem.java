/*
 * System-tip message row: its view type is always SYSTEM_TIP_TYPE whatever the side, and its text
 * comes from MessageHelper.getMessageContent.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import android.text.Spannable;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;

public class SystemTipMessageItem extends MessageItem {
    public SystemTipMessageItem(IMessage message) {
        super(message);
    }

    public Spannable getContent() {
        return MessageHelper.getMessageContent(message);
    }

    @Override
    public int getItemType() {
        return SYSTEM_TIP_TYPE;
    }
}

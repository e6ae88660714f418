/*
 * Red-packet message row: it picks the receive or send view type from isLeft and builds its
 * display text from the wrapped message through MessageHelper.getMessageContent.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import android.text.Spannable;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;

public class RedPackageMessageItem extends MessageItem {
    public RedPackageMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isLeft() ? RED_PACKAGE_RECEIVE_TYPE : RED_PACKAGE_SEND_TYPE;
    }

    public Spannable getContent() {
        return MessageHelper.getMessageContent(message);
    }
}

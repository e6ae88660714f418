/*
 * Share message row whose text comes from MessageHelper.getMessageContent. It reports TIP_TYPE
 * when the wrapped message's type is TIP, and otherwise the share receive or send type according
 * to isLeft.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import android.text.Spannable;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;

public class ShareMessageItem extends MessageItem {
    public ShareMessageItem(IMessage message) {
        super(message);
    }

    public Spannable getContent() {
        return MessageHelper.getMessageContent(message);
    }

    @Override
    public int getItemType() {
        if (message.getType() == IMessage.Type.TIP) {
            return TIP_TYPE;
        } else {
            return isLeft() ? SHARE_RECEIVE_TYPE : SHARE_SEND_TYPE;
        }
    }
}

package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import android.text.Spannable;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;

/**
 * A member-attribute notice in the list; it has one row layout.
 */
public class MemberAttributeItem extends MessageItem {
    public MemberAttributeItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return MEMBER_ATTRIBUTE;
    }

    public Spannable getContent() {
        return MessageHelper.getMessageContent(message);
    }
}

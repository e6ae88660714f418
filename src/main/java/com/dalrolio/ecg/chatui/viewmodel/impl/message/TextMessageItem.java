/*
 * Text message row, also used by MessageItem.wrap as the fallback for disabled image and audio
 * types and for unmatched types. Its view type is TIP_TYPE for TIP messages and otherwise the text
 * receive or send type by side.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;

public class TextMessageItem extends MessageItem {
    public TextMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        if (message.getType() == IMessage.Type.TIP) {
            return TIP_TYPE;
        } else {
            return isLeft() ? TEXT_RECEIVE_TYPE : TEXT_SEND_TYPE;
        }
    }

    public Spannable getContent() {
        return MessageHelper.getMessageContent(message);
    }

    public Spannable getTranslateContent() {
        // No message or an empty translation gives an empty span rather than null.
        if (message == null || TextUtils.isEmpty(message.getTranslateMessage())) {
            return new SpannableString("");
        }
        // A plain translation is wrapped as is; special and at-friend messages instead ask the
        // message to build their content, with true passed to getSpecialContent.
        if (!message.isSpecialMessage() && !message.isAtFriendMessage()) {
            return new SpannableString(message.getTranslateMessage());
        } else {
            return message.getSpecialContent(true);
        }
    }

}

/*
 * A message menu action that copies a chat message to the clipboard.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.common.ClipboardManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.MessageItemView;

public class CopyQuickAction extends BaseQuickAction {


    public CopyQuickAction(MessageItemView itemView, com.dalrolio.ecg.chat.core.model.IMessage message) {
        super(itemView, message);
    }

    @Override
    public QuickActionType getAction() {
        return QuickActionType.COPY;
    }

    @Override
    public String getTitle() {
        return LanguageManager.getLangKey("105050");
    }

    @Override
    public void doAction() {
        // An item view that implements CopyListener decides for itself what is copied; any other
        // view falls back to the message's raw content.
        if (itemView instanceof ClipboardManager.CopyListener) {
            ClipboardManager.copy(itemView.getContext(), (ClipboardManager.CopyListener)itemView);
        } else {
            ClipboardManager.copy(itemView.getContext(), message.getContent());
        }
    }

}

/*
 * Styles recalled-message text as a blue, non-underlined link. A tap loads the message back into
 * the chat input when it can still be edited; otherwise it publishes the message's channel id on
 * the conversation manager's chat subject.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Fragment;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;

class RecallClickableSpan extends ClickableSpan {
    private String content;

    private final IMessage iMessage;

    public RecallClickableSpan(IMessage iMessage) {
        this.iMessage = iMessage;

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#3470CE"));

        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (iMessage.isCanEdit()) {

            Fragment nowFragment = FragmentUtil.get().getNowFragment();
            // Editing happens only when the current fragment is a chat fragment; otherwise the tap
            // has no effect.
            if (nowFragment instanceof BaseChatFragment) {
                ((BaseChatFragment) nowFragment).getInputView().setIMessage(iMessage);
            }
        } else {

            ChatApiManager.getInstance().getConversationManager()
                    .getChatSubject()
                    .onNext(iMessage.getChannelId());
        }

    }
}

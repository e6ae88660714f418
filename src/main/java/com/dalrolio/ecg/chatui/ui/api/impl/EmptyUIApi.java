/*
 * Implements UIApi so that it renders nothing. Text getters return empty strings or empty
 * SpannableStrings, the three content setters leave their views unchanged, skin initialisation
 * does nothing and isShowTimeTip answers false. No method here returns null, so callers can use
 * its results directly.
 */
package com.dalrolio.ecg.chatui.ui.api.impl;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.ui.api.UIApi;
import com.dalrolio.ecg.chatui.view.MessageDragonMateItemView;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.dalrolio.ecg.chatui.view.MessageShareItemView;
import com.dalrolio.ecg.chatui.view.MessageSystemTipItemView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.DragonMateMessageItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.ShareMessageItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.SystemTipMessageItem;

public class EmptyUIApi implements UIApi {
    @Override
    public Spannable getConversationTitle(IConversation iConversation) {
        // A new empty SpannableString is built on each call, so a caller that adds spans to one
        // result does not affect any other result.
        return new SpannableString("");
    }

    @Override
    public Spannable getConversationContent(IConversation iConversation) {
        return new SpannableString("");
    }

    @Override
    public String getMessageTitle(IMessage iMessage) {
        return "";
    }

    @Override
    public Spannable getMessageContent(IMessage iMessage) {
        return new SpannableString("");
    }

    @Override
    public String getAppExtra(IMessage iMessage) {
        return "";
    }

    @Override
    public Spannable getAttributeTitle(IMessage iMessage) {
        return new SpannableString("");
    }

    @Override
    public Spannable getAttributeContent(IMessage iMessage, boolean showHighLevelTip) {
        return new SpannableString("");
    }

    @Override
    public void setDragonContent(MessageDragonMateItemView view, DragonMateMessageItem item) {

    }

    @Override
    public void setShareContent(MessageShareItemView view, ShareMessageItem item) {

    }

    @Override
    public void setSystemTipContent(MessageSystemTipItemView view, SystemTipMessageItem item) {

    }

    @Override
    public Spannable getErrorTip(IMessage iMessage) {
        return new SpannableString("");
    }

    @Override
    public boolean isShowTimeTip(IMessage iMessage, IMessage iMessage2) {
        // Returns false for any pair of messages and ignores their contents and timestamps.
        return false;
    }

    @Override
    public String getTime(long timestamp) {
        // Any timestamp, including zero or a negative value, formats to an empty string.
        return "";
    }

    @Override
    public View.OnClickListener getMessageClick(MessageItemView view, IMessage iMessage) {
        // Callers get a listener that is not null but whose onClick ignores the clicked view, so
        // it can be attached without a null check.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    @Override
    public void checkSkinInit(Context ctx) {

    }
}

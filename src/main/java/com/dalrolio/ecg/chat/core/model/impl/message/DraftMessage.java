/*
 * Presents a channel's unsent draft as an IMessage of type DRAFT, reading the draft text and draft
 * time from the wrapped channel info. All other message behaviour is fixed: a shared constant id,
 * no mention, no errors, no translation, no quick actions, and never a match in message
 * comparisons. The sender is always the current user and drafts are never treated as received.
 * Getters that touch the channel tolerate a null wrapper or null channel info.
 */
package com.dalrolio.ecg.chat.core.model.impl.message;

import android.text.SpannableString;
import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.IRecipient;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.core.model.impl.conversation.Conversation;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class DraftMessage implements IMessage<ECKChannelInfoWrapper> {

    /**
     * Every draft returns this same id, so id-based lookups cannot tell two drafts apart.
     */
    private final static String DRAFT_ID="draft_id";

    /**
     * Holds the channel wrapper, not a MessageInfo; getMessage returns it, matching the type
     * parameter.
     */
    protected ECKChannelInfoWrapper message;

    public DraftMessage(ECKChannelInfoWrapper message) {
        this.message = message;
    }

    @Override
    public String getMessageId() {
        return DRAFT_ID;
    }

    @Override
    public String getLocalMessageUuid() {
        return "";
    }

    @Override
    public String getChannelId() {
        // Returns null, not "", when the channel is missing, unlike BaseMessage.
        if (message != null && message.channelInfo != null) {
            return message.channelInfo.getChannelId();
        } else {
            return null;
        }
    }

    @Override
    public ChannelType getChannelType() {
        // DEFAULT is also used when the channel info carries no type.
        if (message != null && message.channelInfo != null && message.channelInfo.getChannelType() != null) {
            return message.channelInfo.getChannelType();
        } else {
            return ChannelType.DEFAULT;
        }
    }

    @Override
    public ECKChannelInfoWrapper getMessage() {
        return  message;
    }

    @Override
    public Type getType() {
        return IMessage.Type.DRAFT;
    }

    @Override
    public MentionType getMentionType() {
        return MentionType.NONE;
    }

    @Override
    public String getTipContent() {
        return "";
    }

    @Override
    public SpannableString getSpecialContent(boolean isTranslate) {
        return new SpannableString("");
    }

    @Override
    public boolean isSpecialMessage() {
        return false;
    }

    @Override
    public boolean isAtFriendMessage() {
        return false;
    }

    @Override
    public MessageInfoExtra getAppExtra() {
        return null;
    }

    @Override
    public String getContent() {
        // Prefixes the draft text with the localized text for key 132205 and a space, e.g. draft
        // "hi" becomes that label, a space and "hi". Returns null, not "", when there is no draft
        // text.
        if (message != null && message.channelInfo != null && !TextUtils.isEmpty(message.channelInfo.getDraftText())) {
            return LanguageManager.getLangKey("132205") + " " + message.channelInfo.getDraftText();
        } else {
            return null;
        }
    }

    @Override
    public IFriend getSender() {
        return BaseFriend.wrap(UserManager.getInstance().getCurrentUser());
    }

    @Override
    public IConversation getReceiver() {
        // Built straight from the wrapped channel, with no lookup.
        return new Conversation(message);
    }

    @Override
    public String getErrorDesc() {
        return "";
    }

    @Override
    public int getErrorMessageType() {
        // Type 1 means plain text, which pairs with the empty description above.
        return 1;
    }

    @Override
    public MessageStatus getState() {
        return MessageStatus.DEFAULT;
    }

    @Override
    public boolean isRecall() {
        return false;
    }

    @Override
    public boolean isReceive() {
        // Always false, so drafts count as the user's own messages.
        return false;
    }

    @Override
    public long getTime() {
        if (message != null && message.channelInfo != null) {
            // The draft time serves as the message time for ordering and display.
            return message.channelInfo.getDraftTime();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isCanRecall() {
        return false;
    }

    @Override
    public boolean isCanEdit() {
        return false;
    }

    @Override
    public long getBanTime() {
        return 0;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public String getMd5() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isExpire() {
        return false;
    }

    @Override
    public void prepare() {

    }

    @Override
    public IRecipient getRecipient() {
        return null;
    }

    @Override
    public boolean isTranslateEnable() {
        return false;
    }

    @Override
    public boolean isTranslated() {
        return false;
    }

    @Override
    public boolean isAutoTranslateEnable() {
        return false;
    }

    @Override
    public Single<Boolean> translate() {
        // Resolves immediately to false without calling the translator.
        return Single.just(false);
    }

    @Override
    public String getTranslateMessage() {
        return "";
    }

    @Override
    public String getOriginMessage() {
        return "";
    }

    @Override
    public String getTranslateTip() {
        return "";
    }

    @Override
    public List<QuickActionType> getSupportQuickAction() {
        // A new empty list each call, so no quick actions are shown for drafts.
        return new ArrayList<>();
    }

    @Override
    public boolean isEqualsMessage(IMessage msg) {
        // False even when compared with itself or another draft.
        return false;
    }

    @Override
    public MessageExtraSpan getMessageExtraSpan() {
        // Unlike BaseMessage, whose span is never null, drafts return null, so callers must handle
        // it.
        return null;
    }


    @Override
    public boolean isEqualMessageContent(IMessage msg) {
        return false;
    }

    @Override
    public String getLocalPath() {
        return null;
    }

    @Override
    public boolean isClick() {
        return false;
    }

    @Override
    public void maskAsClick() {

    }
}

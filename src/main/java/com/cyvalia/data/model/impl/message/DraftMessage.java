/*
 * Wraps a channel controller's unsent draft so the chat UI can show it as a message. The
 * conversation id, conversation type, content and time come from the controller's channelInfo, and
 * each of these reads first checks that the controller and channelInfo are non-null. Most other
 * members return fixed values: a DRAFT type, a PENDING state, one shared id, no translation and no
 * quick actions. The sender is the current user, and the receiver is a new Conversation built from
 * the same controller.
 */
package com.cyvalia.data.model.impl.message;

import android.text.SpannableString;
import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelController;
import com.cyvalia.data.model.impl.conversation.Conversation;
import com.cyvalia.data.model.impl.friend.BaseFriend;
import com.cyvalia.user.UserManager;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.ui.model.ECKChannelType;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道草稿消息，状态始终为PENDING
 */
public class DraftMessage implements IMessage<ECKChannelController> {

    /**
     * Every draft reports this same id, so ids never tell two drafts apart.
     */
    private static final String DRAFT_ID = "draft_id";

    /**
     * May be null. Accessors that read channelInfo check for this, but getMessage and getReceiver
     * pass it on unchecked.
     */
    protected ECKChannelController message;

    public DraftMessage(ECKChannelController message) {
        this.message = message;
    }

    @Override
    public String getConversationId() {

        if (message != null && message.channelInfo != null) {
            return message.channelInfo.getChannelId();
        }
        return null;
    }

    @Override
    public ConversationType getConversationType() {

        if (message != null && message.channelInfo != null) {
            // Converts the channel's own type into the UI conversation type through
            // ECKChannelType.
            return ECKChannelType.toConversationType(message.channelInfo.getChannelType());
        }
        return null;
    }

    @Override
    public ECKChannelController getMessage() {
        return message;
    }

    @Override
    public Type getType() {
        return Type.DRAFT;
    }

    @Override
    public SpannableString getSpecialContent() {
        return new SpannableString("");
    }

    @Override
    public String getContent() {
        if (message != null && message.channelInfo != null) {
            // A null or empty draft yields null content, not the label on its own. For draft "hi",
            // the result is the localized text for key "132205" followed by " hi".
            if (!TextUtils.isEmpty(message.channelInfo.draftText)) {
                return LanguageManager.getLangKey("132205") + " " + message.channelInfo.draftText;
            }
        }
        return null;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getTipContent() {
        return "";
    }

    @Override
    public IFriend getSender() {
        // The current user, as returned by UserManager, is wrapped as the sender.
        return BaseFriend.wrap(UserManager.getInstance().getCurrentUser());
    }

    @Override
    public IRecipient getRecipient() {
        return null;
    }

    @Override
    public IConversation getReceiver() {
        // Each call builds a new Conversation from the same controller, so two calls return
        // different objects.
        return new Conversation(this.message);
    }

    @Override
    public boolean isReceive() {
        return false;
    }

    @Override
    public String getMessageId() {
        return DRAFT_ID;
    }

    @Override
    public Single<Boolean> translate() {
        // Translation is off: the Single emits false at once and does no work.
        return Single.just(false);
    }

    @Override
    public String getTranslateMessage() {
        return null;
    }

    @Override
    public boolean isTranslated() {
        return false;
    }

    @Override
    public boolean isTranslateEnable() {
        return false;
    }

    @Override
    public String getTranslateTip() {
        return null;
    }

    @Override
    public List<QuickActionType> getSupportQuickAction() {
        return new ArrayList<>();
    }

    @Override
    public State getState() {
        return State.PENDING;
    }

    @Override
    public long getTime() {
        if (message != null && message.channelInfo != null) {
            // The stored draft time. It is 0 when there is no controller or channel info.
            return message.channelInfo.draftTime;
        }
        return 0;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public String getErrorDesc() {
        return null;
    }

    @Override
    public String getAppExtra() {
        return "";
    }

    @Override
    public boolean isSpecialMessage() {
        return false;
    }

    @Override
    public long getBanTime() {
        return 0;
    }

    @Override
    public boolean isEqualsMessage(IMessage other) {
        // A draft is never reported equal to any message, not even another draft.
        return false;
    }
}

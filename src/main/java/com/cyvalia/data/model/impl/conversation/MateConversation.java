/*
 * Presents a conversation whose messages are read straight from the channel info's message list,
 * then filtered and wrapped on every call. Sending is turned off and no further pages are
 * reported. The constructors pass their arguments unchanged to BaseConversation, which owns
 * channelController.
 */
package com.cyvalia.data.model.impl.conversation;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.impl.conversation.BaseConversation;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chat.core.helper.CheckHelper;
import com.dalrolio.ecg.chat.core.model.IMessage;

import java.util.ArrayList;
import java.util.List;

public class MateConversation extends BaseConversation {
    public MateConversation(ECKChannelInfoWrapper channel) {
        super(channel);
    }

    public MateConversation(ECKChannelInfoWrapper channel, boolean needCheckAt) {
        super(channel, needCheckAt);
    }

    public MateConversation(ECKChannelInfoWrapper channel, boolean needCheckAt, boolean needVideo) {
        super(channel, needCheckAt, needVideo);
    }

    @Override
    public boolean isSendEnable() {
        return false;
    }

    /**
     * Builds a new list on every call. A message is kept only if CheckHelper.checkMessage accepts
     * it and its sender is not shielded in the current user's relations, and it is then wrapped by
     * BaseMessage.wrap. A null controller, null channel info, or a null or empty list gives an
     * empty list, never null. Example: three stored messages, one failing the check and one from a
     * shielded sender, give a one-element list.
     */
    @Override
    public List<IMessage> getMessages() {
        List<IMessage> messages = new ArrayList<>();

        if (channelController != null && channelController.channelInfo != null) {
            List<MessageInfo> chatMessages = channelController.channelInfo.getMessageList();
            if (chatMessages != null && !chatMessages.isEmpty()) {
                for (MessageInfo chatMessage : chatMessages) {
                    if (CheckHelper.checkMessage(chatMessage)) {
                        if (!UserManager.getInstance().getUserRelation().isShield(chatMessage.getSenderUserId())) {
                            messages.add(BaseMessage.wrap(chatMessage));
                        }
                    }
                }
            }
        }
        return messages;
    }

    /**
     * Returns false so callers do not ask for older pages; getMessages() already returns the whole
     * stored list.
     */
    @Override
    public boolean hasMoreData() {
        return false;
    }

}

/*
 * Turns an alliance channel's cached messages into chat UI messages. getMessages walks the channel
 * info's message list in order and keeps only entries that pass the channel-type filter, the
 * message check and the shield check, wrapping each one kept with BaseMessage.wrap. The
 * constructors chain so that omitted arguments default to hasMoreData true and hasAtMessage false.
 * isAlliance marks the conversation as an alliance one.
 */
package com.cyvalia.data.model.impl.conversation;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.globalconfig.ECKGlobalConfig;
import com.cyvalia.data.model.impl.message.BaseMessage;
import com.cyvalia.user.UserManager;
import com.cyvalia.utils.CheckHelper;
import com.cyvalia.utils.ConversationHelper;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.ui.model.ECKChannelType;

import java.util.ArrayList;
import java.util.List;

public class AllianceConversation extends BaseConversation {

    public AllianceConversation(ECKChannelController channelController) {
        this(channelController, true);
    }

    public AllianceConversation(ECKChannelController channelController, boolean hasMoreData) {
        this(channelController, hasMoreData, false);
    }

    public AllianceConversation(ECKChannelController channelController, boolean hasMoreData, boolean hasAtMessage) {
        super(channelController, hasMoreData, hasAtMessage);
    }

    @Override
    public List<IMessage> getMessages() {
        List<IMessage> list = new ArrayList<>();
        // With no controller or no channel info the result is an empty list, never null.
        if (channelController == null || channelController.channelInfo == null) {
            return list;
        }
        ECKChannelInfo channelInfo = channelController.channelInfo;
        List<ECKMessageInfo> messageList = channelInfo.getMessageList();
        if (messageList != null && !messageList.isEmpty()) {
            for (ECKMessageInfo messageInfo : messageList) {
                // The type filter follows the wrapped channel's own type, not this class. A
                // COUNTRY channel is checked against the country rules and an ALLIANCE channel
                // against the alliance rules; any other type skips straight to the common checks.
                // In both branches a mate message is dropped even when its game type counts as
                // normal.
                if (channelInfo.getChannelType() == ECKChannelType.COUNTRY) {
                    if (!ECKGlobalConfig.getInstance().isCountryNormalMessage(messageInfo.gameType) || ConversationHelper.isMateMessage(messageInfo)) {
                        continue;
                    }
                } else if (channelInfo.getChannelType() == ECKChannelType.ALLIANCE) {
                    if (!ECKGlobalConfig.getInstance().isAllianceNormalMessage(messageInfo.gameType) || ConversationHelper.isMateMessage(messageInfo)) {
                        continue;
                    }
                }
                if (!CheckHelper.checkMessage(messageInfo)) {
                    continue;
                }
                // Messages from a sender the current user has shielded are left out.
                if (UserManager.getInstance().getUserRelation().isShield(messageInfo.sendUserId)) {
                    continue;
                }
                list.add(BaseMessage.wrap(messageInfo));
            }
        }
        return list;
    }

    @Override
    public boolean isAlliance() {
        return true;
    }
}

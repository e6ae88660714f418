/*
 * Converts between channel-layer objects and chat UI identifiers and types. A channel's id serves
 * as the conversation id and, unchanged, as the group id, while conversation types and channel
 * controllers are tested for single or group chat.
 */
package com.cyvalia.utils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKMessageInfo;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.ui.model.ECKChannelType;

public class WrapUtils {

    public static String wrapChannelId(String messageType) {

        return null;
    }

    public static String wrapConversationId(ECKChannelInfo channelInfo){

        // A null info gives a null id rather than throwing.
        return channelInfo == null
                ? null
                : channelInfo.getChannelId();
    }

    public static String wrapGroupId(String conversationId){
        return conversationId;
    }

    public static IMessage.State wrapMessageState(ECKMessageInfo eckMessageInfo){

        return IMessage.State.PENDING;
    }

    public static boolean isSingle(ConversationType type){
        return ConversationType.SINGLE == type;
    }

    /**
     * False when the controller, its channelInfo or the channel type is null; otherwise true only
     * for ECKChannelType.GROUP.
     */
    public static boolean isGroup(ECKChannelController eckChannel){
        return eckChannel == null || eckChannel.channelInfo == null
                ? false
                : eckChannel.channelInfo.getChannelType() == null
                ? false
                : eckChannel.channelInfo.getChannelType() == ECKChannelType.GROUP;
    }


}

/*
 * Declares the calls the chat core makes into the host game: showing a player, pushing
 * last-message and chat-tip updates, switching the current tab and handling an alliance-join
 * click. Unlike FriendApi and GroupApi, it does not extend BaseApi. Its Factory returns a new
 * GameApiImpl on every call.
 */
package com.dalrolio.ecg.chat.core.api;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.api.impl.GameApiImpl;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.ArrayList;
import java.util.Map;

public interface GameApi {
    void showPlayer(IFriend friend);

    void notifyLastMessage(String channelId);

    void notifyLastMessage(ECKChannelInfoWrapper channelInfo, ArrayList<Map<String, Object>> messageInfoList);

    void notifyGameLastMessage(ECKChannelInfoWrapper channelInfo, MessageInfo messageInfo);

    void notifyChatTip(ChannelType channelType);

    void notifyChatTip(ChannelType channelType, boolean hide);

    void notifyChatTip(boolean hide);

    void setCurrentTabToGame(String channelId, ChannelType channelType);

    void joinAllianceClick();

    class Factory {
        public static GameApi create() {
            return new GameApiImpl();
        }
    }
}

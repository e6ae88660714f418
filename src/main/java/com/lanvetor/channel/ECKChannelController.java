package com.lanvetor.channel;

import android.text.TextUtils;

import com.lanvetor.common.ECKMessageShowType;
import com.lanvetor.common.ECKMessageStatu;
import com.lanvetor.common.ECKResultHander;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.network.ECKWebSocketManager;
import com.lanvetor.network.ECKWebSocketManagerObserver;
import com.lanvetor.util.ECKMapJsonUtility;
import com.lanvetor.util.TimeManager;
import com.cyvalia.listener.MessageWrapper;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.user.UserManager;
import com.cyvalia.utils.GameMessageUtil;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.dalrolio.ecg.chatui.ui.model.ECKChannelType;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns one channel's state. It stores messages in the database, sends them over the websocket,
 * keeps the in-memory message list and latest message, and notifies listeners.
 */
public class ECKChannelController {
    private final String TAG = "ECKChannelController";
    public ECKChannelInfo channelInfo;
    /**
     * Copy-on-write lets listeners add or remove themselves during a notification loop;
     * addListener also skips nulls and duplicates.
     */
    private final CopyOnWriteArrayList<ECKChannelControllerListener> channelControllerListeners = new CopyOnWriteArrayList<>();
    public ECKChannelControllerListener listener;
    public ECKMessageInfo latestMessageInfo;

    public ECKChannelController(ECKChannelInfo channelInfo) {
        super();
        this.channelInfo = channelInfo;
    }

    public void addListener(ECKChannelControllerListener listener) {
        if (null == listener) {
            return;
        }
        if (!this.channelControllerListeners.contains(listener)) {
            this.channelControllerListeners.add(listener);
        }
    }

    public void removeListener(ECKChannelControllerListener listener) {
        this.channelControllerListeners.remove(listener);
    }

    public void notifyListenerReceiveMessage(ECKMessageInfo messageInfo) {
        for (ECKChannelControllerListener listener : channelControllerListeners) {
            listener.receiveMessage(messageInfo);
        }
        // Runs after every listener has been notified of the message.
        MessageWrapper.getInstance().onReceive(channelInfo);
    }

    /**
     * Builds the chat.send body. receiverUserId is sent only for SINGLE channels. Extra fields
     * that fail to parse as JSON are logged and left out, and the message is still sent without
     * them.
     */
    private Map<String, Object> formatParamsSendToServer(ECKMessageInfo messageInfo) {
        Map<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("dataVersion", 1);
        bodyParams.put("gameType", messageInfo.gameType);
        bodyParams.put("channelType", channelInfo.getChannelType().value());
        bodyParams.put("channelId", channelInfo.getChannelId());
        bodyParams.put("senderServerId", UserManager.getInstance().getCurrentUserServerId());
        bodyParams.put("senderUserId", messageInfo.sendUserId);
        if (ECKChannelType.SINGLE == channelInfo.getChannelType()) {
            bodyParams.put("receiverUserId", messageInfo.recieverUserId);
        }
        bodyParams.put("sendLocalTime", messageInfo.sendLocalTime);
        bodyParams.put("localUUid", messageInfo.localMessageUuid);

        bodyParams.put("content", messageInfo.messageContent);
        bodyParams.put("showType", messageInfo.showType.value());

        if (!TextUtils.isEmpty(messageInfo.appExtra)) {
            try {
                bodyParams.put("extra", ECKMapJsonUtility.mapForJsonString(messageInfo.appExtra));
            } catch (JSONException e) {
                SDKLog.d(this.TAG, "不是Json格式:" + messageInfo.appExtra);
            }
        }

        if (!TextUtils.isEmpty(messageInfo.gameExtra)) {
            try {
                bodyParams.put("gameExtra", new JSONObject(messageInfo.gameExtra));
            } catch (Exception e) {
                SDKLog.d(this.TAG, "不是Json格式:" + messageInfo.gameExtra);
            }
        }

        return bodyParams;

    }

    public void notifyListenerSendMessageSuccess(ECKMessageInfo messageInfo) {
        for (ECKChannelControllerListener listener : channelControllerListeners) {
            listener.sendMessageSuccess(messageInfo);
        }
    }

    /**
     * Empty text is dropped with only a log, and sendFinishHander is never called. The row is
     * inserted before sending and rewritten only when the server replies.
     */
    public void sendText(String text, String gameExtra, Map<String, Object> headMap, Map<String, Object> gameExtraMap, ECKResultHander sendFinishHander) {
        if (TextUtils.isEmpty(text)) {
            SDKLog.d(this.TAG, "消息不能为空！！！");
            return;
        }
        final ECKMessageInfo msgInfo = ECKMessageInfo.createMessageInfoWithText(this.channelInfo.getChannelId(), this.channelInfo.getRoomId(), this.channelInfo.getChannelType(), text, gameExtra, headMap, gameExtraMap);
        msgInfo.messageStatu = ECKMessageStatu.SendFail;
        msgInfo.gameType = -666666;
        ECKDBManager.getInstance().getMessageDB().insertMessage(this.channelInfo, msgInfo);

        Map<String, Object> bodyParams = formatParamsSendToServer(msgInfo);

        final String requestId = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());
        ECKWebSocketManager.getInstance().sendData("chat.send", requestId, bodyParams, new ECKWebSocketManagerObserver() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                // Order matters here: server data is applied first so the stored row, channel
                // state and listeners all see the updated message.
                msgInfo.updateAfterSendSuccess(serverData);
                updateWithLatestMessageInfo(msgInfo, false);
                ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, msgInfo);
                notifyListenerSendMessageSuccess(msgInfo);
                if (sendFinishHander != null) {
                    sendFinishHander.callback(serverData);
                }
            }
        });
    }

    /**
     * Same flow as sendText, but the row starts as Sending and the caller supplies showType,
     * gameType and msgId.
     */
    public void sendMessage(String text, ECKMessageShowType showType, String appExtra, String gameExtra, int gameType,  String msgId, ECKResultHander sendFinishHander) {
        if (TextUtils.isEmpty(text)) {
            SDKLog.d(this.TAG, "消息不能为空！！！");
            return;
        }
        final ECKMessageInfo msgInfo = ECKMessageInfo.create(this.channelInfo, text, showType, appExtra, gameExtra, gameType, msgId);
        msgInfo.messageStatu = ECKMessageStatu.Sending;
        ECKDBManager.getInstance().getMessageDB().insertMessage(this.channelInfo, msgInfo);

        Map<String, Object> bodyParams = formatParamsSendToServer(msgInfo);

        final String requestId = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());

        ECKWebSocketManager.getInstance().sendData("chat.send", requestId, bodyParams, new ECKWebSocketManagerObserver() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                msgInfo.updateAfterSendSuccess(serverData);
                updateWithLatestMessageInfo(msgInfo, false);
                ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, msgInfo);
                notifyListenerSendMessageSuccess(msgInfo);
                if (sendFinishHander != null) {
                    sendFinishHander.callback(serverData);
                }
            }
        });
    }

    /**
     * The whole list goes to the database, duplicates included; only messages not yet held in
     * memory are added to the channel list. Listeners are not notified.
     */
    public void handleServerPushMessageInfos(List<ECKMessageInfo> messageInfoList) {
        ECKDBManager.getInstance().getMessageDB().insertMessageList(this.channelInfo, messageInfoList);
        updateWithLatestMessageInfos(messageInfoList);
    }

    private void updateWithLatestMessageInfos(List<ECKMessageInfo> messageInfoList) {
        List<ECKMessageInfo> effectiveMessageList = new ArrayList<>();
        for (ECKMessageInfo messageInfo : messageInfoList) {
            // Null entries and messages already in the channel list are skipped.
            if (messageInfo != null && !messageListIsContainMessage(messageInfo)) {
                effectiveMessageList.add(messageInfo);
            }
        }

        if (!effectiveMessageList.isEmpty()) {
            this.channelInfo.addMessageItemList(effectiveMessageList);

            List<ECKMessageInfo> messageList = channelInfo.getMessageList();
            // The latest message is the last entry of the full list after appending, not the
            // newest of the pushed batch.
            ECKMessageInfo lastedMessage = messageList.get(messageList.size() - 1);
            if (null == lastedMessage && messageList.size() > 1) {
                lastedMessage = messageList.get(1);
            }
            if (null != lastedMessage) {
                this.latestMessageInfo = lastedMessage;
                this.channelInfo.lastMessageTime = this.latestMessageInfo.serverTime;
            }

            // The channel row is saved only when at least one new message was added.
            ECKDBManager.getInstance().getChannelDB().updateChannel(this.channelInfo);

        }
    }

    /**
     * The message is stored and channel state updated before listeners run, so they see the new
     * latest message.
     */
    public void handleServerPushMessageInfo(ECKMessageInfo messageInfo) {
        ECKDBManager.getInstance().getMessageDB().insertMessage(this.channelInfo, messageInfo);
        updateWithLatestMessageInfo(messageInfo, true);
        notifyListenerReceiveMessage(messageInfo);
    }

    private void updateWithLatestMessageInfo(ECKMessageInfo messageInfo, boolean fromServerPush) {

        // This overwrites the latest message on every call, even for older messages.
        // unreadMessageCount also rises for the sender's own confirmed sends and for messages
        // already in the list.
        this.latestMessageInfo = messageInfo;
        this.channelInfo.lastMessageTime = this.latestMessageInfo.serverTime;
        this.channelInfo.unreadMessageCount++;

        if (!messageListIsContainMessage(messageInfo)) {
            this.channelInfo.addMessageItem(messageInfo);
        }

        ECKDBManager.getInstance().getChannelDB().updateChannel(this.channelInfo);

        // The game is notified only when the config enables it; updateLastMessage always runs.
        if (ChatSDKManager.get().getGameContext().getConfig().isNotifyLastMessageEnable()) {
            String msgObject = GameMessageUtil.getGameMessageObject(messageInfo);
            ChatApiManager.getInstance().getGame().notifyLastMessage(msgObject);
        }
        ChatSDKManager.get().getChatSDKApi().updateLastMessage(messageInfo);
    }

    public void notifyListenerLoadHistoryMessageFinish(String channelId, ECKChannelType channelType, boolean hasMoreHistoryMessage) {
        for (ECKChannelControllerListener listener : channelControllerListeners) {
            listener.loadHistoryMessageFinish(channelId, channelType, hasMoreHistoryMessage);
        }
    }

    /**
     * Results are handled on an RxJava io thread, so listener callbacks arrive off the main
     * thread.
     */
    public void loadHistoryMessage(long timestamp, final int limitCount) {
        ECKDBManager.getInstance()
                .getMessageDB()
                .asyncQueryMessageListByTime(this.channelInfo, timestamp, limitCount)
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<List<ECKMessageInfo>>() {
                    @Override
                    public void accept(List<ECKMessageInfo> messageInfos) {
                        List<ECKMessageInfo> effectiveMessageList = new ArrayList<>();
                        for (ECKMessageInfo messageInfo : messageInfos) {
                            if (!messageListIsContainMessage(messageInfo))
                                effectiveMessageList.add(messageInfo);
                        }
                        channelInfo.addMessageItemList(effectiveMessageList);
                        // A full page counts as more remaining: with limitCount 20 and exactly 20
                        // rows, this reports true even when nothing is older. A limitCount of 0
                        // always reports true.
                        boolean hasMoreHistoryMessage = messageInfos.size() >= limitCount;
                        channelInfo.hasMoreMessage = hasMoreHistoryMessage;
                        notifyListenerLoadHistoryMessageFinish(channelInfo.getChannelId(), channelInfo.getChannelType(), hasMoreHistoryMessage);
                    }
                });
    }

    public boolean messageListIsContainMessage(ECKMessageInfo messageInfo) {
        return channelInfo.containMessage(messageInfo);
    }

    /**
     * For special channel types channelID is ignored. Returns null when there is no controller or
     * it holds no channel info.
     */
    public static ECKChannelInfo getChannel(int channel, String channelID){
        ECKChannelType channelType = ECKChannelType.fromInt(channel);
        ECKChannelController controller;
        if (ECKChannelManager.isSpecialChannel(channelType)) {
            controller = ECKChannelManager.getInstance().getSpecialChannelController(channelType);
        } else {
            controller = ECKChannelManager.getInstance().getChannelController(channelID, channelType);
        }

        if (controller != null && controller.channelInfo != null) {
            return controller.channelInfo;
        }
        return null;
    }
}

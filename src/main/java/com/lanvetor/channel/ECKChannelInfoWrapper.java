/*
 * Keeps one chat channel's in-memory ChannelInfo in step with the local message and channel
 * tables, the server and the registered listeners. A send builds a MessageInfo, stores it locally
 * first, then posts it as a "chat.send" request; the server's reply updates that row, the
 * channel's latest message and the listeners. Messages pushed by the server are stored, merged
 * into the channel's list without duplicates and, when they come one at a time, counted as unread.
 * History is read from the message table off the main thread and appended. channelInfo and
 * latestMessageInfo are shared, unguarded, by all these paths.
 */
package com.lanvetor.channel;

import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.lanvetor.util.ECKMapJsonUtil;
import com.lanvetor.util.TimeManager;
import com.lanvetor.websocket.ECKWebSocketManagerObserver;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.listener.MessageWrapper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.iInterface.MessageSendHandler;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ECKChannelInfoWrapper {
    private final String TAG = "ECKChannelInfoWrapper";
    public ChannelInfo channelInfo;
    /**
     * A copy-on-write list, so each loop over it works on a snapshot and a listener may add or
     * remove listeners while being notified.
     */
    private final CopyOnWriteArrayList<ECKChannelListener> channelControllerListeners = new CopyOnWriteArrayList<>();
    public ECKChannelListener listener;
    /**
     * The newest message seen here by server time; it stays null until the first send reply or
     * push arrives.
     */
    public MessageInfo latestMessageInfo;

    public ECKChannelInfoWrapper(ChannelInfo channelInfo) {
        super();
        this.channelInfo = channelInfo;
    }

    /**
     * A null listener is ignored, and the contains check keeps one listener from being added
     * twice.
     */
    public void addListener(ECKChannelListener listener) {
        if (null == listener) {
            return;
        }
        if (!this.channelControllerListeners.contains(listener)) {
            this.channelControllerListeners.add(listener);
        }
    }

    public void removeListener(ECKChannelListener listener) {
        this.channelControllerListeners.remove(listener);
    }

    /**
     * Listeners are told first, and only then is the channel as a whole reported to the global
     * MessageWrapper.
     */
    public void notifyListenerReceiveMessage(MessageInfo messageInfo) {
        for (ECKChannelListener listener : channelControllerListeners) {
            listener.receiveMessage(messageInfo);
        }
        MessageWrapper.getInstance().onReceive(channelInfo);
    }

    /**
     * Builds the "chat.send" body from the message and this channel; the sender's server id comes
     * from the current user, not from the message.
     */
    private Map<String, Object> formatParamsSendToServer(MessageInfo messageInfo) {
        Map<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("dataVersion", 1);
        bodyParams.put("gameType", messageInfo.getGameType());
        bodyParams.put("channelType", channelInfo.getChannelType().value());
        bodyParams.put("channelId", channelInfo.getChannelId());
        bodyParams.put("senderServerId", UserManager.getInstance().getCurrentUserServerId());
        bodyParams.put("senderUserId", messageInfo.getSenderUserId());
        // Only a one-to-one channel carries a receiverUserId; group and special channels rely on
        // channelId alone.
        if (ChannelType.SINGLE == channelInfo.getChannelType()) {
            bodyParams.put("receiverUserId", messageInfo.getReceiverUserId());
        }
        bodyParams.put("sendLocalTime", messageInfo.getSendLocalTime());
        bodyParams.put("localUUid", messageInfo.getLocalUUID());

        bodyParams.put("content", messageInfo.getContent());
        bodyParams.put("showType", messageInfo.getShowType().value());

        if (messageInfo.getAppExtra() != null) {
            // The app extra is serialized to JSON and turned back into a map; if that fails, the
            // error is logged and the body is sent without "extra".
            try {
                bodyParams.put("extra", ECKMapJsonUtil.mapForJsonObject(new JSONObject(JSONHelper.toJsonRequireExpose(messageInfo.getAppExtra()))));
            } catch (Exception e) {
                SDKLog.d(this.TAG, "不是Json格式:" + messageInfo.getAppExtra());
            }
        }

        if (messageInfo.getGameExtra() != null) {
            bodyParams.put("gameExtra", ECKMapJsonUtil.mapForJsonObject(messageInfo.getGameExtra()));
        }

        return bodyParams;

    }

    public void notifyListenerSendMessageSuccess(MessageInfo messageInfo) {
        for (ECKChannelListener listener : channelControllerListeners) {
            listener.sendMessageSuccess(messageInfo);
        }
    }

    /**
     * An empty or null text is logged and dropped, with no row stored and no callback called.
     */
    public void sendText(String text, MessageInfoExtra extra, final MessageSendHandler sendFinishHander) {
        if (TextUtils.isEmpty(text)) {
            SDKLog.d(this.TAG, "消息不能为空！！！");
            return;
        }
        final MessageInfo msgInfo = MessageInfoHelper.createMessageInfoWithText(this.channelInfo.getChannelId(), this.channelInfo.getRoomId(), this.channelInfo.getChannelType(), text, extra);
        // The row is stored as failed before the request goes out, and it only changes once a
        // server reply arrives, so a send with no reply keeps that status.
        msgInfo.setStatus(MessageStatus.SEND_FAIL);
        msgInfo.setGameType(-666666);
        // The row is written before sending so the message stays local even if no reply ever
        // comes.
        ECKDBManager.getInstance().getMessageDB().insertMessage(this.channelInfo, msgInfo);

        Map<String, Object> bodyParams = formatParamsSendToServer(msgInfo);

        // The request id is the current time in milliseconds as a decimal string.
        final String requestId = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());
        ChatTransportManager.getInstance().sendData("chat.send", requestId, bodyParams, new ECKWebSocketManagerObserver() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                // On reply, the message takes the server's fields, becomes the latest message if
                // it is not older, and is then written back and reported; unread count is not
                // touched because fromServerPush is false.
                msgInfo.updateAfterSendSuccess(serverData);
                updateWithLatestMessageInfo(msgInfo, false);
                ECKDBManager.getInstance().getMessageDB().updateMessage(channelInfo, msgInfo);
                notifyListenerSendMessageSuccess(msgInfo);
                // The handler is optional and receives the raw server reply.
                if (sendFinishHander != null) {
                    sendFinishHander.callback(serverData);
                }
            }
        });
    }

    /**
     * Same flow as sendText, but the row starts as Sending and the caller supplies showType
     * and gameType.
     */
    public void sendMessage(String text, MessageShowType showType, MessageInfoExtra appExtra, int gameType, JSONObject gameExtra, final MessageSendHandler sendFinishHander) {
        if (TextUtils.isEmpty(text)) {
            SDKLog.d(this.TAG, "消息不能为空！！！");
            return;
        }
        final MessageInfo msgInfo = MessageInfoHelper.create(this.channelInfo, text, showType, appExtra, gameType, gameExtra);
        // Unlike sendText, the stored row starts as sending.
        msgInfo.setStatus(MessageStatus.SENDING);
        ECKDBManager.getInstance().getMessageDB().insertMessage(this.channelInfo, msgInfo);

        Map<String, Object> bodyParams = formatParamsSendToServer(msgInfo);

        final String requestId = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());

        ChatTransportManager.getInstance().sendData("chat.send", requestId, bodyParams, new ECKWebSocketManagerObserver() {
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
     * The whole batch goes to the database, but only messages not already in the channel reach
     * memory; listeners are not told here, and the unread count is left unchanged.
     */
    public void handleServerPushMessageInfos(List<MessageInfo> messageInfoList) {
        ECKDBManager.getInstance().getMessageDB().insertMessageList(this.channelInfo, messageInfoList);
        updateWithLatestMessageInfos(messageInfoList);
    }

    private void updateWithLatestMessageInfos(List<MessageInfo> messageInfoList) {
        List<MessageInfo> effectiveMessageList = new ArrayList<>();
        for (MessageInfo messageInfo : messageInfoList) {
            // Null entries and messages already in the channel's list are skipped.
            if (messageInfo != null && !messageListIsContainMessage(messageInfo)) {
                effectiveMessageList.add(messageInfo);
            }
        }

        // When nothing new remains, the channel row is not updated.
        if (!effectiveMessageList.isEmpty()) {
            this.channelInfo.addMessageItemList(effectiveMessageList);

            List<MessageInfo> messageList = channelInfo.getMessageList();
            // The latest message is taken as the last entry of the channel's list after the merge,
            // not as the newest in the batch.
            MessageInfo lastedMessage = messageList.get(messageList.size() - 1);
            if (null == lastedMessage && messageList.size() > 1) {
                lastedMessage = messageList.get(1);
            }
            if (null != lastedMessage) {
                this.latestMessageInfo = lastedMessage;
                this.channelInfo.setLastMessageTime(this.latestMessageInfo.getServerTime());
            }

            ECKDBManager.getInstance().getChannelDB().updateChannel(this.channelInfo);

        }
    }

    /**
     * Store, then update the channel state, then notify, so listeners see the message already in
     * the list and the unread count already raised.
     */
    public void handleServerPushMessageInfo(MessageInfo messageInfo) {
        ECKDBManager.getInstance().getMessageDB().insertMessage(this.channelInfo, messageInfo);
        updateWithLatestMessageInfo(messageInfo, true);
        notifyListenerReceiveMessage(messageInfo);
    }

    private void updateWithLatestMessageInfo(MessageInfo messageInfo, boolean fromServerPush) {

        // The latest message is replaced only by a message that is not older than it.
        // unreadMessageCount rises only for pushed messages, including those already in the list.
        if (this.latestMessageInfo == null || messageInfo.getServerTime() >= this.latestMessageInfo.getServerTime()) {
            this.latestMessageInfo = messageInfo;
            this.channelInfo.setLastMessageTime(this.latestMessageInfo.getServerTime());
        }
        if (fromServerPush) {
            this.channelInfo.updateUnreadMessageCount();
        }

        // Adding only when missing keeps a reply for a message already in the list from appearing
        // twice.
        if (!messageListIsContainMessage(messageInfo)) {
            this.channelInfo.addMessageItem(messageInfo);
        }

        ECKDBManager.getInstance().getChannelDB().updateChannel(this.channelInfo);

        // The game manager is told on every call, whether or not the latest message changed.
        ChatApiManager.getInstance().getGameManager().notifyGameLastMessage(this, messageInfo);
    }

    public void notifyListenerLoadHistoryMessageFinish(String channelId, ChannelType channelType, boolean hasMoreHistoryMessage) {
        for (ECKChannelListener listener : channelControllerListeners) {
            listener.loadHistoryMessageFinish(channelId, channelType, hasMoreHistoryMessage);
        }
    }

    /**
     * Reads up to limitCount stored messages by time and delivers the result on an io thread, so
     * listeners are called off the main thread.
     */
    public void loadHistoryMessage(long timestamp, final int limitCount) {
        ECKDBManager.getInstance()
                .getMessageDB()
                .asyncQueryMessageListByTime(this.channelInfo, timestamp, limitCount)
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<List<MessageInfo>>() {
                    @Override
                    public void accept(List<MessageInfo> messageInfos) {
                        List<MessageInfo> effectiveMessageList = new ArrayList<>();
                        for (MessageInfo messageInfo : messageInfos) {
                            // Messages already in memory are dropped to avoid duplicates in the
                            // list.
                            if (!messageListIsContainMessage(messageInfo))
                                effectiveMessageList.add(messageInfo);
                        }
                        channelInfo.addMessageItemList(effectiveMessageList);
                        // A full page means more may remain: with limitCount 20, 20 rows gives
                        // true and 12 gives false; rows dropped as duplicates still count.
                        boolean hasMoreHistoryMessage = messageInfos.size() >= limitCount;
                        channelInfo.setHasMoreMessage(hasMoreHistoryMessage);
                        notifyListenerLoadHistoryMessageFinish(channelInfo.getChannelId(), channelInfo.getChannelType(), hasMoreHistoryMessage);
                    }
                });
    }

    /**
     * Whether a message is already held is decided entirely by ChannelInfo.containMessage.
     */
    public boolean messageListIsContainMessage(MessageInfo messageInfo) {
        return channelInfo.containMessage(messageInfo);
    }

    /**
     * Country, alliance, global and local channels are looked up by the current user's id for that
     * type, so the given channelID is used only for other types.
     */
    public static ChannelInfo getChannelInfo(int channel, String channelID){
        ChannelType channelType = ChannelType.fromInt(channel);
        ECKChannelInfoWrapper controller;
        if (ECKChannelInfoWrapperManager.isSpecialChannel(channelType)) {
            controller = ECKChannelInfoWrapperManager.getInstance().getSpecialChannelInfoWrapper(channelType);
        } else {
            // A missing wrapper is created here and its channel inserted into the table, so a
            // lookup can add a channel.
            controller = ECKChannelInfoWrapperManager.getInstance().getChannelInfoWrapper(channelID, channelType);
        }

        // An empty id or a null type gives no wrapper, and then null.
        if (controller != null && controller.channelInfo != null) {
            return controller.channelInfo;
        }
        return null;
    }

    /**
     * Tells the server that the channel has been read up to now.
     */
    public void markAsRead(ChannelInfo channelInfo) {
        // The id and type come from the argument, not from this wrapper's own channel.
        ChatApiManager.getInstance().getChannelOp().markAsRead(channelInfo.getChannelId(), channelInfo.getChannelType());
    }
}

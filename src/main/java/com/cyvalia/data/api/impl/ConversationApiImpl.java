/*
 * Connects the channel layer, made of ECKChannelManager, per-channel controllers and
 * MessageWrapper, to the chat UI's ConversationApi through three PublishSubjects. Channel list
 * changes emit an empty string on the conversation subject; message sends, receives, deletions and
 * controller receive callbacks emit an id on the chat subject so subscribers know what to reload.
 * Conversation queries delegate to ConversationHelper and wrap the results in ConversationList.
 * enterConversation registers this object on a channel's controller and quitConversation removes
 * it, and only in between does onReceive arrive for that channel. queryMoreMessage pages history
 * by counting eligible in-memory messages and loading the rest from the message database.
 */
package com.cyvalia.data.api.impl;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelControllerListener;
import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.channel.ECKChannelManagerListener;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.globalconfig.ECKGlobalConfig;
import com.cyvalia.data.model.impl.conversation.ConversationList;
import com.cyvalia.listener.MessageListener;
import com.cyvalia.listener.MessageWrapper;
import com.cyvalia.service.model.UserInfo;
import com.cyvalia.user.UserManager;
import com.cyvalia.utils.ChannelHelper;
import com.cyvalia.utils.CheckHelper;
import com.cyvalia.utils.ConversationHelper;
import com.cyvalia.utils.WrapUtils;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.data.api.ConversationApi;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IConversationList;
import com.dalrolio.ecg.chatui.ui.model.ECKChannelType;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public class ConversationApiImpl implements ConversationApi, ECKChannelManagerListener, ECKChannelControllerListener, MessageListener {

    private static final boolean DEBUG = true;
    private static final String TAG = "ConversationApiImpl";
    /**
     * PublishSubject passes values only to current subscribers; the empty string here is just a
     * signal to re-query the list.
     */
    private Subject<Object> mConversationSubject = PublishSubject.create();
    /**
     * Carries a raw channel id from message callbacks, a wrapped conversation id from
     * notifyConversation, or an empty string after a delete.
     */
    private Subject<String> mChatSubject = PublishSubject.create();
    /**
     * Receives message objects only through notifyScrollText.
     */
    private Subject<Object> mScrollSubject = PublishSubject.create();

    /**
     * The anonymous manager listener stays registered for this object's whole life, whereas init
     * adds this object as a second one; between init and destroy each channel list update
     * therefore emits on mConversationSubject twice.
     */
    public ConversationApiImpl(){
        ECKChannelManager.getInstance().addListener(new ECKChannelManagerListener() {
            @Override
            public void onChannelListDidUpdate() {
                mConversationSubject.onNext("");
            }
        });
        // Subscribes to MessageWrapper's send, receive and delete callbacks from construction on,
        // independently of init and destroy.
        MessageWrapper.getInstance().registerMessageListener(this);
    }

    @Override
    public void init() {
        ECKChannelManager.getInstance().addListener(this);
    }

    @Override
    public void destroy() {
        ECKChannelManager.getInstance().removeListener(this);
    }

    @Override
    public Subject getConversationSubject() {
        return this.mConversationSubject;
    }

    @Override
    public Subject getChatSubject() {
        return this.mChatSubject;
    }

    @Override
    public Subject getScrollSubject() {
        return this.mScrollSubject;
    }

    @Override
    public void enterConversation(String conversationId, int conversationType){
        enterConversationImpl(conversationId, ConversationType.fromInt(conversationType));
    }

    @Override
    public void quitConversation(String conversationId, int conversationType){
        quitConversationImpl(conversationId, ConversationType.fromInt(conversationType));
    }

    /**
     * True only when a user is logged in and that user has an alliance.
     */
    @Override
    public boolean hasAllianceConversation() {
        final UserInfo currentUser = UserManager.getInstance().getCurrentUser();
        final boolean bRet = null != currentUser && currentUser.hasAlliance();
        return bRet;
    }

    @Override
    public boolean hasBattleConversation() {
        return false;
    }

    @Override
    public IConversationList queryConversationList() {
        final List<IConversation> tmpList = ConversationHelper.queryAndSortConversationList();
        IConversationList ret = new ConversationList(tmpList);
        return ret;
    }

    @Override
    public IConversationList queryBlockConversationList() {
        final List<IConversation> conversationList = ConversationHelper.queryBlockConversationList();
        return new ConversationList(conversationList);
    }

    /**
     * Always returns an empty list.
     */
    @Override
    public IConversationList queryModConversationList() {
        final List<IConversation> tmpList = new ArrayList<IConversation>();
        IConversationList ret = new ConversationList(tmpList);
        return ret;
    }

    /**
     * Returns the same sorted list as queryConversationList.
     */
    @Override
    public IConversationList queryCustomConversationList() {
        final List<IConversation> conversationList = ConversationHelper.queryAndSortConversationList();
        return new ConversationList(conversationList);
    }

    @Override
    public IConversation queryConversation(String conversationId, int conversationType){
        return ConversationHelper.queryConversation(conversationId, ConversationType.fromInt(conversationType));
    }

    @Override
    public boolean queryMoreMessage(String conversationId, int conversationType, int count) {
        return getMoreMessage(conversationId, conversationType, count);
    }

    /**
     * Returns the smallest positive server time among the channel's loaded messages, never later
     * than now. Example: now 5000 and loaded times 0, 3000, 2000 give 2000; an unknown
     * conversation or no positive times gives 5000.
     */
    public long getConversationLimitHistoryMessageServerTime(String conversationId, int conversationType) {

        IConversation conversation = ConversationHelper.queryConversation(conversationId, ConversationType.fromInt(conversationType));
        if (conversation == null) {
            return System.currentTimeMillis();
        }
        // The cast requires the conversation's controller to be an ECKChannelController.
        ECKChannelController controller = (ECKChannelController) conversation.getChannelController();
        long limitTime = System.currentTimeMillis();

        List<ECKMessageInfo> messageList = controller.channelInfo.getMessageList();
        for (int i = 0; i < messageList.size(); i++) {
            ECKMessageInfo message = messageList.get(i);
            // Messages with a zero or negative server time are ignored, so they never move the
            // limit.
            if (message != null && message.serverTime > 0) {
                if (limitTime > message.serverTime) {
                    limitTime = message.serverTime;
                }
            }
        }
        return limitTime;

    }

    /**
     * Called only while init has registered this object and destroy has not yet removed it.
     */
    @Override
    public void onChannelListDidUpdate() {
        mConversationSubject.onNext("");
    }

    @Override
    public void sendMessageSuccess(final ECKMessageInfo messageInfo) {
        // Only messages that CheckHelper accepts are announced, and the raw channelId is emitted,
        // not a wrapped conversation id.
        if (CheckHelper.checkMessage(messageInfo)) {
            mChatSubject.onNext(messageInfo.channelId);
        }
    }

    @Override
    public void receiveMessage(final ECKMessageInfo messageInfo) {
        if (CheckHelper.checkMessage(messageInfo)) {
            mChatSubject.onNext(messageInfo.channelId);
        }
    }

    @Override
    public void onMessageDelete() {
        // An empty string because a delete carries no conversation id.
        mChatSubject.onNext("");

    }

    @Override
    public void onReceive(ECKChannelInfo channelControllerInfo) {
        // Arrives only from controllers that enterConversationImpl registered this object on.
        notifyConversation(channelControllerInfo);

    }

    @Override
    public void loadHistoryMessageFinish(String channelId, ECKChannelType channelType, boolean bIsHasHistoryMessage) {
    }

    @Override
    public void onMessageSend(ECKChannelInfo channelControllerInfo, ECKMessageInfo message) {
    }

    @Override
    public void onLoadMore(ECKChannelInfo channelControllerInfo) {
    }

    @Override
    public void onScrollText(ECKMessageInfo message) {
    }

    /**
     * Does nothing if the conversation or its controller is missing; otherwise onReceive starts
     * flowing for this channel.
     */
    private void enterConversationImpl(String conversationId, ConversationType conversationType){
        IConversation conversation = ConversationHelper.queryConversation(conversationId, conversationType);
        if (conversation == null){
            return;
        }
        ECKChannelController controller = (ECKChannelController)conversation.getChannelController();
        if (controller != null){
            controller.addListener(this);
        }
    }

    /**
     * Mirrors enterConversationImpl and stops onReceive for this channel.
     */
    private void quitConversationImpl(String conversationId, ConversationType conversationType){
        IConversation conversation = ConversationHelper.queryConversation(conversationId, conversationType);
        if (conversation == null){
            return;
        }
        ECKChannelController controller = (ECKChannelController)conversation.getChannelController();
        if (controller != null){
            controller.removeListener(this);
        }
    }

    /**
     * Returns true early when enough eligible older messages are already in memory; otherwise it
     * asks the database for the shortfall, merges new rows into the channel, notifies listeners
     * and returns whether the database filled the request.
     */
    private boolean getMoreMessage(final String conversationId, int conversationType, int count){
        SDKLog.d(TAG, "getMoreMessage,count:" + count);
        // The oldest loaded server time is the boundary: only messages strictly older than it
        // count as history.
        long loadServerTime = getConversationLimitHistoryMessageServerTime(conversationId, conversationType);
        ConversationType chatConversationType = ConversationType.fromInt(conversationType);
        IConversation conversation = ConversationHelper.queryConversation(conversationId, chatConversationType);
        if (conversation == null){
            return false;
        }
        ECKChannelController controller = (ECKChannelController)conversation.getChannelController();

        List<ECKMessageInfo> messageList = controller.channelInfo.getMessageList();
        SDKLog.d(TAG, "getMoreMessage,messageList:" + messageList.size());
        int messageCount = 0;
        long tmpCheckServerTime = loadServerTime;
        for (int i = 0; i < messageList.size(); i ++){
            ECKMessageInfo message = messageList.get(i);
            if (message != null) {
                ECKChannelType channelType = controller.channelInfo.getChannelType();
                // Country channels keep only message types ECKGlobalConfig marks as
                // country-normal, alliance channels only alliance-normal types, and every other
                // channel keeps all types.
                boolean isAdd = channelType == ECKChannelType.COUNTRY ? ECKGlobalConfig.getInstance().isCountryNormalMessage(message.gameType) :
                        (channelType == ECKChannelType.ALLIANCE ? ECKGlobalConfig.getInstance().isAllianceNormalMessage(message.gameType) : true);
                if (isAdd) {
                    // Messages from shielded senders are skipped and do not count toward count.
                    if (!UserManager.getInstance().getUserRelation().isShield(message.sendUserId)) {
                        long messageTime = message.serverTime;
                        if (messageTime < loadServerTime && messageTime > 0) {
                            messageCount = messageCount + 1;
                            // enough messages are already loaded in memory
                            if (messageCount >= count) {
                                return true;
                            }
                            // Tracks the oldest counted time so the database query starts below
                            // everything already counted.
                            if (tmpCheckServerTime > messageTime) {
                                tmpCheckServerTime = messageTime;
                            }
                        }
                    }
                }
            }
        }

        boolean hasMore = true;
        // Example: count 20 with 5 counted asks the database for 15 rows older than
        // tmpCheckServerTime; 15 rows give hasMore true, 9 give false.
        if (chatConversationType == ConversationType.COUNTRY || chatConversationType == ConversationType.ALLIANCE){
            int temp = count - messageCount;
            List<ECKMessageInfo> tmpList = ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(controller.channelInfo, tmpCheckServerTime, temp);
            for (ECKMessageInfo item : tmpList){
                if (!controller.messageListIsContainMessage(item)){
                    // Country and alliance channels add new rows one at a time and leave out rows
                    // that isMateMessage flags.
                    if (!ConversationHelper.isMateMessage(item)) {
                        controller.channelInfo.addMessageItem(item);
                    }
                }
            }
            hasMore = tmpList.size() >= temp;
            controller.channelInfo.hasMoreMessage = hasMore;

        }
        else {
            int temp = count - messageCount;
            List<ECKMessageInfo> tmpList = ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(controller.channelInfo, tmpCheckServerTime, temp);
            for (ECKMessageInfo item : tmpList){
                if (!controller.messageListIsContainMessage(item)){
                    // Other channel types append new rows, without the isMateMessage check, to the
                    // list from getMessageList, then pass that whole list to addMessageItemList.
                    messageList.add(item);
                }
            }
            controller.channelInfo.addMessageItemList(messageList);
            hasMore = tmpList.size() >= temp;
            controller.channelInfo.hasMoreMessage = hasMore;
        }

        // Controller listeners hear that loading finished before the chat subject emits the
        // conversation id.
        controller.notifyListenerLoadHistoryMessageFinish(controller.channelInfo.getChannelId(), controller.channelInfo.getChannelType(), hasMore);
        notifyConversation(controller.channelInfo);

        return hasMore;
    }

    /**
     * Applies only to SYSTEM conversations and is true when either the country or the alliance
     * system conversation reports more messages; every other type gives false.
     */
    private boolean getMoreSysMessageImpl(String conversationId, ConversationType conversationType){
        if (ConversationType.SYSTEM != conversationType) {
            return false;
        }
        boolean countryRet = ChannelHelper.hasMoreMessage("country_system_conversation_id", conversationType);
        boolean allianceRet = ChannelHelper.hasMoreMessage("alliance_system_conversation_id", conversationType);

        return (countryRet || allianceRet);
    }

    /**
     * Emits the wrapped conversation id and skips channels that map to a null or empty id, so this
     * path never emits an empty string.
     */
    private void notifyConversation(final ECKChannelInfo channelInfo) {
        if (channelInfo != null) {
            String conversationId = WrapUtils.wrapConversationId(channelInfo);
            if (!TextUtils.isEmpty(conversationId)) {
                mChatSubject.onNext(conversationId);
            }
        }
    }

    /**
     * Emits the same wrapped conversation id as notifyConversation; the message itself is not
     * emitted.
     */
    private void notifyMessageSend(final ECKChannelInfo channelInfo, final ECKMessageInfo message) {
        if (channelInfo != null) {
            String conversationId = WrapUtils.wrapConversationId(channelInfo);
            if (!TextUtils.isEmpty(conversationId)) {
                mChatSubject.onNext(conversationId);
            }
        }
    }

    /**
     * Sends the message object itself, not an id, to scroll subscribers.
     */
    private void notifyScrollText(final ECKMessageInfo message) {
        mScrollSubject.onNext(message);
    }
}

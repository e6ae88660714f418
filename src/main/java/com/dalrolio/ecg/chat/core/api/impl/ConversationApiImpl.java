/*
 * Bridges channel-layer callbacks into three PublishSubjects: conversation-list updates,
 * per-channel chat refreshes that carry a channel id, and scroll events. The callbacks come from
 * ECKChannelInfoWrapperManager, from per-channel ECKChannelInfoWrapper listeners and from
 * MessageWrapper. The class also answers conversation queries through ConversationHelper and pages
 * older history out of the message database. The constructor registers with MessageWrapper right
 * away, while init adds the manager listener; enterConversation calls init before attaching to one
 * channel's wrapper. quitConversation detaches from that channel and destroy removes the manager
 * listener.
 */
package com.dalrolio.ecg.chat.core.api.impl;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.channel.ECKChannelInfoWrapperManager;
import com.lanvetor.channel.ECKChannelListener;
import com.lanvetor.channel.ECKChannelManagerListener;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.api.ConversationApi;
import com.dalrolio.ecg.chat.core.helper.CheckHelper;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.listener.MessageListener;
import com.dalrolio.ecg.chat.core.listener.MessageWrapper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.impl.conversation.Conversation;
import com.dalrolio.ecg.chat.core.model.impl.conversation.ConversationList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public class ConversationApiImpl implements ConversationApi, ECKChannelManagerListener, ECKChannelListener,
        MessageListener {
    private static final String TAG = "ConversationApiImpl";
    private static final boolean DEBUG = true;
    /**
     * This subject emits either the literal "update" or a channel id. Like the other two, it is a
     * PublishSubject, so it replays nothing and an event sent before a subscriber attaches is lost
     * to it.
     */
    private final Subject<Object> mConversationSubject = PublishSubject.create();
    private final Subject<String> mChatSubject = PublishSubject.create();
    /**
     * This subject carries MessageInfo objects passed to notifyScrollText.
     */
    private final Subject<Object> mScrollSubject = PublishSubject.create();

    /**
     * Registration happens here rather than in init, so every instance gets message callbacks from
     * the moment it is created.
     */
    public ConversationApiImpl() {
        MessageWrapper.getInstance().registerMessageListener(this);
    }

    @Override
    public void init() {
        ECKChannelInfoWrapperManager.getInstance().addListener(this);
    }

    @Override
    public void destroy() {
        ECKChannelInfoWrapperManager.getInstance().removeListener(this);
    }

    @Override
    public Subject getConversationSubject() {
        return mConversationSubject;
    }

    @Override
    public Subject getChatSubject() {
        return mChatSubject;
    }

    @Override
    public Subject getScrollSubject() {
        return mScrollSubject;
    }

    /**
     * Returns false when there is no current user, otherwise whatever that user's hasAlliance
     * reports.
     */
    @Override
    public boolean hasAllianceConversation() {
        UserInfo info = UserManager.getInstance().getCurrentUser();
        if (info != null) {
            return info.hasAlliance();
        }
        return false;
    }

    @Override
    public boolean hasBattleConversation() {
        return false;
    }


    @Override
    public IConversationList queryConversationList() {
        List<IConversation> list = ConversationHelper.queryAndSortConversationList();
        return new ConversationList(list);
    }

    @Override
    public IConversationList queryBlockConversationList() {
        List<IConversation> list = ConversationHelper.queryBlockConversationList();
        return new ConversationList(list);
    }

    /**
     * Always returns an empty list.
     */
    @Override
    public IConversationList queryModConversationList() {
        List<IConversation> list = new ArrayList<>();
        return new ConversationList(list);
    }

    /**
     * Returns the same sorted list as queryConversationList.
     */
    @Override
    public IConversationList queryCustomConversationList() {
        List<IConversation> list = ConversationHelper.queryAndSortConversationList();
        return new ConversationList(list);
    }


    /**
     * init runs first so the manager-level listener is in place before this instance attaches to
     * the channel's wrapper.
     */
    @Override
    public void enterConversation(String channelID, ChannelType channelType) {
        init();
        enterConversationImpl(channelID, channelType);
    }

    @Override
    public void quitConversation(String channelID, ChannelType channelType) {
        quitConversationImpl(channelID, channelType);
    }

    @Override
    public IConversation queryConversation(String channelID, ChannelType channelType) {
        return ConversationHelper.queryConversation(channelID, channelType);
    }

    @Override
    public IConversation queryMoreMessage(String channelID, ChannelType channelType, int count) {
        return getMoreMessage(channelID, channelType, count);
    }

    /**
     * Emits the constant "update" rather than a channel id, so subscribers cannot tell from the
     * event which channel changed.
     */
    @Override
    public void onChannelListDidUpdate() {
        mConversationSubject.onNext("update");
    }

    @Override
    public void loadHistoryMessageFinish(String channelId, ChannelType channelType, boolean isEnd) {

    }

    /**
     * Only messages that pass CheckHelper.checkMessage produce a chat event.
     */
    @Override
    public void sendMessageSuccess(final MessageInfo messageInfo) {
        if (CheckHelper.checkMessage(messageInfo)) {
            mChatSubject.onNext(messageInfo.getChannelId());
        }
    }

    @Override
    public void onLoadMore(final ChannelInfo channelInfo) {

    }

    @Override
    public void onScrollText(final MessageInfo messageInfo) {

    }

    @Override
    public void onMessageSend(final ChannelInfo channelInfo, final MessageInfo messageInfo) {

    }

    /**
     * When a recall flag is present, this marks both the incoming message and the cached copy with
     * the same server UUID as recalled. The chat event is sent only after the database write
     * succeeds.
     */
    @Override
    public void receiveMessage(final MessageInfo messageInfo) {
        if (CheckHelper.checkMessage(messageInfo)) {
            MessageInfoExtra messageExtra = new MessageExtraSpan(messageInfo).getMessageExtra();
            // A null extra counts as not recalled. A recall value of 0 means normal and any other
            // value, for example 1, means recalled.
            boolean isRecalled = (messageExtra != null ? messageExtra.getRecall() : 0) != 0;
            if (!isRecalled) {
                mChatSubject.onNext(messageInfo.getChannelId());
            } else {
                // Mark the cached copy as recalled too and persist the change before notifying
                messageInfo.recalled = 1;

                // The channel is looked up by the numeric value of the message's channel type and
                // its channel id, and the cached copy is found by server UUID.
                ChannelInfo channelInfo = ECKChannelInfoWrapper.getChannelInfo(messageInfo.getChannelType().value(), messageInfo.getChannelId());
                MessageInfo info = MessageHelper.getMessageItem(channelInfo.getMsgItems(), messageInfo.getServerUUID());
                if (info != null) {
                    info.setRecalled(1);
                }
                // The result is observed on the Android main thread, so the chat event is emitted
                // there. A failed write reaches the empty onError, and no event is sent.
                ECKDBManager.getInstance().getMessageDB().asyncUpdateMessage(channelInfo, messageInfo)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        mChatSubject.onNext(messageInfo.getChannelId());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

            }
        }
    }

    @Override
    public void onMessageDelete(final MessageInfo messageInfo) {
        if (CheckHelper.checkMessage(messageInfo)) {
            mChatSubject.onNext(messageInfo.getChannelId());
        }
    }

    /**
     * Every received channel update is passed to notifyConversation.
     */
    @Override
    public void onReceive(final ChannelInfo channelInfo) {
        notifyConversation(channelInfo);
    }


    /**
     * Returns the oldest positive server time among the channel's in-memory messages, capped at
     * the current time. For example, with times 0, 1500 and 1200 at time 2000, the result is 1200.
     * A missing conversation, a missing wrapper, or no message with a positive time all yield the
     * current time.
     */
    public long getConversationLimitHistoryMessageServerTime(String channelID, ChannelType channelType) {
        IConversation conversation = ConversationHelper.queryConversation(channelID, channelType);
        if (conversation == null) {
            return System.currentTimeMillis();
        }
        ECKChannelInfoWrapper channelInfoW = (ECKChannelInfoWrapper) conversation.getChannelController();
        long minServerTime = System.currentTimeMillis();

        if (channelInfoW != null) {
            List<MessageInfo> dataList = channelInfoW.channelInfo.getMessageList();
            for (int i = 0; i < dataList.size(); i++) {
                MessageInfo itemModel = dataList.get(i);
                if (itemModel != null) {
                    long time = itemModel.getServerTime();
                    if (time > 0) {
                        minServerTime = Math.min(minServerTime, time);
                    }
                }
            }
        }

        return minServerTime;
    }


    /**
     * Attaches this instance as a listener on the channel's wrapper so its ECKChannelListener
     * callbacks fire for that channel. A missing conversation or wrapper is silently ignored.
     */
    private void enterConversationImpl(String channelID, ChannelType channelType) {
        IConversation conversation = ConversationHelper.queryConversation(channelID, channelType);


        if (conversation == null) {
            return;
        }
        ECKChannelInfoWrapper channelInfoW = (ECKChannelInfoWrapper) conversation.getChannelController();
        if (channelInfoW != null) {
            channelInfoW.addListener(this);
        }

    }

    /**
     * This mirrors enterConversationImpl: it removes the listener added there and ignores a
     * missing conversation or wrapper.
     */
    private void quitConversationImpl(String channelID, ChannelType channelType) {
        IConversation conversation = ConversationHelper.queryConversation(channelID, channelType);
        if (conversation == null) {
            return;
        }
        ECKChannelInfoWrapper channelInfoW = (ECKChannelInfoWrapper) conversation.getChannelController();
        if (channelInfoW != null) {
            channelInfoW.removeListener(this);
        }
    }

    /**
     * Pages in up to count older messages. It first counts loaded messages older than the
     * oldest-loaded limit, and returns early if that already meets the request. Otherwise it
     * queries the database for the remaining number before the oldest time seen, merges any
     * results not already present, updates the has-more flag and notifies the wrapper's listeners.
     */
    private IConversation getMoreMessage(String channelID, ChannelType channelType, int count) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getMoreMessage,count:" + count);
        }
        long limitHistoryMessageServerTime =
                getConversationLimitHistoryMessageServerTime(channelID, channelType);
        IConversation conversation = ConversationHelper.queryConversation(channelID, channelType);
        if (conversation == null) {
            // When there is no conversation, an empty Conversation is returned instead of null, so
            // callers always get an object.
            return new Conversation(null);
        }
        ECKChannelInfoWrapper channelInfoW = (ECKChannelInfoWrapper) conversation.getChannelController();
        // Without a wrapper there is nothing to load into, so the conversation is returned
        // unchanged.
        if (channelInfoW == null) {
            return conversation;
        }
        List<MessageInfo> to = channelInfoW.channelInfo.getMessageList();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getMoreMessage,messageList:" + to.size());
        }
        long minTime = limitHistoryMessageServerTime;
        int needCount = count;
        for (int i = 0; i < to.size(); i++) {
            MessageInfo itemModel = to.get(i);
            if (itemModel == null) {
                continue;
            }
            // In COUNTRY and ALLIANCE channels, only game types the config marks as normal
            // messages count toward the request; shielded senders are skipped in every channel.
            if (channelInfoW.channelInfo.getChannelType() == ChannelType.COUNTRY) {
                if (!ChatApiManager.getInstance().getConfigManager().getConfig().isCountryNormalMessage(itemModel.getGameType())) {
                    continue;
                }
            } else if (channelInfoW.channelInfo.getChannelType() == ChannelType.ALLIANCE) {
                if (!ChatApiManager.getInstance().getConfigManager().getConfig().isAllianceNormalMessage(itemModel.getGameType())) {
                    continue;
                }
            }

            if (UserManager.getInstance().getUserRelation().isShield(itemModel.getSenderUserId())) {
                continue;
            }
            long time = itemModel.getServerTime();
            // Only messages with a positive server time below the limit reduce needCount. If
            // needCount falls below 1, the method returns before touching the database.
            if (time < limitHistoryMessageServerTime && time > 0) {
                needCount--;
                if (needCount < 1) {
                    return conversation;
                }
                minTime = Math.min(minTime, time);
            }
        }
        boolean hasMore;
        // The branch depends on the channelType argument, while the filter above uses the type
        // stored on the channel info. COUNTRY and ALLIANCE results are added one at a time; other
        // types append the new results to the loaded list and pass that list to
        // addMessageItemList.
        if (ChannelType.COUNTRY == channelType || ChannelType.ALLIANCE == channelType) {
            List<MessageInfo> result =
                    ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(channelInfoW.channelInfo, minTime, needCount);
            for (MessageInfo messageInfo : result) {
                if (!channelInfoW.messageListIsContainMessage(messageInfo)) {
                    channelInfoW.channelInfo.addMessageItem(messageInfo);
                }
            }
            // A short page means the end has been reached. For example, asking for 20 and getting
            // 12 sets hasMore to false, while getting 20 sets it to true.
            if (result != null && (result.size() < needCount)) {
                hasMore = false;
            } else {
                hasMore = true;
            }
            channelInfoW.channelInfo.setHasMoreMessage(hasMore);

        } else {
            List<MessageInfo> result = ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(channelInfoW.channelInfo,
                    minTime, needCount);
            for (MessageInfo messageInfo : result) {
                if (!channelInfoW.messageListIsContainMessage(messageInfo)) {
                    to.add(messageInfo);
                }
            }
            channelInfoW.channelInfo.addMessageItemList(to);
            if (result != null && (result.size() < needCount)) {
                hasMore = false;
            } else {
                hasMore = true;
            }
            channelInfoW.channelInfo.setHasMoreMessage(hasMore);
        }
        // This notifies every listener on the wrapper, including this instance if it has entered
        // the conversation, though its own loadHistoryMessageFinish does nothing.
        channelInfoW.notifyListenerLoadHistoryMessageFinish(
                channelInfoW.channelInfo.getChannelId(), channelInfoW.channelInfo.getChannelType(),
                hasMore);
        return conversation;
    }

    /**
     * Both branches emit the channel id, so any channel type with a non-empty id produces a
     * conversation event, and a null channel or empty id produces none.
     */
    private void notifyConversation(final ChannelInfo channelInfo) {
        if (channelInfo != null) {
            String channelId = channelInfo.getChannelId();
            if (!android.text.TextUtils.isEmpty(channelId)) {
                if (channelInfo.getChannelType() == ChannelType.SINGLE || channelInfo.getChannelType() == ChannelType.GROUP
                        || channelInfo.getChannelType() == ChannelType.ALLIANCE_MANAGEMENT_GROUP) {
                    mConversationSubject.onNext(channelId);
                } else {
                    mConversationSubject.onNext(channelId);
                }
            }
        }
    }

    /**
     * Emits a chat event only for a non-null channel with a non-empty id; the message itself is
     * not used.
     */
    private void notifyMessageSend(final ChannelInfo channelInfo, final MessageInfo messageInfo) {
        if (channelInfo != null) {
            String channelId = channelInfo.getChannelId();
            if (!android.text.TextUtils.isEmpty(channelId)) {
                mChatSubject.onNext(channelId);
            }
        }
    }


    private void notifyScrollText(final MessageInfo messageInfo) {
        mScrollSubject.onNext(messageInfo);
    }


}

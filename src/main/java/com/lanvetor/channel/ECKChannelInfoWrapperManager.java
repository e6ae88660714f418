package com.lanvetor.channel;

import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.lanvetor.util.TimeManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.helper.ChannelUtil;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the channel wrappers of the current user. The list is loaded from the channel table the
 * first time it is used, and a channel asked for by id and type is created when it is missing.
 */
public class ECKChannelInfoWrapperManager {
    private static final String TAG = "ECKChannelInfoWrapperManager";
    /**
     * Messages read from the database into a wrapper's list when it is loaded.
     */
    private static final int LOAD_MESSAGE_COUNT = 20;

    private final List<ECKChannelInfoWrapper> mWrappers = new CopyOnWriteArrayList<>();
    private final List<ECKChannelManagerListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mLoaded;

    private static class InstanceHolder {
        private static final ECKChannelInfoWrapperManager instance = new ECKChannelInfoWrapperManager();
    }

    private ECKChannelInfoWrapperManager() {
    }

    public static ECKChannelInfoWrapperManager getInstance() {
        return InstanceHolder.instance;
    }

    public static boolean isSpecialChannel(ChannelType type) {
        return ChannelType.COUNTRY == type || ChannelType.ALLIANCE == type
                || ChannelType.GLOBAL == type || ChannelType.LOCAL == type;
    }

    public synchronized List<ECKChannelInfoWrapper> getChannelInfoWrappers() {
        if (!mLoaded) {
            mLoaded = true;
            List<ChannelInfo> channels = ECKDBManager.getInstance().getChannelDB().queryChannelList();
            if (channels != null) {
                for (ChannelInfo channelInfo : channels) {
                    if (channelInfo != null && find(channelInfo.getChannelId(), channelInfo.getChannelType()) == null) {
                        mWrappers.add(load(channelInfo));
                    }
                }
            }
        }
        return new ArrayList<>(mWrappers);
    }

    /**
     * The wrapper of a special channel, whose id is the current one of the user (ChannelUtil).
     */
    public ECKChannelInfoWrapper getSpecialChannelInfoWrapper(ChannelType type) {
        if (!isSpecialChannel(type)) {
            return null;
        }
        return getChannelInfoWrapper(ChannelUtil.getInstance().getChannelId(type), type);
    }

    /**
     * Returns the wrapper of the channel, creating and storing it when there is none yet. An empty
     * id or a null type gives null.
     */
    public synchronized ECKChannelInfoWrapper getChannelInfoWrapper(String channelId, ChannelType type) {
        if (TextUtils.isEmpty(channelId) || type == null) {
            return null;
        }
        getChannelInfoWrappers();
        ECKChannelInfoWrapper wrapper = find(channelId, type);
        if (wrapper != null) {
            return wrapper;
        }
        ChannelInfo channelInfo = ECKDBManager.getInstance().getChannelDB().queryChannel(channelId, type);
        if (channelInfo == null) {
            channelInfo = new ChannelInfo(channelId, type);
            ECKDBManager.getInstance().getChannelDB().insertChannel(channelInfo);
        }
        wrapper = load(channelInfo);
        mWrappers.add(wrapper);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "new channel: " + channelId + ", type: " + type);
        }
        return wrapper;
    }

    /**
     * A wrapper for a channel already held replaces the old one.
     */
    public synchronized void addChannelInfoWrapper(ECKChannelInfoWrapper wrapper) {
        if (wrapper == null || wrapper.channelInfo == null) {
            return;
        }
        getChannelInfoWrappers();
        ECKChannelInfoWrapper old = find(wrapper.channelInfo.getChannelId(), wrapper.channelInfo.getChannelType());
        if (old != null) {
            mWrappers.remove(old);
        }
        mWrappers.add(wrapper);
        notifyChannelListDidUpdate();
    }

    public synchronized void deleteChannel(ECKChannelInfoWrapper wrapper) {
        if (wrapper == null) {
            return;
        }
        mWrappers.remove(wrapper);
        if (wrapper.channelInfo != null) {
            ECKDBManager.getInstance().getChannelDB().deleteChannel(wrapper.channelInfo);
        }
        notifyChannelListDidUpdate();
    }

    public void deleteNormalGroupChannel(String channelId) {
        getChannelInfoWrappers();
        deleteChannel(find(channelId, ChannelType.GROUP));
    }

    /**
     * Tells the listeners that a channel's latest message changed.
     */
    public void updateChannelListWithLatestMessageInfo(MessageInfo messageInfo) {
        if (messageInfo == null) {
            return;
        }
        notifyChannelListDidUpdate();
    }

    public void addListener(ECKChannelManagerListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ECKChannelManagerListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Drops the channels of the current user; the next use loads them again from the database.
     */
    public synchronized void destory() {
        mWrappers.clear();
        mLoaded = false;
    }

    private void notifyChannelListDidUpdate() {
        for (ECKChannelManagerListener listener : mListeners) {
            listener.onChannelListDidUpdate();
        }
    }

    private ECKChannelInfoWrapper find(String channelId, ChannelType type) {
        if (channelId == null) {
            return null;
        }
        for (ECKChannelInfoWrapper wrapper : mWrappers) {
            if (wrapper.channelInfo != null && type == wrapper.channelInfo.getChannelType()
                    && channelId.equals(wrapper.channelInfo.getChannelId())) {
                return wrapper;
            }
        }
        return null;
    }

    private ECKChannelInfoWrapper load(ChannelInfo channelInfo) {
        List<MessageInfo> messages = ECKDBManager.getInstance().getMessageDB()
                .queryMessageListByTime(channelInfo, TimeManager.getInstance().getCurrentTimeMS(), LOAD_MESSAGE_COUNT);
        if (messages != null && !messages.isEmpty()) {
            channelInfo.addMessageItemList(messages);
        }
        return new ECKChannelInfoWrapper(channelInfo);
    }
}

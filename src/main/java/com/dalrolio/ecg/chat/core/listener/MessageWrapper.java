/*
 * Process-wide singleton that relays message events to every registered MessageListener. Each
 * dispatch method loops over the listener list while holding the instance lock, the same lock that
 * register and remove take, so another thread cannot change the list mid-dispatch. Callbacks run
 * on the calling thread in registration order. The static notify helpers reach the singleton
 * through getInstance, which creates it on first use.
 */
package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageWrapper {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile MessageWrapper sInstance;
    /**
     * Guarded by this. Duplicates are kept, so a listener registered twice is called twice per
     * event.
     */
    private final List<MessageListener> mListeners = new ArrayList<>();

    public static MessageWrapper getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (MessageWrapper.class) {
                if (sInstance == null) {
                    sInstance = new MessageWrapper();
                }
            }
        }
        return sInstance;
    }

    private MessageWrapper() {

    }

    public void onMessageSend(ChannelInfo channelInfo, MessageInfo msg) {
        synchronized (this) {
            for (MessageListener listener : mListeners) {
                if (listener != null) {
                    listener.onMessageSend(channelInfo, msg);
                }
            }
        }
    }

    public void onScrollText(MessageInfo msg) {
        synchronized (this) {
            for (MessageListener listener : mListeners) {
                if (listener != null) {
                    listener.onScrollText(msg);
                }
            }
        }
    }

    public void onReceive(ChannelInfo channelInfo) {
        synchronized (this) {
            for (MessageListener listener : mListeners) {
                if (listener != null) {
                    listener.onReceive(channelInfo);
                }
            }
        }
    }

    public void onLoadMore(ChannelInfo channelInfo) {
        synchronized (this) {
            for (MessageListener listener : mListeners) {
                if (listener != null) {
                    listener.onLoadMore(channelInfo);
                }
            }
        }
    }

    public void onMessageDelete(MessageInfo messageInfo) {
        synchronized (this) {
            for (MessageListener listener : mListeners) {
                if (listener != null) {
                    listener.onMessageDelete(messageInfo);
                }
            }
        }
    }

    public void registerMessageListener(MessageListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (this) {
            mListeners.add(listener);
        }
    }

    public void removeMessageListener(MessageListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this) {
            // Matches by identity and keeps scanning, so one call removes every copy of a listener
            // that was registered more than once.
            Iterator<MessageListener> it = mListeners.iterator();
            while (it.hasNext()) {
                MessageListener messageListener = it.next();
                if (messageListener == listener) {
                    it.remove();
                }
            }
        }
    }

    public static void notifyMessageSend(ChannelInfo channelInfo, MessageInfo msg) {
        getInstance().onMessageSend(channelInfo, msg);
    }

    public static void notifyScrollText(MessageInfo msg) {
        getInstance().onScrollText(msg);
    }

    public static void notifyLoadMore(ChannelInfo channelInfo, int total, int localTotal, int remoteTotal) {
        // Only total decides whether listeners are told: a total of 0 or less fires nothing.
        if (total > 0) {
            getInstance().onLoadMore(channelInfo);
        }
    }

}

package com.lanvetor.channel;

import com.dalrolio.ecg.chatui.ui.model.ECKChannelType;

public interface ECKChannelControllerListener {
    void receiveMessage(ECKMessageInfo messageInfo);

    void sendMessageSuccess(ECKMessageInfo messageInfo);

    /**
     * Called on an RxJava io thread, not the main thread.
     */
    void loadHistoryMessageFinish(String channelId, ECKChannelType channelType, boolean hasMoreHistoryMessage);

}

package com.lanvetor.channel;

/**
 * Told when the list of channels or a channel's latest message changed.
 */
public interface ECKChannelManagerListener {
    void onChannelListDidUpdate();
}

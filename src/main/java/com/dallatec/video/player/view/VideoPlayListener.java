package com.dallatec.video.player.view;

/**
 * Playback events of FullScreenVideoFloatView.
 */
public interface VideoPlayListener {

    void onPlayPrepared();

    void onPlayStart();

    /**
     * @param skip true when stopped by a skip
     */
    void onPlayStop(boolean skip);

    void onPlayComplete();

    void onPlayError();
}

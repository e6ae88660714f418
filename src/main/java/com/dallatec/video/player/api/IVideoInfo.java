package com.dallatec.video.player.api;

import android.net.Uri;

/**
 * What IVideoPlayer.showVideo plays and how: the Uri wins over the path.
 */
public interface IVideoInfo {

    /**
     * False leaves the video unshown.
     */
    boolean isCanPlay();

    /**
     * True removes the view from the window when playback ends.
     */
    boolean isAutoClose();

    /**
     * True lets the skip view show.
     */
    boolean isSkipEnable();

    Uri getVideoUri();

    String getVideoPath();
}

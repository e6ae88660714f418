/*
 * Splash-screen variant of BaseVideoPlayer that reports the end of playback to a
 * VideoPlayerManager and releases at once if playback cannot start.
 */
package com.dallatec.video.player.api.impl;

import android.app.Activity;

import com.dallatec.video.player.VideoPlayerManager;
import com.dallatec.video.player.api.IVideoInfo;

public class SplashVideoPlayer extends BaseVideoPlayer {

    private final static String TAG = "SplashVideoPlayer";

    private VideoPlayerManager mManager;

    public SplashVideoPlayer(VideoPlayerManager manager) {
        this.mManager = manager;
    }

    @Override
    public void showVideo(Activity activity, IVideoInfo videoInfo) {
        super.showVideo(activity, videoInfo);
    }

    @Override
    public boolean playVideo() {
        boolean result = super.playVideo();
        // A failed start goes through release(false), so the manager still learns that the splash
        // video is finished.
        if(!result){
            release();
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPlayStart() {
        super.onPlayStart();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onVideoPlayFinish(boolean skip) {
        // Forwards the skip flag; with no manager the end of playback is not reported anywhere.
        if (this.mManager != null) {
            this.mManager.onSplashVideoFinish(skip);
        }
    }
}

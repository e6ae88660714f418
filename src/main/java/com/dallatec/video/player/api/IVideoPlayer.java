package com.dallatec.video.player.api;

import android.app.Activity;

/**
 * Full-screen video lifecycle: call showVideo first, then playVideo. onResume and onPause follow
 * the host activity.
 */
public interface IVideoPlayer {

    /**
     * 显示视频。
     * @param activity
     * @param videoInfo
     */
    void showVideo(Activity activity, IVideoInfo videoInfo);

    /**
     * 播放视频。返回true表示播放成功。false播放失败。
     * @return
     */
    boolean playVideo();

    /**
     * 跳过视频。
     */
    void skipVideo();

    /**
     * 结束视频。
     */
    void stopVideo();

    /**
     * 恢复。
     */
    void onResume();

    /**
     * 暂停。
     */
    void onPause();
}

package com.dallatec.video.player;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.dallatec.video.comm.UnityFunAPI;
import com.dallatec.video.comm.UnityFunCall;
import com.dallatec.video.comm.impl.UnityFunAPIImpl;
import com.dallatec.video.log.SDKLog;
import com.dallatec.video.player.api.IVideoInfo;
import com.dallatec.video.player.api.IVideoPlayer;
import com.dallatec.video.player.api.impl.SplashVideoPlayer;
import com.dallatec.video.player.view.VideoFloatView;

/**
 * The game's entry to the video player (called from Unity): the splash video, whose end or skip
 * goes back to the game through UnityFunAPI.onPlayVideoFinish, and the floating video view.
 * Everything runs on the activity's UI thread.
 */
public class VideoPlayerManager {

    private static final String TAG = "VideoPlayerManager";

    private static VideoPlayerManager sInstance;

    private final Activity mActivity;
    private final UnityFunAPI mUnityFunAPI;
    private IVideoPlayer mSplashPlayer;
    private VideoFloatView mFloatView;

    private VideoPlayerManager(Activity activity, UnityFunCall funCall) {
        mActivity = activity;
        mUnityFunAPI = new UnityFunAPIImpl(funCall);
    }

    /**
     * @param funCall the game's side, told of the end of the splash video
     */
    public static void init(Activity activity, UnityFunCall funCall) {
        sInstance = new VideoPlayerManager(activity, funCall);
    }

    /**
     * Plays the video full screen over the game; the game hears "true" (skipped) or "false" (ended
     * or failed) through onPlayVideoFinish.
     */
    public static void playSplashVideo(final String path, final boolean skipEnable) {
        final VideoPlayerManager manager = sInstance;
        manager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                manager.mSplashPlayer = new SplashVideoPlayer(manager);
                manager.mSplashPlayer.showVideo(manager.mActivity, new SplashVideoInfo(path, skipEnable));
                manager.mSplashPlayer.playVideo();
            }
        });
    }

    public static void skipSplashVideo() {
        final VideoPlayerManager manager = sInstance;
        manager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (manager.mSplashPlayer != null) {
                    manager.mSplashPlayer.skipVideo();
                }
            }
        });
    }

    /**
     * Shows the video at the rect, in pixels of the window; it plays when its play button is hit.
     */
    public static void showFloatVideo(final String url, final int left, final int top, final int right, final int bottom) {
        final VideoPlayerManager manager = sInstance;
        manager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                manager.mFloatView = new VideoFloatView(manager.mActivity, new Rect(left, top, right, bottom));
                manager.mFloatView.setVideoURI(url);
            }
        });
    }

    public static void stopFloatVideo() {
        final VideoPlayerManager manager = sInstance;
        manager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (manager.mFloatView != null) {
                    manager.mFloatView.stopVideo();
                    manager.mFloatView = null;
                }
            }
        });
    }

    /**
     * Follows the game's pause and resume.
     */
    public static void onApplicationPause(final boolean pause) {
        final VideoPlayerManager manager = sInstance;
        manager.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (manager.mSplashPlayer != null) {
                    if (pause) manager.mSplashPlayer.onPause(); else manager.mSplashPlayer.onResume();
                }
                if (manager.mFloatView != null) {
                    if (pause) manager.mFloatView.onPause(); else manager.mFloatView.onResume();
                }
            }
        });
    }

    public void onSplashVideoFinish(boolean skip) {
        SDKLog.d(TAG, "onSplashVideoFinish skip: " + skip);
        mUnityFunAPI.onPlayVideoFinish(String.valueOf(skip));
    }

    private static class SplashVideoInfo implements IVideoInfo {
        private final String mPath;
        private final boolean mSkipEnable;

        SplashVideoInfo(String path, boolean skipEnable) {
            mPath = path;
            mSkipEnable = skipEnable;
        }

        @Override
        public boolean isCanPlay() {
            return !TextUtils.isEmpty(mPath);
        }

        @Override
        public boolean isAutoClose() {
            return true;
        }

        @Override
        public boolean isSkipEnable() {
            return mSkipEnable;
        }

        @Override
        public Uri getVideoUri() {
            return null;
        }

        @Override
        public String getVideoPath() {
            return mPath;
        }
    }
}

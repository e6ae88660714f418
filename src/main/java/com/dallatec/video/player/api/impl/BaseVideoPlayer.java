/*
 * Shows a video in a full-screen window that it adds to the activity's WindowManager, and ties
 * that window's lifetime to playback events. showVideo must come first: it stores the activity and
 * video info, builds and adds a FullScreenVideoFloatView, gives it a source, then registers this
 * object as the view's VideoPlayListener. Until that view exists, playVideo returns false and the
 * other controls do nothing. Stop, completion and error callbacks from the view all end in
 * release, which may remove the window, calls the onVideoPlayFinish hook and detaches the
 * listener.
 */
package com.dallatec.video.player.api.impl;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.dallatec.video.log.SDKLog;
import com.dallatec.video.player.Utils;
import com.dallatec.video.player.api.IVideoInfo;
import com.dallatec.video.player.api.IVideoPlayer;
import com.dallatec.video.player.player.R;
import com.dallatec.video.player.view.FullScreenVideoFloatView;
import com.dallatec.video.player.view.VideoPlayListener;

public class BaseVideoPlayer implements IVideoPlayer,VideoPlayListener {

    private final static String TAG = "BaseVideoPlayer";

    protected Activity mActivity;

    protected IVideoInfo mIVideoInfo;

    protected FullScreenVideoFloatView mPlayerView;

    /**
     * True once the view has been taken out of the window, so removeVideoFromWindow never removes
     * it twice; reset to false each time a new view is added.
     */
    private boolean mViewRemove;

    public BaseVideoPlayer() {
        mViewRemove = false;
    }

    @Override
    public void showVideo(Activity activity, IVideoInfo videoInfo) {
        this.mActivity = activity;
        this.mIVideoInfo = videoInfo;
        // Order matters: initVideoPlayer and addListener both work on the view that
        // addVideoToWindow creates, so the view must be built and added first.
        addVideoToWindow();
        initVideoPlayer();
        addListener();
    }

    @Override
    public boolean playVideo() {
        // Returns true only when a view exists and its playVideo call did not throw; an exception
        // is logged and reported as false.
        try {
            if(mPlayerView != null){
                mPlayerView.playVideo();
                return true;
            }
        } catch (Exception e) {
            SDKLog.e(TAG,"playVideo err:",e);
        }
        return false;
    }

    @Override
    public void skipVideo() {
        // The view's skipVideo reports onPlayStop(true), which reaches release(true) and, with
        // auto-close on, already removes the window; the following call then returns early on
        // mViewRemove, so the window is removed once either way.
        if(mPlayerView != null){
            mPlayerView.skipVideo();
            removeVideoFromWindow();
        }
    }

    @Override
    public void stopVideo() {
        if(mPlayerView != null){
            mPlayerView.stopVideo();
            removeVideoFromWindow();
        }
        // Cleared even when no view was ever created, so later calls become no-ops.
        mPlayerView = null;
    }

    @Override
    public void onResume() {
        if(mPlayerView != null){
            mPlayerView.onResume();
        }
    }

    @Override
    public void onPause() {
        if(mPlayerView != null){
            mPlayerView.onPause();
        }
    }

    @Override
    public void onPlayPrepared() {
        SDKLog.d(TAG,"onPlayPrepared");
    }

    @Override
    public void onPlayStart() {
        SDKLog.d(TAG,"onPlayStart");
    }

    @Override
    public void onPlayStop(boolean skip) {
        // Stop, completion and error all funnel into release; only a stop carries the skip flag,
        // while the other two pass false.
        SDKLog.d(TAG,"onPlayStop skip: " + skip);
        release(skip);
    }

    @Override
    public void onPlayComplete() {
        SDKLog.d(TAG,"onPlayComplete");
        release();
    }

    @Override
    public void onPlayError() {
        SDKLog.d(TAG,"onPlayError");
        release();
    }


    public void release(){
        release(false);
    }

    /**
     * Hides the skip button first, because removeVideoFromWindow clears mPlayerView and later view
     * calls would then be skipped. The window is removed here only when the video info asks for
     * auto-close; otherwise it stays until skipVideo or stopVideo. The listener is detached last,
     * and only if the view is still referenced, that is, when it was not removed just above.
     */
    public void release(boolean skip){
        SDKLog.d(TAG,"release");
        hideSkipView();
        if(mIVideoInfo != null && mIVideoInfo.isAutoClose()){
            removeVideoFromWindow();
        }
        onVideoPlayFinish(skip);
        removeListener();

    }

    private void addListener(){
        if(mPlayerView != null){
            mPlayerView.setListener(this);
        }
    }

    private void removeListener(){
        if(mPlayerView != null){
            mPlayerView.setListener(null);
        }
    }

    private void hideSkipView(){
        if(mPlayerView != null){
            mPlayerView.setSkipViewVisibility(false);
        }
    }

    protected void addVideoToWindow() {
        try {
            // Nothing is shown when there is no info or it reports that it cannot play;
            // mPlayerView then stays null.
            if (mIVideoInfo == null || !mIVideoInfo.isCanPlay()) {
                return;
            }
            if (!Utils.checkActivity(mActivity)) {
                return;
            }
            mPlayerView = createPlayView(mActivity, mIVideoInfo.isSkipEnable(), mIVideoInfo.isAutoClose());
            // A window as large as its parent, typed as the last application window, shown over
            // the lock screen, full screen and opaque. Not focusable, so it takes no key focus,
            // and not touch-modal, so touches outside its bounds go to windows behind it.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.OPAQUE);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            mActivity.getWindowManager().addView(mPlayerView, params);
            mViewRemove = false;
        } catch (Exception e) {
            // A failure here runs the error path, which releases and calls
            // onVideoPlayFinish(false).
            SDKLog.e(TAG,"addVideoToWindow err:", e);
            onPlayError();
        }
    }

    /**
     * Inflates the layout without a parent so that onFinishInflate wires up its children; returns
     * null if inflation or the cast fails.
     */
    protected FullScreenVideoFloatView createPlayView(Activity activity, boolean showSkipEnable, boolean autoCloseEnable) {
        try {
            SDKLog.d(TAG, "createPlayView shoSkinEnable: " + showSkipEnable + ", autoClose:" + autoCloseEnable);
            FullScreenVideoFloatView floatView = (FullScreenVideoFloatView) LayoutInflater.from(activity)
                    .inflate(R.layout.chat_ui_full_screen_video, null);
            floatView.setShowLoadEnable(false);
            floatView.setShowPlayEnable(false);
            // Skip clicks are always honoured; whether the skip button can appear at all is
            // controlled by showSkipEnable below.
            floatView.setSkipEnable(true);
            floatView.setAutoCloseEnable(autoCloseEnable);
            floatView.setShowSkipEnable(showSkipEnable);
            floatView.setShowControllerEnable(false);
            return floatView;
        } catch (Exception e) {
            SDKLog.e(TAG,"createPlayView err:", e);
        }
        return null;
    }

    private void initVideoPlayer(){
        try {
            if(mIVideoInfo == null || !mIVideoInfo.isCanPlay()){
                return;
            }
            // An explicit Uri wins; the string path is used only when no Uri is given, and an
            // empty path is sent down the error path by the thrown exception.
            Uri uri = mIVideoInfo.getVideoUri();
            if(uri == null){
                String path = mIVideoInfo.getVideoPath();
                if(TextUtils.isEmpty(path)){
                    throw new IllegalArgumentException("Not found video!");
                }
                SDKLog.d(TAG,"path:" + path);
                mPlayerView.setVideoURI(path);
            }else{
                SDKLog.d(TAG,"uri:" + uri);
                mPlayerView.setVideoURI(uri);
            }
        }catch (Exception e){
            SDKLog.d(TAG,"initVideoPlayer err:",e);
            // Reports the failure as a play error, so release and onVideoPlayFinish(false) run.
            onPlayError();
        }
    }

    protected void removeVideoFromWindow() {
        SDKLog.d(TAG,"removeVideoFromWindow");
        try {
            if (mActivity == null) {
                return;
            }
            if (mViewRemove) {
                return;
            }
            if (mPlayerView != null) {
                SDKLog.d(TAG,"removeVideoFromWindow");
                // Removes the view synchronously and drops the reference, which turns later calls
                // on mPlayerView into no-ops.
                mActivity.getWindowManager().removeViewImmediate(mPlayerView);
                mViewRemove = true;
                mPlayerView = null;
            }
        } catch (Exception e) {
            SDKLog.e(TAG,"removeVideoFromWindow err:", e);
        }
    }


    /**
     * Hook called from release with the skip flag; empty here and overridden by subclasses to
     * react to the end of playback.
     */
    public void onVideoPlayFinish(boolean skip){

    }


}

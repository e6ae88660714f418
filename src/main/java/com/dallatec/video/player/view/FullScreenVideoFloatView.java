/*
 * A full-screen FrameLayout, built by inflating a layout, that wraps a FullScreenVideoView with an
 * overlay, loading spinner, play button, skip button and a VideoControllerView. Its children are
 * looked up and all media, click and touch listeners attached in onFinishInflate, so it must be
 * inflated from that layout before any other method is used. Media player events update the
 * overlay and buttons and are passed on to a single VideoPlayListener; skip and stop both end by
 * calling onPlayStop on it. mCurrentPosition and mPlayToEnd carry the playback position across
 * onPause and onResume, including a video that was skipped to or played to its end.
 */
package com.dallatec.video.player.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallatec.video.log.SDKLog;
import com.dallatec.video.player.player.R;

public class FullScreenVideoFloatView extends FrameLayout {

    private final static String TAG = "FullScreenVideoFloatView";

    private FullScreenVideoView mVideoView;
    private FrameLayout mVideoOverlayView;
    private ImageView mPlayButton;
    private ProgressBar mLoadProgressBar;
    private FrameLayout mVideoSkipView;
    private TextView mSkipView;
    private VideoControllerView mController;

    private Uri mUri;
    private VideoPlayListener mListener;
    private int mCurrentPosition;
    /**
     * Flags set by the owner before playback; they decide whether the spinner, play button,
     * controller and skip button may appear and whether skipping stops playback or jumps to the
     * end.
     */
    private boolean mShowLoadEnable = true;
    private boolean mShowPlayEnable = true;
    private boolean mShowControllerEnable = true;
    private boolean mShowSkipEnable = false;
    private boolean mSkipEnable = false;
    private boolean mAutoCloseEnable = false;
    /**
     * True when playback sits at its end (skipped there, or finished without auto-close); onPause
     * then saves the duration and onResume does not restart playback.
     */
    private boolean mPlayToEnd = false;

    public FullScreenVideoFloatView(Context context) {
        super(context);
    }

    public FullScreenVideoFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoFloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView(){
        mVideoView = (FullScreenVideoView) findViewById(R.id.screen_video_container);
        mVideoOverlayView = (FrameLayout) findViewById(R.id.screen_video_overlay_container);
        mPlayButton = (ImageView) findViewById(R.id.screen_video_play);
        mLoadProgressBar = (ProgressBar) findViewById(R.id.screen_video_progress_bar);
        mVideoSkipView = (FrameLayout) findViewById(R.id.screen_video_skip_container);
        mSkipView = (TextView) findViewById(R.id.screen_video_skip);

        // The controller is created in code rather than inflated, is anchored over this view and
        // drives the same video view.
        mController = new VideoControllerView(getContext());
        mController.setAnchorView(this);
        mController.setMediaPlayer(mVideoView);

        mVideoView.setOnCompletionListener(mCompletionListener);
        mVideoView.setOnErrorListener(mErrorListener);

        // setOnInfoListener and the rendering-start event it relies on need API 17.
        if (Build.VERSION.SDK_INT >= 17) {
            mVideoView.setOnInfoListener(mInfoListener);
        }
        mVideoView.setOnPreparedListener(mPreparedListener);
        mController.setOnControlStatusListener(mControlStatusListener);
        mPlayButton.setOnClickListener(mClickListener);
        mVideoSkipView.setOnClickListener(mSkipListener);
        setOnTouchListener(mTouchListener);
    }

    private void updateLoadStatus(boolean show){
        if(show && Build.VERSION.SDK_INT >= 17){
            // Black overlay covers the video surface while loading; transparent reveals it again.
            // Below API 17 no render-start event would clear it, so it stays transparent there.
            mVideoOverlayView.setBackgroundColor(Color.BLACK);
        }else{
            mVideoOverlayView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        if(mLoadProgressBar == null || Build.VERSION.SDK_INT < 17){
            return;
        }
        // The spinner shows only while loading and only when the owner allows it.
        mLoadProgressBar.setVisibility(mShowLoadEnable && show ? VISIBLE : GONE);
    }

    private void updatePlayButton(boolean isPlaying){
        if(mPlayButton == null){
            return;
        }
        // When the play button is allowed it appears only while not playing; otherwise it is
        // always hidden.
        if(mShowPlayEnable){
            mPlayButton.setVisibility(!isPlaying ? VISIBLE : GONE);
        }else{
            mPlayButton.setVisibility(GONE);
        }

    }

    public void setVideoURI(String path){
        mUri = Uri.parse(path);
        mVideoView.setVideoURI(mUri);
        SDKLog.d(TAG,"setVideoURI Uri:" + mUri);
    }

    public void setVideoURI(Uri uri){
        mUri = uri;
        mVideoView.setVideoURI(mUri);
        SDKLog.d(TAG,"setVideoURI Uri:" + mUri);
    }

    /**
     * Starts playback and raises the loading overlay, which the info listener lowers on rendering
     * start or buffering end. Clearing mPlayToEnd lets a later onResume restart playback.
     */
    public void playVideo(){
        SDKLog.d(TAG,"playVideo");
        mVideoView.requestFocus();
        mVideoView.start();
        mController.updatePausePlay();
        updatePlayButton(true);
        updateLoadStatus(true);
        mPlayToEnd = false;
    }

    public void stopVideo(){
        stopVideo(false);
    }

    public void skipVideo(){
        // With auto-close the video is stopped; without it playback jumps to the end. Both paths
        // report onPlayStop(true).
        if(mAutoCloseEnable) {
            stopVideo(true);
        }else{
            seekToEnd(true);
        }
    }

    private void seekToEnd(boolean skip){
        try{
            if(mVideoView != null){
                // Saves the duration as the position, e.g. 15000 for a 15-second clip, so a pause
                // and resume return to the end, and mPlayToEnd keeps onResume from starting again.
                int duration = mVideoView.getDuration();
                setCurrentPosition(duration);
                SDKLog.d(TAG,"seekToEnd duration:" + duration);
                mVideoView.seekTo(mVideoView.getDuration());
                mPlayToEnd = true;
            }
        }catch (Exception e){
            SDKLog.e(TAG,"seekToEnd err:",e);
        }finally {
            // The listener hears about the stop even when seeking threw.
            if(mListener != null){
                mListener.onPlayStop(skip);
            }
        }
    }

    private void stopVideo(boolean skip){
        try {
            // stopPlayback is called only while playing; the listener is told of the stop in every
            // case through finally.
            if(mVideoView != null && mVideoView.isPlaying()){
                mVideoView.stopPlayback();
            }
        }catch (Exception e){
            SDKLog.e(TAG,"stopVideo err:",e);
        }finally {
            if(mListener != null){
                mListener.onPlayStop(skip);
            }
        }
    }

    private View.OnTouchListener mTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            SDKLog.d(TAG,"onTouch");
            if(mVideoView.isPlaying() && !mController.isShowing() && mShowControllerEnable) {
                mController.show();
            }
            setSkipViewVisibility(true);
            return true;
        }
    };

    private View.OnClickListener mSkipListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            SDKLog.d(TAG,"skip click.");
            // The click acts only when skipping is enabled; the skip button may be visible without
            // it.
            if(mSkipEnable){
                skipVideo();
            }
        }
    };

    private View.OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A tap on the play button starts playback only when the video is not already playing.
            if(!mVideoView.isPlaying()){
                playVideo();
            }
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Resets the play button and overlay, then reports completion. Without auto-close the
            // view is marked as played to the end, but only when a listener is set.
            updatePlayButton(false);
            updateLoadStatus(false);
            if(mListener != null){
                mListener.onPlayComplete();
                if(!mAutoCloseEnable){
                    mPlayToEnd = true;
                }
            }
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            updatePlayButton(false);
            updateLoadStatus(false);
            if(mListener != null){
                mListener.onPlayError();
            }
            // Returning true marks the error as handled, so the media player does not go on to
            // call the completion listener.
            return true;
        }
    };

    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            SDKLog.d(TAG,"onInfo what:" + what + ", extra:" + extra);
            // Buffering start raises the overlay; buffering end or the first rendered frame lowers
            // it and reports onPlayStart, which can therefore fire more than once for one video.
            switch (what){
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    updateLoadStatus(true);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    updateLoadStatus(false);
                    if(mListener != null){
                        mListener.onPlayStart();
                    }
                    break;
            }
            return true;
        }
    };

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            SDKLog.d(TAG,"onPrepared duration:" + mp.getDuration() + ", currentPosition:" +mp.getCurrentPosition() );
            if(mListener != null){
                mListener.onPlayPrepared();
            }
        }
    };

    private VideoControllerView.OnControlStatusListener mControlStatusListener = new VideoControllerView.OnControlStatusListener() {

        @Override
        public void onStart() {
            SDKLog.d(TAG,"onStart");
            updatePlayButton(true);
        }

        @Override
        public void onPause() {
            SDKLog.d(TAG,"onPause");
            updatePlayButton(false);
            updateLoadStatus(false);
        }
    };

    public void setListener(VideoPlayListener listener) {
        this.mListener = listener;
    }

    /**
     * Seeks back to the position saved by onPause, skipping a zero position, and restarts only
     * when playback had not reached its end. Example: paused 8000 ms into a clip, it seeks to 8000
     * and starts; paused after a skip, it seeks to the duration and stays still.
     */
    public void onResume(){
        SDKLog.d(TAG,"onResume currentPosition:" + mCurrentPosition);
        if(mCurrentPosition > 0){
            mVideoView.seekTo(mCurrentPosition);
        }
        if(!mPlayToEnd) {
            mVideoView.start();
        }
    }

    /**
     * Saves where to resume, the duration if the video is at its end and the current position
     * otherwise; then pauses if playing and resets the buttons and overlay.
     */
    public void onPause(){
        SDKLog.d(TAG,"onPause");
        if(mPlayToEnd){
            setCurrentPosition(mVideoView.getDuration());
        }else{
            setCurrentPosition(mVideoView.getCurrentPosition());
        }
        if(mVideoView.isPlaying()){
            mVideoView.pause();
        }
        updatePlayButton(false);
        updateLoadStatus(false);
    }

    private void setCurrentPosition(int currentPosition) {
        SDKLog.d(TAG,"setCurrentPosition: " + currentPosition);
        this.mCurrentPosition = currentPosition;
    }

    public void setShowLoadEnable(boolean showLoadEnable) {
        this.mShowLoadEnable = showLoadEnable;
    }

    public void setShowPlayEnable(boolean showPlayEnable) {
        this.mShowPlayEnable = showPlayEnable;
    }

    public void setShowSkipEnable(boolean showSkipEnable) {
        this.mShowSkipEnable = showSkipEnable;
    }

    public void setSkipEnable(boolean skipEnable) {
        this.mSkipEnable = skipEnable;
    }

    public void setAutoCloseEnable(boolean autoCloseEnable) {
        this.mAutoCloseEnable = autoCloseEnable;
    }

    public void setSkipViewVisibility(boolean visible){
        SDKLog.d(TAG,"setSkipViewVisibility mShowSkipEnable: " + mShowSkipEnable + ", visibility:" + visible);
        // INVISIBLE rather than GONE keeps the skip container's place in the layout; it shows only
        // when the owner enabled it and the caller asks for it.
        mVideoSkipView.setVisibility(mShowSkipEnable && visible ? VISIBLE : INVISIBLE);
    }

    public void setShowControllerEnable(boolean showControllerEnable) {
        this.mShowControllerEnable = showControllerEnable;
    }
}

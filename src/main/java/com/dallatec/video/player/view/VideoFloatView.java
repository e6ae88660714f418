/*
 * Shows a video in a floating box: a FrameLayout holds a VideoView sized to a Rect, a centred play
 * button and a hidden loading spinner, with a VideoControllerView anchored on top. The Rect
 * constructor marks the view as floating, so initView adds it to the Activity's WindowManager at
 * the rect's top-left corner. Completion, error and info callbacks from the player and start/pause
 * events from the controller all lead to updatePlayButton and updateLoadStatus, which switch the
 * button and spinner. setVideoURI sets the source that a play-button tap starts, onPause and
 * onResume save and restore the position, and stopVideo removes the window.
 */
package com.dallatec.video.player.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.dallatec.video.player.player.R;

/**
 * 视频悬浮view
 */
public class VideoFloatView extends FrameLayout {

    private static final String TAG = "VideoPlayerView";

    private ImageView mPlayButton;

    private ProgressBar mLoadProgressBar;

    private VideoControllerView mController;

    private String mUrl;

    /**
     * Playback position in milliseconds saved by onPause; onResume seeks to it only when it is
     * above 0, so a view never paused or paused at the start does not seek.
     */
    private int mCurrentPosition;

    private VideoView mVideoView;

    /**
     * Replaced by the Rect constructor; its width and height size both the VideoView and the
     * window, and its left and top place the window.
     */
    private Rect mRect = new Rect();

    /**
     * Set only by the Rect constructor, before initView runs, and read by initView to decide
     * whether the view is added as a window.
     */
    private boolean mFloating;

    /**
     * Set by the info listener at buffering end or first rendered frame and cleared by
     * setVideoURI; playVideo shows the spinner only while it is false.
     */
    private boolean mRenderingStarted;

    /**
     * touch事件
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        // Returning true consumes every touch; the controller is shown only while the video plays
        // and the controller is hidden, so touches on a paused video do nothing here.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //显示controller
            if (mVideoView.isPlaying() && !mController.isShowing()) {
                mController.show();
            }
            return true;
        }
    };

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap while the video is already playing is ignored; starting playback is the
            // button's only job.
            if (!mVideoView.isPlaying()) {
                playVideo();
            }
        }
    };

    /**
     * 播放结束
     */
    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            updatePlayButton(false);

            updateLoadStatus(false);
        }
    };

    /**
     * 播放报错
     */
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            updatePlayButton(false);

            updateLoadStatus(false);

            // Returning true marks the error as handled, so the VideoView does not show its own
            // error dialog.
            return true;
        }
    };

    /**
     * MEDIA_INFO_VIDEO_RENDERING_START needs API 17, and initView registers this listener only
     * from that level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "what:" + what + ", extra:" + extra);
            // Buffering start shows the spinner; buffering end and the first rendered frame hide
            // it and record that rendering began. Every other code is only logged.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    updateLoadStatus(true);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    mRenderingStarted = true;
                    updateLoadStatus(false);
                    break;

            }
            return true;
        }

    };

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
        }
    };

    /**
     * 控制器状态监听器
     */
    private VideoControllerView.OnControlStatusListener mControlStatusListener = new VideoControllerView.OnControlStatusListener() {
        @Override
        public void onStart() {
            Log.d(TAG, "onStart");
            updatePlayButton(true);
        }

        @Override
        public void onPause() {
            Log.d(TAG, "onPause");
            updatePlayButton(false);
            updateLoadStatus(false);
        }
    };

    /**
     * The rect and floating flag must be set before initView, which reads both.
     */
    public VideoFloatView(Context context, Rect rect) {
        super(context);
        mRect = rect;
        mFloating = true;
        initView(getContext());
    }

    /**
     * mRect stays an empty Rect here, so the video view gets width and height 0, and the view is
     * not added as a window.
     */
    public VideoFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(getContext());
    }

    public VideoFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(getContext());
    }

    private void initView(Context context) {
        mVideoView = new VideoView(context);
        // Width is right minus left and height is bottom minus top, e.g. Rect(0, 100, 720, 505)
        // gives a 720 x 405 video area.
        LayoutParams params = new LayoutParams(mRect.right - mRect.left, mRect.bottom - mRect.top);
        params.gravity = Gravity.CENTER;
        addView(mVideoView, params);

        mController = new VideoControllerView(context);
        mController.setAnchorView(this);
        mController.setMediaPlayer(mVideoView);

        mPlayButton = new ImageView(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPlayButton.setScaleType(ImageView.ScaleType.CENTER);
        params.gravity = Gravity.CENTER;
        addView(mPlayButton, params);
        mPlayButton.setImageResource(R.drawable.video_play_btn);

        mLoadProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mLoadProgressBar.setVisibility(View.GONE);
        addView(mLoadProgressBar, params);

        // The window matches the rect's size and is transparent, so only the child views are drawn
        // over the activity.
        WindowManager.LayoutParams windowManager = new WindowManager.LayoutParams(mRect.right - mRect.left, mRect.bottom - mRect.top,
                WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSPARENT);
        // Not touch modal lets touches outside the window reach the windows behind it; not
        // focusable keeps key input with the activity.
        windowManager.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // With LEFT and TOP gravity, x and y are offsets from the top-left corner, so the window
        // sits exactly at mRect.
        windowManager.gravity = Gravity.LEFT | Gravity.TOP;
        windowManager.x = mRect.left;
        windowManager.y = mRect.top;

        // The cast requires an Activity context when floating; any other context throws a
        // ClassCastException here.
        if (mFloating) {
            ((Activity) context).getWindowManager().addView(VideoFloatView.this, windowManager);
        }

        mVideoView.setOnCompletionListener(mCompletionListener);

        mVideoView.setOnErrorListener(mErrorListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mVideoView.setOnInfoListener(mInfoListener);
        }

        mVideoView.setOnPreparedListener(mPreparedListener);

        mController.setOnControlStatusListener(mControlStatusListener);

        mPlayButton.setOnClickListener(mClickListener);

        setOnTouchListener(mTouchListener);
    }

    /**
     * 更新加载状态
     */
    private void updateLoadStatus(boolean isStart) {
        // Below API 17 the spinner never changes, matching the info listener being registered only
        // from 17.
        if (mLoadProgressBar == null || Build.VERSION.SDK_INT < 17) {
            return;
        }

        mLoadProgressBar.setVisibility(isStart ? View.VISIBLE : View.GONE);
    }

    /**
     * true means playing and hides the button; false shows it.
     */
    private void updatePlayButton(boolean flag) {
        if (mPlayButton == null) {
            return;
        }
        mPlayButton.setVisibility(flag ? View.GONE : View.VISIBLE);

    }

    /**
     * 根据url地址播放视频
     *
     * @param url 播放的url
     */
    public void setVideoURI(String url) {
        // Clearing the flag makes the next playVideo show the spinner until the new source buffers
        // or renders.
        mUrl = url;
        mRenderingStarted = false;
        mVideoView.setVideoPath(mUrl);
        Log.d(TAG, "Url:" + mUrl);
    }

    private void playVideo() {
        mVideoView.requestFocus();

        mVideoView.start();

        // Keeps the controller's pause/play icon in step with playback started from the play
        // button.
        mController.updatePausePlay();

        updatePlayButton(true);
        // The spinner shows only if no frame has rendered yet for the current source.
        updateLoadStatus(!mRenderingStarted);
    }

    /**
     * 停止视频
     */
    public void stopVideo() {
        try {
            // stopPlayback runs only while playing. The window is removed, and any exception is
            // logged, not thrown.
            if (mVideoView != null && mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
            }
            Activity activity = (Activity) getContext();
            if (activity != null) {
                activity.getWindowManager().removeViewImmediate(this);
            }
        } catch (Exception e) {
            Log.e(TAG, "stopVideo err:", e);
        }
    }

    /**
     * Only seeks; playback is not restarted, and the play button left visible by onPause starts it
     * again.
     */
    public void onResume() {
        Log.d(TAG, "onResume");
        if (mCurrentPosition > 0) {
            mVideoView.seekTo(mCurrentPosition);
        }
    }

    public void onPause() {
        Log.d(TAG, "onPause");
        // The position is read before pausing so onResume can seek back to it.
        mCurrentPosition = mVideoView.getCurrentPosition();
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        updatePlayButton(false);
        updateLoadStatus(false);
    }
}

/*
 * Builds its bar's views in setAnchorView, adds itself to the bottom of that anchor on show, and
 * removes itself on hide; show adds nothing until an anchor is set. A main-looper handler drives
 * two messages. FADE_OUT hides the bar after the timeout. SHOW_PROGRESS refreshes the bar and
 * times, then posts itself again while the bar is shown, the player plays and no drag is in
 * progress. The seek bar works on a 0–1000 scale, and a drag stops refreshing and keeps the bar up
 * until release.
 */
package com.dallatec.video.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatec.video.player.player.R;

import java.util.Locale;

/**
 * Play/pause, progress and time bar laid over the bottom of its anchor. show() adds it for a few
 * seconds; while shown the progress and times follow the player.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * Milliseconds the bar stays up after show() with no argument, which also runs after each
     * touch, button click and drag end.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    private MediaController.MediaPlayerControl mPlayer;
    private ViewGroup mAnchor;
    private ImageButton mPauseButton;
    private SeekBar mProgress;
    private TextView mEndTime;
    private TextView mCurrentTime;
    private boolean mShowing;
    private boolean mDragging;
    private OnControlStatusListener mListener;

    /**
     * Bound to the main looper, so hiding and refreshing run on the UI thread wherever the message
     * was sent from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    int pos = setProgress();
                    if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                        // The delay reaches the next whole second of playback. At position 2300 ms
                        // the next refresh comes 700 ms later, at 3000 ms, so the time text
                        // changes on the second.
                        sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    public VideoControllerView(Context context) {
        super(context);
    }

    /**
     * The controller is told of the user's play and pause through this.
     */
    public interface OnControlStatusListener {
        void onStart();

        void onPause();
    }

    public void setOnControlStatusListener(OnControlStatusListener listener) {
        mListener = listener;
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    /**
     * The view the bar is shown over; the bar's views are made here.
     */
    public void setAnchorView(ViewGroup view) {
        mAnchor = view;
        // Clears an earlier bar, so calling this again replaces the views instead of stacking
        // them.
        removeAllViews();
        View root = LayoutInflater.from(getContext()).inflate(R.layout.cs_media_controller, this, false);
        addView(root);
        mPauseButton = (ImageButton) root.findViewById(R.id.pause);
        mPauseButton.setOnClickListener(mPauseListener);
        mProgress = (SeekBar) root.findViewById(R.id.mediacontroller_progress);
        // Progress is in thousandths of the duration; setProgress and onProgressChanged both scale
        // by 1000.
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        mEndTime = (TextView) root.findViewById(R.id.time);
        mCurrentTime = (TextView) root.findViewById(R.id.time_current);
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * @param timeout ms until it hides again; 0 keeps it until hide()
     */
    public void show(int timeout) {
        // Adds to the anchor only once, since adding a view that already has a parent throws; a
        // repeat show only restarts the refresh and the fade countdown.
        if (!mShowing && mAnchor != null) {
            setProgress();
            mAnchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            mShowing = true;
        }
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        // Any pending fade is dropped, so each show restarts the countdown; a timeout of 0 leaves
        // none pending.
        mHandler.removeMessages(FADE_OUT);
        if (timeout != 0) {
            mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        if (mShowing && mAnchor != null) {
            mAnchor.removeView(this);
            mHandler.removeMessages(SHOW_PROGRESS);
            mShowing = false;
        }
    }

    /**
     * Sets the bar and both times from the player; returns the position in ms.
     */
    private int setProgress() {
        // While a drag is in progress, the bar and current time are left to the seek listener.
        if (mPlayer == null || mDragging || mProgress == null) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            // Long arithmetic keeps 1000 × position within range past the int limit, which is
            // reached at about 35 minutes. For example, 30000 ms of 120000 ms sets 250. A duration
            // of 0 or less leaves the bar where it was.
            mProgress.setProgress((int) (1000L * position / duration));
        }
        // Buffer percentage 0–100 times 10 matches the 1000 scale.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    static String stringForTime(int timeMs) {
        // Negative times show as zero. 65000 ms gives 01:05, and 3725000 ms gives 1:02:05.
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Shows pause while playing and play otherwise.
     */
    public void updatePausePlay() {
        if (mPauseButton == null || mPlayer == null) {
            return;
        }
        mPauseButton.setImageResource(mPlayer.isPlaying() ? R.drawable.ic_media_pause : R.drawable.ic_media_play);
    }

    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            if (mListener != null) {
                mListener.onPause();
            }
        } else {
            mPlayer.start();
            if (mListener != null) {
                mListener.onStart();
            }
        }
        updatePausePlay();
    }

    /**
     * Any touch on the bar keeps it up for another timeout and is consumed, so it does not reach
     * views beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        show();
        return true;
    }

    private final View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doPauseResume();
            show();
        }
    };

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // show(0) cancels the fade so the bar stays for the whole drag. The refresh that
            // show(0) just posted is then removed, so it cannot move the thumb under the finger.
            show(0);
            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only user moves seek; the refresh's own setProgress calls arrive with fromUser
            // false.
            if (!fromUser || mPlayer == null) {
                return;
            }
            // Maps thumb to time in long arithmetic: progress 500 of a 200000 ms video seeks to
            // 100000 ms.
            int newPosition = (int) ((long) mPlayer.getDuration() * progress / 1000L);
            mPlayer.seekTo(newPosition);
            mCurrentTime.setText(stringForTime(newPosition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // The drag flag is cleared first because setProgress does nothing while it is set;
            // show() then restarts refreshing and the default fade.
            mDragging = false;
            setProgress();
            updatePausePlay();
            show();
        }
    };
}

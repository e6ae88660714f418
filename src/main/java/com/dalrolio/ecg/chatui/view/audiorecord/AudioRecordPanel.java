/*
 * Drives a tap-to-record voice input panel. The record button starts recording after permission
 * checks, then send and cancel buttons replace it while a countdown label shows elapsed seconds.
 * Every button click and the timer's expiry are posted to mHandler as messages, so start, stop,
 * cancel and timeout run one at a time on the handler's thread. On expiry the panel stops
 * VoiceRecord, turns the send button red and holds the result until send is tapped. Recordings
 * over one second go to the VoiceRecordListener in whole seconds, shorter ones show a toast, and
 * resetUI restores the idle layout after each send or cancel.
 */
package com.dalrolio.ecg.chatui.view.audiorecord;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.PermissionManager;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.utils.ToastUtil;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.voice.VoicePlayer;
import com.dalrolio.ecg.chatui.voice.VoiceRecord;

import java.util.Timer;

import pub.devrel.easypermissions.EasyPermissions;

import skin.support.widget.SkinCompatRelativeLayout;

/**
 * 语音输入View
 */
public class AudioRecordPanel extends SkinCompatRelativeLayout {
    private static final String TAG = "AudioRecordPanel";
    private static final int WHAT_START_RECORD = 0;
    private static final int WHAT_CANCEL_RECORD = 1;
    private static final int WHAT_STOP_RECORD = 2;
    private static final int WHAT_RECORD_TIMEOUT = 3;
    private static final int WHAT_VOLUME_UPDATE = 4;
    /**
     * Static, so it is shared by every panel; each panel's init overwrites it from the chat
     * config, and both the countdown length and the elapsed-time label read it in seconds.
     */
    private static int MAX_DURATION = 60;

    private VoiceRecordListener mListener;
    private Timer mRecordingTimer;
    private int mCurrentNum = 0;
    private CountDownTimer mCountDownTimer;
    private OuterStrokeTextView mRecordingButton;
    private OuterStrokeTextView mCancelButton;
    private OuterStrokeTextView mSendButton;
    private TextView mTvRecordDuration;
    private VoiceRecord mVoiceRecord;
    private Context mContext;

    /**
     * Filled only by a timeout callback, with the duration in milliseconds (as compared against
     * 1000 below), and delivered by stopRecord when send is tapped.
     */
    private String voicePath;
    private long voiceDuration;
    /**
     * True between a timeout callback and the next send or cancel; it decides whether stopRecord
     * delivers the stored result or stops a live recording.
     */
    private boolean isTimeout = false;
    /**
     * True while the idle layout is shown; startRecord clears it once recording begins, so
     * cancelRecord only asks VoiceRecord to cancel after a recording was really started.
     */
    private boolean hasResetUI = true;
    private LinearLayout llSendButtonsContainer;

    public AudioRecordPanel(Context context) {
        this(context, null);
    }

    public AudioRecordPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecordPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        MAX_DURATION = ChatApiManager.getInstance().getConfigManager().getConfig().getAudioMaxDuration();
        // The total is MAX_DURATION seconds plus 50 ms with 1 s ticks; with a 60 s limit the first
        // tick sees about 60050 ms, so second is 60 and the label shows 0:00, the next tick shows
        // 0:01, and so on.
        mCountDownTimer = new CountDownTimer((MAX_DURATION * 1000) + 50, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                int second = (int) (millisUntilFinished / 1000);
                SDKLog.d(TAG, "onTick:" + second);
                onCountDownInterval(second);
            }

            @Override
            public void onFinish() {
                // Sent as a message so the timeout runs through the same handler, in order with
                // the button actions.
                mHandler.sendEmptyMessage(WHAT_RECORD_TIMEOUT);
            }
        };
        mVoiceRecord = new VoiceRecord();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvRecordDuration = findViewById(R.id.ecg_chatuichat_record_duration);
        mRecordingButton = findViewById(R.id.ecg_chatuichat_recording_button);
        mSendButton = findViewById(R.id.ecg_chatuichat_record_send_button);
        mCancelButton = findViewById(R.id.ecg_chatuichat_record_cancel_button);
        llSendButtonsContainer = findViewById(R.id.ecg_chatuichat_send_cancel_buttons);
        // resetUI dereferences the views found above, so the inflated layout must contain all five
        // ids before this runs.
        resetUI();
        mVoiceRecord.setVoiceRecordListener(new VoiceRecord.VoiceRecordListener() {
            @Override
            public void onRecordFinish(String voicePath, long duration, boolean timeout) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "voicePath = " + voicePath + ",voiceDuration = " + duration + ",timeout = " + timeout);
                }
                // A timed-out recording is not sent yet: its result is kept in fields until the
                // user taps the now red send button, while a normal stop is checked and delivered
                // at once.
                if (timeout) {
                    AudioRecordPanel.this.voicePath = voicePath;
                    isTimeout = timeout;
                    voiceDuration = duration;
                } else {
                    onVoiceRecordFinish(voicePath, duration, timeout);
                }
            }
        });

        mRecordingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(WHAT_START_RECORD);
            }
        });

        mSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(WHAT_STOP_RECORD);
            }
        });

        mCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(WHAT_CANCEL_RECORD);
            }
        });
    }

    // 语音录制回调
    public void setVoiceRecordListener(VoiceRecordListener listener) {
        mListener = listener;
    }

    /**
     * Proceeds only when the context is a live Activity and FragmentUtil reports a current
     * fragment, which EasyPermissions needs to show its request.
     */
    private void startRecord() {
        SDKLog.d(TAG, "startRecord");
        Context context = getContext();
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Fragment fragment = FragmentUtil.get().getNowFragment();
        if (fragment != null) {
            // With the voice permissions granted, recording and the countdown start and the record
            // button gives way to the send and cancel row.
            if (EasyPermissions.hasPermissions(context, PermissionManager.VOICE_PERMISSION)) {
                startRecordInterval();
                mRecordingButton.setVisibility(GONE);
                llSendButtonsContainer.setVisibility(VISIBLE);
                mTvRecordDuration.setAlpha(1.0f);
                hasResetUI = false;
            } else {
                // Missing permissions are requested one at a time, microphone first with request
                // code 10001, then storage with 10002; recording does not start in this branch, so
                // the user must tap again after granting.
                if (!EasyPermissions.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
                    EasyPermissions.requestPermissions(fragment, LanguageManager.getLangKey(
                            "670599"), 10001, Manifest.permission.RECORD_AUDIO);
                } else if (!EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    EasyPermissions.requestPermissions(fragment, LanguageManager.getLangKey(
                            "670598"), 10002, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            // Voice playback is paused whenever a fragment exists, even when only a permission
            // prompt was shown.
            VoicePlayer.getInstance().onPause();
        }
    }

    private void startRecordInterval() {
        mVoiceRecord.startRecord(getContext());
        startCountDownTimer();
    }

    private void startCountDownTimer() {
        // Posting mTimer lets stopCountDownTimer drop a start that has not run yet through
        // removeCallbacks.
        mHandler.post(mTimer);
    }

    private Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            mCountDownTimer.start();
        }
    };

    /**
     * Public so the panel's owner can abort a recording; when the panel is idle it only clears the
     * timeout flag and resets the UI.
     */
    public void cancelRecord() {
        SDKLog.d(TAG, "cancelRecord");
        stopCountDownTimer();
        stopUpdateVolume();
        if (!hasResetUI) {
            mVoiceRecord.cancelRecord();
        }
        isTimeout = false;
        resetUI();

    }

    private void stopRecord() {
        SDKLog.d(TAG, "stopRecord");
        // After a timeout VoiceRecord has already stopped, so only the stored result is checked
        // and delivered; otherwise the timer is halted and stopRecord(false) reports back through
        // the listener set in onFinishInflate.
        if (isTimeout) {
            isTimeout = false;
            onVoiceRecordFinish(voicePath, voiceDuration, true);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "stopRecord voicePath = " + voicePath + ", voiceDuration = " + voiceDuration);
            }
        } else {
            stopCountDownTimer();
            stopUpdateVolume();
            mVoiceRecord.stopRecord(false);
        }
        resetUI();

    }

    /**
     * Restores the idle layout and also undoes the red send-button styling applied by
     * onRecordTimeout, which is why both stop and cancel end with it.
     */
    private void resetUI() {
        hasResetUI = true;
        mTvRecordDuration.setText("0:00");
        llSendButtonsContainer.setVisibility(GONE);
        mRecordingButton.setVisibility(VISIBLE);
        mTvRecordDuration.setAlpha(0.5f);
        mRecordingButton.setOutlineColor(getContext().getResources().getColor((R.color.ecg_new_group_dialog_discard_stroke)));
        mCancelButton.setOutlineColor(getContext().getResources().getColor(R.color.ecg_new_group_dialog_cancel_stroke));
        mSendButton.setOutlineColor(getContext().getResources().getColor(R.color.ecg_audio_record_send_stroke_color));
        mRecordingButton.setTextColor(getContext().getResources().getColor(R.color.ecg_new_group_dialog_discard_color));
        mCancelButton.setTextColor(getContext().getResources().getColor(R.color.ecg_new_group_dialog_cancel_color));
        mSendButton.setTextColor(getContext().getResources().getColor(R.color.ecg_new_group_dialog_ok_color));
        mSendButton.setBackground(getContext().getResources().getDrawable(R.drawable.ecg_chatui_button_bg_green));
        TypeFaceUtil.setTypeface(mTvRecordDuration, "fonts/DroidSansFallbackBd.ttf");
        TypeFaceUtil.setTypeface(mRecordingButton, "fonts/DroidSansFallbackBd.ttf");
        TypeFaceUtil.setTypeface(mCancelButton, "fonts/DroidSansFallbackBd.ttf");
        TypeFaceUtil.setTypeface(mSendButton, "fonts/DroidSansFallbackBd.ttf");

        mCancelButton.setText(LanguageManager.getLangKey("cancel_btn_label"));
        mSendButton.setText(LanguageManager.getLangKey("name_send_record_audio"));
        mRecordingButton.setText(LanguageManager.getLangKey("name_record_audio"));
    }

    private void onVoiceRecordFinish(String voicePath, long voiceDuration, boolean isTimeout) {
        if (checkVoiceDuration(voiceDuration)) {
            if (null != mListener) {
                // The cast applies before the division, so 2500 ms becomes 2 s; checkVoiceDuration
                // guarantees the result here is at least 1.
                mListener.onRecordFinish(voicePath, (int) voiceDuration / 1000);
            }
        } else {
            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("tip_audio_record_duration_too_shot"));
        }
    }

    private boolean checkVoiceDuration(long duration) {
        SDKLog.d(TAG, "duration:" + duration);
        // Strictly more than 1000 ms passes; exactly 1000 ms counts as too short and triggers the
        // toast.
        if (duration > 1000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Created without a Looper, so it binds to the looper of the thread that builds the panel,
     * where all the view updates it triggers then run.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_START_RECORD:
                    startRecord();
                    break;

                case WHAT_CANCEL_RECORD:
                    cancelRecord();
                    break;

                case WHAT_STOP_RECORD:
                    stopRecord();
                    break;

                case WHAT_RECORD_TIMEOUT:
                    onRecordTimeout();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Stops capture with the timeout flag, so a callback reporting a timeout stores the result
     * instead of sending it; the panel keeps its recording layout until send or cancel.
     */
    private void onRecordTimeout() {
        stopUpdateVolume();
        mVoiceRecord.stopRecord(true);
        mSendButton.setOutlineColor(getContext().getResources().getColor(R.color.ecg_new_group_dialog_discard_stroke));
        mSendButton.setTextColor(getContext().getResources().getColor(R.color.ecg_new_group_dialog_discard_color));
        mSendButton.setBackground(getContext().getResources().getDrawable(R.drawable.ecg_chatui_button_bg_red));
    }

    private void stopCountDownTimer() {
        // Removes a start that is still pending as well as cancelling a running countdown, so no
        // tick or timeout follows a stop.
        mHandler.removeCallbacks(mTimer);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    private void stopUpdateVolume() {
        mHandler.removeMessages(WHAT_VOLUME_UPDATE);
    }

    private void onCountDownInterval(int second) {
        mHandler.removeMessages(WHAT_VOLUME_UPDATE);
        // Elapsed time is MAX_DURATION minus the seconds left, e.g. 60 - 45 = 15 shows 0:15.
        mTvRecordDuration.setText("0:" + String.format("%02d", MAX_DURATION - second));
    }

    /**
     * Implemented by the panel's owner; onRecordFinish receives the file path and the length in
     * whole seconds, only for recordings over one second.
     */
    public interface VoiceRecordListener {
        void onRecordCancel();

        // 录制的语音合法回调函数
        void onRecordFinish(String voicePath, int voiceDuration);
    }
}

/*
 * Records microphone audio to an AAC file and reports the file path and elapsed time to a
 * listener. startRecord releases any earlier recorder, pauses the game sound, takes a new output
 * path and starts a fresh MediaRecorder. stopRecord hands the file to the listener, while
 * cancelRecord deletes it instead. mStartTime also serves as the recording flag: -1 means not
 * recording and makes getDuration return 0.
 */
package com.dalrolio.ecg.chatui.voice;

import android.content.Context;
import android.media.MediaRecorder;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;

import java.io.File;
import java.io.IOException;

/**
 * 录制语音
 */
public class VoiceRecord implements MediaRecorder.OnErrorListener
{

    private MediaRecorder mMediaRecorder;
    private VoiceRecordListener mListener;
    private long mStartTime;
    private String mCurrentVoicePath;

    private static final String TAG = "VoiceRecord";

    public interface VoiceRecordListener
    {
        void onRecordFinish(String path, long duration, boolean isSend);
    }

    public VoiceRecord()
    {
    }

    public void setVoiceRecordListener(VoiceRecordListener listener)
    {
        mListener = listener;
    }

    public void startRecord(Context context)
    {
        try
        {
            release();
            VoicePlayer.pauseGameMusic();
            mStartTime = System.currentTimeMillis();

            // Fetched before create(), which writes to this path.
            mCurrentVoicePath = ChatApiManager.getInstance().getFileTransfer().getVoiceOutPath();
            mMediaRecorder = create();
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException e)
        {
            if (SDKLog.isDebugLoggable())
            {
                SDKLog.d(TAG, "prepareMediaRecorder err:", e);
            }
            // On failure the start time is reset so getDuration reports 0, and the game sound
            // paused above is restored.
            mStartTime = -1;
            VoicePlayer.resumeGameMusic();
        }
    }

    public void stopRecord(boolean isSend)
    {
        // Path and duration are read before release(), which sets mStartTime to -1 and would make
        // the duration 0; the path itself is kept, so the file remains for the listener.
        String local = mCurrentVoicePath;
        long duration = getDuration();
        release();

        if (mListener != null)
            mListener.onRecordFinish(local, duration, isSend);
        VoicePlayer.resumeGameMusic();
    }

    public void cancelRecord()
    {
        release();
        // The partial file is deleted and the path forgotten, and no listener call is made.
        clear();
        VoicePlayer.resumeGameMusic();
    }

    private MediaRecorder create()
    {
        MediaRecorder recorder = new MediaRecorder();
        recorder.setOutputFile(mCurrentVoicePath);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        return recorder;
    }

    public void release()
    {
        if (mMediaRecorder != null)
        {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        mStartTime = -1;
    }

    public long getDuration()
    {
        // Elapsed wall-clock milliseconds, for example a start at 10000 and now 12500 gives 2500.
        return mStartTime < 0 ? 0 : (System.currentTimeMillis() - mStartTime);
    }

    public int getVoiceLevel(int maxLevel)
    {
        try
        {
            if (mMediaRecorder != null)
            {
                // Maps amplitude 0..32767 onto 1..maxLevel with integer division, for example
                // maxLevel 7 and amplitude 16384 give 7*16384/32768+1 = 4, and silence gives 1.
                return maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
            }
        } catch (Exception e)
        {
            SDKLog.e(TAG, "getVoiceLevel err:", e);
        }
        return 1;
    }

    private void clear()
    {
        if (mCurrentVoicePath != null)
        {
            // The result of delete() is not checked; the path is cleared either way.
            new File(mCurrentVoicePath).delete();
            mCurrentVoicePath = null;
        }
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra)
    {

    }
}

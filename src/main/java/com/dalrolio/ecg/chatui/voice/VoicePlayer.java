/*
 * Plays one audio message at a time through a single shared player and pauses the host game's
 * sound while it plays. playVoice first ends any current playback and tells that earlier listener
 * onPlayFinish. It then checks the new message and starts a fresh MediaPlayer on the message's
 * local file. mMessage, mListener and mPlayer hold the current playback; stopVoice, onCompletion
 * and onError tear the player down and report to a listener, and each path that ends a started
 * playback asks the game to restore its sound.
 */
package com.dalrolio.ecg.chatui.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;

import java.io.File;

/**
 * 播放语音
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener
{
    private MediaPlayer mPlayer;
    private Context mContext;
    private IMessage mMessage;
    private OnPlayListener mListener;

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile VoicePlayer sInstance;

    private static final String TAG = "VoicePlayer";

    public static VoicePlayer getInstance()
    {
        if (sInstance == null)
        {
            synchronized (VoicePlayer.class)
            {
                if (sInstance == null)
                    sInstance = new VoicePlayer();
            }
        }
        return sInstance;
    }

    private VoicePlayer()
    {
    }

    public interface OnPlayListener
    {
        void onPlayError();

        void onPlayFinish();
    }

    public void playVoice(IMessage msg, OnPlayListener listener)
    {
        if (SDKLog.isDebugLoggable())
        {
            SDKLog.d(TAG, "playVoice");
        }
        // Runs before the message check, so even a rejected message ends the current playback and
        // the previous listener gets onPlayFinish.
        stopPreviousVoice();

        if (!checkVoiceMessage(msg))
        {
            if (SDKLog.isDebugLoggable())
            {
                SDKLog.d(TAG, "playVoice check failed!");
            }

            if (listener != null)
            {
                listener.onPlayError();
            }

            return;
        }

        // Stored only after the check passes; a rejected message leaves no current message behind.
        mMessage = msg;
        mListener = listener;
        startVoice(listener);
    }

    private void stopPreviousVoice()
    {
        // Copied before stopVoice clears both fields; without these copies the earlier listener
        // could not be notified.
        IMessage preMessage = mMessage;
        OnPlayListener preListener = mListener;

        // A null mMessage means nothing is playing; onCompletion and onError already null it, so
        // their listener is not notified a second time here.
        if (preMessage != null)
        {
            stopVoice();

            if (preListener != null)
            {
                preListener.onPlayFinish();
            }
        }
    }

    public boolean isPlaying(IMessage message)
    {
        // Matches only when isEqualsMessage agrees and both local paths are equal, then defers to
        // the player's state; a null argument gives false.
        if (message != null && message.isEqualsMessage(mMessage))
        {
            if (message.getLocalPath().equals(mMessage.getLocalPath()))
            {
                return isPlaying();
            }
        }

        return false;
    }

    private void startVoice(OnPlayListener listener)
    {
        if (SDKLog.isDebugLoggable())
        {
            SDKLog.d(TAG, "startVoice");
        }

        try
        {
            String local = mMessage.getLocalPath();
            // An empty path is turned into an exception so it follows the same cleanup and error
            // path as a failed prepare.
            if (TextUtils.isEmpty(local))
                throw new IllegalArgumentException("Source is null!");

            mPlayer = new MediaPlayer();

            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);

            mPlayer.setDataSource(ChatUIManager.get().getContext(), Uri.fromFile(new File(local)));
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // prepare() is synchronous, so start() can follow at once, and setup failures arrive
            // in the catch block rather than through onError.
            mPlayer.prepare();
            mPlayer.start();
            pauseGameMusic();
        } catch (Exception e)
        {
            SDKLog.e(TAG, "prepare() failed");
            stopVoice();
            // stopVoice has already cleared mListener, so the error goes to the listener parameter
            // instead.
            onPlayError(listener);
        }
    }

    /**
     * 停止播放并清除当前播放的消息和监听
     */
    public void stopVoice()
    {
        SDKLog.d(TAG, "stopVoice");
        stopMediaPlayer();
        mMessage = null;
        mListener = null;
        resumeGameMusic();
    }

    /**
     * 停止文件播放并释放播放器
     */
    private void stopMediaPlayer()
    {
        if (mPlayer != null)
        {
            // stop() is only valid while playing; reset and release then free the native player,
            // and nulling the field makes isPlaying() return false.
            if (mPlayer.isPlaying())
            {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private boolean isPlaying()
    {
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    public void onPause()
    {
        // Only interrupts active playback, and reports it to the listener as onPlayFinish.
        if (isPlaying())
        {
            stopPreviousVoice();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        SDKLog.i(TAG, "onCompletion");
        stopMediaPlayer();
        onPlayFinish(mListener);
        // Cleared so a later playVoice does not notify this listener again through
        // stopPreviousVoice.
        mMessage = null;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra)
    {
        SDKLog.i(TAG, "onError() what:" + what + ", extra:" + extra);
        stopMediaPlayer();
        onPlayError(mListener);
        mMessage = null;
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void onPlayFinish(OnPlayListener preListener)
    {
        if (preListener != null)
        {
            preListener.onPlayFinish();
        }
        resumeGameMusic();
    }

    private void onPlayError(OnPlayListener preListener)
    {
        if (preListener != null)
        {
            preListener.onPlayError();
        }
        resumeGameMusic();
    }

    // 恢复游戏声音
    public static void resumeGameMusic()
    {
        if (UnityManager.get().getAPI() != null)
        {
            UnityManager.get().getAPI().notifyRestoreGameSound();
        }
    }

    // 暂停游戏声音
    public static void pauseGameMusic()
    {
        if (UnityManager.get().getAPI() != null)
        {
            UnityManager.get().getAPI().notifyPauseGameSound();
        }
    }

    private boolean checkVoiceMessage(IMessage msg)
    {
        boolean isAudio = msg != null && IMessage.Type.AUDIO == msg.getType();
        // Accepts only AUDIO messages that are not expired and are valid; null gives false.
        return isAudio ? !(msg.isExpire() || !msg.isValid()) : false;
    }
}

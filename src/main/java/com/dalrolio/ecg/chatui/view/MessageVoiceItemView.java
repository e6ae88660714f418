/*
 * Binds a voice message to a chat row: it sizes the bubble by clip length, shows the duration, and
 * starts or stops playback through the shared VoicePlayer on tap. The play icon's animation is
 * kept in step with the player from several places: binding, attach to window, visibility changes,
 * taps, and the player's finish or error callbacks. setMessageContent relies on onFinishInflate
 * having looked up the child views first. A recalled message hides the bubble, shows the recall
 * notice, and stops playback if that message is the one playing.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.impl.message.VoiceMessage;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.VoiceMessageItem;
import com.dalrolio.ecg.chatui.voice.VoicePlayer;


/**
 * 语音消息展示view
 *
 */

public class MessageVoiceItemView extends MessageItemView {
    private final static String TAG = "MessageVoiceItemView";
    private View mContentContainer;//语音内容区
    private ImageView mPlayView;//播放动画icon
    private TextView mDurationView;//音频时长
    private View mMessageContainer;//气泡背景
    /**
     * Wraps the normal bubble; hidden while the recall notice in mTvWithdraw is shown, and shown
     * again otherwise.
     */
    private View mMessageViewLayout;
    private TextView mTvWithdraw;


    public MessageVoiceItemView(Context context) {
        super(context);
    }

    public MessageVoiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageVoiceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookups happen here, after inflation, because the children do not exist yet in the
        // constructors; every field used by setMessageContent is set here.
        initView();
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T messageView) {
        // Anything other than a VoiceMessageItem wrapping a VoiceMessage returns early and leaves
        // the row as it was, including its earlier click listeners.
        if (messageView == null || !(messageView instanceof VoiceMessageItem)) {
            return ;
        }

        //当前音频条
        VoiceMessageItem voiceMessageItem = (VoiceMessageItem) messageView;
        if (!(voiceMessageItem.getMessage() instanceof VoiceMessage)) {
            return ;
        }
        final VoiceMessage voiceMessage = (VoiceMessage) voiceMessageItem.getMessage();
        // Durations below one second, including zero or negative values, are shown and sized as
        // 1s.
        int duration = 1;
        if (voiceMessage.getDuration() >= 1) {
            duration = voiceMessage.getDuration();
        }
        int mMaxContentSize = getResources().getDimensionPixelOffset(R.dimen.ecgnc_background_chat_voice_bubble_width);
        ViewGroup.LayoutParams layoutParams = mContentContainer.getLayoutParams();
        // Width grows linearly with duration on top of the base bubble width, adding half the
        // screen width per 60 seconds, then is capped at the max width dimension. Example: on a
        // 1080px screen a 10s clip adds 1080 * 0.5 * 10 / 60 = 90px to the base width, and a 60s
        // clip adds 540px before the cap applies.
        layoutParams.width = Math.min(
             mMaxContentSize + (int) ((double)UILibUtils.getScreenWidth(getContext()) * 0.5 * ((double )duration) / 60), getResources().getDimensionPixelOffset(R.dimen.ecgnc_background_chat_voice_bubble_max_width));
        mContentContainer.setLayoutParams(layoutParams);

        int bottomH = getResources().getDimensionPixelSize(com.lanvetor.chatui.sdk.R.dimen.ecg_chat_avatar_marginBottom);

        // Both branches set the padding, so the result never depends on an earlier bind of this
        // view; the bottom avatar margin is kept only when an avatar is shown.
        if(messageView.isShowAvatar()){
            mMessageContainer.setPadding(0, 0 , 0 , bottomH);
        } else{
            mMessageContainer.setPadding(0, 0 , 0 , 0);
        }
        voiceMessageItem.getMessage().prepare();
        mPlayView.setVisibility(VISIBLE);
        mDurationView.setText(duration + "s");

        //内容区点击事件，点击后播放或停止语音
        OnClickListener playClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlayClick(voiceMessage);
            }
        };
        // The listener captures this particular message, so each bind replaces it with one for the
        // newly bound message.
        mContentContainer.setOnClickListener(playClickListener);

        //这个条语音在播放的话，展示播放动画
        VoicePlayer voicePlayer = VoicePlayer.getInstance();
        // Re-syncs the icon on each bind, because the same view may still be showing the animation
        // state of a message it displayed before.
        if (voicePlayer.isPlaying(voiceMessage)) {
            startVoiceAnimation();
        } else {
            stopVoiceAnimation();
        }
        MessageClick messageClick = new MessageClick(this,voiceMessage);

        if (messageView.isReceive()) {
            //收到的消息
            mContentContainer.setOnLongClickListener(messageClick);
        } else {
            //用户自己的
            mContentContainer.setOnLongClickListener(messageClick);
        }
        // 根据消息状态设置是否展示撤回提示
        if (messageView.isRecalled()) {
            // A recall takes over the row; if this clip is playing, both the animation and the
            // player are stopped so audio does not go on for a message whose bubble is hidden.
            setRecallContent(mTvWithdraw, messageView.getMessage(),false);
            mTvWithdraw.setVisibility(View.VISIBLE);
            mMessageViewLayout.setVisibility(View.GONE);
            if(voicePlayer.isPlaying(voiceMessage)){
                stopVoiceAnimation();
                voicePlayer.stopVoice();
            }
        } else {
            mTvWithdraw.setVisibility(View.GONE);
            mMessageViewLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        mContentContainer = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_content_container);
        mPlayView = (ImageView) findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_content_voice_play);
        mDurationView = (TextView) findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_content_voice_duration);
        mMessageContainer = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_message_text_container);
        mMessageViewLayout = findViewById(com.lanvetor.chatui.sdk.R.id.ecg_rl_message_view);
        mTvWithdraw = (TextView) findViewById(com.lanvetor.chatui.sdk.R.id.ecg_tv_withdraw);
    }

    /**
     * View was add to Activity Window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onAttachedToWindow");
        }

        // A re-attached row restarts the animation when its message is still playing, since
        // detaching stops it.
        if (checkMessage()) {
            VoiceMessage voiceMessage = (VoiceMessage) mMessageView.getMessage();
            VoicePlayer voicePlayer = VoicePlayer.getInstance();

            if (voicePlayer.isPlaying(voiceMessage)) {
                startVoiceAnimation();
            }
        }
    }

    /**
     * View was removed from Activity Window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onDetachedFromWindow");
        }

        // Stops only the icon animation; playback in VoicePlayer is not touched, and a later
        // attach, visibility change or the play listener sets the icon again.
        stopVoiceAnimation();
    }

    /**
     * @param changedView The view whose visibility changed. Could be 'this' or
     *                    an ancestor view.
     * @param visibility  The new visibility of changedView: {@link View#VISIBLE},
     *                    {@link View#INVISIBLE} or {@link View#GONE}.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only becoming visible re-syncs the icon; changes to INVISIBLE or GONE leave it as it is.
        if (visibility == View.VISIBLE) {
            VoiceMessage voiceMessage = (VoiceMessage) mMessageView.getMessage();
            VoicePlayer voicePlayer = VoicePlayer.getInstance();
            if (voicePlayer.isPlaying(voiceMessage)) {
                startVoiceAnimation();
            }else{
                stopVoiceAnimation();
            }
        }
    }

    /**
     * Passed to VoicePlayer.playVoice so the icon returns to the still image when the clip ends or
     * fails.
     */
    private VoicePlayer.OnPlayListener mOnPlayListener = new VoicePlayer.OnPlayListener() {

        @Override
        public void onPlayFinish() {
            stopVoiceAnimation();
        }

        @Override
        public void onPlayError() {
            stopVoiceAnimation();
        }
    };

    /**
     * A tap toggles playback: a playing message is stopped, and any other message starts playing
     * with this view's listener. The animation is switched before the player call in both
     * branches.
     */
    public void onPlayClick(VoiceMessage voiceMessage) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onPlayClick");
        }
        VoicePlayer voicePlayer = VoicePlayer.getInstance();
        //正在播放的语音条点击，停止
        if (voicePlayer.isPlaying(voiceMessage)) {
            stopVoiceAnimation();
            voicePlayer.stopVoice();
        } else {
            startVoiceAnimation();
            voicePlayer.playVoice(voiceMessage, mOnPlayListener);
        }
    }
    /**
     * Falls back to the send-side styling when no message is bound.
     */
    private boolean isReceive() {
        if (mMessageView == null || mMessageView.getMessage() == null) {
            return false;
        }
        return mMessageView.getMessage().isReceive();
    }

    /**
     * Swaps in the direction-specific animation drawable and starts it; if the resource is not an
     * AnimationDrawable it is shown but not started.
     */
    private void startVoiceAnimation() {
        SDKLog.i(TAG, "startVoiceAnimation");
        if (mPlayView != null) {
            mPlayView.setImageResource(getAnimationResId(isReceive()));
            Drawable animation = mPlayView.getDrawable();
            if (animation instanceof AnimationDrawable) {
                ((AnimationDrawable) animation).start();
            }
        }
    }

    /**
     * Stops whatever animation is running, then replaces it with the direction-specific still
     * image.
     */
    private void stopVoiceAnimation() {
        SDKLog.i(TAG, "stopVoiceAnimation");
        if (mPlayView != null) {
            Drawable animation = mPlayView.getDrawable();
            if (animation instanceof AnimationDrawable) {
                ((AnimationDrawable) animation).stop();
            }
            mPlayView.setImageResource(getImageResId(isReceive()));
        }
    }

    private boolean checkMessage() {
        if (mMessageView == null || mMessageView.getMessage() == null || !(mMessageView.getMessage() instanceof VoiceMessage)) {
            return false;
        }
        return true;
    }


    /**
     * Resource choice follows message direction as reported by isReceive; the still image at 261
     * uses the same rule.
     */
    private int getAnimationResId(boolean isReceive) {
        return isReceive ? R.drawable.ecg_chatui_chat_voice_receive_play_animation : R.drawable
                .ecg_chatui_chat_voice_send_play_animation;
    }


    private int getImageResId(boolean isReceive) {
        return isReceive ? R.drawable.ecgnc_animation_playing_voice_left_03 : R.drawable.ecgnc_animation_playing_voice_right_03;
    }
}

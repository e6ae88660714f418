/*
 * Row view for a shared game message shown as a bubble with a title strip, content text, a
 * right-side icon and a bottom strip. setMessageContent pulls the title, content, end-time info
 * and skin drawable names from the message's extra span. Missing drawable names fall back to
 * default skin resources. When an end time lies in the future, a CountDownTimer rewrites the
 * end-time label every second and shows the expired text when it finishes. The timer is cancelled
 * before a new one starts and when the view leaves the window.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.extra.EndTimeInfo;
import com.dalrolio.ecg.chat.core.model.extra.ImageInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.ShareMessageItem;

import skin.support.content.res.SkinCompatResources;

public class MessageShareItemView extends MessageItemView implements View.OnClickListener {

    private static final String TAG = "MessageShareItemView";
    private View mMessageContainer; // 消息气泡容器
    private TextView mShareTitle;
    private LinearLayout mShareTitleLL;
    private TextView mContentView; // 聊天内容
    private ImageView mShareRightImg;
    private View mShareBottomLL;

    private TextView endTimeView;

    private boolean isReceive;
    /**
     * Only one timer per row; it is replaced on each bind with a future end time and cancelled on
     * detach, so stale timers do not keep writing into endTimeView.
     */
    private CountDownTimer countDownTimer;

    public MessageShareItemView(Context context) {
        super(context);
    }

    public MessageShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageShareItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initItemView();
    }

    private void initItemView() {
        mMessageContainer = findViewById(R.id.ecg_chatui_chat_message_container);
        mShareTitle = (TextView) findViewById(R.id.ecg_chatui_chat_message_share_title);
        mShareTitleLL = (LinearLayout) findViewById(R.id.ecg_chatui_chat_message_share_title_ll);
        mContentView = (TextView) findViewById(R.id.ecg_chatui_chat_message_content);
        mShareRightImg = (ImageView) findViewById(R.id.ecg_chatui_chat_message_share_right_img);
        mShareBottomLL = findViewById(R.id.ecg_chatui_chat_message_share_bottom);
        endTimeView = (TextView) findViewById(R.id.ecg_chatui_message_share_title_endtime);


    }

    @Override
    public <T extends IMessageView> void setMessageContent(T messageView) {
        if (null == messageView || !(messageView instanceof ShareMessageItem)) {
            return;
        }

        final ShareMessageItem message = (ShareMessageItem) messageView;

        MessageClick click = new MessageClick(this, message.getMessage());

        isReceive = messageView.isReceive();

        // Only received shares open on tap. The listener is cleared for sent ones because a
        // recycled row could still hold the previous message's listener.
        if (messageView.isReceive()) {
            mMessageContainer.setOnClickListener(click);

        } else {
            mMessageContainer.setOnClickListener(null);
        }

        setShareContent(message);
        //set bgPersonal
        ChatUIManager.get().getAvatar().setPersonalBubble(mMessageContainer, messageView, messageView.getMessage().getSender(), false);
        if (message.isSpecialMessage()) {
            // Lets clickable spans inside special-message content receive taps.
            mContentView.setMovementMethod(LinkMovementMethod.getInstance());//将文本设置为可点击的
        }
    }


    // 设置分享的内容。
    private void setShareContent(ShareMessageItem message) {
        Context context = getContext();
        BaseMessage base = ((BaseMessage) message.getMessage());
        MessageExtraSpan span = base.getMessageExtraSpan();
        // If the message has no extra span, extra or image info, the method returns early and the
        // row keeps the text, images and timer from its previous bind.
        if (null == span || span.getMessageExtra() == null) {
            return;
        }
        ImageInfo imageInfo = span.getMessageExtra().getImageInfo();
        if (imageInfo == null) {
            return;
        }
        Drawable bubbleTopImage = null;
        String bubbleTopImageStr = imageInfo.getGameShareMessage().getBubbleTopImage();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bubbleTopImage：" + bubbleTopImageStr);
        }
        // Drawables are looked up by skin resource name. An empty or null name uses the default
        // invite top strip, and the bottom strip and right icon below follow the same rule with
        // their own defaults.
        if (!TextUtils.isEmpty(bubbleTopImageStr)) {
            bubbleTopImage = SkinCompatResources.getDrawable(context, bubbleTopImageStr);

        } else {
            bubbleTopImage = SkinCompatResources.getDrawable(context, "ecgnc_game_share_bubble_top_invite");

        }
        Drawable bubbleBottomImage = null;
        String bubbleBottomImageStr = imageInfo.getGameShareMessage().getBubbleBottomImage();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "bubbleBottomImage：" + bubbleBottomImageStr);
        }
        if (!TextUtils.isEmpty(bubbleBottomImageStr)) {
            bubbleBottomImage = SkinCompatResources.getDrawable(context, bubbleBottomImageStr);

        } else {
            bubbleBottomImage = SkinCompatResources.getDrawable(context, "ecgnc_game_share_bubble_bottom");

        }
        Drawable rightIconImageDrawable = null;
        String rightIconImageName = imageInfo.getGameShareMessage().getRightIconImageName();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "rightIconImageName：" + rightIconImageName);
        }

        if (!TextUtils.isEmpty(rightIconImageName)) {
            rightIconImageDrawable = SkinCompatResources.getDrawable(context, rightIconImageName);

        } else {
            rightIconImageDrawable = SkinCompatResources.getDrawable(context, "ecgnc_game_share_icon_invite");

        }
        setShareContent(span.getTitle(), span.getContent(), span.getEndTimeInfo());
        setShareImage(bubbleTopImage, bubbleBottomImage, rightIconImageDrawable);
    }


    /**
     * 设置分享图片。
     */
    private void setShareImage(Drawable bubbleTopImage, Drawable bubbleBottomImage, Drawable rightIconImage) {
        /**
         * 设置title热背景图片。
         */
        if (null != mShareTitleLL && bubbleTopImage != null) {
            // Each background is replaced only when its drawable resolved; a null drawable keeps
            // the current background.
            ViewCompat.setBackground(mShareTitleLL, bubbleTopImage);
        }
        if (null != mContentView && bubbleBottomImage != null) {
            ViewCompat.setBackground(mShareBottomLL, bubbleBottomImage);
        }
        if (null != mShareRightImg && rightIconImage != null) {
            ViewCompat.setBackground(mShareRightImg, rightIconImage);
        }
    }


    /**
     * 填充内容
     */
    private void setShareContent(Spannable title, Spannable content, EndTimeInfo endTimeInfo) {
        if (null != mShareTitle) {
            mShareTitle.setText(title);
            TypeFaceUtil.setTypeface(mShareTitle, "fonts/ARIAL.TTF");
        }
        if (null != mContentView) {
            mContentView.setText(content);
        }
        // End times are compared in seconds, hence the division. A value at or before now hides
        // the label instead of starting a countdown.
        long currentTime = System.currentTimeMillis() / 1000;
        if (endTimeInfo == null || endTimeInfo.getEndTime() <= currentTime) {
            endTimeView.setVisibility(View.GONE);
        } else {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "currentTime:" + currentTime);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "getEndTime:" + endTimeInfo.getEndTime());
            }
            endTimeView.setVisibility(View.VISIBLE);
            // The remaining seconds are converted to milliseconds for the timer; an end time 125
            // seconds away starts a 125000 ms countdown whose first tick shows 0:02:05.
            beginCountDown((endTimeInfo.getEndTime() - currentTime) * 1000, endTimeInfo.getTextColor(), MessageHelper.getContent(endTimeInfo.getExpiredContent(), endTimeInfo.getExpiredTextType()));

        }
    }

    private void beginCountDown(long millis, final String color, final String expiredText) {
        // Cancelling first prevents an earlier message's timer from overwriting the label of the
        // message now bound.
        if (this.countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        this.countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String time;
                // 去掉整天数，只显示时:分:秒
                millisUntilFinished = millisUntilFinished - (millisUntilFinished / (24 * 60 * 60 * 1000L)) * 24 * 3600 * 1000L;
                long hour = (millisUntilFinished / 3600000);
                millisUntilFinished = millisUntilFinished - hour * 3600 * 1000;
                long minute = millisUntilFinished / 60000;
                millisUntilFinished = millisUntilFinished - minute * 60 * 1000;
                long second = millisUntilFinished / 1000;
                time = hour + ":" + (minute > 9 ? minute : ("0" + minute)) + ":" + (second > 9 ? second : ("0" + second));
                SpannableStringBuilder builder = new SpannableStringBuilder(time);
                setSpan(builder, 0, time.length(), color, null);
                endTimeView.setText(builder);
            }

            @Override
            public void onFinish() {

                // Once the countdown ends, the label shows the expired text in the same color as
                // the countdown.
                SpannableStringBuilder builder = new SpannableStringBuilder(expiredText);
                setSpan(builder, 0, expiredText.length(), color, null);
                endTimeView.setText(builder);
            }
        };
        countDownTimer.start();
    }

    /**
     * Callers in this class pass null for the background, so only the foreground color is applied.
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    private void setSpan(SpannableStringBuilder builder, int start, int end, String textColor, String backgroundColor) {
        // 背景色
        if (!TextUtils.isEmpty(backgroundColor)) {
            int background_red = Color.parseColor(backgroundColor);
            builder.setSpan(new BackgroundColorSpan(background_red), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // 前景色
        if (!TextUtils.isEmpty(textColor)) {
            int foreground_red = Color.parseColor(textColor);
            builder.setSpan(new ForegroundColorSpan(foreground_red), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer when the row leaves the window, so it no longer ticks against a detached
        // view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}

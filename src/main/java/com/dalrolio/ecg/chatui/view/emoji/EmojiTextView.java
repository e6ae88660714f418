/*
 * Shows text in which emoji codes and game-resource codes are replaced by images, and can narrow
 * its width when the text is only emojis. Each setText asks the two managers whether they are
 * enabled. If neither is, the text is shown unchanged; otherwise both managers replace codes in
 * one shared builder, emojis first. Image size comes from the font height or from the set emoji
 * size, depending on a version switch, and padding applies only to emoji-only text. onMeasure
 * later reads the emoji-only flag recorded in setText, together with the del-while-space option,
 * to shrink the measured width.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.GameResourceManager;

import skin.support.widget.SkinCompatTextView;

/**
 * emoji or 游戏资源 调换成 Image
 */

public class EmojiTextView extends SkinCompatTextView {

    private static final String TAG = "EmojiTextView";

    /**
     * Edge length in pixels for replaced images. It starts from a dimension resource and can be
     * set by setEmojiSize, but setText overwrites it with the font height whenever
     * isSDKVersion120Enable is false.
     */
    private float defaultEmojiSize;
    /**
     * 设置的文本是否为单纯的Emoji,默认false
     */
    private boolean isOnlyEmoji;
    private boolean isSupportDelWhileSpace;
    /**
     * Only left and right are read from attributes, so top and bottom stay 0. The rect is passed
     * to the managers only for emoji-only text with the switch on.
     */
    private RectF emojiPaddingRect = new RectF();

    public void setEmojiSize(float emojiSize) {
        this.defaultEmojiSize = emojiSize;
    }

    public EmojiTextView(Context context) {
        this(context, null);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        defaultEmojiSize = context.getResources().getDimensionPixelSize(R.dimen.ecg_chat_message_default_emoji_size);
        // Missing attributes leave the padding at 0, and the array is recycled in finally even if
        // reading fails.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EmojiTextView, defStyle, 0);
        try {
            if (array.hasValue(R.styleable.EmojiTextView_emojiPaddingLeft)) {
                emojiPaddingRect.left = array.getDimensionPixelSize(R.styleable.EmojiTextView_emojiPaddingLeft, 0);
            }
            if (array.hasValue(R.styleable.EmojiTextView_emojiPaddingRight)) {
                emojiPaddingRect.right = array.getDimensionPixelSize(R.styleable.EmojiTextView_emojiPaddingRight, 0);
            }
        } finally {
            array.recycle();
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        boolean emojiEnabled = EmojiManager.getInstance().isEmojiEnable();
        boolean gameResEnabled = GameResourceManager.getInstance().isGameResEnable();
        // Taken from the raw text before any replacement and kept for onMeasure.
        isOnlyEmoji = EmojiManager.isOnlyEmojis(text);
        if (!emojiEnabled && !gameResEnabled) {
            // All functions disabled, just use super method
            super.setText(text, type);
        } else {
            // Process emoji
            CharSequence safeText = (text == null) ? "" : text;
            // Null text is treated as empty so the builder can be created; the managers edit this
            // builder in place.
            SpannableStringBuilder textWithImages = new SpannableStringBuilder(safeText);
            Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
            // With the switch off, the size is the font height. For example, ascent -28 and
            // descent 7 give 35 px, which replaces any value from setEmojiSize.
            if (!SwitchManager.get().isSDKVersion120Enable()) {
                // 表情的高度为字体的高度
                defaultEmojiSize = fontMetrics.descent - fontMetrics.ascent;
            }
            if (emojiEnabled) {
                // Padding is added only when the switch is on and the text holds nothing but
                // emojis; other text gets images without padding.
                if (SwitchManager.get().isSDKVersion120Enable() && EmojiManager.isOnlyEmojis(text)) {
                    EmojiManager.getInstance().replaceWithImages(getContext(), textWithImages, defaultEmojiSize, defaultEmojiSize, emojiPaddingRect);
                } else {
                    EmojiManager.getInstance().replaceWithImages(getContext(), textWithImages, defaultEmojiSize, defaultEmojiSize);
                }
            }
            // Game resources are replaced after emojis in the same builder, so both kinds can
            // appear in one text.
            if (gameResEnabled) {
                if (SwitchManager.get().isSDKVersion120Enable() && EmojiManager.isOnlyEmojis(text)) {
                    GameResourceManager.getInstance().replaceWithImages(getContext(), textWithImages, defaultEmojiSize, defaultEmojiSize, emojiPaddingRect);
                } else {
                    GameResourceManager.getInstance().replaceWithImages(getContext(), textWithImages, defaultEmojiSize, defaultEmojiSize);
                }
            }
            super.setText(textWithImages, type);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure runs first. The width is corrected only when the text is emoji-only
        // and setSupportDelWhileSpace(true) was called; otherwise the normal result stands.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 仅有表情时按实际文本宽度修正测量宽度
        if (!isOnlyEmoji || !isSupportDelWhileSpace) {
            return;
        }
        onMeasureOnlyEmoji();
    }

    public void setSupportDelWhileSpace(boolean supportDelWhileSpace) {
        isSupportDelWhileSpace = supportDelWhileSpace;
    }

    /**
     * 只有表情的情况下，通过首行宽度计算出文本的宽度，重新设置measuredWidth
     */
    private void onMeasureOnlyEmoji() {
        // Before the first layout, getLayout can return null, and there is nothing to measure.
        final Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        if (layout.getLineCount() <= 0) {
            return;
        }
        final int measuredWidth = getMeasuredWidth();
        final int gravity = getGravity();
        final int hAligment = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        // Left-aligned text uses the first line's width, rounded up; other alignments use the
        // whole layout width. For example, a first line of 71.3 px becomes 72, and with 8 px
        // padding on each side the required width is 88.
        final int lineWidth = (int) Math.ceil((hAligment == Gravity.LEFT ? layout.getLineWidth(0) : layout.getWidth()));
        final int padding = getPaddingLeft() + getPaddingRight();
        final int requireWidth = lineWidth + padding;
        // Skips setMeasuredDimension when the width already matches; the height is kept as
        // measured.
        if (measuredWidth == requireWidth) {
            return;
        }
        setMeasuredDimension(requireWidth, getMeasuredHeight());
    }
}

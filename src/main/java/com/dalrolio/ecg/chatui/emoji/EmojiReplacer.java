package com.dalrolio.ecg.chatui.emoji;

import android.content.Context;
import android.graphics.RectF;
import android.text.Spannable;

/**
 * Puts image spans over the emoji tokens of a text.
 */
public interface EmojiReplacer {
    /**
     * @param size          drawn size of an emoji in pixels
     * @param radiusPercent corner radius as a part of the size (0: square corners)
     * @param round         which corners are rounded (null: all)
     * @param fallback      replacer for what this one cannot draw
     */
    void replaceWithImages(Context context, Spannable text, float size, float radiusPercent, RectF round, EmojiReplacer fallback);
}

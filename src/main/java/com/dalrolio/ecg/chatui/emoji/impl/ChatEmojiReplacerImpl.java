package com.dalrolio.ecg.chatui.emoji.impl;

import android.content.Context;
import android.graphics.RectF;
import android.text.Spannable;

import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.EmojiReplacer;

/**
 * Puts an image span (size by size) over each chat emoji token that has a drawable; tokens already
 * spanned are left as they are.
 */
public class ChatEmojiReplacerImpl implements EmojiReplacer {

    @Override
    public void replaceWithImages(Context context, Spannable text, float size, float radiusPercent, RectF round, EmojiReplacer fallback) {
        GameResourceReplacerImpl.setSpans(context, text, size, EmojiManager.getInstance().findAllEmojis(text));
    }
}

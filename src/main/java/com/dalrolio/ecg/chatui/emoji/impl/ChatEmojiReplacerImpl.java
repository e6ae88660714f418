package com.dalrolio.ecg.chatui.emoji.impl;

import android.content.Context;
import android.graphics.RectF;
import android.text.Spannable;

import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.EmojiReplacer;
import com.dalrolio.ecg.chatui.emoji.model.EmojiRange;
import com.dalrolio.ecg.chatui.game.model.GameResourceSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts an image span (size by size) over each chat emoji token that has a drawable; tokens already
 * spanned are left as they are.
 */
public class ChatEmojiReplacerImpl implements EmojiReplacer {

    @Override
    public void replaceWithImages(Context context, Spannable text, float size, float radiusPercent, RectF round, EmojiReplacer fallback) {
        GameResourceSpan[] existing = text.getSpans(0, text.length(), GameResourceSpan.class);
        List<Integer> spanned = new ArrayList<>(existing.length);
        for (GameResourceSpan span : existing) {
            spanned.add(text.getSpanStart(span));
        }
        List<EmojiRange> ranges = EmojiManager.getInstance().findAllEmojis(text);
        for (EmojiRange range : ranges) {
            if (!spanned.contains(range.start) && range.emoji.getDrawable(context) != null) {
                text.setSpan(new GameResourceSpan(context, range.emoji, size), range.start, range.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}

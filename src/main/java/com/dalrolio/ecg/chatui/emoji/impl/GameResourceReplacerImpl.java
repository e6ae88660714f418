package com.dalrolio.ecg.chatui.emoji.impl;

import android.content.Context;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Spannable;

import com.dalrolio.ecg.chatui.emoji.EmojiReplacer;
import com.dalrolio.ecg.chatui.emoji.GameResourceManager;
import com.dalrolio.ecg.chatui.emoji.model.EmojiRange;
import com.dalrolio.ecg.chatui.game.model.GameResourceSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts an image span over each game resource token that has a drawable, and (in an editable text)
 * writes the resource's display name in place of the token.
 */
public class GameResourceReplacerImpl implements EmojiReplacer {

    @Override
    public void replaceWithImages(Context context, Spannable text, float size, float radiusPercent, RectF round, EmojiReplacer fallback) {
        GameResourceSpan[] existing = text.getSpans(0, text.length(), GameResourceSpan.class);
        List<Integer> spanned = new ArrayList<>(existing.length);
        for (GameResourceSpan span : existing) {
            spanned.add(text.getSpanStart(span));
        }
        List<EmojiRange> ranges = GameResourceManager.getInstance().findAllGameResource(text);
        for (EmojiRange range : ranges) {
            if (!spanned.contains(range.start) && range.emoji.getDrawable(context) != null) {
                text.setSpan(new GameResourceSpan(context, range.emoji, size), range.start, range.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (!(text instanceof Editable)) {
            return;
        }
        // Ranges are in ascending order and measured on the original text, so each replacement
        // shifts the later ones by the change in length.
        Editable editable = (Editable) text;
        int offset = 0;
        for (EmojiRange range : ranges) {
            String name = range.emoji.getName();
            if (name == null) {
                continue;
            }
            editable.replace(range.start + offset, range.end + offset, name);
            offset += name.length() - (range.end - range.start);
        }
    }
}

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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Puts an image span over each game resource token that has a drawable, and (in an editable text)
 * writes the resource's display name in place of the token.
 */
public class GameResourceReplacerImpl implements EmojiReplacer {

    @Override
    public void replaceWithImages(Context context, Spannable text, float textSize, float radiusPercent, RectF round, EmojiReplacer defaultReplacer) {
        GameResourceManager instance = GameResourceManager.getInstance();
        List<EmojiRange> emojis = instance.findAllGameResource(text);
        setSpans(context, text, textSize, emojis);
        if (!(text instanceof Editable)) {
            return;
        }
        Editable editable = (Editable) text;

        // Resort the array ascendly with range
        Collections.sort(emojis, new Comparator<EmojiRange>() {

            @Override
            public int compare(EmojiRange ea1, EmojiRange ea2) {
                if (ea1.start < ea2.start) {
                    return -1;
                } else if (ea1.start == ea2.start) {
                    return 0;
                }
                return 1;
            }
        });

        // Ranges were measured on the original text, so each earlier replacement shifts the later
        // ones. For example, replacing 5..8 with a 5-char name adds 2, so a range at 10 is then
        // replaced at 12.
        int offset = 0;

        for (int i = 0; i < emojis.size(); i++) {
            EmojiRange range = emojis.get(i);
            String str = range.emoji.getName();
            // A null name leaves its token as it is.
            if (str == null) {
                continue;
            }
            editable.replace(range.start + offset, range.end + offset, str);
            offset += str.length() - (range.end - range.start);
        }
    }

    /**
     * Spans each range whose emoji has a drawable, unless a span already starts there. The chat
     * emoji replacer uses it too.
     */
    static void setSpans(Context context, Spannable text, float textSize, List<EmojiRange> emojis) {
        // Records the starts of existing spans so those ranges are not spanned a second time.
        GameResourceSpan[] gameResourceSpans = text.getSpans(0, text.length(), GameResourceSpan.class);
        List<Integer> removals = new ArrayList<>(gameResourceSpans.length);
        for (GameResourceSpan span : gameResourceSpans) {
            removals.add(text.getSpanStart(span));
        }
        List<EmojiRange> rs = new ArrayList<>();
        for (int i = 0; i < emojis.size(); i++) {
            EmojiRange range = emojis.get(i);
            if (!removals.contains(range.start)) {
                if (range.emoji.getDrawable(context)!=null){
                    text.setSpan(new GameResourceSpan(context, range.emoji, textSize), range.start, range.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else {
                    rs.add(range);
                }
            }
        }
    }
}

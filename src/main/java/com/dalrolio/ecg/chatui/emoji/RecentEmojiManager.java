package com.dalrolio.ecg.chatui.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.RecentEmoji;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The recent emojis, kept by their unicode tokens in SharedPreferences.
 */
public class RecentEmojiManager implements RecentEmoji {
    private static final String PREFERENCE_NAME = "ecg_chatui_recent_emoji";
    private static final String KEY_RECENT = "recent_emojis";
    private static final String SEPARATOR = "\u0001";

    private final Context context;
    private List<String> unicodes;

    public RecentEmojiManager(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    private List<String> getUnicodes() {
        if (unicodes == null) {
            unicodes = new ArrayList<>();
            SharedPreferences sp = getPreferences();
            String saved = sp == null ? null : sp.getString(KEY_RECENT, null);
            if (!TextUtils.isEmpty(saved)) {
                for (String unicode : saved.split(SEPARATOR)) {
                    if (!TextUtils.isEmpty(unicode)) {
                        unicodes.add(unicode);
                    }
                }
            }
        }
        return unicodes;
    }

    @Override
    public Collection<Emoji> getRecentEmojis() {
        List<Emoji> result = new ArrayList<>();
        for (String unicode : getUnicodes()) {
            Emoji emoji = EmojiManager.getInstance().findEmoji(unicode);
            if (emoji != null) {
                result.add(emoji);
            }
        }
        return result;
    }

    @Override
    public void persist() {
        SharedPreferences sp = getPreferences();
        if (sp == null || unicodes == null) {
            return;
        }
        sp.edit().putString(KEY_RECENT, TextUtils.join(SEPARATOR, unicodes)).apply();
    }

    private SharedPreferences getPreferences() {
        return context == null ? null : context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}

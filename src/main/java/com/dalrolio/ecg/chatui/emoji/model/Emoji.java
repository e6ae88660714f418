package com.dalrolio.ecg.chatui.emoji.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One emoji (or game resource) that can be put in a text as its unicode token and drawn in its
 * place.
 */
public interface Emoji {

    enum Type {
        CHAT, GAME_RESOURCE
    }

    String getGroupId();

    String getId();

    String getName();

    /** The token that stands for this emoji in a text, e.g. "[smile]". */
    String getUnicode();

    String getUrl();

    /** True when a click puts the emoji into the input; false when it is sent at once. */
    boolean isSupportInput();

    int getResId();

    Type getType();

    Drawable getDrawable(Context context);
}

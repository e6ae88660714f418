/*
 * Models an emoji group that is itself a ChatEmoji, with its own id and icon, and that carries its
 * members under the JSON key expressArray; every group reports price 0 and is never expired.
 */
package com.dalrolio.ecg.chatui.emoji.model.impl;

import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChatEmojiGroup extends ChatEmoji implements EmojiGroup {

    @SerializedName("expressArray")
    protected ArrayList<ChatEmoji> emojis;
    protected int columnCount;

    @Override
    public List<ChatEmoji> getEmojis() {
        // A fresh empty list is returned when no members are set, and that list is not stored, so
        // additions to it are not kept.
        return (emojis == null ? new ArrayList<ChatEmoji>() : emojis);
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getPrice() {
        return 0;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    public void setEmojis(ArrayList<ChatEmoji> emojis) {
        this.emojis = emojis;
    }
}

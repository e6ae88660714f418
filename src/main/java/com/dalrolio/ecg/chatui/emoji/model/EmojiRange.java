package com.dalrolio.ecg.chatui.emoji.model;

/**
 * Where an emoji's token was found in a text: [start, end).
 */
public final class EmojiRange {
    public final int start;
    public final int end;
    public final Emoji emoji;

    public EmojiRange(int start, int end, Emoji emoji) {
        this.start = start;
        this.end = end;
        this.emoji = emoji;
    }
}

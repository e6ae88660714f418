package com.dalrolio.ecg.chatui.emoji;

import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;

import java.util.List;

/**
 * A source of emoji groups.
 */
public interface EmojiProvider {
    List<EmojiGroup> getEmojis();
}

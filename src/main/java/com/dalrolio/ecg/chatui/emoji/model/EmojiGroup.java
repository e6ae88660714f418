package com.dalrolio.ecg.chatui.emoji.model;

import java.util.List;

/**
 * A page of emojis; the group itself is shown as the page's tab.
 */
public interface EmojiGroup extends Emoji {

    List<? extends Emoji> getEmojis();

    int getColumnCount();

    int getPrice();

    boolean isExpired();
}

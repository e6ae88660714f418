package com.dalrolio.ecg.chatui.emoji.model;

import java.util.Collection;

/**
 * The emojis used last, newest first.
 */
public interface RecentEmoji {

    Collection<Emoji> getRecentEmojis();

    /** Keeps the list for the next start. */
    void persist();
}

package com.dalrolio.ecg.chatui.ui.model;

/**
 * The chat page's tabs as the game knows them: the value is what the game gets in
 * notifyCurrentChatTab and passes to queryLastMessage.
 */
public enum ChatTab {
    COUNTRY(0),
    ALLIANCE(1),
    CUSTOM(2),
    MATE(3),
    LOCAL(4),
    GLOBAL(5);

    private final int value;

    ChatTab(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

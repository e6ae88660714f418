package com.dalrolio.ecg.chatui.view.emoji.listener;

/**
 * Callback for the delete key of the emoji panel.
 */
public interface OnEmojiDelClickListener {
    void onEmojiDelClick();
}

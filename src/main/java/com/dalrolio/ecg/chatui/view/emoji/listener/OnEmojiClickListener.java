package com.dalrolio.ecg.chatui.view.emoji.listener;

import android.widget.ImageView;

import com.dalrolio.ecg.chatui.emoji.model.Emoji;

/**
 * Callback for a tap on one emoji cell, given the tapped view and its emoji.
 */
public interface OnEmojiClickListener {
    void onEmojiClick(ImageView view, Emoji emoji);
}

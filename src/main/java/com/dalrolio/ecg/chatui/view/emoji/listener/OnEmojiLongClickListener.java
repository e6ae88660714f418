/*
 * Single-method callback that receives an ImageView together with the Emoji passed alongside it.
 */
package com.dalrolio.ecg.chatui.view.emoji.listener;

import android.widget.ImageView;

import com.dalrolio.ecg.chatui.emoji.model.Emoji;

public interface OnEmojiLongClickListener {
    void onEmojiLongClick(ImageView view, Emoji emoji);
}

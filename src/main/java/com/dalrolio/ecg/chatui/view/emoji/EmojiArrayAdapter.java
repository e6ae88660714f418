/*
 * Feeds one grid page of emojis: each cell is a square ImageView sized and padded from dimension
 * resources, filled from the emoji's drawable, resource id or URL, and wired to the click and
 * long-click listeners given at construction. The adapter keeps its own copy of the list, and
 * setEmojis swaps the contents of that copy, which is how the recent-emoji page is refreshed in
 * place.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiLongClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of one emoji page: one image per emoji, which reports taps and long presses.
 */
class EmojiArrayAdapter extends ArrayAdapter<Emoji> {
    private final OnEmojiClickListener onEmojiClickListener;
    private final OnEmojiLongClickListener onEmojiLongClickListener;

    EmojiArrayAdapter(Context context, List<? extends Emoji> emojis, OnEmojiClickListener onEmojiClickListener,
                      OnEmojiLongClickListener onEmojiLongClickListener) {
        // The list is copied because ArrayAdapter's clear and addAll change the list it holds;
        // without the copy, setEmojis would empty the caller's list, or throw on an unmodifiable
        // one. A null list gives an empty page.
        super(context, 0, emojis == null ? new ArrayList<Emoji>() : new ArrayList<Emoji>(emojis));
        this.onEmojiClickListener = onEmojiClickListener;
        this.onEmojiLongClickListener = onEmojiLongClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is one this adapter built earlier, hence the cast to ImageView.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(getContext());
            int size = getContext().getResources().getDimensionPixelSize(R.dimen.ecg_chatui_chat_emoji_grid_view_chat_column_width);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            // Half the spacing goes on every side, so two neighbouring cells add up to the full
            // spacing: with 8px spacing each cell pads 4px and the gap between images is 8px.
            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.ecg_chatui_chat_emoji_grid_view_spacing) / 2;
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        final Emoji emoji = getItem(position);
        bindImage(imageView, emoji);
        final ImageView view = imageView;
        // Listeners are set on every bind, not only on creation, so a recycled cell reports the
        // emoji now at this position instead of the one it first showed.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiClickListener != null) {
                    onEmojiClickListener.onEmojiClick(view, emoji);
                }
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true only when a listener handled the press; false leaves the long press
                // unconsumed.
                if (onEmojiLongClickListener != null) {
                    onEmojiLongClickListener.onEmojiLongClick(view, emoji);
                    return true;
                }
                return false;
            }
        });
        return imageView;
    }

    private void bindImage(ImageView imageView, Emoji emoji) {
        imageView.setContentDescription(emoji == null ? null : emoji.getName());
        // Cancels any Glide load still pending for this recycled view, so an image requested for
        // an earlier emoji cannot land in this cell later.
        Glide.with(getContext()).clear(imageView);
        if (emoji == null) {
            imageView.setImageDrawable(null);
            return;
        }
        // Sources are tried in order: a drawable, then a non-zero resource id, then a non-empty
        // URL loaded through Glide; with none of these the cell is cleared so no old image stays.
        Drawable drawable = emoji.getDrawable(getContext());
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else if (emoji.getResId() != 0) {
            imageView.setImageResource(emoji.getResId());
        } else if (!TextUtils.isEmpty(emoji.getUrl())) {
            Glide.with(getContext()).load(emoji.getUrl()).into(imageView);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Replaces the page's emojis in place; null leaves the page empty.
     */
    void setEmojis(List<? extends Emoji> emojis) {
        clear();
        if (emojis != null) {
            addAll(emojis);
        }
        notifyDataSetChanged();
    }
}

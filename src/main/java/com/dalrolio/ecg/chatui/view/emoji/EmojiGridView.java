/*
 * Builds a GridView for one emoji group and fills it through EmojiArrayAdapter once init is
 * called. Its layout uses either a caller-given column count or a fixed seven-column chat grid.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.GridView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiLongClickListener;

class EmojiGridView extends GridView {
    protected EmojiArrayAdapter emojiArrayAdapter;

    EmojiGridView(final Context context, int column, Emoji.Type type) {
        super(context);
        Resources res = getResources();

        // A positive column count uses the game column width, centered; zero or less falls back to
        // seven columns with horizontal padding, plus top spacing only for the CHAT type.
        if (column > 0) {
            setColumnWidth(res.getDimensionPixelSize(R.dimen.ecg_chatui_chat_emoji_grid_view_game_column_width));
            setGravity(Gravity.CENTER);
            setNumColumns(column);
        } else {
            int width = res.getDimensionPixelSize(R.dimen.ecg_chatui_chat_emoji_grid_view_chat_column_width);
            int left = res.getDimensionPixelSize(R.dimen.ecg_chatui_chat_emoji_grid_view_horizontal);
            int top = res.getDimensionPixelSize(R.dimen.ecg_chatui_chat_emoji_grid_view_spacing);

            if (type != null && type == Emoji.Type.CHAT){
                setPadding(left, top, left, 0);
            } else {
                setPadding(left, 0, left, 0);
            }
            setColumnWidth(width);
            setNumColumns(7);
        }

        // With clipping off, cells draw into the padding while scrolling instead of being cut at
        // its edge.
        setClipToPadding(false);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Must follow the constructor before the grid shows anything; emojiGroup must be non-null, and
     * returning this lets construction and init chain in one expression.
     */
    public EmojiGridView init(OnEmojiClickListener onEmojiClickListener, OnEmojiLongClickListener onEmojiLongClickListener, EmojiGroup emojiGroup) {
        emojiArrayAdapter = new EmojiArrayAdapter(getContext(), emojiGroup.getEmojis(), onEmojiClickListener, onEmojiLongClickListener);
        setAdapter(emojiArrayAdapter);
        return this;
    }
}

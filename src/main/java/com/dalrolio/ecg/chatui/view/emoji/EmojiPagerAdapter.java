/*
 * Builds the emoji panel's pages on demand for a ViewPager: an optional leading page of recently
 * used emojis, then one grid per group from the emoji manager. The recent page is remembered while
 * it exists, so invalidateRecentEmojis can swap its contents without rebuilding the pager, and
 * destroyItem forgets it again.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.emoji.model.RecentEmoji;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiLongClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the emoji panel: first the recently used emojis (when the manager keeps them),
 * then one grid per emoji group.
 */
public class EmojiPagerAdapter extends PagerAdapter {
    private final OnEmojiClickListener onEmojiClickListener;
    private final OnEmojiLongClickListener onEmojiLongClickListener;
    private final EmojiManager emojiManager;
    private EmojiGridView recentGridView;

    public EmojiPagerAdapter(OnEmojiClickListener onEmojiClickListener, OnEmojiLongClickListener onEmojiLongClickListener,
                             EmojiManager emojiManager) {
        this.onEmojiClickListener = onEmojiClickListener;
        this.onEmojiLongClickListener = onEmojiLongClickListener;
        this.emojiManager = emojiManager;
    }

    /**
     * Page index shift: with recent emojis on, page 0 is the recent page and group i sits on page
     * i + 1.
     */
    private int recentOffset() {
        return emojiManager.isSupportRecentEmoji() ? 1 : 0;
    }

    @Override
    public int getCount() {
        // Example: three groups with recent emojis on give four pages; with them off, three.
        return emojiManager.getEmojis().size() + recentOffset();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EmojiGridView page;
        // With the offset at 1, position 2 maps to group index 1; with 0, position 2 is group 2.
        if (position < recentOffset()) {
            page = new EmojiGridView(container.getContext(), 0, Emoji.Type.CHAT);
            // The recent page gets its adapter here directly and keeps it in the page's field, so
            // invalidateRecentEmojis can reach it later.
            page.emojiArrayAdapter = new EmojiArrayAdapter(container.getContext(), recentEmojis(),
                    onEmojiClickListener, onEmojiLongClickListener);
            page.setAdapter(page.emojiArrayAdapter);
            recentGridView = page;
        } else {
            EmojiGroup group = emojiManager.getEmojis().get(position - recentOffset());
            page = new EmojiGridView(container.getContext(), group.getColumnCount(), group.getType())
                    .init(onEmojiClickListener, onEmojiLongClickListener, group);
        }
        // PagerAdapter needs the page added to the container here; the page view itself is
        // returned as the key object, which isViewFromObject compares by identity.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
        // Dropping the reference keeps invalidateRecentEmojis from updating a page the pager no
        // longer shows.
        if (view == recentGridView) {
            recentGridView = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Shows the recently used emojis again, e.g. after one was sent. */
    public void invalidateRecentEmojis() {
        // Does nothing while the recent page isn't built; that page reads fresh recents when it is
        // next instantiated.
        if (recentGridView != null && recentGridView.emojiArrayAdapter != null) {
            recentGridView.emojiArrayAdapter.setEmojis(recentEmojis());
        }
    }

    private List<Emoji> recentEmojis() {
        // A missing store or list gives an empty page; the list is copied so the adapter gets its
        // own list rather than the manager's.
        RecentEmoji recentEmoji = emojiManager.getRecentEmoji();
        if (recentEmoji == null || recentEmoji.getRecentEmojis() == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(recentEmoji.getRecentEmojis());
    }
}

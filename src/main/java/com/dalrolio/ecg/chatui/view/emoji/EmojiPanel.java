/*
 * Builds an emoji picker from an inflated layout made of a pager of emoji pages, a page indicator,
 * a row of tabs and a delete button. When inflation finishes, it looks up these child views and
 * gives the pager an adapter backed by the shared EmojiManager. It then creates one tab per page:
 * an optional recent-emoji tab first, then one tab per emoji group. Tab clicks move the pager, and
 * page changes move the indicator and the tab highlight, so both stay on the same index. Emoji
 * clicks from the pages come back through this panel and are forwarded to the listener set from
 * outside.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.RecentEmoji;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiDelClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiLongClickListener;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * 表情主面板:
 * 1、显示最近的表情、默认表情、游戏表情
 * 2、通过 OnEmojiDelClickListener 监听删除按钮的点击
 * 3、提供 OnEmojiClickListener的实现，以监听到表情的点击
 */

public class EmojiPanel extends SkinCompatLinearLayout implements ViewPager.OnPageChangeListener, OnEmojiClickListener,
        OnEmojiLongClickListener {

    /**
     * Shared manager instance taken in the constructor. It supplies the emoji groups and the
     * recent emojis, and decides whether the recent tab is shown.
     */
    private final EmojiManager emojiManager;

    private ViewPager emojiViewPager;
    private EmojiViewPagerIndicator emojiIndicatorView;
    private LinearLayout emojiTabLayout;
    private RelativeLayout emojiDel;
    /**
     * 上次选中的tab下标
     */
    private int emojiTabLastSelectedIndex = -1;
    /**
     * tab的布局集合
     */
    private View[] emojiTabs;


    /**
     * Listeners set from outside. Each stays null until its setter is called, and a null listener
     * means that event is dropped.
     */
    private OnEmojiClickListener onEmojiClickListener;
    private OnEmojiLongClickListener onEmojiLongClickListener;
    private OnEmojiDelClickListener onEmojiDelClickListener;

    private EmojiPagerAdapter emojiPagerAdapter;


    public EmojiPanel(Context context) {
        this(context, null);
    }

    public EmojiPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public EmojiPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        emojiManager = EmojiManager.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        emojiViewPager = (ViewPager) findViewById(R.id.ecg_chatui_emoji_panel_pager_view);
        emojiIndicatorView = (EmojiViewPagerIndicator) findViewById(R.id.ecg_chatui_emoji_panel_indicator_view);
        emojiTabLayout = (LinearLayout) findViewById(R.id.ecg_chatui_emoji_tab_layout);
        emojiDel = (RelativeLayout) findViewById(R.id.ecg_chatui_tab_del);
        // The delete button only notifies the delete listener; the panel itself does not edit any
        // text.
        emojiDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiDelClickListener != null) {
                    onEmojiDelClickListener.onEmojiDelClick();
                }
            }
        });
        emojiViewPager.addOnPageChangeListener(this);
        // The panel is passed as both the click and the long-click listener, so emoji taps on any
        // page reach onEmojiClick here before going to the outside listener.
        emojiPagerAdapter = new EmojiPagerAdapter(this, this, emojiManager);
        emojiViewPager.setAdapter(emojiPagerAdapter);

        int emojiCount = emojiPagerAdapter.getCount();
        // With no pages, the indicator, the tabs and the initial selection are all skipped, and
        // emojiTabs stays null.
        if (emojiCount <= 0) {
            return;
        }

        emojiIndicatorView.init(emojiCount);
        emojiIndicatorView.selectTo(emojiViewPager.getCurrentItem());
        // Tabs are filled in page order. Slot 0 is the recent tab when recent emojis are
        // supported, then each emoji group takes one slot. For example, with recent support and
        // two groups, indexes 0, 1 and 2 hold recent, group 0 and group 1.
        emojiTabs = new View[emojiCount];
        int index = 0;
        if (emojiManager.isSupportRecentEmoji()) {
            emojiTabs[index] = addRecentEmojiTab(getContext(), emojiManager.getRecentEmoji(), emojiTabLayout);
            index++;
        }
        for (int i = 0; i < emojiManager.getEmojis().size(); i++, index++) {
            Emoji emoji = emojiManager.getEmojis().get(i);
            emojiTabs[index] = addEmojiTab(getContext(), emoji, emojiTabLayout);
        }
        handleOnClicks(emojiViewPager);
        // Starts on the first emoji group rather than the recent page: page 1 when the recent tab
        // exists, else page 0. onPageSelected is called directly so the tab highlight and
        // indicator match this page even if the pager does not report a change.
        int currentPagerIndex = emojiManager.isSupportRecentEmoji() ? 1 : 0;
        emojiViewPager.setCurrentItem(currentPagerIndex);
        onPageSelected(currentPagerIndex);
    }

    /**
     * Each tab gets a listener holding its own index, so tapping tab i moves the pager to page i.
     */
    private void handleOnClicks(ViewPager pager) {
        for (int i = 0; i < emojiTabs.length; i++) {
            final int position = i;
            emojiTabs[i].setOnClickListener(new EmojiTabsClickListener(pager, position));
        }
    }

    /**
     * The recent tab shows a fixed history icon and is inflated without attaching, then added to
     * the row, so its order in the row matches its slot in emojiTabs.
     */
    private View addRecentEmojiTab(Context context, RecentEmoji recentEmoji, ViewGroup emojisTabLayout) {
        View emojisTab = LayoutInflater.from(context).inflate(R.layout.ecg_chatui_emoji_tab_layout, emojisTabLayout, false);
        ((ImageView) emojisTab.findViewById(R.id.iv_emoji)).setImageResource(R.drawable.ecgnc_chat_emoji_history);
        emojisTabLayout.addView(emojisTab);
        return emojisTab;
    }

    /**
     * The tab icon comes from the group's resource id when that id is non-zero; otherwise it is
     * loaded from the group's URL with Glide. With neither, the icon is left empty. The group name
     * is set as the content description.
     */
    private View addEmojiTab(Context context, Emoji emoji, ViewGroup emojisTabLayout) {
        View emojisTab = LayoutInflater.from(context).inflate(R.layout.ecg_chatui_emoji_tab_layout, emojisTabLayout, false);
        ImageView emojiImg = ((ImageView) emojisTab.findViewById(R.id.iv_emoji));
        if (emoji.getResId() != 0) {
            emojiImg.setImageResource(emoji.getResId());
        } else if (!TextUtils.isEmpty(emoji.getUrl())) {
            Glide.with(context).load(emoji.getUrl()).into(emojiImg);
        }
        emojisTab.setContentDescription(emoji.getName());
        emojisTabLayout.addView(emojisTab);
        return emojisTab;
    }

    public void setOnEmojiClickListener(OnEmojiClickListener onEmojiClickListener) {
        this.onEmojiClickListener = onEmojiClickListener;
    }

    public void setOnEmojiLongClickListener(OnEmojiLongClickListener onEmojiLongClickListener) {
        this.onEmojiLongClickListener = onEmojiLongClickListener;
    }

    public void setOnEmojiDelClickListener(OnEmojiDelClickListener onEmojiDelClickListener) {
        this.onEmojiDelClickListener = onEmojiDelClickListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each time page 0 is selected, the panel asks the adapter to refresh its recent emojis,
        // whether or not page 0 is the recent page.
        if (position == 0) {
            emojiPagerAdapter.invalidateRecentEmojis();
        }
        emojiIndicatorView.selectTo(position);
        // Only a change of page touches the tabs. The previous tab is cleared if one was
        // highlighted (index not -1), the new one is set, and the index is saved for the next
        // call.
        if (emojiTabLastSelectedIndex != position) {

            if (emojiTabLastSelectedIndex >= 0 && emojiTabLastSelectedIndex < emojiTabs.length) {
                emojiTabs[emojiTabLastSelectedIndex].setSelected(false);
            }
            emojiTabs[position].setSelected(true);
            emojiTabLastSelectedIndex = position;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called by the adapter's pages when an emoji is tapped. The event is forwarded as is, or
     * dropped when no outside listener is set.
     */
    @Override
    public void onEmojiClick(ImageView imageView, Emoji emoji) {
        if (onEmojiClickListener != null) {
            onEmojiClickListener.onEmojiClick(imageView, emoji);
        }
    }


    @Override
    public void onEmojiLongClick(ImageView imageView, Emoji emoji) {

    }

    /**
     * Emoji Tabs的监听器
     */
    static class EmojiTabsClickListener implements OnClickListener {
        /**
         * The listener is static and holds only the pager and an index, so it keeps no reference
         * to the panel.
         */
        private final ViewPager emojisPager;
        private final int position;

        EmojiTabsClickListener(ViewPager emojisPager, int position) {
            this.emojisPager = emojisPager;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Changing the page fires onPageSelected through the pager, which updates the
            // indicator and the tab highlight.
            emojisPager.setCurrentItem(position);
        }
    }
}

/*
 * Horizontal strip of tabs built from a title array: setTabs inflates one ChatTabItem per title,
 * stretches them to equal widths and wires each to report its index to the listener. Selection is
 * separate and driven through selectTab, so a tap does not change the highlight by itself; the
 * caller must call selectTab in response.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvetor.chatui.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of tabs on the chat main page: one ChatTabItem per title, one of them selected, each
 * with its unread indicator.
 */
public class ChatTabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    private final List<ChatTabItem> mTabs = new ArrayList<>();
    private OnTabSelectedListener mListener;

    public ChatTabLayout(Context context) {
        this(context, null);
    }

    public ChatTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /**
     * Rebuilds from scratch, so calling it again replaces all tabs; titles must be non-null, and
     * afterwards no tab is selected until selectTab runs.
     */
    public void setTabs(String[] titles) {
        removeAllViews();
        mTabs.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < titles.length; i++) {
            ChatTabItem item = (ChatTabItem) inflater.inflate(R.layout.ecg_chatui_chat_tab_item, this, false);
            // Width 0 with weight 1 splits the row evenly: three tabs on a 300px row get 100px
            // each.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            addView(item, params);
            item.setTitle(titles[i], i);
            item.setTitleSelected(false);
            item.setIndicate(false);
            // Copied into a final local so each listener keeps its own index; mListener is read at
            // click time, so a listener set after setTabs still gets clicks.
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onTabSelected(position);
                    }
                }
            });
            mTabs.add(item);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    /** Marks the tab as selected; it does not call the listener. */
    public void selectTab(int position) {
        // Out-of-range positions leave the current selection unchanged.
        if (position < 0 || position >= mTabs.size()) {
            return;
        }
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setTitleSelected(i == position);
            mTabs.get(i).setSelected(i == position);
        }
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public ChatTabItem getTab(int position) {
        // Null for any index outside the tabs, which setIndicate relies on to ignore bad
        // positions.
        return position >= 0 && position < mTabs.size() ? mTabs.get(position) : null;
    }

    public void setIndicate(int position, CharSequence text, boolean enabled) {
        ChatTabItem item = getTab(position);
        if (item != null) {
            item.setIndicate(text, enabled);
        }
    }
}

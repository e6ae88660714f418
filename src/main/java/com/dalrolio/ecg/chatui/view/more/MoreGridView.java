/*
 * A plain GridView subclass with the three usual view constructors, so it can be made in code or
 * inflated from layout XML, with or without a default style.
 */
package com.dalrolio.ecg.chatui.view.more;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of actions in the input's "more" panel.
 */
public class MoreGridView extends GridView {
    public MoreGridView(Context context) {
        super(context);
    }

    public MoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

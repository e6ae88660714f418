/*
 * Vertical notice view that inflates its own layout in the constructor and keeps its title and
 * button text views; setTitle and setButtion only change their text and the button's click
 * handler.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;

/**
 * A notice shown instead of a chat (e.g. "join an alliance"): a line of text and one button.
 */
public class ChatTipLayout extends LinearLayout {
    private TextView mTitleView;
    private TextView mButtonView;

    public ChatTipLayout(Context context) {
        this(context, null);
    }

    public ChatTipLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatTipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Inflated attached to this view, so the children found below are its own; the layout must
        // contain both ids or the fields stay null.
        LayoutInflater.from(context).inflate(R.layout.ecg_chatui_chat_tip_layout, this, true);
        mTitleView = findViewById(R.id.ecg_chatui_chat_tip_title);
        mButtonView = findViewById(R.id.ecg_chatui_chat_tip_button);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * Calling it again replaces the earlier click listener.
     */
    public void setButtion(String text, View.OnClickListener listener) {
        mButtonView.setText(text);
        mButtonView.setOnClickListener(listener);
    }
}

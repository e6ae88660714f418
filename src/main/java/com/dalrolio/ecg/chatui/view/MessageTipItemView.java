/*
 * Shows a tip message as plain text. setMessage accepts only a TipMessageItem, sets the time tip
 * through the base class, and then writes the message's tip content into the TextView found in
 * onFinishInflate.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.TipMessageItem;

public class MessageTipItemView extends MessageItemView {

    private TextView mTipView;

    public MessageTipItemView(Context context) {
        super(context);
    }

    public MessageTipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageTipItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initItemView();
    }


    private void initItemView() {
        mTipView = (TextView) findViewById(R.id.ecg_chatui_chat_message_tip);
    }

    /**
     * Both null and non-tip items are rejected by the instanceof check, so nothing is changed for
     * them.
     */
    public <T extends IMessageView> void setMessage(T item) {
        if (item == null || !(item instanceof TipMessageItem))
            return;
        setTimeTip(item);
        setMessageContent(item);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T item) {
        // A missing item or message clears the text rather than leaving the tip of an earlier
        // message in this recycled view.
        if (item == null || item.getMessage() == null) {
            mTipView.setText("");
        } else {
            mTipView.setText(item.getMessage().getTipContent());
        }
    }
}

/*
 * Row view for a system tip. It takes the content of the message's extra span and shows it in a
 * single tip TextView on the shared time-tip background. Its own setMessage skips the base binding
 * entirely and only fills the tip text.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.SystemTipMessageItem;

import skin.support.utils.ContextUtil;

public class MessageSystemTipItemView extends MessageItemView {

    private TextView mTipView;
    private final String TAG = "MessageSystemTipItemView";
    public MessageSystemTipItemView(Context context) {
        super(context);
    }

    public MessageSystemTipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageSystemTipItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initItemView();
    }

    private void initItemView() {
        mTipView = (TextView) findViewById(R.id.ecg_chatui_chat_message_system_tip);
    }

    /**
     * This overload takes no subject. Any model that is not a SystemTipMessageItem is ignored, so
     * the avatar, time and send-state views are never bound here.
     */
    public <T extends IMessageView> void setMessage(T messageView) {
        if (!(messageView instanceof SystemTipMessageItem)){
            return;
        }

        setMessageContent(messageView);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T messageView) {
        // The casts assume a SystemTipMessageItem wrapping a BaseMessage; called directly with
        // another type, they throw ClassCastException.
        SystemTipMessageItem messageItem = (SystemTipMessageItem) messageView;
        BaseMessage base = ((BaseMessage) messageItem.getMessage());
        MessageExtraSpan span = base.getMessageExtraSpan();
        if(null == span){
            return;
        }

        setTipContent(span.getContent(), span.getContentBackgroundColor());
    }

    private void setTipContent(Spannable content, String contentBackgroundColor) {
        if(null == mTipView)
            return;

        // Resources come from the application context and the background is set before the text,
        // so each bind resets the tip to the same drawable.
        Resources resources = ContextUtil.getAppContext().getResources();
        mTipView.setBackground(resources.getDrawable(R.drawable.ecg_chatui_chat_message_time_tip_bg));
        mTipView.setText(content);

    }
}

/*
 * Handles taps on a chat message item. Each click is routed by message type. DRAGON_MATE messages
 * hide the chat frame and pass the click parameter from their parsed extra data to the game
 * through UnityManager. Every other message opens a quick action popup anchored to the tapped
 * view. Exceptions in this path are logged rather than thrown out of the click handler.
 */
package com.cyvalia.ui.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cyvalia.data.model.impl.extra.ContentInfo;
import com.cyvalia.data.model.impl.message.BaseMessage;
import com.cyvalia.quickaction.QuickActionFactory;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.view.MessageItemView;

/**
 * Description : Message click popup window
 */
public class MessageClick implements View.OnClickListener {

    private static final String TAG = "MessageClick";
    /**
     * The item view and message are fixed at construction, so each listener instance serves one
     * message.
     */
    private MessageItemView itemView;
    private IMessage message;

    public MessageClick(MessageItemView itemView, IMessage message) {
        this.itemView = itemView;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        SDKLog.d(TAG, "onClick");
        onMessageClick(v, message);
    }

    private void onMessageClick(View v, IMessage iMessage) {
        try {
            // A null message is turned into an exception so the catch below logs it; the tap then
            // does nothing.
            if (iMessage == null) {
                throw new IllegalArgumentException("Message is null!");
            }
            // The popup needs an Activity. A view whose context is not one makes the cast fail,
            // which is caught and logged.
            Context context = v.getContext();
            if (IMessage.Type.DRAGON_MATE == iMessage.getType()) {
                onHandlerDragonMate(v, iMessage);
            } else {
                // show quick action
                QuickActionFactory.createAndShow((Activity) context, v, itemView, iMessage);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onMessageClick", e);
        }
    }

    private boolean checkActivity(Context context) {
        // context --> Activity
        if (context instanceof Activity) {
            Activity contextActivity = (Activity) context;
            if (contextActivity == null || contextActivity.isFinishing()) {
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Handler dragon mate
     */
    private void onHandlerDragonMate(View v, IMessage iMessage) {
        SDKLog.d(TAG, "onHandlerDragonMate");
        // Returns silently unless the message is a BaseMessage whose span has parsed extra data
        // with content info and a non-empty click parameter.
        if (iMessage == null || !(iMessage instanceof BaseMessage)) {
            return;
        }
        BaseMessage baseMessage = (BaseMessage) iMessage;
        MessageExtraSpan extraSpan = baseMessage.getMessageSpan();
        if (extraSpan == null || extraSpan.getMessageExtra() == null) {
            return;
        }
        ContentInfo ContentInfo = extraSpan.getMessageExtra().getContentInfo();
        if (ContentInfo != null && !TextUtils.isEmpty(ContentInfo.getClickParam())) {
            // This follows the same steps as MessageClickableSpan: hide the chat frame, then hand
            // the click parameter to the game.
            FragmentUtil.get().hideChatFrameLayout();
            SDKLog.d(TAG, "HCL - 龙交配消息传参：" + ContentInfo.getClickParam());
            UnityManager.get().getAPI().specialMessageClick(ContentInfo.getClickParam());
        }
    }

}

/*
 * Turns taps and long presses on a chat message item into a quick-action popup for the bound
 * message, shown over the current activity. Both gestures go through one private helper. That
 * helper skips the popup when the activity is missing or finishing, and it logs any failure
 * instead of rethrowing it.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Activity;
import android.view.View;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.quickaction.QuickActionFactory;

public class MessageClick implements View.OnClickListener, View.OnLongClickListener{
    private static final String TAG = "MessageClick";
    private MessageItemView itemView;
    private IMessage message;

    public MessageClick(MessageItemView itemView, IMessage message) {
        this.itemView = itemView;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        if(SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"onClick");
        }
        onMessageClick(v, message);
    }

    /**
     * A null message is turned into an exception so it takes the same log-and-swallow path as
     * popup failures. The finishing check keeps the popup off an activity that is being torn down.
     */
    private void onMessageClick(View v,IMessage message){
        try {
            if(message==null){
                throw new IllegalArgumentException("Message is null!");
            }
            Activity ta = ChatCommonManager.getInstance().getActivity();
            if(ta==null || ta.isFinishing()){
                return;
            }
            QuickActionFactory.createAndShow(ta,v,itemView,message);
        } catch (Exception e) {
            SDKLog.e(TAG, "onMessageClick", e);
        }
    }


    @Override
    public boolean onLongClick(View v) {
        if(SDKLog.isDebugLoggable()){
            SDKLog.d(TAG,"onLongClick");
        }
        onMessageClick(v,message);
        // Returning true consumes the long press, so the view's own click listener does not
        // run when the finger lifts.
        return true;
    }
}

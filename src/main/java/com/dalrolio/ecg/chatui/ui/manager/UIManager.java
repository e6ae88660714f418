/*
 * Acts as the facade for chat rendering. Most methods pass their call to a UIApi that
 * UIApi.Factory picks in the package-private constructor, and return its result unchanged. A few
 * methods fill views directly instead: setTextMessage copies a text item's content, and
 * setTipMessage copies a message's tip content. Two static helpers look up Android resources by
 * name and return 0 when the lookup fails.
 */
package com.dalrolio.ecg.chatui.ui.manager;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.ui.api.UIApi;
import com.dalrolio.ecg.chatui.view.MessageDragonMateItemView;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.dalrolio.ecg.chatui.view.MessageShareItemView;
import com.dalrolio.ecg.chatui.view.MessageSystemTipItemView;
import com.dalrolio.ecg.chatui.view.MessageTextItemView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.DragonMateMessageItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.ShareMessageItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.SystemTipMessageItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.TextMessageItem;

public class UIManager {

    private static final String TAG = "UIManager";
    private UIApi mApi;

    /**
     * The UIApi is picked once here and the field is never assigned again, so every forwarded call
     * reaches the same implementation.
     */
    UIManager() {
        mApi = UIApi.Factory.create();
    }

    public void checkSkinInit(Context context) {
        checkApi();
        mApi.checkSkinInit(context);
    }

    public Spannable getConversationTitle(IConversation conversation) {
        checkApi();
        return mApi.getConversationTitle(conversation);
    }

    public Spannable getConversationContent(IConversation conversation) {
        checkApi();
        return mApi.getConversationContent(conversation);
    }

    public String getMessageTitle(IMessage message) {
        checkApi();
        return mApi.getMessageTitle(message);
    }

    public Spannable getMessageContent(IMessage message) {
        checkApi();
        return mApi.getMessageContent(message);
    }

    public String getAppExtra(IMessage message) {
        checkApi();
        return mApi.getAppExtra(message);
    }

    public Spannable getAttributeTitle(IMessage message) {
        checkApi();
        return mApi.getAttributeTitle(message);
    }

    /**
     * state is passed on unchanged; EmptyUIApi names this parameter showHighLevelTip.
     */
    public Spannable getAttributeContent(IMessage message, boolean state) {
        checkApi();
        return mApi.getAttributeContent(message, state);
    }

    public void setDragonContent(MessageDragonMateItemView messageItemView, DragonMateMessageItem messageItem) {
        checkApi();
        mApi.setDragonContent(messageItemView, messageItem);
    }

    public void setShareContent(MessageShareItemView messageItemView, ShareMessageItem messageItem){
        checkApi();
        mApi.setShareContent(messageItemView, messageItem);
    }

    public void setSystemTipContent(MessageSystemTipItemView messageItemView, SystemTipMessageItem messageItem) {
        checkApi();
        mApi.setSystemTipContent(messageItemView, messageItem);
    }

    public Spannable getErrorTip(IMessage message) {
        checkApi();
        return mApi.getErrorTip(message);
    }

    /**
     * The argument order is kept, so msg1 and msg2 reach the API as its first and second message.
     */
    public boolean isShowTimeTip(IMessage msg1, IMessage msg2) {
        checkApi();
        return mApi.isShowTimeTip(msg1, msg2);
    }

    public String getTime(long time) {
        checkApi();
        return mApi.getTime(time);
    }

    public View.OnClickListener getMessageClick (MessageItemView itemView, IMessage msg) {
        checkApi();
        return mApi.getMessageClick(itemView, msg);
    }

    /**
     * 检查API是否初始化
     */
    private void checkApi() {
        if (mApi == null) {
            return;
        }
    }

    public void setTextMessage(MessageTextItemView messageItemView, TextMessageItem messageItem) {
        TextMessageItem textMessageItem = messageItem;
        // Needs a non-null view and item, and getContentView must return a view; the item's
        // content replaces the existing text.
        messageItemView.getContentView().setText(textMessageItem.getContent());
    }

    public void setImageMessage(ImageView imgView, IMessageView messageView) {

    }


    public void setTipMessage(TextView contentView, IMessageView messageView) {
        // The tip text comes from the underlying IMessage, not from the view model, so both
        // messageView and its message must be non-null.
        contentView.setText(messageView.getMessage().getTipContent());
    }

    public Spannable getText(Context ctx, IMessage msg, String content) {
        return null;
    }

    @Deprecated
    public static int getDrawableId(Context context, String name) {
        try {
            // An empty or null name skips the lookup. getIdentifier returns 0 when no drawable has
            // the name, and exceptions also lead to 0, so 0 is the single not-found result.
            if (!TextUtils.isEmpty(name))
                return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        } catch (Exception e) {

        }
        return 0;
    }

    public static int getStatusBarHeight(Context ctx){
        int statusBarHeight=0;
        try {
            // Asks the platform's own resources for the status bar dimension. An id of 0 means it
            // is not defined there, and the height then stays 0.
            int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                // getDimensionPixelSize converts the dimension to whole pixels for this display;
                // for example, 24dp at density 2.0 gives 48.
                statusBarHeight = ctx.getResources().getDimensionPixelSize(resourceId);
            }
        }catch(Exception e){
            // Failures are logged and not rethrown, and the method then returns 0.
            SDKLog.e(TAG,"getStatusBarHeight err:",e);
        }
        return statusBarHeight;
    }
}

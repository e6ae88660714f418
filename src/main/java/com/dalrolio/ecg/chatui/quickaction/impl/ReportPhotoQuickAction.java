/*
 * A message menu action that reports a sender's profile picture once the user confirms. The dialog
 * text comes from a language key filled with the sender's name. On confirm, only the friend id is
 * sent through the chat operations API, and the result is logged when debug logging is on.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.MessageItemView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ReportPhotoQuickAction extends BaseQuickAction {
    private static final String TAG = "ReportPhotoQuickAction";


    public ReportPhotoQuickAction(MessageItemView itemView, com.dalrolio.ecg.chat.core.model.IMessage message) {
        super(itemView, message);
    }

    @Override
    public QuickActionType getAction() {
        return QuickActionType.REPORT_MESSAGE;
    }

    @Override
    public String getTitle() {
        return LanguageManager.getLangKey("105777");
    }

    /**
     * 举报头像用户
     */
    @Override
    public void doAction() {
        // The action does nothing without a message, a sender and a non-empty friend id.
        if (message == null || message.getSender() == null) {
            return;
        }
        final IFriend friend = message.getSender();
        if (TextUtils.isEmpty(friend.getFriendId())) {
            return;
        }
        // Cancel has no listener and only closes the dialog; the report is sent only from the
        // confirm listener.
        showDialog(LanguageManager.getLangKey("105778", friend.getName()), LanguageManager.getLangKey("confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After up to three resubscriptions on error the chain emits false, so a
                        // failed report reaches the handler as false rather than as an error.
                        ChatApiManager.getInstance().getChatOp().reportPhoto(friend.getFriendId()).retry(3)
                                .onErrorReturnItem(false)
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean result) throws Exception {
                                        // This check skips building the log string when debug
                                        // logging is off.
                                        if (SDKLog.isDebugLoggable()) {
                                            SDKLog.d(TAG, "ReportPhotoQuickAction-result:" + result);
                                        }
                                    }
                                });
                    }
                }, LanguageManager.getLangKey("cancel_btn_label"), null);
    }
}

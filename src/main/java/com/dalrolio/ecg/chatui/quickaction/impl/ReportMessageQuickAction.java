/*
 * A message menu action that reports a chat message once the user confirms in the shared dialog.
 * The report carries the sender's friend id along with the message id, the channel id and the
 * channel type. It is retried on error, and its boolean result is ignored.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.MessageItemView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ReportMessageQuickAction extends BaseQuickAction {
    private static final String TAG = "ReportMessage";


    public ReportMessageQuickAction(MessageItemView itemView, com.dalrolio.ecg.chat.core.model.IMessage message) {
        super(itemView, message);
    }

    @Override
    public QuickActionType getAction() {
        return QuickActionType.REPORT_MESSAGE;
    }

    @Override
    public String getTitle() {
        return LanguageManager.getLangKey("105392");
    }

    /**
     * 举报消息
     */
    @Override
    public void doAction() {
        // Only the sender is checked here; unlike the ban action, the message id is passed on
        // without an emptiness check.
        if (message == null || message.getSender() == null) {
            return;
        }
        // Declared final so the dialog's click listener can read it after doAction returns.
        final IFriend friend = message.getSender();
        if (TextUtils.isEmpty(friend.getFriendId())) {
            return;
        }
        // The cancel button has no listener, so it only closes the dialog without reporting.
        showDialog(LanguageManager.getLangKey("105393"), LanguageManager.getLangKey("confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The report runs on the I/O scheduler. After up to three resubscriptions
                        // on error the chain emits false instead of failing, so the handler never
                        // receives an error.
                        ChatApiManager.getInstance().getChatOp().reportMessage(friend.getFriendId(), message.getMessageId(), message.getChannelId(), message.getChannelType())
                                .retry(3)
                                .onErrorReturnItem(false)
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean result) throws Exception {
                                    }
                                });
                    }
                }, LanguageManager.getLangKey("cancel_btn_label"), null);
    }

}

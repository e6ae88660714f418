/*
 * Adds a report entry to a message's quick-action menu. Choosing it shows a confirmation dialog,
 * and on confirm it sends a report for the message through ChatApiManager's game object. The
 * request carries the sender's friend id together with the message id, conversation id and
 * conversation type. It runs on the RxJava io scheduler and is observed on the main thread.
 */
package com.cyvalia.quickaction.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.dalrolio.ecg.chatui.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.view.MessageItemView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ReportMessageQuickAction extends BaseQuickAction {


    private static final String TAG = "ReportMessage";

    public ReportMessageQuickAction(MessageItemView itemView, IMessage message) {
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

    @Override
    public void doAction() {
        // Needs a sender with a non-empty friend id. The message id is passed to the request
        // without a check of its own.
        if (message == null
                || message.getSender() == null) {
            return;
        }
        final IFriend friend = message.getSender();
        if (TextUtils.isEmpty(friend.getFriendId())) {
            return;
        }
        // Without a live Activity there is no window for the dialog, so the report is dropped with
        // no feedback.
        if (!(itemView.getContext() instanceof Activity)) {
            return;
        }

        Activity context = (Activity) itemView.getContext();
        if (context.isFinishing()) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(LanguageManager.getLangKey("105393"))
                .setPositiveButton(LanguageManager.getLangKey("confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sent only after confirm. On error the call is resubscribed up to three
                        // more times, and after that the error becomes a false result, so the
                        // subscriber never receives an error.
                        ChatApiManager.getInstance().getGame()
                                .reportMessage(friend.getFriendId(), message.getMessageId(),
                                        message.getConversationId(), message.getConversationType())
                                .retry(3)
                                .onErrorReturnItem(false)
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {

                                    }
                                });
                    }
                })
                .setNegativeButton(LanguageManager.getLangKey("cancel_btn_label"), null)
                .create();
        dialog.show();

    }

}

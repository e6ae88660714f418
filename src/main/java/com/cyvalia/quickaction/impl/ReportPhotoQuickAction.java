/*
 * Adds an entry to a message's quick-action menu that reports the sender's photo. Its title and
 * prompt come from their own language keys, and the prompt includes the sender's name. After
 * confirmation the request, keyed only by the sender's friend id, runs on the RxJava io scheduler
 * and is observed on the main thread.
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

public class ReportPhotoQuickAction extends BaseQuickAction {


    private static final String TAG = "ReportPhotoQuickAction";

    public ReportPhotoQuickAction(MessageItemView itemView, IMessage message) {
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

    @Override
    public void doAction() {
        // The message id is not needed here; the action only requires a sender with a non-empty
        // friend id.
        if (message == null
                || message.getSender() == null) {
            return;
        }
        final IFriend friend = message.getSender();
        if (TextUtils.isEmpty(friend.getFriendId())) {
            return;
        }
        // The prompt can only be shown in an Activity that is not finishing. Otherwise the action
        // ends with no feedback.
        if (!(itemView.getContext() instanceof Activity)) {
            return;
        }

        Activity context = (Activity) itemView.getContext();
        if (context.isFinishing()) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage( LanguageManager.getLangKey("105778",friend.getName()))
                .setPositiveButton(LanguageManager.getLangKey("confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only from the confirm button. Failures are retried up to three more
                        // times and are then emitted as false rather than as an error.
                        ChatApiManager.getInstance().getGame()
                                .reportPhoto(friend.getFriendId())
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

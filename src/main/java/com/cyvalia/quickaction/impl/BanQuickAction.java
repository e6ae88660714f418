/*
 * Builds the ban or unban entry of a message's quick-action menu and carries it out against the
 * message's sender. The constructor flag fixes both the label and the branch doAction takes.
 * Banning first asks for confirmation in an AlertDialog and sends the request only from the
 * confirm button, while unbanning sends its request at once. Both requests go through
 * ChatApiManager's game object on the RxJava io scheduler.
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

public class BanQuickAction extends BaseQuickAction {


    private static final String TAG = "BanQuickAction";

    /**
     * Chosen once in the constructor and never changed: true means ban, false means unban.
     */
    private boolean ban;

    public BanQuickAction(MessageItemView itemView, IMessage message, boolean ban) {
        super(itemView, message);
        this.ban = ban;
    }

    @Override
    public QuickActionType getAction() {
        return ban?QuickActionType.BAN:QuickActionType.UNBAN;
    }

    @Override
    public String getTitle() {
        return ban? LanguageManager.getLangKey("105207"):LanguageManager.getLangKey("105209");
    }

    @Override
    public void doAction() {
        // Nothing happens unless the message has a non-empty id and a sender. The sender's friend
        // id is checked next, since both requests are keyed by it.
        if (message == null
                || TextUtils.isEmpty(message.getMessageId())
                || message.getSender() == null) {
            return;
        }
        final IFriend friend = message.getSender();
        if (TextUtils.isEmpty(friend.getFriendId())) {
            return;
        }
        if (ban){
            doBanMessage(friend);
        } else{
            doUnBanMessage(friend);
        }

    }

    private void doBanMessage(final IFriend friend) {
        // The dialog needs an Activity that is still alive. From any other context, or from one
        // that is finishing, the ban is dropped without a prompt.
        if (!(itemView.getContext() instanceof Activity)) {
            return;
        }

        Activity context = (Activity) itemView.getContext();
        if (context.isFinishing()) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(LanguageManager.getLangKey("105313",friend.getName()))
                .setPositiveButton(LanguageManager.getLangKey("confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only from the confirm button, because cancel just closes the
                        // dialog. On error the call is resubscribed up to three more times, and if
                        // every attempt fails it emits false instead of an error.
                        ChatApiManager.getInstance().getGame()
                                .banMessage(friend.getFriendId(),60L)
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

    private void doUnBanMessage(final IFriend friend) {
        // Unbanning shows no confirmation, and its result is observed on the io scheduler rather
        // than the main thread. It uses the same retry-then-false handling as the ban request.
        ChatApiManager.getInstance().getGame()
                .unBanMessage(friend.getFriendId())
                .retry(3)
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {

                    }
                });
    }
}

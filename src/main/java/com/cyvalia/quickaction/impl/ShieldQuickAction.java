/*
 * Provides the shield or unshield entry of a message's quick-action menu, acting on the message's
 * sender. The constructor flag selects the menu type, the title and the private path doAction
 * takes. Shielding asks for confirmation in an AlertDialog first and calls shieldFriend only from
 * the confirm button, while unshielding calls unShieldFriend straight away. Both requests run
 * through ChatApiManager's game object on the RxJava io scheduler.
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

public class ShieldQuickAction extends BaseQuickAction {


    private static final String TAG = "ShieldQuickAction";

    /**
     * Fixed at construction: true shields and false unshields.
     */
    private boolean shield;

    public ShieldQuickAction(MessageItemView itemView, IMessage message, boolean shield) {
        super(itemView, message);
        this.shield = shield;
    }

    @Override
    public QuickActionType getAction() {
        return shield ? QuickActionType.SHIELD : QuickActionType.UNSHIELD;
    }

    @Override
    public String getTitle() {
        return shield ?LanguageManager.getLangKey("105312") : LanguageManager.getLangKey("105315");
    }

    @Override
    public void doAction() {
        // Only a sender with a non-empty friend id is acted on; the message id itself is not
        // checked.
        if (message == null
                || message.getSender() == null) {
            return;
        }
        final IFriend friend = message.getSender();
        if (TextUtils.isEmpty(friend.getFriendId())) {
            return;
        }

        if (shield) {
            doShield(friend);
        } else {
            doUnShield(friend);
        }
    }

    private void doShield(final IFriend friend) {
        // A dialog needs an Activity that is not finishing. In any other case shielding is skipped
        // without a prompt.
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
                        // Sent from the confirm button only. On error the call is resubscribed up
                        // to three more times, and after that false is emitted in place of the
                        // error.
                        ChatApiManager.getInstance().getGame()
                                .shieldFriend(friend.getFriendId())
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

    private void doUnShield(final IFriend friend) {
        // Runs immediately with no dialog. Unlike the shield path, its result is observed on the
        // io scheduler instead of the main thread.
        ChatApiManager.getInstance().getGame()
                .unShieldFriend(friend.getFriendId())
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

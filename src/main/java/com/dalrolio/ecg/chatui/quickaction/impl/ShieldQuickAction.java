/*
 * Blocks or unblocks the sender of a message, with the direction fixed at construction by the
 * shield flag. getAction and getTitle choose the action type and the localized title from that
 * flag. doAction needs a sender with a non-empty friend id. Blocking first asks for confirmation
 * in a dialog that names the friend, while unblocking calls the chat API at once. Both calls retry
 * on error and fall back to false, and the result is not used.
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

public class ShieldQuickAction extends BaseQuickAction {

    private static final String TAG = "ShieldQuickAction";

    /**
     * True makes this instance a block action and false an unblock action, for its whole lifetime.
     */
    private boolean shield;

    public ShieldQuickAction(MessageItemView v,IMessage message,boolean shield) {
        super(v,message);
        this.shield = shield;
    }

    @Override
    public QuickActionType getAction() {
        if (shield){
            return QuickActionType.SHIELD;
        }else{
            return QuickActionType.UNSHIELD;
        }
    }

    @Override
    public String getTitle() {
        if (shield){
            return LanguageManager.getLangKey("105312");
        }else{
            return LanguageManager.getLangKey("105315");
        }
    }

    @Override
    public void doAction() {
        if (message == null || message.getSender() == null){
            return;
        }

        final IFriend friend = message.getSender();
        // TextUtils.isEmpty also covers a null id, so neither branch ever gets an empty friend id.
        if (TextUtils.isEmpty(friend.getFriendId())){
            return;
        }

        if (shield){
            doShield(friend);
        }else{
            doUnShield(friend);
        }
    }

    private void doShield(final IFriend friend){
        // The friend's name is passed as an argument to the localized confirmation text.
        String msg = LanguageManager.getLangKey("105313",friend.getName());
        String posStr = LanguageManager.getLangKey("confirm");
        String negStr = LanguageManager.getLangKey("cancel_btn_label");
        // No listener is given for the negative button, so cancelling never reaches the API call.
        showDialog(msg,posStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // retry(3) resubscribes up to three more times, so at most four attempts.
                // onErrorReturnItem(false) turns a last failure into false, so the consumer never
                // sees an error.
                ChatApiManager.getInstance().getChatOp().shieldFriend(friend.getFriendId())
                        .retry(3).onErrorReturnItem(false)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                            }
                        });
            }
        }, negStr, null);
    }

    private void doUnShield(IFriend friend){
        // Same retry and fallback as blocking, but there is no confirmation and the result is also
        // observed on the IO thread.
        ChatApiManager.getInstance().getChatOp().unShieldFriend(friend.getFriendId())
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

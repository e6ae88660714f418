/*
 * A message menu action that bans, or lifts the ban on, the sender of a chat message, chosen by a
 * flag fixed at construction. Banning asks for confirmation in the shared dialog first, while
 * lifting the ban sends its request at once. Both paths call banMessage on the chat operations API
 * with retries, turn a final failure into false and ignore the boolean result.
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

public class BanQuickAction extends BaseQuickAction {
    private static final String TAG = "BanQuickAction";
    /**
     * The constructor overwrites this value. It selects the action type, the title key and which
     * request doAction sends.
     */
    private boolean ban = true;

    public BanQuickAction(MessageItemView itemView, IMessage message, boolean ban) {
        super(itemView, message);
        this.ban = ban;
    }

    @Override
    public QuickActionType getAction() {
        return ban ? QuickActionType.BAN : QuickActionType.UNBAN;
    }

    @Override
    public String getTitle() {
        return ban ? LanguageManager.getLangKey("105207") : LanguageManager.getLangKey("105209");
    }

    @Override
    public void doAction() {
        // Nothing is sent unless the message has an id and a sender with a non-empty friend id.
        if (message == null || TextUtils.isEmpty(message.getMessageId()) || message.getSender() == null) {
            return;
        }
        IFriend friend = message.getSender();
        if (TextUtils.isEmpty(friend.getFriendId())) {
            return;
        }
        if (ban) {
            doBanMessage(friend);
        } else {
            doUnBanMessage(friend);
        }
    }


    private void doBanMessage(final IFriend friend) {
        String message = LanguageManager.getLangKey("105313", friend.getName());
        // The cancel button has no listener, so it only closes the dialog and sends nothing.
        showDialog(message, LanguageManager.getLangKey("confirm"), new DialogInterface.OnClickListener() {
            // Only the confirm button sends the ban, with 60 as the second argument. The request
            // runs on the I/O scheduler, and after up to three resubscriptions on error it emits
            // false instead of failing.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /**
                 * 屏蔽用户
                 */
                ChatApiManager.getInstance().getChatOp().banMessage(friend.getFriendId(), 60L).retry(3)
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

    /**
     * Runs without a confirmation dialog, unlike doBanMessage, and keeps all work, including the
     * empty result handler, on I/O threads.
     */
    private void doUnBanMessage(final IFriend friend) {
        /**
         * Lifts the ban: a ban request with an expiry of 0, as GameApiImpl.unBanMessage sends
         */
        ChatApiManager.getInstance().getChatOp().banMessage(friend.getFriendId(), 0L).retry(3)
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                    }
                });
    }
}

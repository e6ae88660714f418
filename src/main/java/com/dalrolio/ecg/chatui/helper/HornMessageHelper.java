/*
 * Decides, before a horn message is sent, whether it may go out and whether it costs coins, and
 * answers through Listener.onResult either at once or from a dialog click. checkHorn reads the
 * horn price from the game manager and shows a confirmation dialog the first time the free or the
 * paid path is used. Otherwise it checks the coin balance directly. Dialog text comes from
 * language keys, and the first-use flags are read from ConfigManager.
 */
package com.dalrolio.ecg.chatui.helper;

import android.content.Context;
import android.view.View;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.dialog.HornMessageDialog;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.dalrolio.ecg.chatui.ui.manager.ConfigManager;

public class HornMessageHelper {

    private static final String TAG = "HornMessageHelper";

    public static void checkHorn(Context context, Listener listener) {
        try {
            // Both thrown exceptions fall into the catch below. There a null listener gets no
            // callback, while an unsupported horn is answered with onResult(true, true).
            if (listener == null) {
                throw new NullPointerException("Listener is null!");
            }
            if (!checkSupport()) {
                throw new UnsupportedOperationException("UnSupport horn message!");
            }
            // A price of 0 takes the free path and a positive price takes the coin path; a
            // negative price returns without any callback.
            final int price = ChatApiManager.getInstance().getGame().isHornEnough();
            if (price == 0) {
                if (isFirstUse()) {
                    showHornMessageConfirm(context, listener);
                } else {
                    listener.onResult(true, false);
                }
            } else if (price > 0) {
                if (isFirstUseCorn()) {
                    showHornMessage(context, price, listener);
                } else {
                    if (hasCorn(price)) {
                        listener.onResult(true, true);
                    } else {
                        // This shows the message dialog without click handlers, so the listener is
                        // never called on this path.
                        showHornMessage(context, false, listener);
                    }
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "checkHorn", e);
            if (listener != null) {
                listener.onResult(true,true);
            }
        }
    }

    private static void showHornMessageConfirm(Context context, final Listener listener) {
        // Only the confirm click reports back; cancelling, whether by back press or by touching
        // outside, leaves the listener uncalled.
        showHornMessageDialog(context, LanguageManager.getLangKey("105332", LanguageManager.getLangKey("104371")), true, false, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult(true, false);
                }
            }
        }, null);
    }
    private static void showHornMessage(final Context context, final int price, final Listener listener) {
        showHornMessageDialog(context, LanguageManager.getLangKey("105332", LanguageManager.getLangKey("104371")), true, true, price, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The balance is checked at click time; if it falls short, a second dialog is
                // shown instead of the callback.
                if (ChatApiManager.getInstance().getGame().isCornEnough(price)) {
                    if (listener != null) {
                        listener.onResult(true, true);
                    }
                } else {
                    showHornMessage(context, false, listener);
                }
            }
        }, null);
    }

    private static void showHornMessage(Context context, boolean isEnable, final Listener listener) {
        showHornMessageDialog(context, LanguageManager.getLangKey("104912"), isEnable, false, 0, null, null);
    }

    private static void showHornMessageDialog(Context context, String message, boolean isEnable, boolean corn, int cornCount, View.OnClickListener confirmClick, View.OnClickListener cancelClick) {
        HornMessageDialog dialog = new HornMessageDialog(context, R.style.EcgFullScreenDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.showHornMessageDialog(message, isEnable, corn, cornCount, confirmClick, cancelClick);
    }

    private static boolean checkSupport() {
        // Horn messages count as supported only while the reported ban time is exactly 0.
        return ChatApiManager.getInstance().getGame().getHornBanedTime() == 0;
    }

    private static boolean isFirstUse() {
        return ConfigManager.isFirstUserHorn();
    }

    private static boolean isFirstUseCorn() {
        return ConfigManager.isFirstUserCornForHorn();
    }

    private static boolean hasCorn(int price) {
        return ChatApiManager.getInstance().getGame().isCornEnough(price);
    }

    public interface Listener {
        void onResult(boolean check, boolean corn);
    }
}

/*
 * Common base for message menu actions. It holds the message and its item view, and it provides
 * two shared pieces: a factory that maps a QuickActionType to its action class, and a helper that
 * shows a centred two-button confirmation dialog. Subclasses supply the type, the title and
 * doAction, and the icon defaults to null.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.quickaction.IQuickAction;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.MessageItemView;

public abstract class BaseQuickAction implements IQuickAction {
    protected IMessage message;
    protected MessageItemView itemView;


    public static IQuickAction wrap(MessageItemView itemView, com.dalrolio.ecg.chat.core.model.IMessage message, QuickActionType quickActionType) {
        // Types without a case fall to the default branch and return null, so callers must check
        // the result.
        switch (quickActionType) {
            case COPY:
                return new CopyQuickAction(itemView, message);
            case BAN:
                return new BanQuickAction(itemView, message, true);
            case UNBAN:
                return new BanQuickAction(itemView, message, false);
            case SHIELD: {
                // SHIELD is resolved against the sender's current state. If the sender is already
                // shielded, the action is built to unshield. If there is no sender, the action is
                // built to shield.
                boolean shield = false;
                if (message.getSender() != null) {
                    shield = ChatApiManager.getInstance().getChatOp().isShieldFriend(message.getSender().getFriendId());
                }
                return new ShieldQuickAction(itemView, message, !shield);
            }
            case UNSHIELD:
                return new ShieldQuickAction(itemView, message, false);
            case REPORT_PHOTO:
                return new ReportPhotoQuickAction(itemView, message);
            case REPORT_MESSAGE:
                return new ReportMessageQuickAction(itemView, message);
            case RECALL:
                return new RecallQuickAction(itemView, message);
            case SAVE_PICTURE:
                return new SavePictureQuickAction(itemView, message);
            default:
                return null;
        }
    }

    public BaseQuickAction(MessageItemView itemView, com.dalrolio.ecg.chat.core.model.IMessage message) {
        this.itemView = itemView;
        this.message = message;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    public void showDialog(String message, String protive, DialogInterface.OnClickListener protiveListener, String cancel, DialogInterface
            .OnClickListener cancelListener) {
        // The dialog is attached to the activity held by ChatCommonManager, not to the item view's
        // context. If there is no activity, or it is finishing, nothing is shown and neither
        // listener ever runs.
        Activity activity = ChatCommonManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(protive, protiveListener).setNegativeButton(cancel, cancelListener).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            // The width is eight ninths of the screen width, using integer division; a 1080-pixel
            // screen gives 960.
            lp.width = UILibUtils.getScreenWidth(activity) * 8 / 9;
            dialog.getWindow().setAttributes(lp);
        }
    }
}

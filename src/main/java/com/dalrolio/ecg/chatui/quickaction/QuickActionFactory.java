package com.dalrolio.ecg.chatui.quickaction;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.quickaction.impl.BaseQuickAction;
import com.dalrolio.ecg.chatui.view.MessageItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the quick actions a message supports and shows them as a popup menu on the message; a
 * chosen entry runs its action.
 */
public class QuickActionFactory {
    private static final String TAG = "QuickActionFactory";

    /** The message's actions in the order it gives them; types without an action are skipped. */
    public static List<IQuickAction> create(MessageItemView itemView, IMessage message) {
        List<IQuickAction> actions = new ArrayList<>();
        List<QuickActionType> types = message.getSupportQuickAction();
        if (types == null) {
            return actions;
        }
        for (QuickActionType type : types) {
            IQuickAction action = BaseQuickAction.wrap(itemView, message, type);
            if (action != null) {
                actions.add(action);
            }
        }
        return actions;
    }

    /** Shows the popup on the anchor; nothing is shown when the message has no action. */
    public static PopupMenu createAndShow(Activity activity, View anchor, MessageItemView itemView, IMessage message) {
        final List<IQuickAction> actions = create(itemView, message);
        if (actions.isEmpty()) {
            return null;
        }
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        for (int i = 0; i < actions.size(); i++) {
            popupMenu.getMenu().add(Menu.NONE, i, i, actions.get(i).getTitle());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    actions.get(item.getItemId()).doAction();
                } catch (Exception e) {
                    SDKLog.e(TAG, "doAction err:", e);
                }
                return true;
            }
        });
        popupMenu.show();
        return popupMenu;
    }
}

package com.dalrolio.ecg.chatui.quickaction;

import android.graphics.drawable.Drawable;

import com.dalrolio.ecg.chat.quickaction.QuickActionType;

/**
 * One entry of a message's long-press menu.
 */
public interface IQuickAction {

    Drawable getIcon();

    QuickActionType getAction();

    String getTitle();

    void doAction();
}

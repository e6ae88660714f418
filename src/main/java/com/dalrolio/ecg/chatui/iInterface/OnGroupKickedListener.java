package com.dalrolio.ecg.chatui.iInterface;

/**
 * Told when the user has left or been removed from the group shown.
 */
public interface OnGroupKickedListener {
    void onGroupKicked();
}

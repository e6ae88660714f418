package com.dalrolio.ecg.chat.quickaction;

/**
 * The operations a message offers in its long-press menu (see IQuickActionOperation).
 */
public enum QuickActionType {
    COPY,
    SHIELD,
    UNSHIELD,
    BAN,
    UNBAN,
    REPORT_PHOTO,
    REPORT_MESSAGE,
    SAVE_PICTURE,
    RECALL
}

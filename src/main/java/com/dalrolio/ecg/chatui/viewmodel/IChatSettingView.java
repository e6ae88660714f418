package com.dalrolio.ecg.chatui.viewmodel;

/**
 * One setting row of a chat's info page (e.g. the alliance push toggle).
 */
public interface IChatSettingView {
    ChatSetting getChatSetting();

    /**
     * The setting behind the row: whether it is on, and turning it on or off.
     */
    interface ChatSetting {
        boolean isCheck();

        void checkSetting(boolean isCheck);
    }
}

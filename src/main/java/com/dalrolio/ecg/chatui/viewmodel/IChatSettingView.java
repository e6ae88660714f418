package com.dalrolio.ecg.chatui.viewmodel;

/**
 * One setting row of a chat's info page (e.g. the alliance push toggle).
 */
public interface IChatSettingView {
}

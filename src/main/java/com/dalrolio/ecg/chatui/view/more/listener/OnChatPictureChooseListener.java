package com.dalrolio.ecg.chatui.view.more.listener;

/**
 * A picture was chosen in the chat (taken or picked): its file and size.
 */
public interface OnChatPictureChooseListener {
    void onChatPictureChoose(String path, int width, int height);
}

/*
 * Process-wide holder for the chat UI's Context, the shared ChatTabManager and a single
 * AvatarApiImpl, created lazily through the holder class on the first get().
 */
package com.dalrolio.ecg.chatui.ui.manager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalrolio.ecg.chatui.ui.api.AvatarApi;
import com.dalrolio.ecg.chatui.ui.api.impl.AvatarApiImpl;

import skin.support.utils.ContextUtil;

public class ChatUIManager {
    private Context context;
    @NonNull
    private final AvatarApi mAvatarApi = new AvatarApiImpl();

    private static class InstanceHolder {
        public static final ChatUIManager instance = new ChatUIManager();
    }

    public static ChatUIManager get() {
        return InstanceHolder.instance;
    }

    private volatile ChatTabManager chatTabManager = ChatTabManager.get();

    private ChatUIManager() {
    }

    public void init(final Context context) {
        this.context = context;
    }

    /**
     * If init was never called, the first call stores the application context from ContextUtil and
     * keeps it; a later init replaces it.
     */
    public Context getContext() {
        if (context == null) {
            context = ContextUtil.getAppContext();
        }
        return context;
    }

    public ChatTabManager getChatTab() {
        return ChatTabManager.get();
    }

    public AvatarApi getAvatar() {
        return mAvatarApi;
    }
}

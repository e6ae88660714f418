/*
 * Declares the chat operations ChatSDKManager delegates to: user lifecycle, chat views, sending
 * and querying messages, and profile updates.
 */
package com.cyvalia.manager.api;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;

public interface ChatSDKApi {

    void initSDK(@NonNull UserInfo user);

    void updateUser(@NonNull UserInfo user);

    void destroySDK();

    boolean isInChat(Activity activity);

    void showChatActivity(Activity activity, int channelType, String arg);

    void showChatFragment(Activity activity, int channelType, String arg);

    /**
     * ChatSDKManager's text-only overload passes TEXT, its type string as ext, retryCount 0 and a
     * null callback.
     */
    void sendMessage(int channelTypeValue, String identify, String content, MessageShowType type,
                     String ext, int retryCount, String callback);

    /**
     * Results are returned as strings, which ChatSDKManager logs as JSON.
     */
    String queryHistoryMessage(int channelType, String identify, long time, int count, boolean next);

    String queryLastMessage(int channelTypeValue, String identify);

    String queryLastMessage(int tabType);

    void updateLastMessage(MessageInfo lastMessage);

    void updateAllianceInfo(String allianceId);

    void reportAvatar(String icon);
}

/*
 * Reads data.banToTime from a push, stores it in UserManager and then sends it to the game through
 * the Unity API. A push without a data object or a banToTime key is dropped silently. Any
 * exception, including a malformed value, is logged rather than thrown.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import android.support.annotation.NonNull;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.handler.ChatMessageHandler;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.JsonObject;

/**
 * push.user.status: the user's ban end time, kept by UserManager and told to the game.
 */
public class UserPushHandler implements ChatMessageHandler {
    private static final String TAG = "UserPushHandler";

    @Override
    public void handlerMessage(@NonNull String cmd, @NonNull JsonObject jsonObject, @NonNull String jsonMessage) {
        try {
            JsonObject data = jsonObject.getAsJsonObject("data");
            // Gson's getAsJsonObject gives null when there is no data member, so this one check
            // covers both a missing data block and a missing banToTime key.
            if (data == null || !data.has("banToTime")) {
                return;
            }
            // getAsLong throws on a non-numeric or JSON null value; the catch below logs it and
            // nothing is stored.
            long banToTime = data.get("banToTime").getAsLong();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "banToTime : " + banToTime);
            }
            // Stored before the Unity call, so a failure in the game bridge still leaves
            // UserManager updated.
            UserManager.getInstance().setBanToTime(banToTime);
            UnityManager.get().getAPI().notifyBanEndTime(banToTime);
        } catch (Exception e) {
            SDKLog.e(TAG, "handlerMessage err:", e);
        }
    }
}

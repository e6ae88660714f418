package com.dalrolio.ecg.chat.core.handler.impl;

import android.support.annotation.NonNull;

import com.lanvetor.util.ECKMapJsonUtil;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.handler.ChatMessageHandler;
import com.google.gson.JsonObject;

import org.json.JSONObject;

/**
 * Hands chat replies and pushes, as maps, to ChatTransportManager: a reply to its request's
 * callback, anything else to the observers.
 */
public class ChatCmdHandler implements ChatMessageHandler {
    private static final String TAG = "ChatCmdHandler";

    @Override
    public void handlerMessage(@NonNull String cmd, @NonNull JsonObject jsonObject, @NonNull String jsonMessage) {
        try {
            ChatTransportManager.getInstance().onWebSocketReceiveMessage(ECKMapJsonUtil.mapForJsonObject(new JSONObject(jsonMessage)));
        } catch (Exception e) {
            SDKLog.e(TAG, "handlerMessage err, cmd: " + cmd, e);
        }
    }
}

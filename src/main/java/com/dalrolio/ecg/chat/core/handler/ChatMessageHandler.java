/*
 * Contract for one dispatched socket message: the command string, its parsed JSON object and the
 * raw text.
 */
package com.dalrolio.ecg.chat.core.handler;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

public interface ChatMessageHandler {

    void handlerMessage(@NonNull String cmd, @NonNull JsonObject jsonObject, @NonNull String jsonMessage);
}

/*
 * Sends one JSON tracking event. The Factory builds a ChatDotImpl that posts events to the URL it
 * is given.
 */
package com.dalrolio.ecg.chatui.dot;

import com.dalrolio.ecg.chatui.dot.impl.ChatDotImpl;

import org.json.JSONObject;

public interface ChatDotApi {
    void dot(JSONObject param);

    class Factory {
        public static ChatDotApi create(String url) {
            return new ChatDotImpl(url);
        }
    }
}

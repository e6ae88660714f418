/*
 * Holds parsed common configuration and resolves the WebSocket address. Gson fills the nested Url
 * from the "socket" key, and getWebSocketUrl falls back to DefaultConfig's constant when that
 * block or its value is missing or empty.
 */
package com.dalrolio.chat.common.core.config.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class CommonConfig {
    private Url url;

    public String getWebSocketUrl(){
        return url != null && !TextUtils.isEmpty(url.webSocketUrl)? url.webSocketUrl: DefaultConfig.DEFAULT_WEB_SOCKET_URL;
    }

    static class Url {
        @SerializedName("socket")
        private String webSocketUrl;

        @Override
        public String toString() {
            return "Url{" +
                    "webSocketUrl='" + webSocketUrl + '\'' +
                    '}';
        }
    }
}

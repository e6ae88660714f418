package com.lanvetor.network;

import java.util.Map;

/**
 * Told by ECKWebSocketClient when its socket opens, receives a message, fails or closes.
 */
public interface ECKWebSocketClientDelegate {
    void onWebSocketDidOpen();

    void onWebSocketReceiveMessage(Map<String, Object> map);

    void onWebSocketDidError(Exception ex);

    void onWebSocketDidClose(int code, String reason, boolean remote);
}

/*
 * Callbacks a connection reports to its observers. ChatTransport implements it to receive
 * ChatWebSocketClient events and relays each one to the listeners registered with it.
 */
package com.dalrolio.chat.common.core.transport;

import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;

public interface WebSocketListener {

    /**
     * WebSocket connected
     */
    void onOpen(WebSocketClient webSocketClient);

    /**
     * receive server pong
     */
    void onPong();

    /**
     * receive message from server
     */
    void onMessage(WebSocketClient webSocketClient, String message);

    /**
     * Raw binary frame; ChatWebSocketClient calls this after delivering the gunzipped text through
     * the String variant.
     */
    void onMessage(WebSocketClient webSocketClient, ByteBuffer message);

    /**
     * WebSocket disconnected
     */
    void onClose(WebSocketClient webSocketClient, int code, String reason, boolean remote);

    void onClosing(WebSocketClient webSocketClient, int code, String reason, boolean remote);

    /**
     * WebSocket error
     */
    void onError(WebSocketClient webSocketClient, Exception ex);
}

/*
 * Ties login state to the socket lifecycle. Each open sends a login for the app, user and server
 * id held by ChatCommonManager. Each close, closing or error resets the state to not logged in, so
 * the next open can log in again. Pong and message callbacks are ignored here.
 */
package com.dalrolio.chat.common.core.login;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.transport.WebSocketListener;

import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;

class AutoLoginWebSocketListener implements WebSocketListener {
    private static final String TAG = "LoginWebSocketListener";
    private final LoginManager manager;

    AutoLoginWebSocketListener(LoginManager manager) {
        this.manager = manager;
    }

    @Override public void onOpen(WebSocketClient webSocketClient) {
        // LoginManager.login itself drops this call if a login is already pending or has
        // succeeded.
        manager.login(ChatCommonManager.getInstance().getAppId(),
                ChatCommonManager.getInstance().getUser().getUserId(), ChatCommonManager.getInstance().getUser().getServerId());
    }

    @Override public void onPong() {

    }

    @Override public void onMessage(WebSocketClient webSocketClient, String message) {

    }

    @Override public void onMessage(WebSocketClient webSocketClient, ByteBuffer message) {

    }

    @Override public void onClose(WebSocketClient ws, int code, String reason, boolean remote) {
        manager.logout();
    }

    @Override public void onClosing(WebSocketClient ws, int code, String reason, boolean remote) {
        manager.logout();
    }

    @Override public void onError(WebSocketClient ws, Exception ex) {
        manager.logout();
    }
}

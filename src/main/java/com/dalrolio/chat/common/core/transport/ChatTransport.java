/*
 * Owns the single WebSocket connection and fans its events out. Every ChatWebSocketClient callback
 * goes to all registered WebSocketListeners, and text frames are then offered to
 * WebSocketMessageHandlers in order until one claims them. Close and error callbacks schedule
 * reconnect(), which waits one second on the main thread. It then builds or reuses the client on a
 * single background thread. mConnecting and mReconnecting keep overlapping connect and reconnect
 * attempts from piling up.
 */
package com.dalrolio.chat.common.core.transport;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.TaskHelper;
import com.dalrolio.chat.log.SDKLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.java_websocket.client.WebSocketClient;

public class ChatTransport implements WebSocketListener {
    private static final String TAG = "ChatTransport";

    /**
     * Single thread, so queued reconnects run one at a time.
     */
    private Executor mExecutor;
    private ChatWebSocketClient mClient;

    /**
     * True from scheduling a reconnect until reconnectImpl returns on the executor; while it is
     * set, further close or error events schedule nothing.
     */
    private volatile boolean mReconnecting = false;
    /**
     * Set when a client connect starts. It is cleared by onOpen, onClose, onError or a failed
     * attempt, and connect() refuses to start while it is set.
     */
    public volatile boolean mConnecting;

    /**
     * Both lists are read and changed only under their own lock objects, and adding refuses
     * duplicates.
     */
    private List<WebSocketListener> mListeners = new ArrayList<>();
    private Object mListenerLock = new Object();

    private List<WebSocketMessageHandler> mHandlers = new ArrayList<>();
    private Object mHandlerLock = new Object();

    /**
     * Main-thread handler, used only for the one-second reconnect delay.
     */
    private Handler mMainHandler;

    public ChatTransport() {
        ThreadFactory factory = TaskHelper.createThreadFactory(TAG);
        mExecutor = Executors.newSingleThreadExecutor(factory);

        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void addWebSocketListener(WebSocketListener listener) {
        if (null == listener) {
            return;
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "addWebSocketListener : " + listener);
        }

        synchronized (mListenerLock) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeWebSocketListener(WebSocketListener listener) {
        if (null == listener) {
            return;
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "removeWebSocketListener : " + listener);
        }

        synchronized (mListenerLock) {
            if (mListeners.contains(listener)) {
                mListeners.remove(listener);
            }
        }
    }

    public void registerMessageHandler(WebSocketMessageHandler handler) {
        if (null == handler) {
            return;
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "registerMessageHandler : " + handler);
        }

        synchronized (mHandlerLock) {
            if (!mHandlers.contains(handler)) {
                mHandlers.add(handler);
            }
        }
    }

    public void unRegisterMessageHandler(WebSocketMessageHandler handler) {
        if (null == handler) {
            return;
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "unRegisterMessageHandler : " + handler);
        }

        synchronized (mHandlerLock) {
            if (mHandlers.contains(handler)) {
                mHandlers.remove(handler);
            }
        }
    }

    public boolean isConnected() {
        return mClient != null && mClient.isConnected();
    }

    /**
     * Synchronized with reconnectImpl, so a manual connect and a background reconnect never build
     * clients at the same time.
     */
    public synchronized void connect() {
        try {
            // Starts only when no attempt is in flight and there is no client, or the client
            // reports not connected. A disconnected client is replaced here, not reused.
            if (!mConnecting && (mClient == null || !mClient.isConnected())) {
                String url = ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getWebSocketUrl();

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "connect webSocketUrl: " + url);
                }

                if (TextUtils.isEmpty(url)) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "connect not found webSocket url from config.");
                    }

                    return;
                }

                // Set before connect() because the library opens the socket asynchronously; onOpen
                // clears it later.
                mConnecting = true;
                mClient = new ChatWebSocketClient(url, this);
                mClient.connect();
            } else {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "webSocket is connecting or connected.");
                }
            }
        } catch (Exception e) {
            // Errors such as an unparsable URI end up here, and clearing the flag lets a later
            // connect try again.
            SDKLog.e(TAG, "connect err:", e);
            mConnecting = false;
        }

    }


    /**
     * Example: onError followed by onClose from one failure schedules a single reconnect, because
     * the second call finds mReconnecting already set.
     */
    public void reconnect() {
        if (!mReconnecting) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "webSocket post delay reconnecting...");
            }

            mReconnecting = true;
            // 1 秒后重连
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "webSocket reconnecting");
                    }

                    reconnectOnBackgroundThread();
                }
            }, 1000L);
        } else {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "webSocket reconnecting, ignore...");
            }
        }
    }

    /**
     * Drops the message without notice when there is no connected client; nothing is queued.
     */
    public void sendMessage(String message) {
        if (mClient != null && mClient.isConnected()) {

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "sendMessage message:" + message);
            }

            mClient.send(message);
        }
    }

    private void reconnectOnBackgroundThread() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                reconnectImpl();
                // Cleared only after reconnectImpl returns, so another close during the attempt
                // does not queue a second one.
                mReconnecting = false;
            }
        });
    }

    private synchronized void reconnectImpl() {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "reconnectImpl...");
            }

            String url = ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getWebSocketUrl();

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "reconnect webSocketUrl: " + url);
            }

            if (TextUtils.isEmpty(url)) {
                SDKLog.e(TAG, "reconnect not found webSocket url from config.");
                return;
            }

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "reconnectImpl WebSocketClient:" + mClient);
            }

            // Does not check mConnecting or the connection state first. An existing client is
            // reused through WebSocketClient.reconnect(), and a new client is built only when none
            // exists.
            mConnecting = true;
            if (mClient == null) {
                mClient = new ChatWebSocketClient(url, this);
                mClient.connect();
            } else {
                // The duration log measures how long reconnect() holds this background thread.
                long start = System.currentTimeMillis();
                mClient.reconnect();

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "reconnect cost duration:" + (System.currentTimeMillis() - start));
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "reconnectImpl err:", e);
            mConnecting = false;
        }
    }

    @Override
    public void onOpen(WebSocketClient webSocketClient) {
        mConnecting = false;

        synchronized (mListenerLock) {
            for (WebSocketListener listener : mListeners) {
                listener.onOpen(webSocketClient);
            }
        }

    }

    @Override
    public void onPong() {
        synchronized (mListenerLock) {
            for (WebSocketListener listener : mListeners) {
                listener.onPong();
            }
        }

    }

    @Override
    public void onMessage(WebSocketClient webSocketClient, String message) {
        // All listeners see every text frame first. Handlers then run in registration order, and
        // the first one returning true ends the chain, so later handlers never see a claimed
        // frame.
        synchronized (mListenerLock) {
            for (WebSocketListener listener : mListeners) {
                listener.onMessage(webSocketClient, message);
            }
        }

        synchronized (mHandlerLock) {
            for (WebSocketMessageHandler handler : mHandlers) {
                if (handler.handlerMessage(message)) {
                    break;
                }
            }
        }
    }

    @Override
    public void onMessage(WebSocketClient webSocketClient, ByteBuffer message) {
        // Binary frames reach listeners only; ChatWebSocketClient has already unzipped them and
        // delivered the text, which is what handlers receive.
        synchronized (mListenerLock) {
            for (WebSocketListener listener : mListeners) {
                listener.onMessage(webSocketClient, message);
            }
        }
    }

    @Override
    public void onClose(WebSocketClient webSocketClient, int code, String reason, boolean remote) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onClose code:" + code + ", reason:" + reason + ", remote:" + remote);
        }

        mConnecting = false;

        synchronized (mListenerLock) {
            for (WebSocketListener listener : mListeners) {
                listener.onClose(webSocketClient, code, reason, remote);
            }
        }

        // A reconnect follows every close, whether it was started locally or remotely.
        reconnect();
    }

    @Override
    public void onClosing(WebSocketClient webSocketClient, int code, String reason, boolean remote) {
        // Unlike onClose and onError, closing neither clears mConnecting nor schedules a
        // reconnect.
        synchronized (mListenerLock) {
            for (WebSocketListener listener : mListeners) {
                listener.onClosing(webSocketClient, code, reason, remote);
            }
        }
    }

    @Override
    public void onError(WebSocketClient webSocketClient, Exception ex) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.e(TAG, "onError:", ex);
        }

        mConnecting = false;

        synchronized (mListenerLock) {
            for (WebSocketListener listener : mListeners) {
                listener.onError(webSocketClient, ex);
            }
        }

        // Listeners are notified before the reconnect is scheduled.
        reconnect();
    }
}

/*
 * Sends commands over the shared WebSocket transport held by ChatCommonManager and routes incoming
 * messages back to callers. Each send stamps the command with a fresh requestId. If a callback is
 * given, it is stored under that id, and onWebSocketReceiveMessage later hands the reply with the
 * same id to that callback once and then drops it. Every other message is broadcast to the
 * registered observers. The send methods need a live connection, and checkSocketStatus or
 * reconnectWebSocket restore it when the app is not paused.
 */
package com.dalrolio.ecg.chat.core;

import com.lanvetor.util.ECKMapJsonUtil;
import com.lanvetor.util.TimeManager;
import com.lanvetor.websocket.ECKWebSocketManagerObserver;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.core.transport.WebSocketMessageHandler;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.handler.ChatWebSocketMessageHandler;
import com.dalrolio.ecg.chatui.common.ECKSafe;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ChatTransportManager {
    private static final String TAG = "ChatSender";
    /**
     * Copy-on-write, so notifyObserversReceiveServerData can iterate while observers are added or
     * removed from other threads; each loop works on a snapshot.
     */
    private final List<ECKWebSocketManagerObserver> mObservers = new CopyOnWriteArrayList<>();

    /**
     * Pending one-shot reply callbacks keyed by requestId; an entry is removed when its reply
     * arrives.
     */
    private final Map<String, ECKWebSocketManagerObserver> mSendDataCallBack = new ConcurrentHashMap<>();

    private WebSocketMessageHandler mHandler = new ChatWebSocketMessageHandler();

    public static ChatTransportManager getInstance() {
        return ChatTransportManager.Instance.instance;
    }

    private static class Instance {
        private static final ChatTransportManager instance = new ChatTransportManager();
    }

    public WebSocketMessageHandler getHandler() {
        return mHandler;
    }

    /**
     * Null is ignored, and an observer already present (by equals) is not added twice, so each one
     * is notified once per broadcast.
     */
    public void addObserver(ECKWebSocketManagerObserver observer) {
        if (observer == null)
            return;
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeObserver(ECKWebSocketManagerObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * A message whose requestId matches a pending callback goes only to that callback and is not
     * broadcast. The entry is then removed, so a second message with the same id goes to all
     * observers.
     */
    public void onWebSocketReceiveMessage(Map<String, Object> object) {
        String str = ECKSafe.stringForMapKey(object, "requestId");
        ECKWebSocketManagerObserver observer = mSendDataCallBack.get(str);
        if (observer != null) {
            observer.onReceiveServerData(object);
            mSendDataCallBack.remove(str);
        } else {
            notifyObserversReceiveServerData(object);
        }
    }

    public void notifyObserversReceiveServerData(Map<String, Object> data) {
        for (ECKWebSocketManagerObserver observer : mObservers) {
            observer.onReceiveServerData(data);
        }
    }

    /**
     * 发送消息
     */
    public void sendData(String action, String timestamp, Map<String, Object> params,
                         ECKWebSocketManagerObserver callback) {
        // Unlike send, a disconnected socket makes this return silently, and any callback is
        // neither registered nor invoked; exceptions are logged only when debug logging is on.
        try {
            if (!isConnected())
                return;
            String requestId = ChatCmd.generateRequestId();
            // Registered before the message goes out, so a reply that arrives quickly already
            // finds its callback.
            if (callback != null) {
                mSendDataCallBack.put(requestId, callback);
            }

            JSONObject maps = ECKMapJsonUtil.jsonObjectForMap(params);

            JSONObject cmd = new JSONObject();

            cmd.put("requestId", requestId);
            cmd.put("cmd", action);
            cmd.put("sendTime", timestamp);
            cmd.put("params", maps);

            String msg_SendTXT = cmd.toString();

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "Socket发送命令:" + action + ", 参数:" + msg_SendTXT);
            }
            ChatCommonManager.getInstance().getTransport().sendMessage(msg_SendTXT);

            // Recorded after the send with the full envelope, so the dot entry carries the
            // generated requestId.
            ChatApiManager.getInstance().getChatDotManager().dot("TAG_SEND_TXT_MESSAGE", cmd);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "sendData-exception:" + e.getMessage());
            }
        }
    }

    /**
     * 发送消息
     */
    public String send(String msg, ECKWebSocketManagerObserver callback) {
        JSONObject param = null;
        return send(msg, param, callback);
    }

    /**
     * 发送消息
     */
    public String send(String msg, JSONObject params, ECKWebSocketManagerObserver callback) {
        // sendTime is the current time in milliseconds from TimeManager as a decimal string; for
        // example 1234 becomes "1234".
        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        String time = "" + sendTime;
        return send(msg, time, params, callback);
    }

    public String send(String action, String sendTime, JSONObject params, ECKWebSocketManagerObserver callback) {
        // The not-connected IllegalStateException is caught by the block below and only logged, so
        // the caller sees no exception. It is thrown before the callback is stored, so no callback
        // is left pending.
        try {
            if (!isConnected()) {
                throw new IllegalStateException("WebSocket not connected!");
            }

            String requestId = ChatCmd.generateRequestId();
            if (callback != null) {
                mSendDataCallBack.put(requestId, callback);
            }

            JSONObject cmd = new JSONObject();
            cmd.put("requestId", requestId);
            cmd.put("cmd", action);
            cmd.put("sendTime", sendTime);
            // A null params becomes an empty object, so the envelope always carries a params key.
            if (params == null) {
                params = new JSONObject();
            }
            cmd.put("params", params);

            String message = cmd.toString();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "Socket发送命令:" + action + ", 参数:" + message);
            }

            ChatCommonManager.getInstance().getTransport().sendMessage(message);

        } catch (Exception e) {
            SDKLog.e(TAG, "send err:", e);

        }

        return null;
    }


    /**
     * 发送消息
     */
    public <T> void sendChatMessage(String action, long timestamp, T content) {
        sendChatMessage(action, timestamp, content, null);
    }

    /**
     * Same envelope as send, but built as a ChatCmd and serialized through JSONHelper with
     * ChatCmd<Object> as the declared type, and the timestamp stays a long instead of a string.
     * Errors, including the not-connected one, are logged and swallowed.
     */
    public <T> void sendChatMessage(String action, long timestamp, T content, ECKWebSocketManagerObserver callback) {
        try {
            if (!isConnected()) {
                throw new IllegalStateException("WebSocket not connected!");
            }

            String requestId = ChatCmd.generateRequestId();
            if (callback != null) {
                mSendDataCallBack.put(requestId, callback);
            }
            ChatCmd chatCmd = new ChatCmd(requestId, action, timestamp, content);

            String message = JSONHelper.toJsonRequireExpose(chatCmd, new TypeToken<ChatCmd<Object>>() {
            }.getType());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "Socket发送命令:" + action + ", 参数:" + message);
            }
            ChatCommonManager.getInstance().getTransport().sendMessage(message);

        } catch (Exception e) {
            SDKLog.e(TAG, "send err:", e);

        }
    }

    public boolean isConnected() {
        return ChatCommonManager.getInstance().getTransport().isConnected();
    }

    /**
     * Reconnects first, then records pauseStatus, and the connection state as seen right after
     * that call, in a dot entry.
     */
    public void checkSocketStatus(boolean pauseStatus) {
        try {
            reconnectWebSocket(pauseStatus);

            Map<String, Object> data = new HashMap<>();
            data.put("pauseStatus", pauseStatus);
            data.put("eckWebSocketClient.isConnect", isConnected());
            JSONObject json = new JSONObject(data);
            ChatApiManager.getInstance().getChatDotManager().dot("TAG_IS_APP_FOREGROUND", json);

        } catch (Exception e) {

            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "checkSocketStatus err:", e);
            }
        }

    }

    public void reconnectWebSocket(boolean pauseStatus) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "ChatSDKManager-reconnectWebSocket-pauseStatus:" + pauseStatus);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "ChatSDKManager-reconnectWebSocket-isConnect:" + isConnected());
            }

            // Reconnects only when the app is not paused and the transport reports no connection;
            // otherwise nothing happens.
            if (!pauseStatus && !isConnected()) {
                ChatCommonManager.getInstance().getTransport().reconnect();
            }

        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "reconnectWebSocket-e:" + e.getMessage());
            }
        }
    }

}

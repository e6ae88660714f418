/*
 * Tracks the chat session's login state and sends the login command over the transport.
 * Construction registers an AutoLoginWebSocketListener, which logs in on socket open and logs out
 * on close or error. It also registers a LoginMessageHandler, which turns server replies into
 * state changes. login() moves the state to logging-in, and replies then set success, failed or
 * another-login. Registered LoginListeners hear only the success and failed transitions.
 */
package com.dalrolio.chat.common.core.login;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.core.transport.ChatTransport;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class LoginManager {
    private static final String TAG = "LoginManager";
    // 没有登录
    public static final int STATE_NOT_LOGIN = 0;
    // 正在登录
    public static final int STATE_LOGIN_ING = 1;
    // 登录成功
    public static final int STATE_LOGIN_SUCCESS = 2;
    // 登录失败
    public static final int STATE_LOGIN_FAILED = 3;
    // 另外一个账号登录
    public static final int STATE_LOGIN_ANOTHER = 4;

    // 登录指令
    public static final String LOGIN_CMD = "cmd.login";
    // 登录成功通知
    public static final String LOGIN_SUCCESS = "login.success";
    // 登录失败通知
    public static final String LOGIN_FAILED = "login.failed";
    // 顶号通知
    public static final String LOGIN_ANOTHER = "another.login";

    private final ChatTransport mTransport;
    /**
     * Volatile because it is written from several threads, such as socket callbacks and the login
     * handler's executor, and read by any caller.
     */
    private volatile int mLoginState;
    private Object mListenerLock = new Object();
    /**
     * Guarded by mListenerLock; registering the same listener twice keeps one entry.
     */
    private List<LoginListener> mListeners;

    public LoginManager(ChatTransport transport) {
        mTransport = transport;
        mTransport.addWebSocketListener(new AutoLoginWebSocketListener(this));
        mTransport.registerMessageHandler(new LoginMessageHandler(this));
        mListeners = new ArrayList<>();
    }

    public void registerListener(LoginListener listener) {
        if (null == listener) {
            return;
        }

        synchronized (mListenerLock) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unregisterListener(LoginListener listener) {
        if (null == listener) {
            return;
        }

        synchronized (mListenerLock) {
            if (mListeners.contains(listener)) {
                mListeners.remove(listener);
            }
        }
    }

    /**
     * 已经登录
     */
    public boolean isLogin() {
        return mLoginState == STATE_LOGIN_SUCCESS;
    }

    /**
     * Writes the state before notifying, so listeners already see isLogin() updated. Callbacks run
     * on the caller's thread while holding mListenerLock. Not-logged-in, logging-in and
     * another-login notify nobody.
     */
    protected void setState(int state) {
        mLoginState = state;
        synchronized (mListenerLock) {
            if (state == STATE_LOGIN_SUCCESS) {
                for (LoginListener listener : mListeners) {
                    listener.onLoginSuccess();
                }
            } else if (state == STATE_LOGIN_FAILED) {
                for (LoginListener listener : mListeners) {
                    listener.onLoginFailed();
                }
            }
        }
    }

    /**
     * One timestamp, now, serves as both the command time and the signed parameter time.
     */
    public void login(String appId, String userId, int serverId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "login appId: " + appId + ", userId: " + userId + ", serverId:" + serverId);
        }

        long now = System.currentTimeMillis();
        LoginParameter parameter = new LoginParameter(appId, userId, serverId, now);
        ChatCmd<LoginParameter> chatCmd = new ChatCmd<>(LOGIN_CMD, now, parameter);
        String content = JSONHelper.toJsonRequireExpose(chatCmd, new TypeToken<ChatCmd<LoginParameter>>() {
        }.getType());

        // Only a pending or successful login suppresses a new attempt; after failure,
        // another-login or logout the command is sent again.
        if (STATE_LOGIN_ING == mLoginState) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "login state is logining, ignore this login");
            }
            return;
        }

        if (STATE_LOGIN_SUCCESS == mLoginState) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "login success, ignore this login");
            }
            return;
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "login cmd: " + LOGIN_CMD + ", parameter: " + content);
        }
        // Marks logging-in before sending, so a repeated call is dropped by the check above. If
        // the transport is not connected, the send does nothing and the state stays logging-in
        // until a reply or a logout changes it.
        setState(STATE_LOGIN_ING);
        ChatCommonManager.getInstance().getTransport().sendMessage(content);
    }

    public void logout() {
        setState(STATE_NOT_LOGIN);
    }
}

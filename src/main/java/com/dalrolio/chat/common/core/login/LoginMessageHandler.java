/*
 * Claims incoming text frames whose JSON "cmd" is one of the four login commands and applies them
 * on its own single worker thread. handlerMessage returns true for these, so ChatTransport stops
 * offering the frame to later handlers. Any other frame, including text that is not JSON, returns
 * false. A success reply sets the success state. A failure or another-login reply sets that state
 * and then calls ChatCommonManager.tryLogin. The echoed login command is consumed without effect.
 */
package com.dalrolio.chat.common.core.login;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.transport.WebSocketMessageHandler;
import com.dalrolio.chat.common.helper.TaskHelper;
import com.dalrolio.chat.log.SDKLog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

class LoginMessageHandler implements WebSocketMessageHandler {
    private static final String TAG = "LoginMessageHandler";
    /**
     * Commands this handler claims, filled once by the static block.
     */
    private static final Set<String> sHandler = new HashSet<>();
    private LoginManager mManager;

    private Executor mExecutor;

    static {
        sHandler.add(LoginManager.LOGIN_CMD);
        sHandler.add(LoginManager.LOGIN_SUCCESS);
        sHandler.add(LoginManager.LOGIN_FAILED);
        sHandler.add(LoginManager.LOGIN_ANOTHER);
    }

    LoginMessageHandler(LoginManager manager) {
        mManager = manager;
        ThreadFactory factory = TaskHelper.createThreadFactory(TAG);
        // One thread applies replies in arrival order and keeps the state changes off the thread
        // that delivered the frame.
        mExecutor = Executors.newSingleThreadExecutor(factory);
    }

    /**
     * 1. 查看cmd命令是否处理
     */
    @Override
    public boolean handlerMessage(String content) {
        // Example: {"cmd":"login.success"} returns true and is queued, while {"cmd":"chat"} or
        // text that is not a JSON object returns false.
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (!jsonObject.has("cmd")) {
                return false;
            }
            String cmd = jsonObject.getString("cmd");
            if (TextUtils.isEmpty(cmd)) {
                return false;
            }

            if (sHandler.contains(cmd)) {
                handlerMessage(cmd, jsonObject, content);
                return true;
            }
            return false;
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage err:", e);
            }

        }
        return false;
    }

    private void handlerMessage(final String cmd, final JSONObject jsonObject, final String content) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "MessageHandler: " + this + ", handlerMessage: " + content);
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handlerMessageOnBackground(cmd, jsonObject, content);
            }
        });
    }

    /**
     * 正式的处理消息入口
     */
    private void handlerMessageOnBackground(String cmd, final JSONObject jsonObject, final String content) {
        if (LoginManager.LOGIN_SUCCESS.equals(cmd)) {
            mManager.setState(LoginManager.STATE_LOGIN_SUCCESS);
        } else if (LoginManager.LOGIN_FAILED.equals(cmd)) {
            // Setting failed first leaves the state outside logging-in and success, so a following
            // login call is not ignored, and listeners hear onLoginFailed before the retry.
            mManager.setState(LoginManager.STATE_LOGIN_FAILED);

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "login failed, retry login.");
            }

            ChatCommonManager.getInstance().tryLogin();
        } else if (LoginManager.LOGIN_ANOTHER.equals(cmd)) {
            // This state notifies no LoginListener.
            mManager.setState(LoginManager.STATE_LOGIN_ANOTHER);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "another login, retry login.");
            }
            ChatCommonManager.getInstance().tryLogin();
        } else if (LoginManager.LOGIN_CMD.equals(cmd)) {
            // 服务器返回登录指令的时候，不处理
        }
    }


}

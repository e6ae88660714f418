/*
 * Reacts to a successful chat login by pushing the current user through the user API, telling the
 * Unity side that chat init finished and recording a dot event. It then subscribes the server
 * message dispatcher to the socket transport and requests history messages. User data is
 * initialized only after that history request finishes. A failed login does nothing.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import com.lanvetor.channel.ECKSynHistoryMsgManager;
import com.lanvetor.manager.ECKServerMessageDispatcher;
import com.dalrolio.chat.common.core.login.LoginListener;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.iInterface.HttpExceptionHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginHandler implements LoginListener {
    private static final String TAG = "LoginHandler";

    @Override
    public void onLoginSuccess() {

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "login success.");
        }

        ChatApiManager.getInstance().getUserOpApi().updateUser(UserManager.getInstance().getCurrentUser());

        UnityManager.get().getAPI().notifyChatInitFinish();

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "notifyChatInitFinish");
        }

        // The dot payload is a one-entry JSON object: {"init": "notifyChatInitFinish"}.
        Map<String, String> data = new HashMap<>();
        data.put("init", "notifyChatInitFinish");
        ChatApiManager.getInstance().getChatDotManager().dot("TAG_NOTIFY_INIT_FINISH", new JSONObject(data));

        //监听服务器发送过来的socket消息
        ChatTransportManager.getInstance().addObserver(ECKServerMessageDispatcher.getInstance());
        //请求历史消息
        ECKSynHistoryMsgManager.getInstance().requestHistoryMsgs(new HttpExceptionHandler() {
            @Override
            public void finish(Exception e) {
                // Runs from the finish callback, so user init waits for the history request. The
                // exception argument is ignored, so init also runs after a failed request.
                UserManager.getInstance().init();
            }
        });
    }

    /**
     * Empty: a failed login triggers no notification, retry or cleanup here.
     */
    @Override
    public void onLoginFailed() {

    }
}

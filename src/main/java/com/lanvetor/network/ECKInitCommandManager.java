/*
 * Logs the current user into the chat server once the socket is open, then chains the rest of chat
 * start-up. userLogin builds a signed login payload and sends it as the cmd.login command through
 * the WebSocket manager singleton, with a callback stored under the request id. When the server
 * answers, the callback tells the Unity side that chat calls may start and requests channel
 * history. Only after that request finishes is the user manager initialised. Each stage also
 * records a dot event with the data it handled.
 */
package com.lanvetor.network;

import com.lanvetor.channel.ECKSynHistoryMsgManager;
import com.dalrolio.ecg.chatui.iInterface.HttpExceptionHandler;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.lanvetor.util.TimeManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.lanvetor.websocket.ECKWebSocketManagerObserver;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.dot.ChatDotManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 【简述】  与聊天有关的初始化相关命令
 * 1、Socket 链接成功后，玩家登录聊天服务器，并初始化聊天环境
 * 2、同步频道消息
 */
public class ECKInitCommandManager
{
    private static final String TAG = "ECKInitCommandManager";

    /** 玩家登录聊天服务器 */
    public static void userLogin()
    {
        SDKLog.d(TAG, "玩家登录聊天服务器");
        // The same millisecond timestamp is hashed into the signature, sent as the time field and
        // passed as sendTime, so all three carry the same value.
        String time = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());
        String appId = ChatCommonManager.getInstance().getAppId();
        String userId = UserManager.getInstance().getCurrentUserId();
        // The signature takes two MD5 rounds: first over appId followed by userId, then over that
        // digest followed by the time string; for example appId "A", userId "U" and time "1000"
        // give MD5(MD5("AU") + "1000").
        String sign = appId + userId;
        sign = EncryptHelper.stringMD5(sign);
        sign = sign + time;
        sign = EncryptHelper.stringMD5(sign);

        // sendData serialises these four keys into the params object of the cmd.login request.
        final Map<String, Object> initData = new HashMap<String, Object>();
        initData.put("appId", appId);
        initData.put("userId", userId);
        initData.put("time", time);
        initData.put("sign", sign);

        ChatDotManager.get().dot("TAG_USER_LOGIN", new JSONObject(initData));

        // sendData silently drops the request when no connected client exists, and then the
        // callback below never runs; this method is reached from onWebSocketDidOpen, after the
        // client has already set its connected flag.
        ECKWebSocketManager.getInstance()
                           .sendData("cmd.login",
                                     time,
                                     initData,
                                     new ECKWebSocketManagerObserver()
                                     {
                                         @Override
                                         public void onReceiveServerData(
                                                                         Map<String, Object> data)
                                         {
                                             // Runs when an incoming message carries the requestId
                                             // this login was sent with; the manager removes the
                                             // stored callback after it returns.
                                             SDKLog.d(TAG, "登录成功:" + data);

                                             // 通知unity可以调用聊天接口了
                                             UnityManager.get().getAPI().notifyChatInitFinish();
                                             SDKLog.d(TAG, "UnityFunAPI,notifyChatInitFinish()");
                                             Map<String, String> dotMap = new HashMap<String, String>();
                                             dotMap.put("init", "notifyChatInitFinish");
                                             ChatDotManager.get().dot("TAG_NOTIFY_INIT_FINISH", new JSONObject(dotMap));

                                             // 同步频道消息
                                             ECKSynHistoryMsgManager.getInstance()
                                                                    .requestHistoryMsgs(new HttpExceptionHandler()
                                                                    {
                                                                        // finish receives the history request's exception,
                                                                        // if any, but e is not checked, so the user manager
                                                                        // is initialised whether the history sync succeeded
                                                                        // or failed.
                                                                        @Override
                                                                        public void finish(
                                                                                           Exception e)
                                                                        {
                                                                            /**
                                                                             * 所有初始化相关命令都完成后，
                                                                             * 初始化UserManager
                                                                             * */
                                                                            UserManager.getInstance()
                                                                                       .init();
                                                                        }
                                                                    });
                                             // The response dot is recorded only for a non-null
                                             // payload, after the history request has been issued.
                                             if (data != null)
                                             {
                                                 ChatDotManager.get().dot("TAG_USER_LOGIN_RESPONSE", new JSONObject(data));
                                             }
                                         }
                                     });
    }
}

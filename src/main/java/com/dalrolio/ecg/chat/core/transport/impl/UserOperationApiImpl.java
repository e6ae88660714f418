/*
 * Sends a UserInfo to the server with the "user.sdkSetUserInfo" command.
 */
package com.dalrolio.ecg.chat.core.transport.impl;

import com.lanvetor.util.TimeManager;
import com.lanvetor.websocket.ECKWebSocketManagerObserver;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.transport.user.UserOperationApi;

import java.util.Map;

public class UserOperationApiImpl implements UserOperationApi {

    private static final String TAG = "UserOperationApiImpl";

    @Override
    public void updateUser(UserInfo userInfo) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateUser: " + userInfo);
        }
        long requestId = TimeManager.getInstance().getCurrentTimeMS();
        // The UserInfo object itself is the payload, and the request id is a TimeManager time
        // reading. The observer's body is empty, so the server's reply is received but ignored.
        ChatTransportManager.getInstance().sendChatMessage("user.sdkSetUserInfo", requestId, userInfo, new ECKWebSocketManagerObserver() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {

            }
        });
    }
}

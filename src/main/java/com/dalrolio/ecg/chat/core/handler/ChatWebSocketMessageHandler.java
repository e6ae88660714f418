/*
 * Routes each incoming WebSocket text frame to the handler registered for its command. The
 * constructor fills a command-to-handler table once, and handlerMessage parses the frame, reads
 * its "cmd" string and looks that string up. A match is queued on a single background thread and
 * the call returns true at once, so handlers run one at a time in arrival order, after the caller
 * has already moved on. Frames that fail to parse, have no usable command or have no registered
 * handler return false, so the caller can deal with them another way.
 */
package com.dalrolio.ecg.chat.core.handler;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.transport.WebSocketMessageHandler;
import com.dalrolio.chat.common.helper.TaskHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.handler.impl.ChatCmdHandler;
import com.dalrolio.ecg.chat.core.handler.impl.GroupOperationHandler;
import com.dalrolio.ecg.chat.core.handler.impl.GroupPushHandler;
import com.dalrolio.ecg.chat.core.handler.impl.UserPushHandler;
import com.dalrolio.ecg.chat.core.transport.model.ChatRoomCmd;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ChatWebSocketMessageHandler implements WebSocketMessageHandler {
    private static final String TAG = "ChatWebSocketMessageHandler";

    /**
     * Written only during construction and only read afterwards. Several commands share one
     * handler instance, so any state that instance keeps is shared by all of its commands.
     */
    private final Map<String, ChatMessageHandler> mHandler = new HashMap<>();
    /**
     * A single thread keeps handler calls in arrival order. For example, a group_v2.create reply
     * is fully applied before a later push.group_v2.modifyname for the same group starts.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor(TaskHelper.createThreadFactory("ChatWebSocketMessageHandler"));
    private final JsonParser mJsonParser = new JsonParser();

    public ChatWebSocketMessageHandler() {
        initHandler();
    }

    private void initHandler() {
        UserPushHandler userPushHandler = new UserPushHandler();
        mHandler.put("push.user.status", userPushHandler);

        ChatCmdHandler chatCmdHandler = new ChatCmdHandler();
        mHandler.put("chat.send", chatCmdHandler);
        mHandler.put("chat.user", chatCmdHandler);

        mHandler.put("chat.sdkSetHasReadTimePoint", chatCmdHandler);
        mHandler.put("chat.sdkRecallMessage", chatCmdHandler);
        mHandler.put("chat.sdkSetLastTimePoint", chatCmdHandler);
        mHandler.put("push.chat.delete", chatCmdHandler);
        mHandler.put("push.chat.send", chatCmdHandler);
        mHandler.put("push.allianceMembersUpdate", chatCmdHandler);
        // Room replies go to the callbacks of their requests
        for (ChatRoomCmd roomCmd : ChatRoomCmd.values()) {
            mHandler.put(roomCmd.value(), chatCmdHandler);
        }

        // 群组相关操作
        GroupOperationHandler groupOperationHandler = new GroupOperationHandler();
        mHandler.put("group_v2.create", groupOperationHandler);
        mHandler.put("group_v2.kick", groupOperationHandler);
        mHandler.put("group_v2.modifyname", groupOperationHandler);
        mHandler.put("group_v2.invite", groupOperationHandler);
        mHandler.put("group_v2.quit", groupOperationHandler);
        mHandler.put("group_v2.disband", groupOperationHandler);

        // Split by prefix: the group_v2 commands above go to GroupOperationHandler, and the
        // push.group_v2 commands below go to GroupPushHandler, which also carries a tip message.
        GroupPushHandler groupPushHandler = new GroupPushHandler();
        mHandler.put("push.group_v2.create", groupPushHandler);
        mHandler.put("push.group_v2.modifyname", groupPushHandler);
        mHandler.put("push.group_v2.invite", groupPushHandler);
        mHandler.put("push.group_v2.kick", groupPushHandler);
        mHandler.put("push.group_v2.quit", groupPushHandler);
        mHandler.put("push.group_v2.disband", groupPushHandler);
    }

    @Override
    public boolean handlerMessage(String jsonMessage) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage: " + jsonMessage + ", \nMessageHandler: " + this);
            }
            // A frame that is not a JSON object makes getAsJsonObject throw, and the catch turns
            // that into false.
            JsonElement jsonElement = mJsonParser.parse(jsonMessage);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject != null && jsonObject.has("cmd")) {
                JsonElement cmdElement = jsonObject.get("cmd");
                // A numeric cmd such as 5 reads as "5" and simply finds no handler. A JSON null
                // cmd makes getAsString throw, which ends in the catch.
                String cmd = cmdElement.getAsString();
                if (TextUtils.isEmpty(cmd)) {
                    return false;
                }
                // The null check covers a key mapped to null. None of the puts in initHandler
                // stores null.
                if (mHandler.containsKey(cmd)) {
                    ChatMessageHandler messageHandler = mHandler.get(cmd);
                    if (messageHandler != null) {
                        // True here means the frame was accepted and queued, not that it was
                        // processed. Exceptions inside a handler never reach this method's catch,
                        // and the handlers in this package catch their own.
                        handlerMessage(messageHandler, cmd, jsonObject, jsonMessage);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage err:", e);
            }
        }
        return false;
    }

    /**
     * The same JsonObject reference that was parsed above is handed to the executor thread, which
     * is why the parameters are final.
     */
    private void handlerMessage(final ChatMessageHandler handler, final String cmd,
                                final JsonObject jsonObject, final String jsonMessage) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handler.handlerMessage(cmd, jsonObject, jsonMessage);
            }
        });
    }

}

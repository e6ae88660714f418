/*
 * Sends channel operations as chat messages through ChatTransportManager: delete sends
 * "chat.sdkSetLastTimePoint" and markAsRead sends "chat.sdkSetHasReadTimePoint". Each request
 * carries the channel id and the numeric channel type. Both methods skip the request silently on
 * bad input, use a TimeManager time reading as the request id, and only debug-log the reply.
 */
package com.dalrolio.ecg.chat.core.transport.impl;

import android.text.TextUtils;

import com.lanvetor.util.TimeManager;
import com.lanvetor.websocket.ECKWebSocketManagerObserver;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.transport.channel.ChannelOperationApi;
import com.dalrolio.ecg.chat.core.transport.model.ChannelDeleteParam;
import com.dalrolio.ecg.chat.core.transport.model.ChannelOperationParam;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.Map;

public class ChannelOperationApiImpl implements ChannelOperationApi {
    private static final String TAG = "ChannelOperationApiImpl";


    @Override
    public void delete(String channelId, ChannelType channelType) {
        // An empty or null channelId, or a null channelType, ends the call with nothing sent and
        // no error reported.
        if (TextUtils.isEmpty(channelId) || null == channelType) {
            return;
        }
        ChannelDeleteParam param = new ChannelDeleteParam(channelId, channelType.value());
        // The request id is a TimeManager millisecond time reading, not a counter.
        long requestId = TimeManager.getInstance().getCurrentTimeMS();

        ChatTransportManager.getInstance().sendChatMessage("chat.sdkSetLastTimePoint", requestId, param, new ECKWebSocketManagerObserver() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "serverData------------" + serverData);
                }
            }
        });
    }

    @Override
    public void markAsRead(String channelId, ChannelType channelType) {
        if (TextUtils.isEmpty(channelId) || null == channelType) {
            return;
        }
        // Unlike delete, the payload here is a ChannelOperationParam rather than a
        // ChannelDeleteParam, though it is built from the same two values.
        ChannelOperationParam param = new ChannelOperationParam(channelId, channelType.value());
        long requestId = TimeManager.getInstance().getCurrentTimeMS();

        ChatTransportManager.getInstance().sendChatMessage("chat.sdkSetHasReadTimePoint", requestId, param, new ECKWebSocketManagerObserver() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "serverData------------" + serverData);
                }
            }
        });

    }
}

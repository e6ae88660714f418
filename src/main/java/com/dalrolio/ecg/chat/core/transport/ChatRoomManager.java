/*
 * Joins and leaves chat rooms over the chat transport: each static method sends one ChatRoomCmd
 * command, and the observer it passes handles the server's reply. On a join reply the channelId is
 * read from the reply's "result" map, wrapped in a ChannelInfo, registered with
 * ECKChannelInfoWrapperManager and reported to Unity through notifyRoomJoin. The global and
 * language rooms also record that id in ChannelUtil. A quit reply is only reported to Unity.
 */
package com.dalrolio.ecg.chat.core.transport;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.channel.ECKChannelInfoWrapperManager;
import com.lanvetor.websocket.ECKWebSocketManagerObserver;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.helper.ChannelUtil;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.transport.model.ChatRoomCmd;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.Language;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChatRoomManager {
    private static final String TAG = "ChatRoomManager";

    /**
     * @description 加入世界聊天房间
     */
    public static void joinGlobalRoom() {

        // Sent with no parameters and outside any try block. The join is handled only inside the
        // observer, so this method returns before the room is joined.
        ChatTransportManager.getInstance().send( ChatRoomCmd.JOIN_GLOBAL_ROOM.value(), new ECKWebSocketManagerObserver() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "joinGlobalRoom serverData:" + serverData);
                }
                // The reply must hold a "result" map with a "channelId" entry, and the cast
                // assumes that map is a HashMap of strings. If "result" is missing, the next line
                // fails.
                HashMap<String, String> result = ((HashMap<String, String>) serverData.get("result"));
                String channelId = result.get("channelId");

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "joinGlobalRoom channelId:" + channelId);
                }
                ChannelInfo channelInfo = new ChannelInfo(channelId, ChannelType.GLOBAL);
                ECKChannelInfoWrapper channelInfoWrapper = new ECKChannelInfoWrapper(channelInfo);
                ECKChannelInfoWrapperManager.getInstance().addChannelInfoWrapper(channelInfoWrapper);

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "UnityFunAPI,joinGlobalRoom(),channelId:" + channelId);
                }
                UnityManager.get().getAPI().notifyRoomJoin( channelId,ChannelType.GLOBAL.value() );
                // Stored as the global channel id, kept apart from the id that joinSpecialRoom
                // stores with setChannelId.
                ChannelUtil.getInstance().setGlobalChannelId(channelId);
            }
        } );
    }

    /**
     * 加入特殊聊天房间
     *
     * @param language
     */
    public static void joinSpecialRoom(String language) {
        // Converts the language code with Language.from and delegates to the Language overload.
        joinSpecialRoom(Language.from(language));
    }

    /**
     * Joins the language room: the language is sent under the "language" key with JOIN_LOCAL_ROOM,
     * and the reply's channel is registered as LOCAL. Any exception thrown while building or
     * sending the request is caught and logged, so callers get no error back.
     */
    public static void joinSpecialRoom(Language language) {
        try {
            JSONObject params = new JSONObject();
            params.put("language",language);
            ChatTransportManager.getInstance().send( ChatRoomCmd.JOIN_LOCAL_ROOM.value(), params, new ECKWebSocketManagerObserver() {
                @Override
                public void onReceiveServerData(Map<String, Object> serverData) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "joinSpecialRoom serverData:" + serverData);
                    }
                    HashMap<String, String> result = ((HashMap<String, String>) serverData.get("result"));
                    String channelId = result.get("channelId");

                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "joinSpecialRoom channelId:" + channelId);
                    }
                    ChannelInfo channelInfo = new ChannelInfo(channelId, ChannelType.LOCAL);
                    ECKChannelInfoWrapper channelInfoWrapper = new ECKChannelInfoWrapper(channelInfo);
                    ECKChannelInfoWrapperManager.getInstance().addChannelInfoWrapper(channelInfoWrapper);

                    UnityManager.get().getAPI().notifyRoomJoin( channelId,ChannelType.LOCAL.value() );
                    // The local room id goes to setChannelId rather than setGlobalChannelId, so
                    // the two room ids stay separate.
                    ChannelUtil.getInstance().setChannelId(channelId);
                }
            });
        } catch (Exception e) {
            SDKLog.e(TAG, "joinSpecialRoom err:", e);
        }
    }

    /**
     * Joins a room of any type, sending channelType.value() as "channelType". A null channelType
     * throws here and is caught below. Unlike the two fixed rooms, no id is saved in ChannelUtil.
     */
    public static void joinRoom(String channelId,ChannelType channelType) {
        try {
            JSONObject params = new JSONObject();
            params.put("channelId",channelId);
            params.put("channelType",channelType.value());
            ChatTransportManager.getInstance().send( ChatRoomCmd.JOIN_ROOM.value(), params, new ECKWebSocketManagerObserver() {
                @Override
                public void onReceiveServerData(Map<String, Object> serverData) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onReceiveServerData serverData:" + serverData);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "joinSpecialRoom serverData:" + serverData);
                    }

                    HashMap<String, String> result = ((HashMap<String, String>) serverData.get("result"));
                    // This channelId comes from the reply and shadows the parameter. The id that
                    // is registered and reported is therefore the server's, while channelType is
                    // the one the caller passed.
                    String channelId = result.get("channelId");

                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "joinSpecialRoom channelId:" + channelId);
                    }
                    ChannelInfo channelInfo = new ChannelInfo(channelId, channelType);
                    ECKChannelInfoWrapper channelInfoWrapper = new ECKChannelInfoWrapper(channelInfo);
                    ECKChannelInfoWrapperManager.getInstance().addChannelInfoWrapper(channelInfoWrapper);

                    UnityManager.get().getAPI().notifyRoomJoin( channelId,channelType.value() );
                }
            });
        }catch(Exception e) {
            SDKLog.e(TAG,"joinRoom err:",e);
        }
    }


    /**
     * Leaves a room with QUIT_ROOM. The channel wrapper registered on join is not removed here,
     * and the reply only triggers notifyRoomQuit.
     */
    public static void quitRoom(String channelId,ChannelType channelType) {
        try {
            JSONObject params = new JSONObject();
            params.put("channelId",channelId);
            params.put("channelType",channelType.value());
            ChatTransportManager.getInstance().send( ChatRoomCmd.QUIT_ROOM.value(), params, new ECKWebSocketManagerObserver() {
                @Override
                public void onReceiveServerData(Map<String, Object> serverData) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onReceiveServerData serverData:" + serverData);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "joinSpecialRoom serverData:" + serverData);
                    }

                    HashMap<String, String> result = ((HashMap<String, String>) serverData.get("result"));
                    // As in joinRoom, the id reported to Unity is taken from the reply and paired
                    // with the caller's channelType.
                    String channelId = result.get("channelId");

                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "UnityFunAPI,notifyRoomQuit(),channelId:" + channelId);
                    }
                    UnityManager.get().getAPI().notifyRoomQuit( channelId,channelType.value() );
                }
            });
        }catch(Exception e) {
            SDKLog.e(TAG,"quitRoom err:",e);
        }
    }

}

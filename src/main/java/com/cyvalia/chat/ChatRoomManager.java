/*
 * Sends chat-room join and quit commands over the shared websocket manager and handles each server
 * reply in an observer callback. For each join, the channel id from the reply's result map is
 * wrapped in a channel info and controller, registered with the channel manager, and then
 * announced to Unity. The global and language joins also record the id in Utils under separate
 * setters, while the generic join does not, and quit replies only notify Unity. Exceptions thrown
 * while building the JSON payload or sending it are logged and not passed to the caller.
 */
package com.cyvalia.chat;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.network.ECKWebSocketManager;
import com.lanvetor.network.ECKWebSocketManagerObserver;
import com.cyvalia.chat.cmd.ChatRoomCmd;
import com.cyvalia.utils.Utils;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.language.Language;
import com.dalrolio.ecg.chatui.ui.model.ECKChannelType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChatRoomManager {

    /**
     * Log tag shared by every SDKLog call in this class.
     */
    private static final String TAG="ChatRoomManager";

    /**
     * 加入全球通用的 全球频道
     */
    public static void joinGlobalRoom(){
        // The global join sends only the command, with no payload, so the channel id comes
        // entirely from the reply.
        ECKWebSocketManager.getInstance().send(ChatRoomCmd.JOIN_GLOBAL_ROOM.value(),new ECKWebSocketManagerObserver() {
            @Override
            public void onReceiveServerData(Map<String, Object> map) {
                SDKLog.d(TAG,"joinGlobalRoom serverData:"+map);
                // The reply is read as result.channelId, and the cast requires the result entry to
                // be a HashMap.
                Map<String,Object> resultMap=(HashMap)map.get("result");
               String channelId= (String) resultMap.get("channelId");
                SDKLog.d(TAG,"joinGlobalRoom channelId:"+channelId);

                ECKChannelInfo channelInfo = new ECKChannelInfo(channelId, ECKChannelType.GLOBAL);

                // The controller is registered before Unity is notified, so the channel manager
                // already holds it when Unity learns of the join.
                ECKChannelController controller = new ECKChannelController(channelInfo);
                ECKChannelManager.getInstance().addChannelController(controller);

                SDKLog.d(TAG,"UnityFunAPI,joinGlobalRoom(),channelId:"+channelId);
                //SDK->UNITY
                UnityManager.get().getAPI().notifyRoomJoin(channelId,ECKChannelType.GLOBAL.value());

                // The global id has its own setter, so a later language join, which calls
                // setChannelId, does not overwrite it.
                Utils.getInstance().setGlobalChannelId(channelId);
            }
        });
    }

    /**
     * 加入某一种语言 特定频道
     * @param languageName
     */
    public static void joinSpecialRoom(String languageName){
        // Resolves the name to a Language and delegates to the overload below.
        Language language = Language.from(languageName);
        joinSpecialRoom(language);
    }

    /**
     * 加入某一种语言 特定频道
     * @param language
     */
    public static void joinSpecialRoom(Language language){
        try {
            JSONObject data = new JSONObject();
            // The Language instance itself is stored under the language key of the request.
            data.put("language", language);
            ECKWebSocketManager.getInstance().send(ChatRoomCmd.JOIN_LOCAL_ROOM.value(), data, new ECKWebSocketManagerObserver() {
                @Override
                public void onReceiveServerData(Map<String, Object> map) {
                    SDKLog.d(TAG, "joinSpecialRoom serverData:" + map);
                    Map<String, Object> resultMap = (HashMap) map.get("result");
                    String channelId = (String) resultMap.get("channelId");
                    SDKLog.d(TAG, "joinSpecialRoom channelId:" + channelId);

                    // Every language channel is registered as LOCAL, whatever the language.
                    ECKChannelInfo channelInfo = new ECKChannelInfo(channelId, ECKChannelType.LOCAL);
                    ECKChannelController controller = new ECKChannelController(channelInfo);
                    ECKChannelManager.getInstance().addChannelController(controller);

                    //SDK->UNITY
                    UnityManager.get().getAPI().notifyRoomJoin(channelId, ECKChannelType.LOCAL.value());
                    // Each language join replaces the stored channel id, so only the most recent
                    // one is kept.
                    Utils.getInstance().setChannelId(channelId);
                }
            });
        }catch (Exception e){
            SDKLog.e(TAG, "joinSpecialRoom err:" ,e);
        }
    }


    public static void joinRoom(String channelId,ECKChannelType channelType){
        try {
            JSONObject data = new JSONObject();
            // The request carries the caller's id and type, with the type sent in its value()
            // form.
            data.put("channelId",channelId);
            data.put("channelType", channelType.value());
            ECKWebSocketManager.getInstance().send(ChatRoomCmd.JOIN_ROOM.value(), data, new ECKWebSocketManagerObserver() {
                @Override
                public void onReceiveServerData(Map<String, Object> map) {
                    SDKLog.d(TAG, "onReceiveServerData serverData:" + map);
                    SDKLog.d(TAG, "joinSpecialRoom serverData:" + map);
                    Map<String, Object> resultMap = (HashMap) map.get("result");
                    // This local shadows the parameter, so the controller and Unity receive the id
                    // from the reply, not the one that was requested.
                    String channelId = (String) resultMap.get("channelId");
                    SDKLog.d(TAG, "joinSpecialRoom channelId:" + channelId);

                    // The channel type comes from the method parameter, because the reply is not
                    // read for it.
                    ECKChannelInfo channelInfo = new ECKChannelInfo(channelId,channelType);
                    ECKChannelController controller = new ECKChannelController(channelInfo);
                    ECKChannelManager.getInstance().addChannelController(controller);

                    //SDK->UNITY
                    UnityManager.get().getAPI().notifyRoomJoin(channelId, channelType.value());
                }
            });
        }catch (Exception e){
            SDKLog.e(TAG, "joinRoom err:" ,e);
        }
    }

    public static void quitRoom(String channelId,ECKChannelType channelType){
        try {
            JSONObject data = new JSONObject();
            data.put("channelId",channelId);
            data.put("channelType", channelType.value());
            // Quit sends the same payload shape as joinRoom, under the QUIT_ROOM command.
            ECKWebSocketManager.getInstance().send(ChatRoomCmd.QUIT_ROOM.value(), data, new ECKWebSocketManagerObserver() {
                @Override
                public void onReceiveServerData(Map<String, Object> map) {
                    SDKLog.d(TAG, "onReceiveServerData serverData:" + map);
                    SDKLog.d(TAG, "joinSpecialRoom serverData:" + map);
                    Map<String, Object> resultMap = (HashMap) map.get("result");
                    String channelId = (String) resultMap.get("channelId");
                    SDKLog.d(TAG, "UnityFunAPI,notifyRoomQuit(),channelId:" + channelId);
                    //SDK->UNITY
                    UnityManager.get().getAPI().notifyRoomQuit(channelId,channelType.value());
                }
            });
        }catch (Exception e){
            SDKLog.e(TAG, "quitRoom err:" ,e);
        }
    }

}

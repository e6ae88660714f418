/*
 * Sends group-chat commands (create, rename, invite, kick, quit, disband, list all) to the server
 * through ChatTransportManager. Each method builds a small parameter map, gives the request an
 * event id taken from the current time in milliseconds, and registers an anonymous
 * ECKWebSocketManagerObserver for the reply. When the server answers, the raw reply map goes
 * unchanged to the caller's ECKGroupCommandListener, if one was given. The methods do no parsing
 * and keep no local state; ECKGroupManager reads the replies and updates local data.
 */
package com.lanvetor.group;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.lanvetor.websocket.ECKWebSocketManagerObserver;
import com.lanvetor.util.TimeManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless, so a single instance can serve every call; it is created once, inside
 * ECKGroupManager.
 */
public class ECKGroupCommandImplement implements ECKGroupCommandInterface {

    @Override
    public void create(String groupName,  List<String> userIds, ECKGroupCommandListener callback) {
        // With an empty member list nothing is sent and the callback is never called, so callers
        // get no reply at all.
        if (userIds.size() < 1) {
            return;
        }

        // The event id is the current time in milliseconds as a decimal string, passed to sendData
        // together with the command name.
        String eventId = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());
        Map<String, Object> params=new HashMap<>();
        params.put("name", groupName);
        params.put("userIds", userIds);
        // The reply arrives later through the observer, not as a return value of sendData.
        ChatTransportManager.getInstance().sendData("group_v2.create", eventId,
                params, new ECKWebSocketManagerObserver(){

                    @Override
                    public void onReceiveServerData(Map<String, Object> dataDic) {
                        // The callback may be null; the command is still sent and the reply is
                        // simply dropped.
                        if(callback != null){
                            callback.onResponse(dataDic);
                        }
                    }
                });
    }

    @Override
    public void changeName(String groupId, String newGroupName, ECKGroupCommandListener callback) {
        // A missing group id or an empty new name stops the call before anything is sent, and the
        // callback is never called.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        if (TextUtils.isEmpty(newGroupName)) {
            return;
        }
        String eventId = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());
        Map<String, Object> params=new HashMap<>();
        params.put("channelId", groupId);
        params.put("name", newGroupName);
        ChatTransportManager.getInstance().sendData("group_v2.modifyname", eventId, params,
                new ECKWebSocketManagerObserver(){

                    @Override
                    public void onReceiveServerData(Map<String, Object> dataDic) {

                        if(callback != null){
                            callback.onResponse(dataDic);
                        }

                    }
                });

    }

    @Override
    public void invite(String groupId, List<String> userIds, ECKGroupCommandListener callback) {
        // Unlike create and changeName, invite sends without checking its arguments, so empty ids
        // or lists reach the server unchanged.
        String eventId = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());
        Map<String, Object> params=new HashMap<>();
        params.put("channelId", groupId);
        params.put("userIds", userIds);
        ChatTransportManager.getInstance().sendData("group_v2.invite", eventId, params, new ECKWebSocketManagerObserver(){

            @Override
            public void onReceiveServerData(Map<String, Object> dataDic) {
                if(callback != null){
                    callback.onResponse(dataDic);
                }

            }
        });
    }

    @Override
    public void kick(String groupId, List<String> userIds, ECKGroupCommandListener callback) {
        String eventId = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());
        Map<String, Object> params=new HashMap<>();
        params.put("channelId", groupId);
        params.put("userIds", userIds);
        ChatTransportManager.getInstance().sendData("group_v2.kick", eventId, params, new ECKWebSocketManagerObserver(){

            @Override
            public void onReceiveServerData(Map<String, Object> dataDic) {
                if(callback != null){
                    callback.onResponse(dataDic);
                }
            }
        });
    }

    @Override
    public void quit(String groupId, ECKGroupCommandListener callback) {
        String eventId = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());
        Map<String, Object> params=new HashMap<>();
        params.put("channelId", groupId);
        // quit and disband send only the channel id; the server decides from the connection which
        // user is acting.
        ChatTransportManager.getInstance().sendData("group_v2.quit", eventId, params, new ECKWebSocketManagerObserver(){

            @Override
            public void onReceiveServerData(Map<String, Object> dataDic) {
                if(callback != null){
                    callback.onResponse(dataDic);
                }
            }
        });
    }

    @Override
    public void disband(String groupId, ECKGroupCommandListener callback) {
        String eventId = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());
        Map<String, Object> params=new HashMap<>();
        params.put("channelId", groupId);
        ChatTransportManager.getInstance().sendData("group_v2.disband", eventId, params, new ECKWebSocketManagerObserver(){

            @Override
            public void onReceiveServerData(Map<String, Object> dataDic) {
                if(callback != null){
                    callback.onResponse(dataDic);
                }
            }
        });
    }

    @Override
    public void getAllGroup(ECKGroupCommandListener callback) {
        String eventId = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());

        // Listing all groups needs no arguments, so an empty parameter map is sent.
        HashMap<String, Object> params=new HashMap<>();

        ChatTransportManager.getInstance().sendData("group_v2.all", eventId, params, new ECKWebSocketManagerObserver(){

            @Override
            public void onReceiveServerData(Map<String, Object> dataDic) {
                if(callback != null){
                    callback.onResponse(dataDic);
                }
            }
        });
    }
}

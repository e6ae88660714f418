/*
 * Gives the app group-chat operations and keeps local channel data in line with the server's
 * replies. Each public method passes its request to ECKGroupCommandImplement and then handles the
 * reply. Create, rename, invite and kick read the "result" channel map and pass it to
 * updateLocalChannelInfoByServerData. That method updates the group's owner, name and members on
 * its ECKChannelController and saves the channel through ECKDBManager. Quit and disband delete the
 * local channel instead, and getAllGroup runs the same update for every channel in the list. The
 * caller's listener is called last, after local data has changed.
 */
package com.lanvetor.group;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.common.ECKFinishListener;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.util.ECKSafe;
import com.cyvalia.service.model.UserInfo;
import com.cyvalia.user.UserManager;
import com.cyvalia.utils.UserUtils;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.ui.model.ECKChannelType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ECKGroupManager implements ECKGroupManagerInterface {
    private String TAG = "ECKGroupManager";

    /**
     * Sends the raw network commands; this class only reads their replies.
     */
    private final ECKGroupCommandImplement commandImplement;

    /**
     * Created eagerly when the class loads; every caller shares this one instance and its command
     * sender.
     */
    private static final ECKGroupManager ourInstance = new ECKGroupManager();
    public static ECKGroupManager getInstance() {
        return ourInstance;
    }


    private ECKGroupManager(){
        this.commandImplement = new ECKGroupCommandImplement();
    }

    @Override
    public void create(String groupName, List<String> userIds, ECKGroupManagerListener callback) {
        // If the reply has no channel id, the method stops early and never calls the caller's
        // callback.
        commandImplement.create(groupName, userIds, new ECKGroupCommandListener() {
            @Override
            public void onResponse(Map<String, Object> dataDic) {
                // 服务器创建成功之后，返回的ResultData 直接是 通道的信息，包含了通道ID
                Map<String, Object> rcDataDic = ECKSafe.mapForMapKey(dataDic, "result");

                String channelId = ECKSafe.stringForMapKey(rcDataDic,"channelId");
                if(TextUtils.isEmpty(channelId))
                {
                    return;
                }
                // A type other than GROUP is only logged; the channel is still handled as a GROUP
                // channel below.
                int channelType = ECKSafe.intForMapKey(rcDataDic,"channelType");
                if (channelType != ECKChannelType.GROUP.value()) {
                    SDKLog.d(TAG, "create服务器返回的普通群聊Channel Type和本地定义的不一样？服务器:" + channelType + "，本地:" + ECKChannelType.GROUP.value());
                }

                // The returned controller is not used here;
                // updateLocalChannelInfoByServerDataContainResult looks it up again by the same
                // id.
                ECKChannelManager.getInstance().getChannelController(channelId, ECKChannelType.GROUP);
                updateLocalChannelInfoByServerDataContainResult(dataDic);

                // The callback gets the new channel id only after local data and the database have
                // been updated.
                if(callback != null){
                    callback.onFinish(channelId);
                }

            }
        });
    }

    @Override
    public void changeName(String channelId, String newGroupName, ECKGroupManagerListener callback) {
        commandImplement.changeName(channelId, newGroupName, new ECKGroupCommandListener() {
            @Override
            public void onResponse(Map<String, Object> dataDic) {
                // Rename, invite and kick all expect the full updated channel in "result"; if it
                // is missing, the update is skipped but the callback still runs.
                updateLocalChannelInfoByServerDataContainResult(dataDic);
                if(callback != null){
                    callback.onFinish(channelId);
                }
            }
        });
    }

    @Override
    public void invite(String channelId, List<String> userIds, ECKGroupManagerListener callback) {
        commandImplement.invite(channelId, userIds, new ECKGroupCommandListener() {
            @Override
            public void onResponse(Map<String, Object> dataDic) {
                updateLocalChannelInfoByServerDataContainResult(dataDic);

                if(callback != null){
                    callback.onFinish(channelId);
                }
            }
        });
    }

    @Override
    public void kick(String channelId, List<String> userIds, ECKGroupManagerListener callback) {
        commandImplement.kick(channelId, userIds, new ECKGroupCommandListener() {
            @Override
            public void onResponse(Map<String, Object> dataDic) {
                updateLocalChannelInfoByServerDataContainResult(dataDic);

                if(callback != null){
                    callback.onFinish(channelId);
                }
            }
        });
    }

    @Override
    public void quit(String channelId, ECKGroupManagerListener callback) {
        commandImplement.quit(channelId, new ECKGroupCommandListener() {
            @Override
            public void onResponse(Map<String, Object> dataDic) {
                // Local data is deleted whatever the reply says, since the code checks no success
                // field.
                ECKChannelManager.getInstance().deleteNormalGroupChannel(channelId); //删除本地保存的通道信息
                if(callback != null){
                    callback.onFinish(channelId);
                }
            }
        });
    }

    @Override
    public void disband(String channelId, ECKGroupManagerListener callback) {
        commandImplement.disband(channelId, new ECKGroupCommandListener() {
            @Override
            public void onResponse(Map<String, Object> dataDic) {
                ECKChannelManager.getInstance().deleteNormalGroupChannel(channelId); //删除本地保存的通道信息
                if(callback != null){
                    callback.onFinish(channelId);
                }
            }
        });
    }

    @Override
    public void getAllGroup(ECKFinishListener callback) {

        commandImplement.getAllGroup(new ECKGroupCommandListener() {
            @Override
            public void onResponse(Map<String, Object> dataDic) {
                // Each item in "result" should be one channel map; items that are not maps, or
                // have no channelId, are logged or skipped without stopping the loop.
                for (Object obj : ECKSafe.arryListForMapKey(dataDic, "result")) {
                    if (obj instanceof Map) {
                        Map<String, Object> channelInfoDic = (Map<String, Object>) obj;

                        String channelId = ECKSafe.stringForMapKey(channelInfoDic, "channelId");
                        if(TextUtils.isEmpty(channelId))
                        {
                            SDKLog.d(TAG, "getAllGroup 普通群聊信息里面没有 channelId 字段？");
                            continue;
                        }

                        int channelType = ECKSafe.intForMapKey(channelInfoDic, "channelType");
                        if (channelType != ECKChannelType.GROUP.value()) {
                            SDKLog.d(TAG, "getAllGroup 服务器返回的普通群聊Channel Type和本地定义的不一样？服务器:" + channelType + "，本地:" + ECKChannelType.GROUP.value());
                        }

                        // Done for each listed group before its update, the same as in create; the
                        // returned controller is not used here.
                        ECKChannelManager.getInstance().getChannelController(channelId, ECKChannelType.GROUP);
                        // The list items are channel maps themselves, so the form that takes a
                        // bare map is used, with no "result" unwrapping.
                        updateLocalChannelInfoByServerData(channelInfoDic);
                    }else
                    {
                        SDKLog.d(TAG, "getAllGroup 服务器返回的群信息数据不是 Map类型？");
                    }
                }
                // Called once after the whole list has been processed, even when the list was
                // empty.
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Unwraps the reply's "result" map and passes it on; a reply without that key changes nothing.
     */
    public  void  updateLocalChannelInfoByServerDataContainResult(Map<String, Object> dataDic) {
        Map<String, Object> rcData = ECKSafe.mapForMapKey(dataDic, "result");
        if(rcData == null)
        {
            return;
        }
         updateLocalChannelInfoByServerData(rcData);
    }

    /**
     * Writes server channel data into a channel that already exists locally. If the id is missing
     * or no controller or channelInfo exists, nothing is written. Owner and name are always
     * overwritten, and members only when a non-empty members map is sent.
     */
    public  void  updateLocalChannelInfoByServerData(Map<String, Object> rcData) {

        if(rcData == null)
        {
            return;
        }

        String channelId = ECKSafe.stringForMapKey(rcData,"channelId");
        if(TextUtils.isEmpty(channelId))
        {
            return;
        }

        int channelType = ECKSafe.intForMapKey(rcData,"channelType");
        if (channelType != ECKChannelType.GROUP.value()) {
            SDKLog.d(TAG, "changeName服务器返回的普通群聊Channel Type和本地定义的不一样？服务器:" + channelType + "，本地:" + ECKChannelType.GROUP.value());
        }

        ECKChannelController channelController = ECKChannelManager.getInstance().getChannelController(channelId, ECKChannelType.GROUP);
        // If the controller or its channelInfo is missing, the method stops here, so nothing is
        // written to the database.
        if(channelController == null || (channelController != null && channelController.channelInfo == null)) //本地信息都还不存在
        {
            return;
        }

        // "founder" is stored as the owner; both fields are replaced with whatever ECKSafe
        // returns, even when the key is missing.
        channelController.channelInfo.groupOwner = ECKSafe.stringForMapKey(rcData,"founder");
        channelController.channelInfo.groupName = ECKSafe.stringForMapKey(rcData,"name");

        // Members are updated before the save so the stored record includes the new member list.
        updateGroupMembers(channelController, rcData);
        ECKDBManager.getInstance().getChannelDB().updateChannel(channelController.channelInfo);
    }

    /**
     * Rebuilds memberUids from the "members" map, keyed by user id. Each valid entry is also saved
     * as a user through UserManager, and the list is replaced only when the map is non-empty.
     */
    private void updateGroupMembers(ECKChannelController channelController, Map<String, Object> channelDic)
    {
        if (channelController == null || channelDic == null || channelDic.isEmpty()) {
            return;
        }
        Map<String, Object> membersDic = ECKSafe.mapForMapKey(channelDic, "members");

        if ( membersDic.isEmpty() ) {
            return;
        }

        // Sized to the map, but the list holds only entries that were parsed without error.
        ArrayList<String> memberUids = new ArrayList<>(membersDic.size());
        for (Map.Entry<String, Object> entry : membersDic.entrySet() ) {
            try {
                Map<String, Object> entryData = null;
                // Entries whose value is null or not a map are skipped. Example: {"a": {...}, "b":
                // null} gives memberUids ["a"].
                if(entry.getValue() == null)
                {
                    continue;
                }
                if(entry.getValue() instanceof Map)
                {
                    entryData =  (Map<String, Object>)entry.getValue();
                }

                if(entryData == null)
                {
                    continue;
                }

                // The map key is passed as the user id, together with that user's data map.
                UserInfo userInfo = UserUtils.parse(entry.getKey(), entryData);

                UserManager.getInstance().updateOrInsertUser(userInfo);
                // The id is added only after the user was saved, so a member that throws while
                // parsing or saving is left out of the list.
                memberUids.add(entry.getKey());
            }catch(Exception e)
            {
                // The failure is logged and the loop goes on, so one bad member does not stop the
                // others.
                SDKLog.d(TAG, "updateGroupMembers-e:" + e.getMessage());

            }
        }
        // Replaces the old list entirely; users missing from this reply are no longer members. The
        // order follows the map's iteration order.
        channelController.channelInfo.memberUids = memberUids;
    }
}

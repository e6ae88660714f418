/*
 * Builds MessageInfo objects for outgoing messages and turns server message maps into MessageInfo.
 * The send-side factories stamp data version 1, a random local UUID and the current time from
 * TimeManager. createPhoto reuses createMessageInfoWithText, then swaps in the image show type and
 * a size-only extra. parseServerMessages feeds each map to parseServerMessage, which rejects data
 * versions above 1 and works out the channel id. It also decodes the optional extra and gameExtra
 * maps, sets the mention flag and passes the sender's info to UserManager.
 */
package com.dalrolio.ecg.chat.core.helper;

import com.lanvetor.util.ECKMapJsonUtil;
import com.lanvetor.util.TimeManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.common.ECKSafe;
import com.dalrolio.ecg.chatui.utils.UserUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfoHelper {

    private static final String TAG = "MessageInfoHelper";


    /**
     * 创建一条消息
     *
     * @param channelInfo   当前所发送消息的 频道
     * @param extra         附加消息体
     * @param gameMsgType   游戏消息类型
     * @param gameExtra     游戏消息体
     */
    public static MessageInfo create(ChannelInfo channelInfo, String text, MessageShowType type, MessageInfoExtra extra,
                                     int gameMsgType, JSONObject gameExtra) {
        // The sender comes from UserManager's current user. channelInfo and its channel type must
        // be non-null because both are dereferenced below. No status is set here, unlike
        // createMessageInfoWithText.
        MessageInfo msg = new MessageInfo();
        msg.setDataVersion(1);
        msg.setLocalUUID(UUID.randomUUID().toString());
        msg.setContent(text);
        msg.setSendLocalTime(TimeManager.getInstance().getCurrentTimeMS());

        // A null type falls back to show type 0 instead of failing.
        msg.setShowType(type == null ? 0 : type.value());
        msg.setGameType(gameMsgType);

        msg.setSenderUserId(UserManager.getInstance().getCurrentUserId());

        msg.setAtUids("");

        msg.setChannelId(channelInfo.getChannelId());
        // In a one-to-one channel the channel id is the peer's user id, so it doubles as the
        // receiver; other channel types leave the receiver unset.
        if (ChannelType.SINGLE == channelInfo.getChannelType()) {
            msg.setReceiverUserId(channelInfo.getChannelId());
        }

        msg.setRoomId(channelInfo.getRoomId());
        msg.setChannelType(channelInfo.getChannelType().value());
        msg.setAppExtra(extra);
        msg.setGameExtra(gameExtra);

        return msg;

    }

    public static MessageInfo createVoice(String channelId, String channelDomainId, ChannelType channelType,
                                          String userId, String text, String localPath, String md5, int duration) {
        // Unlike the other factories, the sender id comes from the caller rather than the current
        // user, and no status is set. channelType must be non-null since value() is called on it.
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setDataVersion(1);
        messageInfo.setSenderUserId(userId);
        messageInfo.setChannelId(channelId);
        messageInfo.setRoomId(channelDomainId);
        messageInfo.setChannelType(channelType.value());
        messageInfo.setShowType(MessageShowType.VOICE.value());
        messageInfo.setContent(text);
        if (channelType == ChannelType.SINGLE) {
            messageInfo.setReceiverUserId(channelId);
        }
        messageInfo.setSendLocalTime(TimeManager.getInstance().getCurrentTimeMS());
        messageInfo.setLocalUUID(UUID.randomUUID().toString());
        // The voice file's local path, checksum and duration go into public fields rather than
        // into the extra object.
        messageInfo.localFilePath = localPath;
        messageInfo.fileMd5 = md5;
        messageInfo.duration = duration;
        return messageInfo;
    }

    public static MessageInfo createPhoto(String channelId, String channelDomainId, ChannelType channelType,
                                          String text, String localPath, int width, int height) {
        // Sender, server id, SENDING status and receiver come from the text factory. Its extra is
        // null because a photo-only extra replaces it below.
        MessageInfo msg = createMessageInfoWithText(channelId, channelDomainId, channelType, text, null);
        //设置消息类型
        msg.setShowType(MessageShowType.IMAGE.value());
        msg.localFilePath = localPath;

        // The extra carries only the width and height; the image itself is referenced through
        // localFilePath.
        MessageInfoExtra msgInfoExtra = new MessageInfoExtra();
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setPhotoWidth(width);
        photoInfo.setPhotoHeight(height);
        msgInfoExtra.setPhotoInfo(photoInfo);
        msg.setAppExtra(msgInfoExtra);
        return msg;
    }

    /**
     * 创建一条自定义文本消息
     *
     * @param channelId     频道Id
     * @param roomId        房间编号
     * @param channelType   频道类型
     * @param text          文本内容
     * @return msg 消息实体
     */
    public static MessageInfo createMessageInfoWithText(String channelId, String roomId, ChannelType channelType,
                                                        String text, MessageInfoExtra msgInfoExtra) {
        // Needs a current user, since getCurrentUser() is dereferenced for the server id. Status
        // starts as SENDING.
        MessageInfo msg = new MessageInfo();
        msg.setDataVersion(1);
        msg.setLocalUUID(UUID.randomUUID().toString());
        msg.setContent(text);
        msg.setSendLocalTime(TimeManager.getInstance().getCurrentTimeMS());

        msg.setShowType(MessageShowType.TEXT.value());
        msg.setSenderUserId(UserManager.getInstance().getCurrentUserId());
        msg.setSenderServerId(UserManager.getInstance().getCurrentUser().getServerId());
        msg.setChannelId(channelId);
        msg.setStatus(MessageStatus.SENDING);
        if (channelType == ChannelType.SINGLE) {
            msg.setReceiverUserId(channelId);
        }
        msg.setRoomId(roomId);
        msg.setChannelType(channelType.value());
        msg.setAppExtra(msgInfoExtra);
        return msg;
    }

    /**
     * 从服务端 消息构造 MessageInfo
     */
    public static ArrayList<MessageInfo> parseServerMessages(ArrayList<Map<String, Object>> msgsArray) {
        // Null or empty input returns null, not an empty list. Callers must handle both a null
        // result and an empty list, which is returned when every entry is skipped.
        if (msgsArray == null || msgsArray.size() < 1) {
            return null;
        }

        ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();
        for (Map<String, Object> map : msgsArray) {
            // Null or empty maps, and maps that parseServerMessage rejects, are dropped. For three
            // maps where one has dataVersion 2, the result holds two messages.
            if (map == null || map.size() < 1) {
                continue;
            }

            MessageInfo msg = parseServerMessage(map);
            if (msg == null) {
                continue;
            }

            messages.add(msg);
        }

        return messages;
    }


    /**
     * 从服务端单条消息构造 MessageInfo
     */
    public static MessageInfo parseServerMessage(Map<String, Object> messageMap) {
        if (messageMap == null || messageMap.size() < 1) {
            return null;
        }
        int dataVersion = ECKSafe.intForMapKey(messageMap, "dataVersion");
        // Any version above 1 returns null, which parseServerMessages treats as a skip; 1 and
        // lower are parsed.
        if (dataVersion > 1) {

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "当前版本不支持的消息版本格式：" + dataVersion);
            }
            return null; // 不支持的版本格式， 不做处理
        }

        MessageInfo msg = new MessageInfo();
        msg.setDataVersion(dataVersion);

        msg.setChannelType(ECKSafe.intForMapKey(messageMap, "channelType"));
        msg.setSenderUserId(ECKSafe.stringForMapKey(messageMap, "senderUserId"));
        msg.setReceiverUserId(ECKSafe.stringForMapKey(messageMap, "receiverUserId"));

        // For one-to-one chats the channel id is the other party. With current user A, sender A
        // and receiver B gives channel B, and sender B with receiver A also gives channel B. Other
        // channel types take channelId straight from the map.
        if (ChannelType.SINGLE == msg.getChannelType()) {
            String userId = UserManager.getInstance().getCurrentUserId();
            if (msg.getSenderUserId().equals(userId)) { // 自己发的，Channel id为：receiverUserId.
                msg.setChannelId(msg.getReceiverUserId());
            } else {
                msg.setChannelId(msg.getSenderUserId());
            }
        } else {
            msg.setChannelId(ECKSafe.stringForMapKey(messageMap, "channelId"));
        }

        msg.setSendLocalTime(ECKSafe.longForMapKey(messageMap, "sendLocalTime"));
        msg.setServerTime(ECKSafe.longForMapKey(messageMap, "serverTime"));
        // The map keys are spelled localUUid and serverUUid.
        msg.setLocalUUID(ECKSafe.stringForMapKey(messageMap, "localUUid"));
        msg.setServerUUID(ECKSafe.stringForMapKey(messageMap, "serverUUid"));
        msg.setContent(ECKSafe.stringForMapKey(messageMap, "content"));

        msg.setStatus(MessageStatus.RECEIVED); // 从服务端拉取消息的，都是已经发送成功的
        msg.setShowType(ECKSafe.intForMapKey(messageMap, "showType"));
        msg.setGameType(ECKSafe.intForMapKey(messageMap, "gameType"));

        // Only the value 1 counts as clicked; any other value is false.
        msg.isClicked = (ECKSafe.intForMapKey(messageMap, "isClicked") == 1); // 是否已点击过消息

        Object extraObj = messageMap.get("extra");
        // Only a Map-typed extra is decoded; any other value leaves appExtra unset. The map goes
        // through a JSON string so that JSONHelper can bind it to MessageInfoExtra.
        if (extraObj instanceof Map) {
            Map<String, Object> extraMap = (Map<String, Object>) extraObj;
            String appExtraJson = ECKMapJsonUtil.jsonStringForMap(extraMap);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, " msgInfo appExtra：" + appExtraJson);
            }
            msg.setAppExtra(JSONHelper.fromJson(appExtraJson, MessageInfoExtra.class));

            try { // 不让异常影响到后续流程
                if (msg.getAppExtra() != null) {

                    // 仅只对 appExtra 中的消息有效
                    if (msg.getAppExtra().getAtUsers() != null) {
                        String myUid = UserManager.getInstance().getCurrentUserId();
                        // The first matching entry decides: an at-all entry sets mentioned to 1,
                        // and an entry for the current user sets 2. With entries [me, all] the
                        // result is 2; with [all, me] it is 1. With no match, mentioned keeps
                        // whatever value it had.
                        for (MessageAtUserInfo atUserInfo : msg.getAppExtra().getAtUsers()) {
                            if (atUserInfo == null) {
                                continue;
                            }
                            if (atUserInfo.isAtAll()) { // 有人 at 所有人
                                msg.mentioned = 1;
                                break;
                            }
                            // 看是否有@我的信息
                            if (myUid != null && myUid.equals(atUserInfo.getUserId())) {
                                msg.mentioned = 2;
                                break;  // 被 at 了，退出循环
                            }
                        }
                    }

                    // 版本 2.2.0 扩展消息内容
                    if (SwitchManager.get().isSDKVersion220Enable()) {
                        // Duration, MD5 and media URL are copied out of the extra only when this
                        // switch is on; otherwise they stay unset even if the extra holds them.
                        MessageInfoExtra appInfoExtra = msg.getAppExtra();
                        msg.duration = appInfoExtra.getDuration();
                        msg.fileMd5 = appInfoExtra.getFileMd5();
                        msg.mediaUrl = appInfoExtra.getMediaUrl();
                    }
                    if (SwitchManager.get().isSDKVersion230Enable()){
                        // The recall flag is likewise copied only behind its own switch.
                        msg.setRecalled(msg.getAppExtra().getRecall());
                    }
                }
            } catch (Exception e) {
                // On failure the message is still returned with the fields set so far; the error
                // is only logged in debug mode.
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, " msgInfo appExtra, err：", e);
                }
            }
        }

        Object gameExtra = messageMap.get("gameExtra");
        // gameExtra is turned into a JSONObject through a JSON string. A JSONException is logged
        // in debug mode and leaves gameExtra unset.
        if (gameExtra != null) {
            try {
                Map<String, Object> gameExtraMap = (Map<String, Object>) gameExtra;
                String gameExtraJson = ECKMapJsonUtil.jsonStringForMap(gameExtraMap);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, " msgInfo gameExtra：" + gameExtraJson);
                }
                msg.setGameExtra(new JSONObject(gameExtraJson));
            } catch (JSONException e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, " msgInfo gameExtra err：", e);
                }
            }
        }

        // senderInfo
        Map<String, Object> senderInfoMap = (Map<String, Object>) messageMap.get("senderInfo");
        // Sender info is parsed from the sender id and the senderInfo map, even when that map is
        // absent. It is then handed to UserManager.updateOrInsertUserInfo, so every successful
        // parse also touches the user store.
        msg.setSenderInfo(UserUtil.parse(msg.getSenderUserId(), senderInfoMap));
        UserManager.getInstance().updateOrInsertUserInfo(msg.getSenderInfo());

        return msg;
    }

}

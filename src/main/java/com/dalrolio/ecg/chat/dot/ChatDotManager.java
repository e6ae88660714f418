/*
 * Collects analytics dots for the chat SDK and forwards them to the Unity dot interface and a BI
 * library. Every dot overload builds a map or JSONObject and funnels into dot(key, json, sensor).
 * The HashMap overload also sends a BI event when the BI switch is on, and init first configures
 * BiManager with the product, URL and package name. Open-chat-view timing is collected step by
 * step in a list, then reported once per process behind a static flag.
 */
package com.dalrolio.ecg.chat.dot;

import android.content.Context;

import com.bi.demo.BiManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.AppHelper;
import com.dalrolio.chat.common.helper.DeviceHelper;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.DeviceInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityDotAPI;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.utils.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatDotManager implements UnityDotAPI {

    private static final String TAG = "ChatDotManager";
    /**
     * This flag is static, so once any instance has reported the open-chat timing, later calls on
     * every instance return early for the life of the process.
     */
    private static boolean hasDotOpenChatViewCostTime = false;
    // dot打点
    public static final String TAG_REQUEST_HISTORY_URL = "TAG_REQUEST_HISTORY_URL";
    public static final String TAG_HISTORY_RESPONSE_TYPE_SIZE = "TAG_HISTORY_RESPONSE_TYPE_SIZE";
    public static final String TAG_HISTORY_RESPONSE_INSERT_TYPE_SIZE = "TAG_HISTORY_RESPONSE_INSERT_TYPE_SIZE";
    public static final String TAG_USER_LOGIN = "TAG_USER_LOGIN";
    public static final String TAG_USER_LOGIN_RESPONSE = "TAG_USER_LOGIN_RESPONSE";
    public static final String TAG_CHANNEL_DB_TOTAL_MESSAGE_SIZE = "TAG_CHANNEL_DB_TOTAL_MESSAGE_SIZE";
    public static final String TAG_CHANNEL_SHOW_MESSAGE_SIZE = "TAG_CHANNEL_SHOW_MESSAGE_SIZE";
    public static final String TAG_GLOBAL_CONFIG = "TAG_GLOBAL_CONFIG";
    public static final String TAG_GLOBAL_CONFIG_RESPONSE = "TAG_GLOBAL_CONFIG_RESPONSE";
    public static final String TAG_SWITCH = "TAG_SWITCH";
    public static final String TAG_SWITCH_RESPONSE = "TAG_SWITCH_RESPONSE";
    public static final String TAG_ALLIANCE_CONTACT = "TAG_ALLIANCE_CONTACT";
    public static final String TAG_ALLIANCE_CONTACT_RESPONSE = "TAG_ALLIANCE_CONTACT_RESPONSE";
    public static final String TAG_DEBUG_OPEN_CHAT_TIME = "TAG_DEBUG_OPEN_CHAT_TIME";
    public static final String TAG_NOTIFY_INIT_FINISH = "TAG_NOTIFY_INIT_FINISH";
    public static final String TAG_RECEIVE_MESSAGE = "TAG_RECEIVE_MESSAGE";
    public static final String TAG_IS_APP_FOREGROUND = "TAG_IS_APP_FOREGROUND";
    public static final String TAG_OPEN_CHANNEL_TYPE_ID = "TAG_OPEN_CHANNEL_TYPE_ID";
    public static final String KEY_USER_UPDATE = "eckuserupdate";
    public static final String TAG_SEND_TXT_MESSAGE = "TAG_SEND_TXT_MESSAGE";
    public static final String KEY_USER_INIT = "eckuserinit";
    public static final String TAG_SEND_MESSAGE_IS_BACKGROUND = "TAG_SEND_MESSAGE_IS_BACKGROUND";
    private static final String URL = "https://files.example/public/client_log";
    /**
     * Holds the start time in millis for the open-chat timing. Callers set it before the steps,
     * and dotOpenChatViewToServer resets it to 0 after a report.
     */
    public long openChatViewBeginTime;
    /**
     * Holds step entries of the form "tag : millis", added in call order and cleared after a
     * report.
     */
    private final List<String> openChatViewCostTimeList = new ArrayList<>();
    public static final String TAG_SEND_MESSAGE = "SendMessage";

    public ChatDotManager() {
    }

    public void init(Context context) {
        // The LinkedHashMap keeps the parameters for initBi in insertion order. prod and biUrl
        // come from the current chat config, and channel is the app package name.
        HashMap<String, Object> param = new LinkedHashMap<>();
        param.put("prod", ChatApiManager.getInstance().getConfigManager().getConfig().getProd());
        param.put("biUrl", ChatApiManager.getInstance().getConfigManager().getConfig().getUrl());
        String channel = AppHelper.getAppPackageName(context);
        param.put("channel", channel);
        param.put("isCn", false);
        param.put("isDebug", false);
        BiManager.getInstance().initBi(context, param);
    }

    /**
     * APP处于后台时发消息的打点
     */
    public void dot(Context context, String function) {
        // Any exception while gathering state is swallowed here and never reaches the caller.
        try {
            // A dot is made only when the app is paused and the abnormal-status switch is on. For
            // example, a paused app with the switch off returns without a dot, and so does a
            // foreground app with the switch on.
            if (!ChatCommonManager.getInstance().isPauseStatus()
                    || !SwitchManager.get().isDotAppStatusAbnormalEnable()) {
                return;
            }

            Map<String, Object> json = new LinkedHashMap<>();
            json.put("isSocketConnect", ChatTransportManager.getInstance().isConnected());
            json.put("networkType", NetUtil.getAPNType(context));
            json.put("function", function);
            DeviceInfo deviceInfo = DeviceHelper.getDeviceInfo(
                ChatCommonManager.getInstance().getDeviceId());
            // deviceInfo is serialized to JSON text and parsed back, so it nests as an object
            // rather than as a string.
            json.put("deviceInfo", new JSONObject(JSONHelper.toJson(deviceInfo)));
            dot(TAG_SEND_MESSAGE_IS_BACKGROUND, new JSONObject(json), false);
        } catch (Exception e) {
            // ignore
        }
    }

    public void dot(String key, ChannelType channelType) {
        Map<String, Object> map = new HashMap<>();
        // key becomes the channelId field, and the event name is always TAG_OPEN_CHANNEL_TYPE_ID.
        // A null channelType is stored as a null value.
        map.put("channelType", channelType != null ? channelType.value() : null);
        map.put("channelId", key);
        String type = TAG_OPEN_CHANNEL_TYPE_ID;
        dot(type, new JSONObject(map));
    }

    /**
     * Implements UnityDotAPI by routing to the three-argument form with sensor set to true.
     */
    @Override
    public void dot(String key, JSONObject jsonObject) {
        dot(key, jsonObject, true);
    }

    public void dot(String key, JSONObject json, boolean sensor) {
    }

    /**
     * 聊天sdk相关数据统计
     */
    public void doChatDot(ChannelInfo channelInfo, MessageInfo messageInfo) {
        HashMap<String, Object> json = new LinkedHashMap<>();
        json.put("type", channelInfo.getChannelType());
        // A gameType of 0 maps to 0, and any other value maps to 1.
        json.put("isFromSystem",
            messageInfo.getGameType() == 0 ? 0 : 1);

        json.put("contents", messageInfo.getContent());
        // fromName is the current user's name; the message's own sender fields are not read.
        json.put("fromName", UserManager.getInstance().getCurrentUser().getUserName());
        // 根据频道类型区分字段
        switch (channelInfo.getChannelType()) {
            case COUNTRY:
                break;
            case ALLIANCE:
                // 联盟
                json.put("allianceid", UserManager.getInstance().getCurrentUser().getAllianceId());
                json.put("alliance", UserManager.getInstance().getCurrentUser().getAllianceName());
                break;
            case SINGLE:
                // 私聊
                json.put("touid", messageInfo.getReceiverUserId());
                json.put("toname",
                        UserManager.getInstance().getUser(messageInfo.getReceiverUserId())
                                .getUserName());
                break;
            default:
                // 其他频道类型
                json.put("tochannelid", messageInfo.getChannelId());
                break;
        }
        // Sent under "SendMessage" with sendToGame false, through the HashMap overload so that it
        // can also reach BI.
        dot(ChatCommonManager.getInstance().getContext(), TAG_SEND_MESSAGE, json, false);
    }

    public void dot(Context context, String key, HashMap<String, Object> json, boolean sendToGame) {
        // The JSON dot always happens first; only the BI send depends on isBIEnable.
        dot(key, new JSONObject(json), sendToGame);
        if (!SwitchManager.get().isBIEnable()) {
            return;
        }
        BiManager.getInstance().sendBiEventObj(context, key, json);
    }

    /**
     * 打每个的点
     */
    public void dotOpenChatViewCurrentTime(String tagForTime) {
        // For example, tag "loadDb" at time 1234 appends "loadDb : 1234". Entries stay in the list
        // until dotOpenChatViewToServer reports them.
        openChatViewCostTimeList.add(tagForTime + " : " + System.currentTimeMillis());
    }

    /**
     * 当全部步骤走完的时候，向服务器发送打开要上报的内容
     */
    public void dotOpenChatViewToServer() {

        try {
            if (hasDotOpenChatViewCostTime) {
                return;
            }
            // Measures elapsed time since openChatViewBeginTime; for example, a begin of 1000 and
            // a current time of 1750 give 750.
            long costTotalTime = System.currentTimeMillis() - openChatViewBeginTime;
            JSONObject openChatViewCostTimeMap = new JSONObject();
            openChatViewCostTimeMap.put("costTotalTime", costTotalTime);
            openChatViewCostTimeMap.put("costTime", openChatViewCostTimeList);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "openChatViewCostTimeMap:" + openChatViewCostTimeMap.toString());
            }
            dot(TAG_DEBUG_OPEN_CHAT_TIME, openChatViewCostTimeMap);
            // The flag, the clear and the reset run only after the dot call. If building the JSON
            // throws, they stay untouched and a later call can try again.
            hasDotOpenChatViewCostTime = true;
            openChatViewCostTimeList.clear();
            openChatViewBeginTime = 0;
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "dotOpenChatViewToServer-e:" + e.getMessage());
            }
        }
    }

    /**
     * 更新后台数据统计信息
     */
    public void updateGameBiInfo(Context context) {
        // Builds the user-level BI context: uid and country (the user's language) from the current
        // user, the device id, the app version name, and the server id as text under "connection".
        HashMap<String, String> param = new LinkedHashMap<>();
        param.put("uid", UserManager.getInstance().getCurrentUser().getUserId());
        param.put("deviceId", ChatCommonManager.getInstance().getDeviceId());
        param.put("version", AppHelper.getAppVersionName(context));
        param.put("connection", String.valueOf(UserManager.getInstance().getCurrentUser().getServerId()));
        param.put("unionid", "");
        param.put("country", UserManager.getInstance().getCurrentUser().getUserLanguage());
        BiManager.getInstance().updateGameBiInfo(context, param);
    }
}

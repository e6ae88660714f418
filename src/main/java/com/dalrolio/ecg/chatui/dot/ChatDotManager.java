/*
 * Tracking entry point used through UnityDotAPI. When the tracking switch allows it, dot wraps a
 * tag, the app id and the caller's parameters into one JSON envelope. It then hands the envelope
 * to a freshly created ChatDotApi, which posts it asynchronously. The public KEY_ and TAG_
 * constants are tag strings callers can pass as the tag argument.
 */
package com.dalrolio.ecg.chatui.dot;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityDotAPI;
import com.dalrolio.ecg.chatui.manager.ECKSwitchManager;
import com.dalrolio.ecg.chatui.manager.UserInfoManger;

import org.json.JSONObject;

public class ChatDotManager implements UnityDotAPI {
    private static final String TAG = "ChatDotManager";
    private static final String URL = "http://api.logs.example/public/client_log";
    //评估打点
    public static final String KEY_USER_INIT = "eckuserinit";//初始化结果
    public static final String KEY_USER_UPDATE = "eckuserupdate";//登陆结果

    public static final String TAG_NOTIFY_INIT_FINISH = "TAG_NOTIFY_INIT_FINISH";
    public static final String TAG_USER_LOGIN = "TAG_USER_LOGIN";
    public static final String TAG_USER_LOGIN_RESPONSE = "TAG_USER_LOGIN_RESPONSE";
    public static final String TAG_SWITCH = "TAG_SWITCH";
    public static final String TAG_SWITCH_RESPONSE = "TAG_SWITCH_RESPONSE";
    public static final String TAG_GLOBAL_CONFIG = "TAG_GLOBAL_CONFIG";
    public static final String TAG_GLOBAL_CONFIG_RESPONSE = "TAG_GLOBAL_CONFIG_RESPONSE";
    public static final String TAG_ALLIANCE_CONTACT = "TAG_ALLIANCE_CONTACT";
    public static final String TAG_ALLIANCE_CONTACT_RESPONSE = "TAG_ALLIANCE_CONTACT_RESPONSE";
    public static final String TAG_RECEIVE_MESSAGE = "TAG_RECEIVE_MESSAGE";
    public static final String TAG_REQUEST_HISTORY_URL = "TAG_REQUEST_HISTORY_URL";
    public static final String TAG_OPEN_CHANNEL_TYPE_ID = "TAG_OPEN_CHANNEL_TYPE_ID";
    public static final String TAG_SEND_TXT_MESSAGE = "TAG_SEND_TXT_MESSAGE";

    /**
     * Holder idiom: the single instance is built the first time get() runs, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class Instance {
        public static final ChatDotManager instance = new ChatDotManager();
    }

    public static ChatDotManager get() {
        return ChatDotManager.Instance.instance;
    }

    @Override
    public void dot(String tag, JSONObject param) {
        // When user-action tracking is switched off, nothing is built or sent. Only a debug line
        // is logged.
        if (!ECKSwitchManager.get().isTrackUserActionEnable()) {
            SDKLog.d(TAG, "isTrackUserActionEnable is disable!");
            return;
        }
        try {
            // The envelope has the form {"tag":…, "appId":…, "param":…}, so the receiver can group
            // events by tag and app.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tag",tag);
            jsonObject.put("appId",UserInfoManger.get().getAppId());
            jsonObject.put("param",param);
            // A new sender is made for each event. Sending is queued, so dot returns before the
            // request finishes.
            ChatDotApi chatDotApi = ChatDotApi.Factory.create(URL);
            chatDotApi.dot(jsonObject);
        } catch (Exception e) {
            // JSON or creation errors are only logged, so tracking can never break the caller.
            SDKLog.d(TAG,"e:" + e.getMessage());
        }
    }
}

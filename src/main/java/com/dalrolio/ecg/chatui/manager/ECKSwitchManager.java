/*
 * A process-wide store of boolean feature switches, filled from a key-to-value map by
 * initSwitchInfo and read through one getter per key. Until that call, or whenever a key is
 * absent, send and receive default to enabled and every other switch defaults to disabled.
 * initSwitchInfo also pushes the debug switch to HttpManager so that network logging follows it.
 */
package com.dalrolio.ecg.chatui.manager;

import com.dalrolio.ecg.chatui.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class ECKSwitchManager {

    /**
     * Created eagerly when the class loads, and get always returns this one instance.
     */
    private static final ECKSwitchManager ourInstance = new ECKSwitchManager();

    private HashMap<String, Boolean> sChatV1Switch;

    private ECKSwitchManager() {
    }

    public static ECKSwitchManager get() {
        return ourInstance;
    }

    public void initSwitchInfo(Map<String, Object> aMap) {
        // Each call replaces the whole map, so keys missing from a later map fall back to their
        // defaults. The new map is visible before the loop fills it. A value that is not a Boolean
        // throws ClassCastException, which leaves the entries copied so far in place and skips the
        // HttpManager update.
        sChatV1Switch = new HashMap<>();
        for (Map.Entry<String, Object> entry : aMap.entrySet()) {
            sChatV1Switch.put(entry.getKey(), (Boolean) entry.getValue());
        }

        // This must come after the loop, because isDebugMode reads the map that was just filled.
        HttpManager.getInstance().setDebugMode(isDebugMode());
    }

    public boolean isDebugMode() {
        if (sChatV1Switch != null && sChatV1Switch.containsKey("debug_online_data")) {
            return sChatV1Switch.get("debug_online_data");
        }
        return false;
    }

    public boolean isSendMessageEnable() {
        if (sChatV1Switch != null && sChatV1Switch.containsKey("enable_send_message")) {
            return sChatV1Switch.get("enable_send_message");
        }
        return true;
    }

    public boolean isReceiveMessageEnable() {
        if (sChatV1Switch != null && sChatV1Switch.containsKey("enable_recieve_message")) {
            return sChatV1Switch.get("enable_recieve_message");
        }
        return true;
    }

    public boolean isShowNewMessageTip() {
        if (sChatV1Switch != null && sChatV1Switch.containsKey("isShowNewMessageTip")) {
            return sChatV1Switch.get("isShowNewMessageTip");
        }

        return false;
    }

    public boolean isShowUnreadMessageTip() {
        if (sChatV1Switch != null && sChatV1Switch.containsKey("isShowUnreadMessageTip")) {
            return sChatV1Switch.get("isShowUnreadMessageTip");
        }

        return false;
    }

    public boolean isShowNewMessageSeparator() {
        if (sChatV1Switch != null && sChatV1Switch.containsKey("isShowNewMessageSeparator")) {
            return sChatV1Switch.get("isShowNewMessageSeparator");
        }

        return false;
    }

    public boolean isUserUpdateDot() {
        // Reads the key "log_headPicUrl_empty" exactly as it is stored.
        if (sChatV1Switch != null && sChatV1Switch.containsKey("log_headPicUrl_empty")) {
            return sChatV1Switch.get("log_headPicUrl_empty");
        }
        return false;
    }

    public boolean isTrackUserActionEnable() {
        if (sChatV1Switch != null && sChatV1Switch.containsKey("track_online_user_action")) {
            return sChatV1Switch.get("track_online_user_action");
        }
        return false;
    }

    public boolean isDebugOnlineInfoEnable() {
        if (sChatV1Switch != null && sChatV1Switch.containsKey("debug_online_info")) {
            return sChatV1Switch.get("debug_online_info");
        }
        return false;
    }

    public boolean isSocketReconnectOpt() {
        if (sChatV1Switch != null && sChatV1Switch.containsKey("socket_reconnect_opt")) {
            return sChatV1Switch.get("socket_reconnect_opt");
        }
        return false;
    }

}

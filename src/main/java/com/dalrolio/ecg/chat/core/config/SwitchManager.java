/*
 * Answers feature-switch questions for the chat SDK from the switch map held by ChatApiManager's
 * ConfigManager. Every query goes through isEnable, which reads the current map on each call, so a
 * newly merged config takes effect at once. The getters come in two kinds. Plain getters return
 * the stored flag. Getters for disable keys return the negation, so those features stay on while
 * their key is absent. One lazily built instance is shared through get().
 */
package com.dalrolio.ecg.chat.core.config;

import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;

import java.util.Map;

public class SwitchManager {
    private static final String TAG = "SwitchManager";
    /**
     * Public names are switch keys that other classes may pass to isEnable directly; private ones
     * are read only through the getters below.
     */
    public final static String isEmojiInputEnable = "text_emoji_mixed_input";
    public final static String NotScrollWhenInputMessage = "not_scroll_when_input_message";
    public final static String TrackOnlineUserAction = "track_online_user_action";
    private final static String DotAppStatusAbnormal = "dot_app_status_abnormal";
    public final static String DebugOnlineInfo = "debug_online_info";
    public final static String DebugOnlineData = "debug_online_data";
    public final static String CHAT_DEBUG_DB = "chat_debug_db_android";


    public final static String ReceiveMessageEnable = "enable_recieve_message";
    public final static String SendMessageEnable = "enable_send_message";
    public final static String isGetHeadBoxAndMessageBubbleDynamic = "headBox_and_messageBubble";
    public final static String GROUP_AVATAR_OP = "android_group_avatar_op";
    public static final String AndroidFragmentCommitAllowStateLoss = "android_fragment_commit_allow_state_loss";
    public final static String MessageAutoTranslateSwitch = "message_auto_translate_switch";
    public final static String VIEW_TREE_OBSERVER_OP = "view_tree_observer_op_disable_android";
    public final static String IS_CUSTOM_HEADPIC_DISABLE = "is_custom_headpic_disable";
    public final static String SAVE_STATE_OP_DISABLE = "android_save_state_op_disable";
    public final static String EnableGameMessageTextColor = "enable_game_message_text_color";
    public final static String NOTIFY_GAME_CHAT_UI_STATUS_DISABLE = "notify_game_chat_ui_status_disable_switch";
    public final static String AndroidSDKDisableEmojiV2 = "android_sdk_disable_emoji_v2";
    public final static String AndroidSDKDisableRecentEmoji = "android_sdk_disable_recent_emoji";
    public static final String MessageAutoTranslateEnable = "message_auto_translate";
    public static final String UPDATE_TRANSLATE_API = "update_translate_api";
    /**
     * Disable keys: when one of these is true, the matching getter reports its feature as off, and
     * with no entry the feature counts as on.
     */
    private static final String AndroidSDKDisableAllianceManagerGroup = "android_sdk_disable_alliance_manager_group";
    private static final String AndroidSDKDisableVersion120 = "android_sdk_disable_version_120";
    private static final String AndroidSDKDisableVersion130 = "android_sdk_disable_version_130";
    private static final String AndroidSDKDisableVersion140 = "android_sdk_disable_version_140";
    private static final String AndroidSDKDisableVersion150 = "android_sdk_disable_version_150";
    private static final String AndroidSDKDisableVersion160 = "android_sdk_disable_version_160";
    private static final String AndroidSDKDisableVersion170 = "android_sdk_disable_version_170";
    private static final String AndroidSDKDisableVersion180 = "android_sdk_disable_version_180";
    private static final String AndroidSDKDisableVersion190 = "android_sdk_disable_version_190";
    private static final String AndroidSDKDisableVersion200 = "android_sdk_disable_version_200";
    private static final String AndroidSDKDisableVersion210 = "android_sdk_disable_version_210";
    private static final String AndroidSDKDisableVersion220 = "android_sdk_disable_version_220";
    private static final String AndroidSDKDisableVersion230 = "android_sdk_disable_version_230";
    public final static String ShowNewMessageOpt = "android_show_new_messsage_opt";
    public final static String isShowNewMessageTip = "isShowNewMessageTip";
    public final static String isShowUnreadMessageTip = "isShowUnreadMessageTip";
    public final static String isShowNewMessageSeparator = "isShowNewMessageSeparator";
    public final static String BI_TRACK_SEND_MESSAGE = "bi_track_send_message";
    private final static String AndroidSDKDisableAllianceMembersUpdate = "android_sdk_disable_alliance_members_update";


    /**
     * The holder class loads on the first call, so the instance is created lazily and once, with
     * JVM class initialization guarding against races.
     */
    public static SwitchManager get() {
        return SwitchManager.InstanceHolder.ourInstance;
    }

    /**
     * Returns false for an empty name, for a key not in the map, or for any exception while
     * reaching the config manager, so an unconfigured switch reads as off.
     */
    public boolean isEnable(String name) {
        try {
            Map<String, Boolean> switchesMap = ChatApiManager.getInstance().getConfigManager().getSwitch();
            if (switchesMap == null || TextUtils.isEmpty(name)) {
                return false;
            }
            if (switchesMap.containsKey(name)) {
                // Only keys present in the map reach this line, so the Boolean unboxed here comes
                // from a stored entry.
                return switchesMap.get(name);
            }
        } catch (Exception e) {
            // The exception is logged and swallowed so a lookup failure cannot crash the caller;
            // the method then falls through to false.
            SDKLog.e(TAG, "isEnable err:", e);
        }

        return false;
    }

    public boolean isDotAppStatusAbnormalEnable() {
        return isEnable(DotAppStatusAbnormal);
    }

    public boolean isShowNewMessageOptEnable() {
        return isEnable(ShowNewMessageOpt);
    }

    public boolean isNotScrollWhenInputMessage() {
        return isEnable(NotScrollWhenInputMessage);
    }

    public boolean isDisableEmoji() {
        return isEnable(AndroidSDKDisableEmojiV2);
    }

    public boolean isDisableRecentEmoji() {
        return isEnable(AndroidSDKDisableRecentEmoji);
    }


    public boolean isAutoTranslateEnable() {
        return isEnable(SwitchManager.MessageAutoTranslateEnable);
    }

    public boolean isAutoTranslateSwitch() {
        return isEnable(MessageAutoTranslateSwitch);
    }

    public boolean isGameMessageTextColorEnable() {
        return isEnable(EnableGameMessageTextColor);
    }

    /**
     * Inverted because the key is a disable flag: the UI status notification stays on unless the
     * server sets it to true.
     */
    public boolean isNotifyGameChatUIStatus() {
        return !isEnable(NOTIFY_GAME_CHAT_UI_STATUS_DISABLE);
    }

    public boolean isBIEnable() {
        return isEnable(BI_TRACK_SEND_MESSAGE);
    }

    /**
     * Negated although the key name has no disable word, so setting "android_group_avatar_op" to
     * true turns this feature off.
     */
    public boolean isGroupAvatarOpEnable() {
        return !isEnable(GROUP_AVATAR_OP);
    }

    public boolean isViewTreeObserverOp() {
        return !isEnable(VIEW_TREE_OBSERVER_OP);
    }

    public boolean isCustomHeadPic() {
        return !isEnable(IS_CUSTOM_HEADPIC_DISABLE);
    }

    public boolean isSaveStateOp() {
        return !isEnable(SAVE_STATE_OP_DISABLE);
    }

    /**
     * GroupApiImpl checks this both for a single-group query and for the group list, so turning
     * the feature off also removes alliance management groups from the list.
     */
    public boolean isSDKVersionAllianceManagerGroupEnable() {
        return !isEnable(AndroidSDKDisableAllianceManagerGroup);
    }

    public boolean isSDKVersionAllianceMembersUpdateEnable() {
        return isEnable(AndroidSDKDisableAllianceMembersUpdate);
    }

    /**
     * For example, a map holding "android_sdk_disable_version_120": true makes this false, while
     * an empty map makes it true.
     */
    public boolean isSDKVersion120Enable() {
        return !isEnable(AndroidSDKDisableVersion120);
    }

    public boolean isSDKVersion130Enable() {
        return !isEnable(AndroidSDKDisableVersion130);
    }

    public boolean isSDKVersion140Enable() {
        return !isEnable(AndroidSDKDisableVersion140);
    }

    public boolean isSDKVersion150Enable() {
        return !isEnable(AndroidSDKDisableVersion150);
    }

    public boolean isSDKVersion160Enable() {
        return !isEnable(AndroidSDKDisableVersion160);
    }

    public boolean isSDKVersion170Enable() {
        return !isEnable(AndroidSDKDisableVersion170);
    }

    /**
     * GroupApiImpl reads this when creating a group to choose between the caller's name and a name
     * generated from the members.
     */
    public boolean isSDKVersion180Enable() {
        return !isEnable(AndroidSDKDisableVersion180);
    }

    public boolean isSDKVersion190Enable() {
        return !isEnable(AndroidSDKDisableVersion190);
    }

    public boolean isSDKVersion200Enable() {
        return !isEnable(AndroidSDKDisableVersion200);
    }

    public boolean isSDKVersion210Enable() {
        return !isEnable(AndroidSDKDisableVersion210);
    }

    public boolean isSDKVersion220Enable() {
        return !isEnable(AndroidSDKDisableVersion220);
    }

    public boolean isSDKVersion230Enable() {
        return !isEnable(AndroidSDKDisableVersion230);
    }

    /**
     * Initialization-on-demand holder backing get().
     */
    private static class InstanceHolder {
        static SwitchManager ourInstance = new SwitchManager();
    }
}

/*
 * Holds the chat client's configuration as Gson builds it from JSON, split into nested section
 * objects plus maps keyed by channel id. Public accessors read one value each and, for most of
 * them, substitute a fallback when the section or value is missing: zero, false, an empty
 * read-only collection, or a fixed constant. Per-channel checks look up the channel id string in
 * the matching map. Type filters come in two styles with opposite defaults: channel display
 * filters deny when the list is empty, while country and alliance "normal message" filters allow
 * everything when their list is empty.
 */
package com.dalrolio.ecg.chat.core.config.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ConfigInfo {
    private ContactList contactList;
    private Global global;
    private Log log;
    private MessageShow messageShow;
    /**
     * The JSON key here is snake_case, unlike the field name, so renaming the field is safe but
     * changing the annotation changes which key is read.
     */
    @SerializedName("message_auto_translate")
    private MessageAutoTranslate autoTranslate;
    private NotifyGame notifyGame;
    private AudioMessageConfig audioMessage;
    private Url url;
    private UserSetting userSetting;
    private ElexBi elexbi;
    private WithdrawSetting withdraw;

    /**
     * Keyed by channel id; consulted only through getChatLimit, which falls back to a shared
     * default for unknown ids.
     */
    private Map<String, ChatLimit> chatLimit;
    /**
     * Values are flags where only 1 enables image sending for that channel; any other number
     * disables it.
     */
    private Map<String, Integer> enableSendImage;
    private Map<String, Integer> enableSendAudio;
    /**
     * Maps a channel id to the message type codes that channel displays; read by
     * isChannelMessageShown.
     */
    private Map<String, List<Integer>> channelMessageShowTypes;

    /**
     * Falls back to 60 when the section is missing or holds zero or a negative value; for example
     * maxSeconds 0 gives 60, and 45 gives 45.
     */
    public int getAudioMaxDuration() {
        if (audioMessage == null || audioMessage.maxSeconds <= 0) {
            return 60;
        } else {
            return audioMessage.maxSeconds;
        }
    }

    /**
     * An empty or null channel id never reaches the map and gets the default limit directly.
     */
    public ChatLimit getChatLimit(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return DefaultConfig.DEFAULT_CHAT_LIMIT;
        } else {
            // The default is returned for ids absent from the map; a present id returns whatever
            // Gson stored for it.
            if (chatLimit == null || !chatLimit.containsKey(channelId)) {
                return DefaultConfig.DEFAULT_CHAT_LIMIT;
            } else {
                return chatLimit.get(channelId);
            }
        }
    }

    /**
     * Missing map or unknown channel means audio sending is off; it is enabled only when the
     * stored value equals 1.
     */
    public boolean isSendAudioEnable(String channelId) {
        if (enableSendAudio == null || !enableSendAudio.containsKey(channelId)) {
            return false;
        } else {
            // Unboxes the stored Integer and compares it to 1, so a value of 2 still disables
            // audio.
            return enableSendAudio.get(channelId) == 1;
        }
    }

    public boolean isSendImageEnable(String channelId) {
        if (enableSendImage == null || !enableSendImage.containsKey(channelId)) {
            return false;
        } else {
            return enableSendImage.get(channelId) == 1;
        }
    }


    /**
     * Returns false unless the channel has a non-empty type list containing messageType. For
     * example, with a list of [1, 3], type 3 gives true and type 2 gives false. An empty list
     * hides every type, the opposite of the country and alliance normal-message checks.
     */
    public boolean isChannelMessageShown(String channelId, int messageType) {
        if (channelMessageShowTypes == null || !channelMessageShowTypes.containsKey(channelId)) {
            return false;
        } else {
            List<Integer> typeList = channelMessageShowTypes.get(channelId);
            if (typeList == null || typeList.size() <= 0) {
                return false;
            } else {
                for (Integer integer : typeList) {
                    // Each Integer is unboxed before being compared by value with the int
                    // argument, so this is a numeric comparison, not a reference comparison.
                    if (integer == messageType) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    public int getContactListLimitCount() {
        if (contactList == null) {
            return 0;
        } else {
            return contactList.limitCount;
        }
    }

    public int getLoadMoreMessageDelayShow() {
        return global == null ? 0 : global.loadMoreMessageDelayShow;
    }

    public int getImageCacheVersion() {
        return global == null ? 0 : global.imageCacheVersion;
    }

    /**
     * A placeholder constant is returned when the global section is missing or its secret is null
     * or empty.
     */
    public String getServerApiSecret() {
        return global == null || TextUtils.isEmpty(global.serverApiSecret)? "YOUR_SERVER_API_SECRET" : global.serverApiSecret;
    }

    /**
     * The returned list is a read-only view over the parsed list, so callers cannot add or remove
     * IDs through it.
     */
    public List<String> getSystemUserIds() {
        if (global == null || global.systemUserIds == null) {
            return Collections.unmodifiableList(Collections.<String>emptyList());
        }
        return Collections.unmodifiableList(global.systemUserIds);
    }

    public int getDebugDBVersion() {
        return log == null ? 0 : log.debugDBVersion;
    }

    public int getLogLevel() {
        return log == null ? 0 : log.logLevel;
    }

    public int getCountryTabTip() {
        return messageShow == null ? 0 : messageShow.countryTabTip;
    }

    public int getAllianceTabTip() {
        return messageShow == null ? 0 : messageShow.allianceTabTip;
    }

    public int getOtherTabTip() {
        return messageShow == null ? 0 : messageShow.otherTabTip;
    }

    public int getMergerMessageInterval() {
        return messageShow == null ? 0 : messageShow.mergerMessageInterval;
    }

    public int getMessageTimeShowInterval() {
        return messageShow == null ? 0 : messageShow.messageTimeShowInterval;
    }

    /**
     * The list is empty when the section or key is absent; isCountryNormalMessage treats that
     * empty result as "accept every type".
     */
    public List<Integer> getCountryNormalMessageTypes() {
        if (messageShow == null || messageShow.countryNormalMessageTypes == null) {
            return Collections.unmodifiableList(Collections.<Integer>emptyList());
        }
        return Collections.unmodifiableList(messageShow.countryNormalMessageTypes);
    }

    public List<Integer> getAllianceNormalMessageTypes() {
        if (messageShow == null || messageShow.allianceNormalMessageTypes == null) {
            return Collections.unmodifiableList(Collections.<Integer>emptyList());
        }
        return Collections.unmodifiableList(messageShow.allianceNormalMessageTypes);
    }

    public int getCountrySystemMessageCount() {
        return messageShow == null ? 0 : messageShow.countrySystemMessageCount;
    }

    public int getAllianceSystemMessageCount() {
        return messageShow == null ? 0 : messageShow.allianceSystemMessageCount;
    }

    /**
     * The JSON stores this flag as an int; only 1 counts as true, and a missing section counts as
     * false.
     */
    public boolean isShowSystemMessage() {
        return messageShow == null ? false : messageShow.showSystemMessage == 1;
    }

    public int getHistoryCount() {
        return autoTranslate == null ? 0 : autoTranslate.historyCount;
    }

    public int getChatViewCount() {
        return autoTranslate == null ? 0 : autoTranslate.enterChatViewCount;
    }

    public List<Integer> getPostArray() {
        if (autoTranslate == null || autoTranslate.postArray == null) {
            return Collections.unmodifiableList(Collections.<Integer>emptyList());
        }
        return Collections.unmodifiableList(autoTranslate.postArray);
    }

    public List<Integer> getChannelTypeArray() {
        if (autoTranslate == null || autoTranslate.channelTypes == null) {
            return Collections.unmodifiableList(Collections.<Integer>emptyList());
        }
        return Collections.unmodifiableList(autoTranslate.channelTypes);
    }

    /**
     * The value 5 applies only when the whole auto-translate section is missing; if the section
     * exists without this key, the int field stays 0 and 0 is returned.
     */
    public int getMaxRequestCount() {
        return autoTranslate == null ? 5 : autoTranslate.perRequestMaxCount;
    }


    public List<Integer> getNewMessageChannel() {
        if (notifyGame == null || notifyGame.newMessageChannelTypes == null) {
            return Collections.unmodifiableList(Collections.<Integer>emptyList());
        }
        return Collections.unmodifiableList(notifyGame.newMessageChannelTypes);
    }

    public List<Integer> getSwitchTabChannel() {
        if (notifyGame == null || notifyGame.switchTabChannelTypes == null) {
            return Collections.unmodifiableList(Collections.<Integer>emptyList());
        }
        return Collections.unmodifiableList(notifyGame.switchTabChannelTypes);
    }

    public List<Integer> getUnreadAndAtChannel() {
        if (notifyGame == null || notifyGame.unreadAndAtChannelTypes == null) {
            return Collections.unmodifiableList(Collections.<Integer>emptyList());
        }
        return Collections.unmodifiableList(notifyGame.unreadAndAtChannelTypes);
    }

    /**
     * A built-in fallback address is used when the url section is missing or its socket value is
     * null or empty.
     */
    public String getWebSocketUrl() {
        return url == null || TextUtils.isEmpty(url.webSocketUrl) ? "ws://dev.chat.example:8088" : url.webSocketUrl;
    }

    /**
     * Keyed by channel id, with SettingInfo values holding each entry's channel, type, operation
     * and time; an empty read-only map stands in when nothing was configured.
     */
    public Map<String, SettingInfo> getTopChannel() {
        if (userSetting == null || userSetting.topChannel == null) {
            return Collections.unmodifiableMap(Collections.<String, SettingInfo>emptyMap());
        }
        return Collections.unmodifiableMap(userSetting.topChannel);
    }

    public Map<String, SettingInfo> getNoDisturb() {
        if (userSetting == null || userSetting.noDisturb == null) {
            return Collections.unmodifiableMap(Collections.<String, SettingInfo>emptyMap());
        }
        return Collections.unmodifiableMap(userSetting.noDisturb);
    }

    /**
     * The empty string is returned only when the section is missing; a section present without
     * prod still returns null.
     */
    public String getProd(){
        if (elexbi == null) {
            return "";
        }
        return elexbi.getProd();
    }

    public String getUrl(){
        if (elexbi == null) {
            return "";
        }
        return elexbi.getUrl();
    }

    /**
     * The stored value is multiplied by 1000; for example, 120 in the JSON yields 120000. A
     * missing withdraw section yields 0.
     */
    public long getCanWithdraw(){
        if (withdraw == null) {return 0;}
        return 1000 * withdraw.getCanWithdraw();
    }

    public long getCanEdit(){
        if (withdraw == null) {return 0;}
        return 1000 * withdraw.getCanEdit();
    }

    /**
     * An empty configured list means no filtering, so every type counts as normal. Otherwise only
     * listed types count; for example, with [1, 2], type 2 is normal and type 5 is not.
     */
    public boolean isCountryNormalMessage(int messageType) {
        List<Integer> countryTypes = getCountryNormalMessageTypes();
        // The getter already replaces a missing list with an empty one, so the size test is what
        // selects the accept-all branch.
        if (countryTypes == null || countryTypes.size() == 0) {
            return true;
        } else {
            return countryTypes.contains(messageType);
        }
    }

    public boolean isAllianceNormalMessage(int messageType) {
        List<Integer> allianceTypes = getAllianceNormalMessageTypes();
        if (allianceTypes == null || allianceTypes.size() == 0) {
            return true;
        } else {
            return allianceTypes.contains(messageType);
        }
    }

    @Override
    public String toString() {
        // Only some sections appear in this string: audio, analytics, withdraw settings and the
        // per-channel send and display maps are left out.
        return "ConfigInfo{" +
                "chatLimit=" + chatLimit +
                ", contactList=" + contactList +
                ", global=" + global +
                ", log=" + log +
                ", messageShow=" + messageShow +
                ", autoTranslate=" + autoTranslate +
                ", notifyGame=" + notifyGame +
                ", url=" + url +
                ", userSetting=" + userSetting +
                '}';
    }

    /**
     * Unlike the map accessors, this returns the raw section and is null when the JSON had no
     * userSetting entry.
     */
    public UserSetting getUserSetting() {
        return userSetting;
    }
    //============================== inner class ==============================

    static class Url {
        /**
         * The JSON key is "socket"; getWebSocketUrl applies the fallback when this value is empty.
         */
        @SerializedName("socket")
        private String webSocketUrl;

        @Override
        public String toString() {
            return "Url{" +
                    "webSocketUrl='" + webSocketUrl + '\'' +
                    '}';
        }
    }

    static class NotifyGame {
        @SerializedName("newMessageChannelTypeArray")
        private List<Integer> newMessageChannelTypes;
        @SerializedName("switchTabChannelTypeArray")
        private List<Integer> switchTabChannelTypes;
        @SerializedName("unreadAndAtChannelTypeArray")
        private List<Integer> unreadAndAtChannelTypes;

        @Override
        public String toString() {
            return "NotifyGame{" +
                    "newMessageChannelTypes=" + newMessageChannelTypes +
                    ", switchTabChannelTypes=" + switchTabChannelTypes +
                    ", unreadAndAtChannelTypes=" + unreadAndAtChannelTypes +
                    '}';
        }
    }

    /**
     * Each field's JSON key is the snake_case name given in its annotation; a key absent from the
     * JSON leaves an int field at 0 and a list field at null.
     */
    static class MessageAutoTranslate {
        @SerializedName("channel_type_array")
        private List<Integer> channelTypes;
        @SerializedName("enter_chat_view_count")
        private int enterChatViewCount;
        @SerializedName("history_count")
        private int historyCount;
        /**
         * getMaxRequestCount returns this value unchanged whenever the section exists, including
         * 0.
         */
        @SerializedName("max_count_per_request")
        private int perRequestMaxCount;
        @SerializedName("post_array")
        private List<Integer> postArray;

        @Override
        public String toString() {
            return "MessageAutoTranslate{" +
                    "channelTypes=" + channelTypes +
                    ", enterChatViewCount=" + enterChatViewCount +
                    ", historyCount=" + historyCount +
                    ", perRequestMaxCount=" + perRequestMaxCount +
                    ", postArray=" + postArray +
                    '}';
        }
    }

    static class MessageShow {
        @SerializedName("country_tab_tip")
        private int countryTabTip;
        @SerializedName("alliance_tab_tip")
        private int allianceTabTip;
        @SerializedName("other_tab_tip")
        private int otherTabTip;

        /**
         * The JSON key spells "merge" while the field and getter say "merger"; the annotation
         * decides which key is read.
         */
        @SerializedName("mergeMessageTimeInterval")
        private int mergerMessageInterval;
        @SerializedName("intervalForShowMessageTime")
        private int messageTimeShowInterval;

        @SerializedName("countryNormalMessageTypes")
        private List<Integer> countryNormalMessageTypes;
        @SerializedName("allianceNormalMessageTypes")
        private List<Integer> allianceNormalMessageTypes;

        @SerializedName("countrySystemMessageCount")
        private int countrySystemMessageCount;
        @SerializedName("allianceSystemMessageCount")
        private int allianceSystemMessageCount;

        /**
         * Read as an int flag; isShowSystemMessage treats only 1 as enabled.
         */
        @SerializedName("showSystemMessage")
        private int showSystemMessage;

        @Override
        public String toString() {
            return "MessageShow{" +
                    "countryTabTip=" + countryTabTip +
                    ", allianceTabTip=" + allianceTabTip +
                    ", otherTabTip=" + otherTabTip +
                    ", mergerMessageInterval=" + mergerMessageInterval +
                    ", messageTimeShowInterval=" + messageTimeShowInterval +
                    ", countryNormalMessageTypes=" + countryNormalMessageTypes +
                    ", allianceNormalMessageTypes=" + allianceNormalMessageTypes +
                    ", countrySystemMessageCount=" + countrySystemMessageCount +
                    ", allianceSystemMessageCount=" + allianceSystemMessageCount +
                    ", showSystemMessage=" + showSystemMessage +
                    '}';
        }
    }

    static class Log {
        @SerializedName("androidDebugDBVersion")
        private int debugDBVersion;
        @SerializedName("androidLogLevel")
        private int logLevel;

        @Override
        public String toString() {
            return "Log{" +
                    "debugDBVersion=" + debugDBVersion +
                    ", logLevel=" + logLevel +
                    '}';
        }
    }

    /**
     * Only the first field uses a snake_case key; imageCacheVersion and serverApiSecret bind to
     * keys named exactly like the fields.
     */
    static class Global {
        @SerializedName("android_load_more_message_delay_show")
        private int loadMoreMessageDelayShow;
        @SerializedName("systemUserIdArray")
        private List<String> systemUserIds;
        private int imageCacheVersion;
        private String serverApiSecret;

        @Override
        public String toString() {
            return "Global{" +
                    "loadMoreMessageDelayShow=" + loadMoreMessageDelayShow +
                    ", imageCacheVersion=" + imageCacheVersion +
                    ", serverApiSecret='" + serverApiSecret + '\'' +
                    ", systemUserIds=" + systemUserIds +
                    '}';
        }
    }

    static class ContactList {
        private int limitCount;

        @Override
        public String toString() {
            return "ContactList{" +
                    "limitCount=" + limitCount +
                    '}';
        }
    }

    /**
     * Read by getAudioMaxDuration, which replaces non-positive values with 60.
     */
    public static class AudioMessageConfig {
        private int maxSeconds;

        public int getMaxSeconds() {
            return maxSeconds;
        }
    }

    /**
     * Both maps are keyed by strings and hold SettingInfo values; ConfigInfo wraps them in
     * read-only views before handing them out.
     */
    public static class UserSetting {
        private Map<String, SettingInfo> topChannel;
        private Map<String, SettingInfo> noDisturb;
    }

    public static class ChatLimit {
        private int characterCount;
        /**
         * The JSON key is spelled "frequncy", so the annotation must keep that exact spelling for
         * the value to be read.
         */
        @SerializedName("frequncy")
        private int frequency;
        private int lordLevel;

        /**
         * A limit of 200 characters with frequency and lord level both 0, built through the
         * three-argument constructor.
         */
        static ChatLimit DEFAULT = new ChatLimit(200, 0, 0);

        /**
         * A no-argument constructor that leaves all three fields at 0 until deserialization sets
         * them.
         */
        ChatLimit() {
        }

        public int getCharacterCount() {
            return characterCount;
        }

        public int getFrequency() {
            return frequency;
        }

        public int getLordLevel() {
            return lordLevel;
        }

        /**
         * Creates a limit in code without JSON, as the DEFAULT instance above does.
         */
        public ChatLimit(int characterCount, int frequency, int lordLevel) {
            this.characterCount = characterCount;
            this.frequency = frequency;
            this.lordLevel = lordLevel;
        }

        @Override
        public String toString() {
            return "ChatLimit{" +
                    "characterCount=" + characterCount +
                    ", frequency=" + frequency +
                    ", lordLevel=" + lordLevel +
                    '}';
        }
    }

    /**
     * Each entry appears as a value in the topChannel and noDisturb maps; absent JSON keys leave
     * the numbers at 0 and channelId null.
     */
    public static class SettingInfo {
        private long time;
        private String channelId;
        private int channelType;
        private int operation;

        public int getChannelType() {
            return channelType;
        }

        public String getChannelId() {
            return channelId;
        }

        public int getOperation() {
            return operation;
        }

        public long getTime() {
            return time;
        }
    }

    /**
     * Holds two strings returned as-is by ConfigInfo.getProd and getUrl, which may be null if
     * their keys were missing.
     */
    public static class ElexBi{
        private String prod;
        private String url;

        public String getProd() {
            return prod;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * The setters let code change the values after parsing; getCanWithdraw and getCanEdit read the
     * current values and scale them by 1000 at each call.
     */
    public static class WithdrawSetting {
        private int canEdit;
        private int canWithdraw;

        public int getCanEdit() {
            return canEdit;
        }

        public void setCanEdit(int canEdit) {
            this.canEdit = canEdit;
        }

        public int getCanWithdraw() {
            return canWithdraw;
        }

        public void setCanWithdraw(int canWithdraw) {
            this.canWithdraw = canWithdraw;
        }
    }
}

/*
 * Parses the server's global-configuration response and keeps the resulting chat settings in one
 * shared instance for the rest of the SDK. initConfigData reads the "data" map and stores its
 * parts here: the WebSocket address, which chat types count as normal messages, system-message
 * counts, the log level and the server API key. It also pushes tab tips, the contact limit and
 * per-type chat limits straight into ChatUIManager's config. The getters and the
 * isXxxNormalMessage checks only read what the last initConfigData call stored, so they return
 * defaults until it has run.
 */
package com.lanvetor.globalconfig;

import android.text.TextUtils;

import com.lanvetor.util.ECKSafe;
import com.cyvalia.constant.Define;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;

import java.util.List;
import java.util.Map;

/** 全局配置数据
 *
 */
public class ECKGlobalConfig {

    /**
     * Holder idiom: the JVM creates the instance once, when this class is first initialised,
     * normally on the first getInstance call, and class initialisation makes that creation
     * thread-safe.
     */
    public static class InstanceHolder { //静态内部类
        static  ECKGlobalConfig instance = new ECKGlobalConfig();
    }
    public static ECKGlobalConfig getInstance() {
        return ECKGlobalConfig.InstanceHolder.instance;
    }
    private String TAG = "ECKGlobalConfig";
    /**
     * Chat types treated as normal country messages; null or empty means every type counts, see
     * isCountryNormalMessage.
     */
    private List<Integer> countryNormalMessageTypes;

    private List<Integer> allianceNormalMessageTypes;

    private int allianceSystemMessageCount;
    private int countrySystemMessageCount;
    /**
     * True only when the server sent showSystemMessage equal to exactly 1; any other value or a
     * missing key gives false.
     */
    public boolean showSystemMessage;


    /**
     * Default address, replaced in initConfigData only when the config carries a non-empty
     * "socket" URL.
     */
    public String urlForWebSocket = "ws://socket.example";
    private Map<String, Object> configData;


    /**
     * Log level read from "androidLogLevel"; only values above 0 are applied to SDKLog.
     */
    private int sdkLogLevel;
    private String serverApiSecret;
    private ECKGlobalConfig() {

    }

    /**
     * A null map is only logged, so every field keeps its earlier value. Otherwise fields are
     * filled from the nested "data" map, and sections the server leaves out keep or reset values
     * as each step below shows.
     */
    public void initConfigData(Map<String, Object> configData) {
        if (configData == null) {
            SDKLog.d(TAG, "请求全局配置返回null!");
            return;
        }
        this.configData = configData;
        // Every section below is read from this inner "data" map, not from the top-level response.
        Map<String, Object> dataMap = (Map) configData.get("data");

        Map<String, Object> urlMap = (Map) dataMap.get("url");
        // The URL is replaced only when non-empty, so a config without a socket entry keeps the
        // default or the previous address.
        if (!TextUtils.isEmpty(ECKSafe.stringForMapKey(urlMap,"socket"))) {
            this.urlForWebSocket = ECKSafe.stringForMapKey(urlMap,"socket");
        }

        // The type lists and counts below are overwritten on every call with whatever ECKSafe
        // returns, so a later config without these keys replaces older values.
        Map<String, Object> messageShowConfigDic = ECKSafe.mapForMapKey(dataMap,"messageShow");

        allianceNormalMessageTypes = ECKSafe.arryListForMapKey(messageShowConfigDic,"allianceNormalMessageTypes");
        allianceSystemMessageCount = ECKSafe.intForMapKey(messageShowConfigDic,"allianceSystemMessageCount");

        countryNormalMessageTypes = ECKSafe.arryListForMapKey(messageShowConfigDic,"countryNormalMessageTypes");
        countrySystemMessageCount = ECKSafe.intForMapKey(messageShowConfigDic,"countrySystemMessageCount");

        Map<String, Object> logConfigDic = ECKSafe.mapForMapKey(dataMap,"log");
        Map<String, Object> contactList = ECKSafe.mapForMapKey(dataMap,"contactList");
        sdkLogLevel = ECKSafe.intForMapKey(logConfigDic,"androidLogLevel");
        // A level of 0 (also the result for a missing key) leaves SDKLog's current level in place.
        if (sdkLogLevel > 0) {
            SDKLog.setLevel(sdkLogLevel);
            SDKLog.d(TAG, "SDKLogLevel---------------test");
        }
        showSystemMessage = ECKSafe.intForMapKey(messageShowConfigDic,"showSystemMessage") == 1;

        // The three tab tips and the contact limit are set only when their key is present, so
        // missing keys leave ChatUIManager's current settings unchanged.
        if(messageShowConfigDic.containsKey("alliance_tab_tip")){
            int tab_tip_data=(int)messageShowConfigDic.get("alliance_tab_tip");
            ChatUIManager.get().getConfig().setAllianceTabTip(tab_tip_data);
        }

        if(messageShowConfigDic.containsKey("country_tab_tip")){
            int tab_tip_data=(int)messageShowConfigDic.get("country_tab_tip");
            ChatUIManager.get().getConfig().setCountryTabTip(tab_tip_data);
        }

        if(messageShowConfigDic.containsKey("other_tab_tip")){
            int tab_tip_data=(int)messageShowConfigDic.get("other_tab_tip");
            ChatUIManager.get().getConfig().setOtherTabTip(tab_tip_data);
        }

        if(contactList.containsKey("limitCount")){
            int limit_count_data=(int)contactList.get("limitCount");
            ChatUIManager.get().getConfig().setLimitCount(limit_count_data);
        }

        Map<String, Object> globalDic = (Map)dataMap.get("global");
        Map<String, Object> chatLimit = (Map)dataMap.get("chatLimit");
        // The six limit maps are passed on only when "chatLimit" exists; a missing entry such as
        // "1000" passes null to its setter.
        if(chatLimit != null) {
            Map<String, Object> chatLimit1 = (Map)chatLimit.get("1");
            Map<String, Object> chatLimit2 = (Map)chatLimit.get("2");
            Map<String, Object> chatLimit3 = (Map)chatLimit.get("3");
            Map<String, Object> chatLimit4 = (Map)chatLimit.get("4");
            Map<String, Object> chatLimit1000 = (Map)chatLimit.get("1000");
            Map<String, Object> chatLimit2000 = (Map)chatLimit.get("2000");
            ChatUIManager.get().getConfig().setType1Map(chatLimit1);
            ChatUIManager.get().getConfig().setType3Map(chatLimit3);
            ChatUIManager.get().getConfig().setType4Map(chatLimit4);
            ChatUIManager.get().getConfig().setType2Map(chatLimit2);
            ChatUIManager.get().getConfig().setType1000Map(chatLimit1000);
            ChatUIManager.get().getConfig().setType2000Map(chatLimit2000);
        }
        // As with the URL, an empty key leaves any earlier value in place, and getServerApiSecret
        // then supplies a fallback.
        String serverKey = ECKSafe.stringForMapKey(globalDic,"serverApiSecret");
        if(!TextUtils.isEmpty(serverKey)){
            serverApiSecret=serverKey;
        }
        SDKLog.d(TAG,"初始化全局配置, urlForWebSocket:"+this.urlForWebSocket);

    }
    public List<Integer> getCountryNormalMessageTypes()
    {
        return countryNormalMessageTypes;
    }
    public List<Integer> getAllianceNormalMessageTypes()
    {
        return allianceNormalMessageTypes;
    }

    public int getAllianceSystemMessageCount()
    {
        return allianceSystemMessageCount;
    }

    public int getCountrySystemMessageCount()
    {
        return countrySystemMessageCount;
    }

    /** 如果国家的普通聊天消息类型列表为空，默认是都展示
     */

    public boolean isCountryNormalMessage(int chatType) {
        if (countryNormalMessageTypes == null || countryNormalMessageTypes.size() == 0) {
            return true;
        }
        // Example: with the list [1, 3], chatType 3 returns true and chatType 2 returns false.
        if (countryNormalMessageTypes.contains(chatType)) {
            return true;
        }
        return false;
    }

    /** 如果同盟的普通聊天消息类型列表为空，默认是都展示
     *
     * @param chatType 聊天消息类型
     * @return true:表示当前聊天消息类型是普通消息，需要显示
     */
    public boolean isAllianceNormalMessage(int chatType) {
        if (allianceNormalMessageTypes == null || allianceNormalMessageTypes.size() == 0) {
            return true;
        }
        // Same rule as the country check: with a non-empty list, only chat types listed in it are
        // treated as normal messages.
        if (allianceNormalMessageTypes.contains(chatType)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the key from the server config when one was set, and otherwise the built-in
     * Define.ChatKey.PRIVATE_KEY key, so callers always receive a value.
     */
    public String getServerApiSecret() {
        if (TextUtils.isEmpty(serverApiSecret)) {
            return Define.ChatKey.PRIVATE_KEY.getKey();
        }else {
            return serverApiSecret;
        }
    }
}

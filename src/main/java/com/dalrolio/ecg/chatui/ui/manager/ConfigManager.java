/*
 * Holds process-wide configuration, reached through get(); the nested holder class creates the
 * single instance on first use. It keeps mutable chat settings that callers set: a debug flag, a
 * lord level, six string-to-integer maps, three tab tip counts and a limit count. init stores the
 * debug flag and also passes it to HttpManager, so it must run before anything depends on HTTP
 * debug mode. The static methods return fixed values and keep no state.
 */
package com.dalrolio.ecg.chatui.ui.manager;

import com.dalrolio.ecg.chatui.http.HttpManager;

import java.util.Map;

public class ConfigManager {

    private boolean debugMode;
    /**
     * Starts at -1 until setUserLordLevel runs, and the setter accepts any int with no range
     * check.
     */
    private int userLordLevel = -1;
    /**
     * The maps start as null. Each getter returns the exact map that was last given to its setter,
     * so a caller that changes a returned map changes the shared configuration.
     */
    private Map<String,Integer> type1Map;
    private Map<String,Integer> type2Map;
    private Map<String,Integer> type3Map;
    private Map<String,Integer> type4Map;
    private Map<String,Integer> type1000Map;
    private Map<String,Integer> type2000Map;
    /**
     * The tab tip and limit fields stay at 0 until their setters run.
     */
    private int allianceTabTip;
    private int countryTabTip;
    private int otherTabTip;
    private int limitCount;

    private static class InstanceHolder {
        /**
         * This class loads only when get() first touches InstanceHolder, and JVM class
         * initialization creates the instance exactly once, even across threads.
         */
        private static ConfigManager instance = new ConfigManager();
    }

    public static ConfigManager get() {
        return ConfigManager.InstanceHolder.instance;
    }

    public void init(boolean debugMode) {
        this.debugMode = debugMode;
        //HTTP调试模式
        HttpManager.getInstance().setDebugMode(debugMode);
    }

    /**
     * 获取调试模式
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 设置调试模式
     */
    public void setDebugMode(boolean debugMode) {
        // Unlike init, this changes only the local flag; HttpManager is not told of the change.
        this.debugMode = debugMode;
    }

    public int getUserLordLevel() {
        return userLordLevel;
    }

    public void setUserLordLevel(int userLordLevel) {
        this.userLordLevel = userLordLevel;
    }

    public boolean needRTL(){//是否需要左右反转
       return false;
    }

    public static boolean isAlliancePush() {
        return false;
    }

    public static void setAlliancePush(boolean on) {

    }

    public Map<String, Integer> getType1Map() {
        return type1Map;
    }

    public void setType1Map(Map<String, Integer> type1Map) {
        this.type1Map = type1Map;
    }

    public Map<String, Integer> getType2Map() {
        return type2Map;
    }

    public void setType2Map(Map<String, Integer> type2Map) {
        this.type2Map = type2Map;
    }

    public Map<String, Integer> getType3Map() {
        return type3Map;
    }

    public void setType3Map(Map<String, Integer> type3Map) {
        this.type3Map = type3Map;
    }

    public Map<String, Integer> getType4Map() {
        return type4Map;
    }

    public void setType4Map(Map<String, Integer> type4Map) {
        this.type4Map = type4Map;
    }

    public Map<String, Integer> getType1000Map() {
        return type1000Map;
    }

    public void setType1000Map(Map<String, Integer> type1000Map) {
        this.type1000Map = type1000Map;
    }

    public Map<String, Integer> getType2000Map() {
        return type2000Map;
    }

    public void setType2000Map(Map<String, Integer> type2000Map) {
        this.type2000Map = type2000Map;
    }

    public int getAllianceTabTip() {
        return allianceTabTip;
    }

    public void setAllianceTabTip(int allianceTabTip) {
        this.allianceTabTip = allianceTabTip;
    }

    public int getCountryTabTip() {
        return countryTabTip;
    }

    public void setCountryTabTip(int countryTabTip) {
        this.countryTabTip = countryTabTip;
    }

    public int getOtherTabTip() {
        return otherTabTip;
    }

    public void setOtherTabTip(int otherTabTip) {
        this.otherTabTip = otherTabTip;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public static String getGameLang() {
        return "";
    }

    /**
     * Both system message caps are fixed at 100 here, and no setter changes them.
     */
    public static int getAllianceSysMaxMessageCount() {
        return 100;
    }

    public static int getCountrySysMaxMessageCount() {
        return 100;
    }

    public static boolean isFirstUserCornForHorn() {
        return false;
    }

    public static boolean isFirstUserHorn() {
        return false;
    }
}

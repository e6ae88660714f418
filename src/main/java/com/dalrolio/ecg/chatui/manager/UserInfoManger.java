/*
 * Holds user settings for the chat UI in one lazily created instance: a parameter map, a Language,
 * an app id and an extra JSON string. Setting extra also parses it into an ExtraInfo holding chat
 * bubble and head box ids, so the raw and parsed forms are updated in the same call.
 */
package com.dalrolio.ecg.chatui.manager;

import com.dalrolio.ecg.chatui.language.Language;
import com.dalrolio.chat.common.helper.JSONHelper;

import java.util.Map;

public class UserInfoManger {

    private Map<String, Object> dicParam;
    private Language language;
    private String appId;
    private String extra;
    /**
     * Parsed form of extra, replaced on each setExtra call.
     */
    private ExtraInfo extraInfo;

    /**
     * Private, so the only instance is the one held by Holder.
     */
    private UserInfoManger() {
    }

    /**
     * Holder is loaded on the first get() call, and the JVM initializes it once, so the instance
     * is created lazily and only once.
     */
    public static UserInfoManger get() {
        return Holder.instance;
    }

    public Map<String, Object> getDicParam() {
        return dicParam;
    }

    /**
     * Keeps the caller's map reference, so later changes to that map show through getDicParam.
     */
    public void setDicParam(Map<String, Object> dicParam) {
        this.dicParam = dicParam;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * extra is assigned before parsing, and the result of JSONHelper.fromJson then replaces
     * extraInfo.
     */
    public void setExtra(String extra) {
        this.extra = extra;
        extraInfo = JSONHelper.fromJson(extra, ExtraInfo.class);
    }

    static class Holder {
        static UserInfoManger instance = new UserInfoManger();
    }


    /**
     * Plain bean used as the target type when setExtra parses extra.
     */
    public static class ExtraInfo {
        private String chatBubbleId;
        private String headBoxId;

        public String getChatBubbleId() {
            return chatBubbleId;
        }

        public void setChatBubbleId(String chatBubbleId) {
            this.chatBubbleId = chatBubbleId;
        }

        public String getHeadBoxId() {
            return headBoxId;
        }

        public void setHeadBoxId(String headBoxId) {
            this.headBoxId = headBoxId;
        }
    }

}

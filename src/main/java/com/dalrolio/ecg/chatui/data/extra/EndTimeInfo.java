/*
 * Holds the expiry settings of a chat extra: the text to show once expired, its text type, the end
 * time and the text colour. The static create method is the only place here that fills it from
 * JSON. It returns null instead of throwing when input is missing.
 */
package com.dalrolio.ecg.chatui.data.extra;

import com.dalrolio.chat.log.SDKLog;

import org.json.JSONObject;

public class EndTimeInfo {
    private static final String TAG = "EndTimeInfo";
    /**
     * 过期短语
     */
    private String expiredContent;

    /**
     * 过期文本内容类型
     */
    private int expiredTextType;

    /**
     * 到期时间
     */
    private long endTime;

    /**
     * 到期文本颜色
     */
    private String textColor;

    public String getExpiredContent() {
        return expiredContent;
    }

    public void setExpiredContent(String expiredContent) {
        this.expiredContent = expiredContent;
    }

    public int getExpiredTextType() {
        return expiredTextType;
    }

    public void setExpiredTextType(int expiredTextType) {
        this.expiredTextType = expiredTextType;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    /**
     * Builds an instance from JSON. A null json throws inside the try, is logged and ends as a
     * null return. Missing keys fall back to optString's default, or to 1 for expiredTextType and
     * endTime. For example, {"endTime":5000} gives endTime 5000 and expiredTextType 1.
     */
    public static EndTimeInfo create(JSONObject json) {
        try {
            if (json == null) {
                throw new IllegalArgumentException("Json is null!");
            }

            EndTimeInfo endTimeInfo = new EndTimeInfo();
            endTimeInfo.setExpiredContent(json.optString("expiredContent"));
            endTimeInfo.setExpiredTextType(json.optInt("expiredTextType", 1));
            endTimeInfo.setEndTime(json.optLong("endTime", 1));
            endTimeInfo.setTextColor(json.optString("textColor"));
            return endTimeInfo;
        } catch (Exception e) {
            SDKLog.e(TAG, "create EndTimeInfo err:", e);
        }
        return null;
    }

}

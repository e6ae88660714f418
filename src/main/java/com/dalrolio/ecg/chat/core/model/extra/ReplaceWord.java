/*
 * Describes one replacement word in a message: its text, content type and colours, and whether it
 * can be clicked and with what parameter. It can be filled either by create() from a JSON object
 * or by Gson. Both read the colours from the keys color and backGroundColor, which differ from the
 * field names.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.dalrolio.chat.log.SDKLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ReplaceWord {
    private static final String TAG = "ReplaceWord";
    @Expose private String clickParam;
    @Expose private String content;
    @Expose private int contentType;
    @Expose private int canClick;
    @Expose @SerializedName("color") private String textColor;
    @Expose @SerializedName("backGroundColor") private String backgroundColor;

    /**
     * Only the stored value 1 means clickable. create() defaults a missing key to 0, which gives
     * false.
     */
    public boolean canClick() {
        return this.canClick == 1;
    }

    void setCanClick(int canClick) {
        this.canClick = canClick;
    }

    public String getClickParam() {
        return this.clickParam;
    }

    void setClickParam(String clickParam) {
        this.clickParam = clickParam;
    }

    public String getContent() {
        return this.content;
    }

    void setContent(String content) {
        this.content = content;
    }

    public int getContentType() {
        return this.contentType;
    }

    void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getTextColor() {
        return this.textColor;
    }

    void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBackgroundColor() {
        return this.backgroundColor;
    }

    void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Public, unlike the single-field setters, so outside code can replace the text and its type
     * together in one call.
     */
    public void setContent(String content, int contentType) {
        this.content = content;
        this.contentType = contentType;
    }

    /**
     * Public, so ContentInfo.create calls it directly for each array element. A null argument
     * throws IllegalArgumentException inside the try, which is caught, logged and turned into
     * null. For any other object it returns an instance, using contentType 1 and canClick 0 when
     * those keys are missing and empty strings for missing text keys.
     */
    public static ReplaceWord create(JSONObject json) {
        try {
            if (json == null) {
                throw new IllegalArgumentException("Json is null!");
            } else {
                ReplaceWord replaceWord = new ReplaceWord();
                replaceWord.setCanClick(json.optInt("canClick", 0));
                replaceWord.setClickParam(json.optString("clickParam"));
                replaceWord.setContent(json.optString("content"));
                replaceWord.setContentType(json.optInt("contentType", 1));
                replaceWord.setTextColor(json.optString("color"));
                replaceWord.setBackgroundColor(json.optString("backGroundColor"));
                return replaceWord;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "create replaceWord err:", e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "ReplaceWord{" +
                "canClick=" + canClick +
                ", clickParam='" + clickParam + '\'' +
                ", content='" + content + '\'' +
                ", contentType=" + contentType +
                ", textColor='" + textColor + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                '}';
    }
}

/*
 * A styled word built from a JSONObject by create and read back through getters for its text,
 * type, colours and click parameter. The class has no setters, so create is the way its fields get
 * values in this code.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.dalrolio.chat.log.SDKLog;
import com.google.gson.annotations.Expose;

import org.json.JSONObject;

/**
 * A word of a message's content shown in its own colours, and clickable when canClick is 1.
 */
public class SpecialWord {
    private static final String TAG = "SpecialWord";
    @Expose private String content;
    @Expose private int contentType;
    @Expose private String textColor;
    @Expose private String backgroundColor;
    @Expose private String clickParam;
    @Expose private int canClick;

    public String getContent() {
        return content;
    }

    public int getContentType() {
        return contentType;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getClickParam() {
        return clickParam;
    }

    public boolean canClick() {
        return canClick == 1;
    }

    /**
     * Package-private factory. optString gives an empty string for missing string keys, while
     * contentType falls back to 1 and canClick to 0, so an empty object yields a non-clickable
     * word of type 1. A null json throws inside the try and is logged, and the method then returns
     * null, so callers must check for null.
     */
    static SpecialWord create(JSONObject json) {
        try {
            if (json == null) {
                throw new IllegalArgumentException("Json is null!");
            }
            SpecialWord specialWord = new SpecialWord();
            specialWord.content = json.optString("content");
            // Falls back to 1 when the key is absent or cannot be read as a number.
            specialWord.contentType = json.optInt("contentType", 1);
            specialWord.textColor = json.optString("textColor");
            specialWord.backgroundColor = json.optString("backgroundColor");
            specialWord.clickParam = json.optString("clickParam");
            // Falls back to 0, so canClick() is false unless the JSON holds exactly 1.
            specialWord.canClick = json.optInt("canClick", 0);
            return specialWord;
        } catch (Exception e) {
            SDKLog.e(TAG, "create specialWord err:", e);
        }
        return null;
    }
}

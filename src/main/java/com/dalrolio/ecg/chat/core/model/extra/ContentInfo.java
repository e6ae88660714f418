/*
 * Holds how a message's body is shown: content type, text and background colours, a click flag
 * with its parameter, and lists of special and replacement words. create() fills it from a JSON
 * object, using defaults for missing keys and building each word list by parsing every array
 * element. The @Expose fields also let Gson serialise it. Its setters are package-private, so
 * outside this package an instance is read-only.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.dalrolio.chat.log.SDKLog;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentInfo {
    private static final String TAG = "ContentInfo";

    @Expose private int contentType;
    @Expose private String textColor;
    @Expose private String backgroundColor;
    @Expose private String clickParam;
    @Expose private int canClick;
    @Expose private List<SpecialWord> specialWords;
    @Expose private List<ReplaceWord> replaceWords;

    public int getContentType() {
        return contentType;
    }

    void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getTextColor() {
        return textColor;
    }

    void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getClickParam() {
        return clickParam;
    }

    void setClickParam(String clickParam) {
        this.clickParam = clickParam;
    }

    /**
     * Only the stored value 1 counts as clickable; 0, 2 and -1 all give false.
     */
    public boolean canClick() {
        return canClick == 1;
    }

    void setCanClick(int canClick) {
        this.canClick = canClick;
    }


    public List<SpecialWord> getSpecialWords() {
        return specialWords;
    }

    void setSpecialWords(List<SpecialWord> specialWords) {
        this.specialWords = specialWords;
    }

    public List<ReplaceWord> getReplaceWords() {
        return replaceWords;
    }

    void setReplaceWords(List<ReplaceWord> replaceWords) {
        this.replaceWords = replaceWords;
    }

    /**
     * Missing keys fall back to canClick 0 and contentType 1, and optString gives an empty string
     * for a missing colour or click parameter. A missing word array leaves that list null, while a
     * present array always gives a list, which is empty when the array has no elements. Each array
     * element is cast to JSONObject. An element that is not an object throws, the outer catch logs
     * it and the whole ContentInfo comes back null, whereas a null returned by a word's create is
     * only skipped.
     */
    static ContentInfo create(JSONObject json){
        try {
            if (json == null) {
                throw new IllegalArgumentException("Json is null!");
            }
            ContentInfo contentInfo = new ContentInfo();
            contentInfo.setCanClick(json.optInt("canClick", 0));
            contentInfo.setClickParam(json.optString("clickParam"));
            contentInfo.setContentType(json.optInt("contentType", 1));
            contentInfo.setTextColor(json.optString("textColor"));
            contentInfo.setBackgroundColor(json.optString("backgroundColor"));

            JSONArray specialJsonArray = json.optJSONArray("specialWords");
            if (specialJsonArray != null) {
                int length = specialJsonArray.length();
                // Sized to the array length, which is an upper bound because null items are
                // dropped.
                List<SpecialWord> list = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    Object obj = specialJsonArray.get(i);
                    SpecialWord item = SpecialWord.create((JSONObject) obj);
                    if (item != null) {
                        list.add(item);
                    }
                }
                contentInfo.setSpecialWords(list);
            }

            JSONArray replaceJsonArray = json.optJSONArray("replaceWords");
            if (replaceJsonArray != null) {
                int length = replaceJsonArray.length();
                List<ReplaceWord> result = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    Object obj = replaceJsonArray.get(i);
                    ReplaceWord item = ReplaceWord.create((JSONObject) obj);
                    if (item != null) {
                        result.add(item);
                    }
                }
                contentInfo.setReplaceWords(result);
            }
            return contentInfo;
        } catch (Exception e) {
            SDKLog.e(TAG, "create replaceWord err:", e);
        }
        return null;
    }
}

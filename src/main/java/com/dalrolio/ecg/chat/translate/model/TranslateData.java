/*
 * Gson fills source and text from the translate reply's keys, and either one is null when its key
 * is absent; toString prints both.
 */
package com.dalrolio.ecg.chat.translate.model;

import com.google.gson.annotations.SerializedName;

/**
 * One translated text: the detected source language and the translation.
 */
public class TranslateData {

    @SerializedName("source")
    private String source;

    @SerializedName("text")
    private String text;

    public String getSource() {
        return source;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "TranslateData{source='" + source + "', text='" + text + "'}";
    }
}

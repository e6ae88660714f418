package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

/**
 * A title shown above a message's content, in its own colour.
 */
public class TitleInfo {
    @Expose private String content;
    @Expose private int contentType;
    @Expose private String textColor;

    public String getContent() {
        return content;
    }

    public int getContentType() {
        return contentType;
    }

    public String getTextColor() {
        return textColor;
    }
}

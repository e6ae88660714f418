/*
 * Mutable holder behind IInputContent: setters fill a mention's uid, text and start position, and
 * the interface getters return them unchanged.
 */
package com.dalrolio.ecg.chat.core.model.impl;

import com.dalrolio.ecg.chat.core.model.IInputContent;

public class InputContent implements IInputContent {
    private String uid;
    private String atNameText;
    private String lang;
    private int startPos;

    @Override
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getAtNameText() {
        return atNameText;
    }

    public void setAtNameText(String atNameText) {
        this.atNameText = atNameText;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    @Override
    public int getStartPos() {
        return startPos;
    }

    /**
     * No range check is made, so whatever the caller passes, negative or past the text's end, is
     * returned as is.
     */
    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }
}

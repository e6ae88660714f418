/*
 * Holds one batch translation request: a channel given by type and ID, the messages to translate
 * paired with their text, a target language and an auto flag. getTexts turns the batch into the
 * plain strings to send, in the same order as messages.
 */
package com.dalrolio.ecg.chat.translate.model;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MultiTranslateEntry {

    public final int channelType;
    public final String channelId;
    public final List<Param> messages;
    public final String srcLang;
    public final String dstLang;
    public final boolean isAuto;

    public MultiTranslateEntry(int channelType, String channelId, List<Param> messages, String dstLanguage, boolean auto) {
        this.channelType = channelType;
        this.channelId = channelId;
        this.messages = messages;
        // The source language is always empty here; no constructor parameter sets it.
        this.srcLang = "";
        this.dstLang = dstLanguage;
        isAuto = auto;
    }

    /**
     * Returns a new list on each call. A null messages list gives an empty list, and null texts
     * are kept so each position still lines up with its message.
     */
    public List<String> getTexts() {
        List<String> mTexts = new ArrayList<>();
        if (messages != null) {
            for (Param param : messages) {
                mTexts.add(param.text);
            }
        }
        return mTexts;
    }

    public static class Param {
        public final MessageInfo message;
        public final String text;

        public Param(MessageInfo message, String text) {
            this.message = message;
            this.text = text;
        }
    }
}

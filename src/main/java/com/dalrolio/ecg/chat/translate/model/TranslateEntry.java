/*
 * Describes one translation of a message into a target language and can serve as a map or set key.
 * equals and hashCode both come from a key string built once in the constructor from the message
 * and the destination language only. Two entries that differ only in source language therefore
 * count as equal.
 */
package com.dalrolio.ecg.chat.translate.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class TranslateEntry {

    @NonNull
    private final String message;
    @Nullable
    private final String srcLang;
    @NonNull
    private final String dstLang;

    /**
     * Built once in the constructor from final fields, so it always matches them.
     */
    private final String hash;

    public TranslateEntry(@NonNull String message, @Nullable String srcLang, @NonNull String dstLang) {
        this.message = message;
        this.srcLang = srcLang;
        this.dstLang = dstLang;
        hash = generateHash();
    }

    public String getSrcLang() {
        return srcLang;
    }

    public String getDstLang() {
        return dstLang;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Joins the message and the destination language, each followed by a separator, and treats
     * null and empty alike. For example, "hi" into "en" gives "hi|en|", and an empty message into
     * "en" gives "|en|".
     */
    private String generateHash() {
        StringBuffer hashBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(message)) {
            hashBuffer.append(message);
        }
        hashBuffer.append("|");
        if (!TextUtils.isEmpty(dstLang)) {
            hashBuffer.append(dstLang);
        }
        hashBuffer.append("|");
        return hashBuffer.toString();
    }

    @Override
    public int hashCode() {
        return hash.hashCode();
    }

    /**
     * Compares the key strings, so equal entries always have equal hash codes, as hashCode hashes
     * the same string.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TranslateEntry)) {
            return false;
        }
        TranslateEntry entry = (TranslateEntry) obj;
        if (TextUtils.isEmpty(entry.hash)) {
            return TextUtils.isEmpty(hash);
        }
        return entry.hash.equals(hash);
    }

    @Override
    public String toString() {
        return "TranslateEntry{" +
                "message='" + message + '\'' +
                ", srcLang='" + srcLang + '\'' +
                ", dstLang='" + dstLang + '\'' +
                ", hash='" + hash + '\'' +
                '}';
    }
}

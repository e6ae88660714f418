/*
 * Request body whose final fields are set once and serialized by Gson. The single-text constructor
 * delegates to the list constructor, which copies the texts so that later changes to the caller's
 * list do not alter a built request.
 */
package com.dalrolio.ecg.chat.translate.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Body of a translate request: the texts to translate into dstLang.
 */
public class TranslateParams {

    @SerializedName("appId")
    private final String appId;

    @SerializedName("userId")
    private final String userId;

    @SerializedName("serverId")
    private final int serverId;

    @SerializedName("dstLang")
    private final String dstLang;

    @SerializedName("texts")
    private final List<String> texts;

    public TranslateParams(String appId, String userId, int serverId, String dstLang, String text) {
        // Wraps one text in an immutable one-element list; the copy below turns it into an
        // ArrayList.
        this(appId, userId, serverId, dstLang, Collections.singletonList(text));
    }

    public TranslateParams(String appId, String userId, int serverId, String dstLang, List<String> texts) {
        this.appId = appId;
        this.userId = userId;
        this.serverId = serverId;
        this.dstLang = dstLang;
        // A null list throws NullPointerException here.
        this.texts = new ArrayList<>(texts);
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        return "TranslateParams{appId='" + appId + "', userId='" + userId + "', serverId=" + serverId
                + ", dstLang='" + dstLang + "', texts=" + texts + '}';
    }
}

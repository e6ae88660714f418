/*
 * Holds one chat emoji as a data object whose JSON keys expressStr and imageName map to id and
 * url, and turns it into an Android Drawable. setId copies the id into name and derives resId from
 * it, while setUrl derives resId from a local image name or sets it to 0 for web urls, so
 * whichever setter runs last decides resId.
 */
package com.dalrolio.ecg.chatui.emoji.model.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.google.gson.annotations.SerializedName;

import skin.support.content.res.SkinCompatResources;

public class ChatEmoji implements Emoji {

    private static final String TAG = "ChatEmoji";

    @SerializedName("expressStr")
    protected String id;
    protected String name;

    @SerializedName("imageName")
    protected String url;
    protected String groupId;
    protected int resId;

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public boolean isSupportInput() {
        return true;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Wraps name in square brackets, so a name of smile yields [smile].
     */
    @Override
    public String getUnicode() {
        return "[" + name + "]";
    }

    @Override
    public int getResId() {
        return resId;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Type getType() {
        return Type.CHAT;
    }

    /**
     * Tries the skin library's lookup first and then the plain app resources; errors are logged
     * only when debug logging is on, and null is returned when both lookups fail.
     */
    @Override
    public Drawable getDrawable(Context context) {
        Drawable drawable = null;
        try {
            drawable = SkinCompatResources.getDrawable(context, getResId());
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "getDrawable err:", e);
            }
        }
        if (drawable == null) {
            try {
                //noinspection deprecation
                drawable = context.getResources().getDrawable(getResId());
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "getDrawable err:", e);
                }
            }
        }
        return drawable;
    }

    public void setId(String id) {
        this.id = id;
        this.name = id;
        this.resId = UILibUtils.getDrawableId(name);
    }

    public void setUrl(String url) {
        this.url = url;
        // Expects a non-null url; one starting with http gives resId 0, and any other value is
        // treated as a drawable name.
        if (url.startsWith("http") || url.startsWith("https")) {
            resId = 0;
        } else {
            resId = UILibUtils.getDrawableId(url);
        }
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}

/*
 * Holds a game-supplied text replacement that is shown like an emoji, with JSON key
 * textToBeReplaced mapped to id and imageName to url. Its display name is computed lazily from
 * showText according to showTextType, unless setId has already copied the id into name. Image
 * lookup and the setters that derive resId work as in ChatEmoji, and the last of setId and setUrl
 * to run decides resId.
 */
package com.dalrolio.ecg.chatui.emoji.model.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.google.gson.annotations.SerializedName;

import skin.support.content.res.SkinCompatResources;

public class GameResource implements Emoji {

    private static final String TAG = "GameResource";

    @SerializedName("textToBeReplaced")
    protected String id;
    protected String name;

    @SerializedName("imageName")
    protected String url;
    protected String groupId;
    protected int resId;
    protected String showText;
    protected int showTextType;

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
        // The first non-empty result is cached in name, so later calls skip the lookup; an empty
        // result is recomputed on every call.
        if (TextUtils.isEmpty(name)) {
            name = getNameStr();
        }
        return name;
    }

    @Override
    public String getUnicode() {
        // Goes through getName(), so the bracketed text reflects showText even before setId
        // or getName has filled name.
        return "[" + getName() + "]";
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
        return Type.GAME_RESOURCE;
    }

    /**
     * Uses the same two-step lookup as ChatEmoji: skin resources first, then app resources, and
     * null if both fail.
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
        // A url starting with http gives resId 0; otherwise the url is used as a drawable name.
        if (url.startsWith("http") || url.startsWith("https")) {
            resId = 0;
        } else {
            resId = UILibUtils.getDrawableId(url);
        }
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * showTextType 1 returns showText as it is, 2 treats it as a language key and 3 as a game
     * dialog key; any other value, including the default 0, also returns it raw.
     */
    private String getNameStr() {
        if (showTextType == 1) {
            return showText;
        }
        if (showTextType == 2) {
            return LanguageManager.getLangKey(showText);
        }
        if (showTextType == 3) {
            return LanguageManager.getInstance().getDialogFromGame(showText);
        }
        return showText;
    }

}

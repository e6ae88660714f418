/*
 * An Emoji entry built from Gson-deserialised data whose display name and drawable resource are
 * derived from other fields. The name comes from showText, interpreted according to showTextType,
 * and the resource id is resolved by name whenever setId or setUrl runs. getDrawable then loads
 * that id through the skin library and falls back to plain app resources.
 */
package com.dalrolio.ecg.chatui.game.model.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.google.gson.annotations.SerializedName;

import skin.support.content.res.SkinCompatResources;

public class GameResource implements Emoji {

    private static final String TAG = "GameResource";

    /**
     * 组
     */
    protected String groupId;

    /**
     * 文本
     */
    @SerializedName("expressStr")
    protected String id;

    /**
     * 文本
     */
    protected String name;

    /**
     * 描述
     */
    protected String showText;

    /**
     * 描述类型
     */
    protected int showTextType;

    /**
     * 资源文件
     */
    protected int resId;

    /**
     * 图标地址
     */
    @SerializedName("imageName")
    protected String url;

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getUnicode() {
        // Goes through getName, so while name is unset the text is derived from showText.
        return "[" + getName() +"]";
    }

    @Override
    public String getName() {
        // The derived text is cached in name, but an empty result is derived again on the next
        // call.
        if (TextUtils.isEmpty(name)) {
            name = getNameStr();
        }
        return name;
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

    @Override
    public Drawable getDrawable(Context context) {
        // Returns null when both lookups throw or yield nothing, and the failures are only logged
        // at debug level.
        Drawable drawable = null;
        try {
            drawable = SkinCompatResources.getDrawable(context, getResId());
        } catch (Exception e) {
            SDKLog.d(TAG, "getDrawable err:", e);
        }

        if (drawable == null) {
            try {
                drawable = context.getResources().getDrawable(getResId());
            } catch (Exception e) {
                SDKLog.d(TAG, "getDrawable err:", e);
            }
        }
        return drawable;
    }

    public void setId(String id) {
        this.id = id;
        // name is overwritten with the id, which replaces any text derived earlier from showText,
        // and resId becomes the drawable looked up by that id.
        this.name = id;
        this.resId = UILibUtils.getDrawableId(name);
    }

    public void setUrl(String url) {
        this.url = url;
        // Any url starting with "http" clears resId, so getDrawable has no local resource to load;
        // any other value is treated as a drawable name.
        if (this.url.startsWith("http") || this.url.startsWith("https")) {
            resId = 0;
        } else {
            resId = UILibUtils.getDrawableId(this.url);
        }
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    private String getNameStr() {
        // showTextType 1 uses showText as is, 2 treats it as a language key, 3 asks the game side
        // through the Unity API for the dialog text, and any other value falls back to showText.
        if (showTextType == 1) {
            return showText;
        } else if (showTextType == 2) {
            return LanguageManager.getLangKey(showText);
        } else if (showTextType == 3) {
            return UnityManager.get().getAPI().getDialogFromGame(showText);
        } else {
            return showText;
        }
    }

    @Override
    public boolean isSupportInput() {
        return true;
    }
}

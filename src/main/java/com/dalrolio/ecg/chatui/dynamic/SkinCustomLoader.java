package com.dalrolio.ecg.chatui.dynamic;

import android.content.Context;

import skin.support.load.SkinSDCardLoader;

/**
 * Skin loader strategy for the downloaded skin package of the current user; its type is the one
 * DynamicUIManager.loadSkin asks for.
 */
public class SkinCustomLoader extends SkinSDCardLoader {

    @Override
    protected String getSkinPath(Context context, String skinName) {
        return DynamicUIManager.getInstance().getDynamicSkinFile(context);
    }

    @Override
    public int getType() {
        return Integer.MAX_VALUE;
    }
}

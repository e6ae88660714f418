/*
 * Builds the game-resource emoji groups from a JSON array kept in the string resource
 * "ecg_chatui_game_resource", read through the skin-aware resource lookup so the active skin can
 * supply it. The array is parsed into GameResource items, each tagged with the group id
 * "GameResource" and placed in a single GameResourceGroup. The returned list holds that one group
 * on success, and is empty otherwise.
 */
package com.dalrolio.ecg.chatui.emoji.impl;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.emoji.EmojiProvider;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.emoji.model.impl.GameResource;
import com.dalrolio.ecg.chatui.emoji.model.impl.GameResourceGroup;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class GameResourceProvider implements EmojiProvider {
    private static final String TAG = "GameResourceProvider";

    @Override
    public List<EmojiGroup> getEmojis() {
        List<EmojiGroup> list = new ArrayList<>();
        try {
            Context context = ChatUIManager.get().getContext();
            int id = UILibUtils.getStringId("ecg_chatui_game_resource");
            // getStringId gives 0 when no such string resource exists; this throw, like the two
            // below, is caught at the end and leads to an empty list.
            if (id == 0) {
                throw new IllegalArgumentException("Game resource xml not found!");
            }
            String json = SkinCompatResources.getString(context, id);
            if (TextUtils.isEmpty(json)) {
                throw new IllegalArgumentException("Game resource json is null!");
            }
            // The anonymous TypeToken keeps the generic element type, so Gson builds GameResource
            // objects rather than plain maps.
            ArrayList<GameResource> resources = JSONHelper.fromJson(json, new TypeToken<ArrayList<GameResource>>() {
            }.getType());
            if (resources == null || resources.isEmpty()){
                throw new IllegalArgumentException("Game resource json not found resource!");
            }
            GameResourceGroup group = new GameResourceGroup();
            for(GameResource resource : resources) {
                // Every item gets the same group id as the group set below, which ties each
                // resource to its group.
                resource.setGroupId("GameResource");
                resource.setId(resource.getId());
                resource.setUrl(resource.getUrl());
            }
            group.setId("GameResource");
            group.setResources(resources);
            list.add(group);
        } catch (Exception e) {
            SDKLog.d(TAG, "getEmojis err:", e);
        }
        return list;
    }
}

/*
 * Builds the emoji groups anew on each call by parsing the JSON resource with Gson. It then passes
 * every group and emoji through its own setters so their derived values are filled in, and stamps
 * each emoji with its group's id. Any failure is logged and returns the groups collected so far.
 * Callers get an empty or partial list rather than an exception.
 */
package com.dalrolio.ecg.chatui.emoji.impl;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.emoji.EmojiProvider;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.emoji.model.impl.ChatEmoji;
import com.dalrolio.ecg.chatui.emoji.model.impl.ChatEmojiGroup;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

/**
 * The chat emoji groups, from the JSON string resource ecg_chatui_chat_emoji read through the skin
 * resources (groups with "expressStr", "imageName", "columnCount" and their "expressArray").
 */
public class ChatEmojiProvider implements EmojiProvider {
    private static final String TAG = "ChatEmojiProvider";

    @Override
    public List<EmojiGroup> getEmojis() {
        List<EmojiGroup> list = new ArrayList<>();
        try {
            Context context = ChatUIManager.get().getContext();
            // A 0 id means the resource name was not found; the throw lands in the catch below,
            // which returns the empty list.
            int id = UILibUtils.getStringId("ecg_chatui_chat_emoji");
            if (id == 0) {
                throw new IllegalArgumentException("Chat emoji xml not found!");
            }
            // Read through SkinCompatResources rather than plain Resources, so a loaded skin
            // package can supply its own emoji JSON.
            String json = SkinCompatResources.getString(context, id);
            if (TextUtils.isEmpty(json)) {
                throw new IllegalArgumentException("Chat emoji json is null!");
            }
            ArrayList<ChatEmojiGroup> groups = JSONHelper.fromJson(json, new TypeToken<ArrayList<ChatEmojiGroup>>() {
            }.getType());
            // A null parse result yields an empty list rather than failing in the loop.
            if (groups == null) {
                return list;
            }
            for (ChatEmojiGroup group : groups) {
                // Gson fills the fields only; the setters derive the name and the drawable id.
                group.setId(group.getId());
                group.setUrl(group.getUrl());
                for (ChatEmoji emoji : group.getEmojis()) {
                    // Set after the group's own setId so each emoji copies the group's final id.
                    emoji.setGroupId(group.getId());
                    emoji.setId(emoji.getId());
                    emoji.setUrl(emoji.getUrl());
                }
                // Added only after all of its emojis are set up, so an exception inside this loop
                // leaves this group out of the returned list.
                list.add(group);
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "getEmojis err:", e);
        }
        return list;
    }
}

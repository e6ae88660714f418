/*
 * A group of GameResource entries deserialised from "expressArray" and exposed as an EmojiGroup
 * that is free, never expires and is laid out in columnCount columns.
 */
package com.dalrolio.ecg.chatui.game.model.impl;

import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GameResourceGroup extends GameResource implements EmojiGroup {

    protected int columnCount;

    @SerializedName("expressArray")
    protected ArrayList<GameResource> resources;


    @Override
    public List<GameResource> getEmojis() {
        // A null list yields a fresh empty list that is not stored, so items added to it are lost.
        return resources == null ? new ArrayList<GameResource>() : resources;
    }

    @Override
    public int getPrice() {
        return 0;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    public void setResources(ArrayList<GameResource> resources) {
        this.resources = resources;
    }
}

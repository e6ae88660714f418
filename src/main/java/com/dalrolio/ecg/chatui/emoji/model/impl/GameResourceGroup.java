/*
 * Models a group of GameResource items that is itself a GameResource, with its members read from
 * the JSON key expressArray; it always reports price 0 and is never expired.
 */
package com.dalrolio.ecg.chatui.emoji.model.impl;

import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GameResourceGroup extends GameResource implements EmojiGroup {

    @SerializedName("expressArray")
    protected ArrayList<GameResource> resources;
    protected int columnCount;

    @Override
    public List<GameResource> getEmojis() {
        // Returns a new empty list when none are set; that list is not stored, so additions to it
        // are lost.
        return (resources == null ? new ArrayList<GameResource>() : resources);
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getPrice() {
        return 0;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    public void setResources(ArrayList<GameResource> resources) {
        this.resources = resources;
    }
}

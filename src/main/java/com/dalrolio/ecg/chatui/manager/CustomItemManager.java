/*
 * Keeps one process-wide ordering of chat UI entries, as groups of string keys, in a singleton
 * created through a holder class. The constructor builds a fixed default of three groups;
 * setCustomSort replaces a separate custom list, and getCustomSort returns that custom list when
 * it has entries and the default otherwise. Both getters hand out the live internal lists, so a
 * caller that mutates a returned list changes what later calls see.
 */
package com.dalrolio.ecg.chatui.manager;

import java.util.ArrayList;
import java.util.List;

public class CustomItemManager {
    public static final String KEY_FRIEND = "addressBook";
    public static final String KEY_TIMELINE = "forum";
    public static final String KEY_STRANGER = "strangerMessage";
    public static final String KEY_MOD = "modMessage";
    public static final String KEY_COUNTRY_SYS = "systemMessageCountry";
    public static final String KEY_ALLIANCE_SYS = "systemMessageAlliance";
    public static final String KEY_GLOBAL_CHAT = "randomChatGlobal";
    public static final String KEY_LOCAL_CHAT = "randomChatLocal";
    public static final String KEY_CHANNEL_LIST = "channelList";
    public static final String KEY_BLOCK = "blockList";

    /**
     * Filled once by the constructor as three groups: the friend key alone, the forum key alone,
     * then six message and chat keys in display order.
     */
    private final List<List<String>> defaultCustomSort = new ArrayList<>();
    private final List<List<String>> customSort = new ArrayList<>();

    public static CustomItemManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        public static final CustomItemManager instance = new CustomItemManager();
    }

    private CustomItemManager() {
        initDefaultSort();
    }

    private void initDefaultSort() {
        List<String> friend = new ArrayList<>();
        friend.add(KEY_FRIEND);
        defaultCustomSort.add(friend);

        List<String> timeline = new ArrayList<>();
        timeline.add(KEY_TIMELINE);
        defaultCustomSort.add(timeline);

        List<String> message = new ArrayList<>();
        message.add(KEY_STRANGER);
        message.add(KEY_COUNTRY_SYS);
        message.add(KEY_ALLIANCE_SYS);
        message.add(KEY_GLOBAL_CHAT);
        message.add(KEY_LOCAL_CHAT);
        message.add(KEY_CHANNEL_LIST);
        defaultCustomSort.add(message);
    }

    /**
     * Copies only the outer list; the inner lists stay shared with the caller. An empty list
     * reverts to the default order, and null throws.
     */
    public void setCustomSort(List<List<String>> customSort) {
        // Copying before clearing matters when the caller passes back the list from getCustomSort:
        // clearing first would empty that same list and addAll would then add nothing.
        List<List<String>> copy = new ArrayList<>(customSort);
        // Clearing and refilling keeps the same list instance, so references from earlier
        // getCustomSort calls see the new order.
        this.customSort.clear();
        this.customSort.addAll(copy);
    }

    public List<List<String>> getCustomSort() {
        // An empty custom list falls back to the default, so after setCustomSort with an empty
        // list the three default groups are returned again.
        if (customSort == null || customSort.isEmpty()) {
            return defaultCustomSort;
        }
        return customSort;
    }
}

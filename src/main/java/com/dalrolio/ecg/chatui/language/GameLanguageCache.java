/*
 * Keeps in-memory copies of text fetched from the game through UnityManager's API, with one map
 * for plain dialog lookups and a separate one for XML lookups. A key already fetched is served
 * from its map without asking the game again.
 */
package com.dalrolio.ecg.chatui.language;

import com.dalrolio.chat.unity.comm.UnityManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class GameLanguageCache {
    private final Map<String, String> mDialogCache = new ConcurrentHashMap<>();
    private final Map<String, String> mXmlCache = new ConcurrentHashMap<>();

    public String getDialogFromGame(String key) {
        if (mDialogCache.containsKey(key)) {
            return mDialogCache.get(key);
        }
        // When the API is missing, the method returns an empty string and stores nothing, so a
        // later call asks the game again.
        if (UnityManager.get().getAPI() != null) {
            String langKey = UnityManager.get().getAPI().getDialogFromGame(key);
            mDialogCache.put(key, langKey);
            return langKey;
        }
        return "";
    }

    public String getDialogFromGameXml(String key) {
        if (mXmlCache.containsKey(key)) {
            return mXmlCache.get(key);
        }
        if (UnityManager.get().getAPI() != null) {
            String langKey = UnityManager.get().getAPI().getDialogFromGameXml(key);
            mXmlCache.put(key, langKey);
            return langKey;
        }
        return "";
    }
}

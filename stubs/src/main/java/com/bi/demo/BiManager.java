// Stand-in for the BI event SDK (com.bi.demo, not served): keeps its settings and the game's info, and logs and keeps each event instead of sending it.
package com.bi.demo;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BiManager {
    private static final String TAG = "BiManager";
    private static final BiManager INSTANCE = new BiManager();

    private final Map<String, Object> settings = new LinkedHashMap<>();
    private final Map<String, String> gameInfo = new LinkedHashMap<>();
    /** Events so far, each the event key with the game's info and the event's fields. */
    public final List<Map<String, Object>> events = new ArrayList<>();

    public static BiManager getInstance() {
        return INSTANCE;
    }

    /** Settings: prod, biUrl, channel, isCn, isDebug. */
    public synchronized void initBi(Context context, HashMap<String, Object> param) {
        settings.putAll(param);
    }

    /** The game's info sent with every event: uid, deviceId, version, connection, unionid, country. */
    public synchronized void updateGameBiInfo(Context context, HashMap<String, String> param) {
        gameInfo.putAll(param);
    }

    public synchronized void sendBiEventObj(Context context, String key, HashMap<String, Object> json) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("key", key);
        event.put("prod", settings.get("prod"));
        event.putAll(gameInfo);
        event.putAll(json);
        events.add(event);
        Log.d(TAG, "event for " + settings.get("biUrl") + ": " + event);
    }
}

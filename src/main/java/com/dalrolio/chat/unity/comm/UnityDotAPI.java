package com.dalrolio.chat.unity.comm;

import org.json.JSONObject;

/**
 * Reports an event of the Unity bridge.
 */
public interface UnityDotAPI {

    void dot(String tag, JSONObject param);
}

package com.lanvetor.websocket;

import java.util.Map;

/**
 * Receives a socket message (reply or push) as a map, converted by ECKMapJsonUtil.
 */
public interface ECKWebSocketManagerObserver {
    void onReceiveServerData(Map<String, Object> serverData);
}

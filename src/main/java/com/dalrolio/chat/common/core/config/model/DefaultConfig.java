/*
 * Holds the fallback WebSocket address used when configuration supplies none.
 */
package com.dalrolio.chat.common.core.config.model;

final class DefaultConfig {
    public static final String DEFAULT_WEB_SOCKET_URL = "wss://messaging.example/";
}

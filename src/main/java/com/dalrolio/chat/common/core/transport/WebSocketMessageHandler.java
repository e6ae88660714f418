package com.dalrolio.chat.common.core.transport;

import io.reactivex.annotations.NonNull;

/**
 * Interface to handle messages received from the server
 */

public interface WebSocketMessageHandler {
    /**
     * method to handle messages
     *
     * @param protoBufBytes message received from the server
     */
    boolean handlerMessage(@NonNull String protoBufBytes);
}

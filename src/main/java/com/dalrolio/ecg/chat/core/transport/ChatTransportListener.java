/*
 * Generic callback that receives a single transport result of type T.
 */
package com.dalrolio.ecg.chat.core.transport;

public interface ChatTransportListener<T> {
    public void onTransportResult(T result);
}

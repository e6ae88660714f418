/*
 * Callback that receives one exception when an operation finishes.
 */
package com.dalrolio.ecg.chatui.iInterface;

public interface HttpExceptionHandler {
    void finish(Exception e);
}

/*
 * Callback for ECKOkHttpManager requests, receiving the parsed map or the exception.
 */
package com.dalrolio.ecg.chatui.iInterface;

import java.util.Map;

public interface OkHttpFinishHandler {
    void requestFinish(Map<String, Object> responseData, Exception exception);
}

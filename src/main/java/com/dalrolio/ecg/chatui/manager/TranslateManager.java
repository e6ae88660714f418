/*
 * Passes a message and a context string to a TranslateApi created with the manager, and returns
 * the API's Single<Boolean> unchanged.
 */
package com.dalrolio.ecg.chatui.manager;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.translate.TranslateApi;

import io.reactivex.Single;

public class TranslateManager {
    private TranslateApi mApi = TranslateApi.Factory.create();

    TranslateManager() {

    }

    /**
     * context is a String, not an Android Context, and it reaches the API untouched.
     */
    public Single<Boolean> translate(IMessage message, String context) {
        checkApi();
        return mApi.translate(message,context);
    }

    private void checkApi() {
        if (mApi == null) {

        }
    }
}

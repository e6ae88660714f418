/*
 * Implements TranslateApi with a translate call that emits false immediately and leaves the
 * message and source untouched.
 */
package com.dalrolio.ecg.chatui.translate;

import com.dalrolio.ecg.chatui.data.model.IMessage;

import io.reactivex.Single;

public class EmptyTranslateApi implements TranslateApi {
    @Override
    public Single<Boolean> translate(IMessage message, String source) {
        return Single.just(false);
    }
}

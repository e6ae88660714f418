/*
 * Defines the translate contract, plus a factory that creates an implementation by reflection from
 * a fixed class name.
 */
package com.dalrolio.ecg.chatui.translate;

import com.dalrolio.ecg.chatui.data.model.IMessage;

import io.reactivex.Single;

public interface TranslateApi {
    Single<Boolean> translate(IMessage message, String source);

    class Factory {
        private static final String CLASS_NAME = "com.cyvalia.translate.impl.TranslateApiImpl";

        public static TranslateApi create() {
            try {
                Class<?> cls = Class.forName(CLASS_NAME);
                return (TranslateApi) cls.newInstance();
            } catch (Exception e) {
                return new EmptyTranslateApi();
            }
        }
    }
}

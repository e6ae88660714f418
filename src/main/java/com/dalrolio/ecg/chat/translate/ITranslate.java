package com.dalrolio.ecg.chat.translate;

import io.reactivex.Single;

/**
 * Translation state and action of one message (implemented by the messages and their views).
 */
public interface ITranslate {

    boolean isTranslateEnable();

    boolean isTranslated();

    boolean isAutoTranslateEnable();

    Single<Boolean> translate();

    String getTranslateMessage();

    String getOriginMessage();

    String getTranslateTip();
}

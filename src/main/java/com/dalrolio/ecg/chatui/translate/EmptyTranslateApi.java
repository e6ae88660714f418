package com.dalrolio.ecg.chatui.translate;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.translate.TranslateApi;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

/**
 * Fallback translator: it always emits false at once and leaves the message as it is.
 */
public class EmptyTranslateApi implements TranslateApi {
    @Override
    public Single<Boolean> translate(IMessage message, String source) {
        return Single.just(false);
    }

    @Override
    public Observable<Boolean> autoTranslate(ChannelType channelType, String channelId, List<IMessage> messages) {
        return Observable.just(false);
    }
}

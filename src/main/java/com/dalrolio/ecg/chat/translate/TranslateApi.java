package com.dalrolio.ecg.chat.translate;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.translate.impl.TranslateApiImpl;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

/**
 * @Description translate API
 */
public interface TranslateApi {

    /**
     * translate message manually
     *
     * @param message     message info wrapper
     * @param dstLanguage dst language id
     * @return success or fail
     */
    Single<Boolean> translate(IMessage message, String dstLanguage);

    /**
     * translate multi message automatic
     *
     * @param channelType target channel type
     * @param channelId   current channel id
     * @param messages    list of message need translate
     * @return emits for each batch whether it was translated
     */
    Observable<Boolean> autoTranslate(ChannelType channelType, String channelId, List<IMessage> messages);

    /**
     * TranslateApi Factory
     */
    class Factory {

        /**
         * Each call builds a new instance with its own HTTP service, so callers should keep and
         * reuse the result instead of creating one per request.
         */
        public static TranslateApi create() {
            return new TranslateApiImpl();
        }

    }

}

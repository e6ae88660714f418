/*
 * Declares the conversation API: list queries, single-conversation and paging queries keyed by
 * channel id and type, entry and exit calls, and three Rx subjects for changes. Being a BaseApi,
 * it also carries init and destroy. Factory is the only way shown here to obtain an
 * implementation.
 */
package com.dalrolio.ecg.chat.core.api;

import com.dalrolio.ecg.chat.core.api.impl.ConversationApiImpl;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.subjects.Subject;

/**
 * Conversation lists, one conversation with its messages, and the subjects that tell of changes.
 */
public interface ConversationApi extends BaseApi {

    /**
     * The subjects are raw types, so the kind of item they emit is not fixed by this interface.
     */
    Subject getConversationSubject();

    Subject getChatSubject();

    Subject getScrollSubject();

    void enterConversation(String channelId, ChannelType channelType);

    void quitConversation(String channelId, ChannelType channelType);

    boolean hasBattleConversation();

    boolean hasAllianceConversation();

    IConversationList queryConversationList();

    IConversationList queryBlockConversationList();

    IConversationList queryModConversationList();

    IConversationList queryCustomConversationList();

    IConversation queryConversation(String channelId, ChannelType channelType);

    IConversation queryMoreMessage(String channelId, ChannelType channelType, int count);

    class Factory {
        /**
         * Builds a new ConversationApiImpl on every call, so two calls give two separate
         * instances; keep the one you created.
         */
        public static ConversationApi create() {
            return new ConversationApiImpl();
        }
    }
}

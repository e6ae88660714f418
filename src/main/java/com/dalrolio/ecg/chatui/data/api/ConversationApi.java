/*
 * Declares the conversation data the chat UI reads: three Rx subjects for change events, four
 * conversation-list queries, lookup and paging of a single conversation, enter and quit calls, and
 * two presence checks. The nested Factory chooses the implementation at run time by reflection. If
 * that class cannot be loaded, instantiated or cast, it falls back to EmptyConversationApi, so
 * callers always receive a usable object.
 */
package com.dalrolio.ecg.chatui.data.api;

import com.dalrolio.ecg.chatui.data.api.impl.EmptyConversationApi;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IConversationList;

import io.reactivex.subjects.Subject;

public interface ConversationApi extends BaseApi {
    Subject getConversationSubject();

    Subject getChatSubject();

    Subject getScrollSubject();

    IConversationList queryConversationList();

    IConversationList queryBlockConversationList();

    IConversationList queryModConversationList();

    IConversationList queryCustomConversationList();

    IConversation queryConversation(String id, int conversationType);

    boolean queryMoreMessage(String id, int conversationType, int messageId);

    void enterConversation(String id, int conversationType);

    void quitConversation(String id, int conversationType);

    boolean hasAllianceConversation();

    boolean hasBattleConversation();

    class Factory {
        private static final String CLASS_NAME = "com.cyvalia.data.api.impl.ConversationApiImpl";

        /**
         * Each call builds a new instance and caches nothing, so two calls give two objects, each
         * with its own subjects.
         */
        public static ConversationApi create() {
            try {
                return (ConversationApi) Class.forName(CLASS_NAME).newInstance();
            } catch (Exception e) {
                // Only Exception subclasses reach this fallback; an Error thrown while loading the
                // class, such as a failing static initializer, propagates to the caller.
                return new EmptyConversationApi();
            }
        }
    }

}

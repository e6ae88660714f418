/*
 * Fallback ConversationApi that the Factory returns when no real implementation can be created.
 * Every query answers with an empty or negative result and every action is a no-op, so the UI can
 * run with no conversations instead of crashing. One subject and one list object are shared by all
 * the methods that return them.
 */
package com.dalrolio.ecg.chatui.data.api.impl;

import com.dalrolio.ecg.chatui.data.api.ConversationApi;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IConversationList;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public class EmptyConversationApi implements ConversationApi {

    /**
     * A PublishSubject replays nothing, and this class never emits, so subscribers get no items
     * unless some caller pushes one in. Because all three subject getters return this same object,
     * an item pushed through one appears on all three streams.
     */
    private final Subject subject = PublishSubject.create();
    /**
     * Shared by all four list queries; getConversions builds a new empty ArrayList on each call,
     * so a caller that adds to the result leaves later results empty.
     */
    private final IConversationList list = new IConversationList() {
        @Override
        public List<IConversation> getConversions() {
            return new ArrayList<>();
        }

        @Override
        public boolean hasUnread() {
            return false;
        }

        @Override
        public int getUnreadCount() {
            return 0;
        }
    };

    @Override
    public void init() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public Subject getConversationSubject() {
        return subject;
    }

    @Override
    public Subject getChatSubject() {
        return subject;
    }

    @Override
    public Subject getScrollSubject() {
        return subject;
    }

    @Override
    public IConversationList queryConversationList() {
        return list;
    }

    @Override
    public IConversationList queryBlockConversationList() {
        return list;
    }

    @Override
    public IConversationList queryModConversationList() {
        return list;
    }

    @Override
    public IConversationList queryCustomConversationList() {
        return list;
    }

    @Override
    public IConversation queryConversation(String id, int conversationType) {
        // Returns null rather than a placeholder, unlike the list queries, so callers must
        // null-check the result.
        return null;
    }

    @Override
    public boolean queryMoreMessage(String id, int conversationType, int messageId) {
        // false means no further messages are reported.
        return false;
    }

    @Override
    public void enterConversation(String id, int conversationType) {

    }

    @Override
    public void quitConversation(String id, int conversationType) {

    }

    @Override
    public boolean hasAllianceConversation() {
        // Both presence checks answer false, so UI that depends on them stays hidden.
        return false;
    }

    @Override
    public boolean hasBattleConversation() {
        return false;
    }
}

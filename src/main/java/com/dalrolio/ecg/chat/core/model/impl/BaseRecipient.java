package com.dalrolio.ecg.chat.core.model.impl;

import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IRecipient;

public abstract class BaseRecipient<T> implements IRecipient<T> {
    protected T recipient;

    public BaseRecipient(T recipient) {
        this.recipient = recipient;
    }

    @Override
    public T getRecipient() {
        return recipient;
    }

    /**
     * A group or special channel: the recipient is the channel's name.
     */
    public static class Recipient extends BaseRecipient<String> {
        public Recipient(String name) {
            super(name);
        }

        @Override
        public String getName() {
            return recipient;
        }
    }

    /**
     * A one-to-one chat: the recipient is the other user.
     */
    public static class SingleRecipient extends BaseRecipient<IFriend> {
        public SingleRecipient(IFriend friend) {
            super(friend);
        }

        @Override
        public String getName() {
            return recipient == null ? "" : recipient.getName();
        }
    }
}

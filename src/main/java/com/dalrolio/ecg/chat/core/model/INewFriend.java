/*
 * A friend request: its accepted state and accept and refuse calls.
 */
package com.dalrolio.ecg.chat.core.model;

public interface INewFriend {

    boolean isAccept();

    void acceptFriend();

    void refuseFriend();
}

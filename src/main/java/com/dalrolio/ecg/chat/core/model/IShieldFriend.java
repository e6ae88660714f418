/*
 * A user's shield state, with calls to shield or unshield them.
 */
package com.dalrolio.ecg.chat.core.model;

public interface IShieldFriend {

    boolean isShield();

    void shieldFriend();

    void unShieldFriend();
}

/*
 * Describes a friend: name, id, alliance details, VIP and NPC flags, and getFriend, which returns
 * the wrapped object of type T.
 */
package com.dalrolio.ecg.chat.core.model;

import com.dalrolio.chat.common.model.UserExtraInfo;

public interface IFriend<T> extends IShieldFriend, INewFriend {

    String getName();

    String getFriendId();

    UserExtraInfo getExtraInfo();

    String getAllianceId();

    String getAllianceName();

    int getAllianceRank();

    T getFriend();

    String getVip();

    boolean isNpc();

    boolean isSVip();

    String getAllianceAndUserName();

}

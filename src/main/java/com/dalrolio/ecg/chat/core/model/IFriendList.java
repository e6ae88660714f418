/*
 * A list of friends plus a flag for new friends.
 */
package com.dalrolio.ecg.chat.core.model;

import java.util.List;

public interface IFriendList {

    List<IFriend> getFriendList();

    boolean hasNewFriend();
}

/*
 * A list of conversations together with an unread count.
 */
package com.dalrolio.ecg.chat.core.model;

import java.util.List;

public interface IConversationList {

    List<IConversation> getConversions();

    int getUnreadCount();
}

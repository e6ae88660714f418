/*
 * Actions on a group: rename it, leave it, or add one or more members.
 */
package com.dalrolio.ecg.chat.core.model;

import java.util.List;

public interface IGroupOperation {

    void renameGroup(String name);

    void quitGroup();

    void addMember(String uid);

    void addMembers(String channelId, List<String> uids);

}

/*
 * A list of groups plus a flag for new groups.
 */
package com.dalrolio.ecg.chat.core.model;

import java.util.List;

public interface IGroupList {

    List<IGroup> getGroupList();

    boolean hasNewGroup();
}

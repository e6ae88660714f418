/*
 * Joins the group capability checks and group operations to the member list, delete operations and
 * identity. Methods declared again here merge with the parent interface methods of the same
 * signature.
 */
package com.dalrolio.ecg.chat.core.model;

import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.List;

public interface IGroup<T> extends IGroupCapability, IGroupOperation {

    List<IFriend> getMembers();

    boolean hasMember();

    boolean renameEnable();

    void renameGroup(String name);

    boolean quitEnable();

    void quitGroup();

    boolean addMemberEnable();

    void addMember(String uid);

    void addMembers(String channelId, List<String> uids);

    /**
     * Deleting is checked and done only through this interface, because the capability and
     * operation parents have no delete methods.
     */
    boolean deleteMemberEnable();

    void deleteMembers(String channelId, List<String> uids);

    T getGroup();

    String getName();

    String getChannelId();

    ChannelType getChannelType();

}

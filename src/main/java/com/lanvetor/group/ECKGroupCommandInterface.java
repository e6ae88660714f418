package com.lanvetor.group;

import java.util.List;

/**
 * The group commands sent to the chat server; each reply goes to the given listener.
 */
public interface ECKGroupCommandInterface {
    void create(String groupName, List<String> userIds, ECKGroupCommandListener callback);

    void changeName(String groupId, String newGroupName, ECKGroupCommandListener callback);

    void invite(String groupId, List<String> userIds, ECKGroupCommandListener callback);

    void kick(String groupId, List<String> userIds, ECKGroupCommandListener callback);

    void quit(String groupId, ECKGroupCommandListener callback);

    void disband(String groupId, ECKGroupCommandListener callback);

    void getAllGroup(ECKGroupCommandListener callback);
}

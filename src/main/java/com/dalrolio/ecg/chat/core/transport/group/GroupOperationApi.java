package com.dalrolio.ecg.chat.core.transport.group;

import java.util.List;

/**
 * Group management requests. Every method returns void, so no outcome comes back through this
 * interface.
 */
public interface GroupOperationApi {

    /**
     * 创建群组
     *
     * @param groupName
     * @param memberUids
     */
    void create(String groupName, List<String> memberUids);

    /**
     * 修改群名
     *
     * @param chanelId
     * @param newGroupName
     */
    void changeName(String chanelId, String newGroupName);

    /**
     * 邀请
     *
     * @param groupName
     * @param chanelId
     * @param memberUids
     */
    void invite(String groupName, String chanelId, List<String> memberUids);

    /**
     * 踢除
     *
     * @param chanelId
     * @param memberUids
     */
    void kick(String chanelId, List<String> memberUids);

    /**
     * 退出群组
     *
     * @param chanelId
     */
    void quit(String chanelId);

    /**
     * 解散群组
     *
     * @param chanelId
     */
    void disband(String chanelId);
}

/*
 * Holds the channel id, group name and user id list for group invite, leave and rename calls, with
 * each field marked @Expose for Gson. Each shorter constructor delegates to the three-argument one
 * and leaves the fields it does not take as null.
 */
package com.dalrolio.ecg.chat.core.transport.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 邀请加入群组、退出群组、重命名群组的参数.
 */
public class GroupOperationParam {

    // 群组id.
    @Expose
    private String channelId;

    // 群名.
    @Expose
    private String name;

    // 用户id集合.
    @Expose
    private List<String> userIds;

    public GroupOperationParam(String channelId) {
        this(channelId, null, null);
    }

    public GroupOperationParam(String channelId, String groupName) {
        this(channelId, groupName, null);
    }

    public GroupOperationParam(String groupName, List<String> userIds) {
        this(null, groupName, userIds);
    }

    public GroupOperationParam(String channelId, String groupName, List<String> userIds) {
        this.channelId = channelId;
        this.name = groupName;
        this.userIds = userIds;
    }

}

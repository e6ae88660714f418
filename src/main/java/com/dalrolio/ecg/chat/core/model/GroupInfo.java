/*
 * Holds read-only group data filled by Gson, because every field is exposed and no setters exist.
 * It has a name, a founder, members in a String-keyed map, a creation time, and a channel id and
 * type.
 */
package com.dalrolio.ecg.chat.core.model;

import com.dalrolio.chat.common.model.UserInfo;
import com.google.gson.annotations.Expose;

import java.util.Map;

public class GroupInfo {

    @Expose
    private String name;
    @Expose
    private String founder;
    @Expose
    private Map<String, UserInfo> members;
    @Expose
    private long createTime;
    @Expose
    protected String channelId;
    @Expose
    protected int channelType;

    public String getName() {
        return name;
    }

    public String getFounder() {
        return founder;
    }

    /**
     * This returns the stored map itself, so a caller's changes show up in this object.
     */
    public Map<String, UserInfo> getMembers() {
        return members;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getChannelType() {
        return channelType;
    }

    @Override
    public String toString() {
        // The members map is printed through its own toString, so each UserInfo value shows as its
        // toString gives it.
        return "GroupInfo{" +
                "name='" + name + '\'' +
                ", founder='" + founder + '\'' +
                ", members=" + members +
                ", createTime=" + createTime +
                ", channelId='" + channelId + '\'' +
                ", channelType=" + channelType +
                '}';
    }
}

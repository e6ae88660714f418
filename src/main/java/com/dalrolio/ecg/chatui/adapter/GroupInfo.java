package com.dalrolio.ecg.chatui.adapter;

/**
 * The section a list row belongs to, for SectionDecoration: the section id and title, and
 * whether the row is the first one of its section (where the title is drawn).
 */
public class GroupInfo {
    private final int mGroupId;
    private final String mTitle;
    private boolean mFirstViewInGroup;

    public GroupInfo(int groupId, String title) {
        mGroupId = groupId;
        mTitle = title;
    }

    public int getGroupID() {
        return mGroupId;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isFirstViewInGroup() {
        return mFirstViewInGroup;
    }

    public void setFirstViewInGroup(boolean firstViewInGroup) {
        mFirstViewInGroup = firstViewInGroup;
    }
}

package com.dalrolio.ecg.chatui.adapter;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

/**
 * One row of the friend picker: a section header ("R4", recent contacts) or a friend.
 */
public class FriendSectionItem extends SectionEntity<IFriendView> {

    public FriendSectionItem(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public FriendSectionItem(IFriendView t) {
        super(t);
    }
}

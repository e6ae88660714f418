/*
 * Adapts a friend-list model into the list view interface by turning each friend into a view item
 * through BaseFriendItem.wrap, with one display type shared by the whole list. The type is fixed
 * at construction and defaults to IFriendView.Type.DEFAULT. The view list is rebuilt on every
 * getFriendList call rather than cached.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;
import com.dalrolio.ecg.chatui.viewmodel.IFriendListView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import java.util.ArrayList;
import java.util.List;

public class FriendListItem implements IFriendListView{

    private IFriendList friendList;

    private IFriendView.Type type;

    public FriendListItem(IFriendList friendList){
        this(friendList, IFriendView.Type.DEFAULT);
    }

    public FriendListItem(IFriendList friendList, IFriendView.Type type){
        this.friendList = friendList;
        this.type = type;
    }

    @Override
    public boolean hasNewFriend() {
        // A null model reports no new friend instead of throwing.
        return friendList == null ? false : friendList.hasNewFriend();
    }

    @Override
    public List<IFriendView> getFriendList() {
        // A null inner list gives a fresh empty list, so callers can iterate without checking.
        if(friendList.getFriendList() == null){
            return new ArrayList<>();
        }
        int size = friendList.getFriendList().size();
        List<IFriendView> views = new ArrayList<>(size);
        for(IFriend friend : friendList.getFriendList()){
            // Every friend gets the same type as this list, so a list built with a non-default
            // type passes that type to all of its items.
            views.add(BaseFriendItem.wrap(friend, type));
        }
        return views;
    }

    public static FriendListItem wrap(IFriendList friendList){
        return wrap(friendList, IFriendView.Type.DEFAULT);
    }

    public static FriendListItem wrap(IFriendList friendList, IFriendView.Type type){
        return new FriendListItem(friendList, type);
    }

}

/*
 * Gives UI code one entry point to friend data and actions, forwarding each public method to the
 * FriendApi instance made when the manager is built. The query methods wrap the returned models in
 * view items (FriendListItem or BaseFriendItem) and hand them out through RxJava. Each querySingle
 * method calls the API at once and wraps the result in Single.just, and the matching query method
 * only converts that Single to an Observable. Accept, refuse and shield actions pass straight
 * through and return nothing. The constructor is package-private, so instances are created only
 * inside this package.
 */
package com.dalrolio.ecg.chatui.manager;

import android.text.TextUtils;

import com.dalrolio.ecg.chatui.data.api.FriendApi;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;
import com.dalrolio.ecg.chatui.viewmodel.IFriendListView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.FriendListItem;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.subjects.Subject;

public class FriendManager {
    /**
     * Created by the factory when the manager is constructed, and used by every method below.
     */
    private FriendApi mApi = FriendApi.Factory.create();

    FriendManager() {

    }

    public Subject getFriendSubject() {
        checkApi();
        return mApi.getFriendSubject();
    }

    /**
     * A null friend, or one whose id is null or empty, counts as not current, so only a non-empty
     * id reaches the API check.
     */
    public boolean isCurrentFriend(IFriend friend) {
        if (friend == null || TextUtils.isEmpty(friend.getFriendId())) {
            return false;
        }
        return isCurrentFriend(friend.getFriendId());
    }

    public boolean isCurrentFriend(String friendId) {
        checkApi();
        return mApi.isCurrentFriend(friendId);
    }

    /**
     * Returns null when the API reports no current friend, otherwise that friend's id.
     */
    public String getCurrentFriendId() {
        IFriend friend = getCurrentFriend();
        if (friend != null) {
            return friend.getFriendId();
        }
        return null;
    }

    public IFriend getCurrentFriend() {
        checkApi();
        return mApi.getCurrentFriend();
    }

    public IFriend getFriend(String friendId) {
        checkApi();
        return mApi.getFriend(friendId);
    }

    /**
     * mApi.queryFriendList() runs when this method is called, not on subscribe, so every
     * subscriber to the returned Single sees that one list. The list is wrapped with
     * FriendListItem.wrap's default type. In RxJava 2, Single.just throws NullPointerException at
     * once if the API returns null.
     */
    public Single<IFriendListView> querySingleFriendList() {
        checkApi();
        return Single.just(mApi.queryFriendList()).map(new Function<IFriendList, IFriendListView>() {
            @Override
            public IFriendListView apply(IFriendList iFriendList) {
                return FriendListItem.wrap(iFriendList);
            }
        });
    }

    public Observable<IFriendListView> queryFriendList() {
        return querySingleFriendList().toObservable();
    }

    /**
     * Same eager pattern as querySingleFriendList, but the wrapped list is tagged
     * IFriendView.Type.NEW.
     */
    public Single<IFriendListView> querySingleNewFriendList() {
        checkApi();
        return Single.just(mApi.queryNewFriendList()).map(new Function<IFriendList, IFriendListView>() {
            @Override
            public IFriendListView apply(IFriendList iFriendList) {
                return FriendListItem.wrap(iFriendList, IFriendView.Type.NEW);
            }
        });
    }

    public Observable<IFriendListView> queryNewFriendList() {
        return querySingleNewFriendList().toObservable();
    }

    /**
     * Same eager pattern, with the shielded list tagged IFriendView.Type.SHIELD.
     */
    public Single<IFriendListView> querySingleShieldFriendList() {
        checkApi();
        return Single.just(mApi.queryShieldFriendList()).map(new Function<IFriendList, IFriendListView>() {
            @Override
            public IFriendListView apply(IFriendList iFriendList) {
                return FriendListItem.wrap(iFriendList, IFriendView.Type.SHIELD);
            }
        });
    }

    public Observable<IFriendListView> queryShieldFriendList() {
        return querySingleShieldFriendList().toObservable();
    }

    public Single<IFriendListView> querySingleAllFriendList() {
        checkApi();
        return Single.just(mApi.queryAllFriendList()).map(new Function<IFriendList, IFriendListView>() {
            @Override
            public IFriendListView apply(IFriendList iFriendList) {
                return FriendListItem.wrap(iFriendList);
            }
        });
    }

    public Observable<IFriendListView> queryAllFriendList() {
        return querySingleAllFriendList().toObservable();
    }

    /**
     * Uses the same queryAllFriendList call and the same default wrapping as
     * querySingleAllFriendList, so both return equivalent views.
     */
    public Single<IFriendListView> querySingleChoiceFriendList() {
        checkApi();
        return Single.just(mApi.queryAllFriendList()).map(new Function<IFriendList, IFriendListView>() {
            @Override
            public IFriendListView apply(IFriendList iFriendList) {
                return FriendListItem.wrap(iFriendList);
            }
        });
    }

    public Observable<IFriendListView> queryChoiceFriendList() {
        return querySingleChoiceFriendList().toObservable();
    }

    /**
     * Fetches one friend eagerly and wraps it with BaseFriendItem.wrap. A null result fails inside
     * Single.just in the same way as the list queries.
     */
    public Single<IFriendView> querySingleFriend(String fid) {
        checkApi();
        return Single.just(mApi.queryFriend(fid)).map(new Function<IFriend, IFriendView>() {
            @Override
            public IFriendView apply(IFriend iFriend) {
                return BaseFriendItem.wrap(iFriend);
            }
        });
    }

    public Observable<IFriendView> queryFriend(String fid) {
        return querySingleFriend(fid).toObservable();
    }

    /**
     * Same as the one-argument version, with flags passed to the API unchanged.
     */
    public Single<IFriendView> querySingleFriend(String fid, int flags) {
        checkApi();
        return Single.just(mApi.queryFriend(fid, flags)).map(new Function<IFriend, IFriendView>() {
            @Override
            public IFriendView apply(IFriend iFriend) {
                return BaseFriendItem.wrap(iFriend);
            }
        });
    }

    public Observable<IFriendView> queryFriend(String fid, int flags) {
        return querySingleFriend(fid, flags).toObservable();
    }

    /**
     * Returns nothing, so this class offers no result or error for the accept.
     */
    public void acceptFriend(String fid) {
        checkApi();
        mApi.acceptFriend(fid);
    }

    public void refuseFriend(String fid) {
        checkApi();
        mApi.refuseFriend(fid);
    }

    public void unShieldFriend(String fid) {
        checkApi();
        mApi.unShieldFriend(fid);
    }

    public void shieldFriend(String fid) {
        checkApi();
        mApi.shieldFriend(fid);
    }

    /**
     * Answered by FriendApi. GameManager has its own isShieldFriend, which is answered by GameApi.
     */
    public boolean isShieldFriend(String friendId) {
        checkApi();
        return mApi.isShieldFriend(friendId);
    }

    private void checkApi() {
        if (mApi == null) {

        }
    }
}

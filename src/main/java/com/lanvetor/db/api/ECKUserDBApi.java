package com.lanvetor.db.api;

import com.dalrolio.chat.common.model.UserInfo;

import io.reactivex.Single;

import java.util.List;

/**
 * DB Api interface for user. Every synchronous method has an async counterpart with the same
 * arguments that returns a Single of the same result type. updateOrInsertUser and its async form
 * take a user that may or may not already be stored.
 */
public interface ECKUserDBApi {

    /**
     * Query the user info based on the user Id
     *
     * @param userId userId
     * @return user info
     */
    UserInfo queryUser(String userId);

    /**
     * insert user info
     *
     * @param user userInfo
     * @return is success
     */
    boolean insertUser(UserInfo user);

    /**
     * update or insert userInfo
     *
     * @param user userInfo
     * @return is success
     */
    boolean updateOrInsertUser(UserInfo user);

    /**
     * Query the user list of the same alliance Id
     *
     * @param allianceId allianceId
     * @return list
     */
    List<UserInfo> queryAllianceMembers(String allianceId);

    /**
     * Query the user info based on the user Id
     *
     * @param userId userId
     * @return single<user>
     */
    Single<UserInfo> asyncQueryUser(String userId);

    /**
     * insert user info
     *
     * @param userInfo userInfo
     * @return single<isSuccess>
     */
    Single<Boolean> asyncInsertUser(UserInfo userInfo);

    /**
     * update or insert userInfo
     *
     * @param userInfo userInfo
     * @return single<isSuccess>
     */
    Single<Boolean> asyncUpdateOrInsertUser(UserInfo userInfo);

    /**
     * Query the user list of the same alliance Id
     *
     * @param allianceId allianceId
     * @return single<List>
     */
    Single<List<UserInfo>> asyncQueryAllianceMembers(String allianceId);
}

/*
 * Wraps the DBManager singleton's user queries in an API that never lets an exception reach the
 * caller. Each synchronous method validates its argument with ApiCheck, calls DBManager, and on
 * any exception logs it and returns a fallback: null for a user lookup, false for a write, an
 * empty list for alliance members. Each async variant wraps the matching synchronous method in an
 * RxJava Single that runs on the io scheduler once subscribed. Because the synchronous method
 * already catches exceptions, a failure reaches async subscribers as that fallback value.
 */
package com.lanvetor.db.api.impl;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.api.ECKUserDBApi;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ECKUserDBApiImpl implements ECKUserDBApi {
    private final static String TAG = "ECKUserDBApiImpl";
    public ECKUserDBApiImpl() {
    }

    @Override
    public UserInfo queryUser(String uid) {
        try {
            // Any exception from the check or the lookup lands in the catch below, so a caller
            // cannot tell a rejected uid or a failed query from a null result.
            ApiCheck.checkString(uid);
            return DBManager.getInstance().getUser(uid);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryUser", e);
        }
        return null;
    }

    @Override
    public boolean insertUser(UserInfo userInfo) {
        try {
            ApiCheck.checkUser(userInfo);
            // True only means DBManager.insertUser returned without throwing; nothing here checks
            // what was actually written.
            DBManager.getInstance().insertUser(userInfo);
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "insertUser", e);
        }
        return false;
    }

    @Override
    public boolean updateOrInsertUser(UserInfo userInfo) {
        try {
            ApiCheck.checkUser(userInfo);
            DBManager.getInstance().updateOrInsertUser(userInfo);
            return true;
        } catch (Exception e) {
            // The log label is "updateUser" even though this method also inserts, so search logs
            // for that label.
            SDKLog.e(TAG, "updateUser", e);
        }
        return false;
    }

    @Override
    public List<UserInfo> queryAllianceMembers(String allianceId) {
        try {
            ApiCheck.checkString(allianceId);
            return DBManager.getInstance().getAllianceMembers(allianceId);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryAllianceMembers", e);
            // A fresh empty list is returned instead of null, so callers can iterate the result
            // without a null check.
            return new ArrayList<>();
        }
    }

    @Override
    public Single<UserInfo> asyncQueryUser(final String uid) {
        // Single.create is lazy: the query runs only when subscribed, and again on every new
        // subscription.
        return Single.create(new SingleOnSubscribe<UserInfo>() {
            @Override
            public void subscribe(SingleEmitter<UserInfo> e) throws Exception {
                // subscribeOn(Schedulers.io()) moves this call to an io thread, so the DB work
                // stays off the subscribing thread.
                e.onSuccess(queryUser(uid));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncInsertUser(final UserInfo userInfo) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                e.onSuccess(insertUser(userInfo));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncUpdateOrInsertUser(final UserInfo userInfo) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                e.onSuccess(updateOrInsertUser(userInfo));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<List<UserInfo>> asyncQueryAllianceMembers(final String allianceID) {
        return Single.create(new SingleOnSubscribe<List<UserInfo>>() {
            @Override
            public void subscribe(SingleEmitter<List<UserInfo>> e) throws Exception {
                e.onSuccess(queryAllianceMembers(allianceID));
            }
        }).subscribeOn(Schedulers.io());
    }

}

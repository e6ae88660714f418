/*
 * Channel storage backed by the DBManager singleton. Each synchronous method except
 * queryChannelList catches any exception, logs it under TAG, and answers null or false instead of
 * throwing. Each async method wraps the matching synchronous call in a Single that does nothing
 * until subscribed and then runs on the RxJava io scheduler, so the same null/false conventions
 * reach subscribers. insertChannel reuses queryChannel and updateChannel to act as an
 * insert-or-update.
 */
package com.lanvetor.db.api.impl;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.api.ECKChannelDBApi;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ECKChannelDBApiImpl implements ECKChannelDBApi {

    private static final String TAG = "ECKChannelDBApiImpl";

    @Override
    public ChannelInfo queryChannel(String channelId, ChannelType type) {
        try {
            ApiCheck.checkString(channelId);
            // A missing row and a failed query both come back as null, so callers cannot tell them
            // apart.
            return DBManager.getInstance().getChannel(channelId, type);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryChannelImpl", e);
            return null;
        }
    }

    @Override
    public MessageInfo queryLastMessage(ChannelInfo channel) {
        try {
            ApiCheck.checkChannel(channel);
            return DBManager.getInstance().getChatLatestInfo(channel);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryLastMessage", e);
            return null;
        }
    }

    @Override
    public MessageInfo queryEarliestAtMessage(ChannelInfo channel) {
        try {
            ApiCheck.checkChannel(channel);
            return DBManager.getInstance().getChatEarliestAtInfo(channel);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryEarliestAtMessage", e);
            return null;
        }
    }

    @Override
    public List<ChannelInfo> queryChannelList() {
        // Not wrapped in try/catch, so a DBManager or UserManager failure propagates to the
        // caller. The list covers only the current user's channels.
        return DBManager.getInstance().queryAllChannel(UserManager.getInstance().getCurrentUserId());
    }

    @Override
    public boolean insertChannel(ChannelInfo channel) {
        try {
            ApiCheck.checkChannel(channel);
            // Acts as an upsert: if a channel with the same id and type is found, it is updated,
            // and otherwise it is inserted. A failed lookup also yields null here, so it falls
            // through to the insert path.
            ChannelInfo channelInfo = queryChannel(channel.getChannelId(), channel.getChannelType());
            if (channelInfo != null) {
                // updateChannel's boolean is ignored. It logs its own failure, and this method
                // still returns true.
                updateChannel(channel);
            } else {
                DBManager.getInstance().insertChannel(channel);
            }
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "insertChannel", e);
            return false;
        }
    }

    @Override
    public boolean updateChannel(ChannelInfo channel) {
        try {
            ApiCheck.checkChannel(channel);
            DBManager.getInstance().updateChannel(channel);
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "updateChannel", e);
            return false;
        }
    }

    @Override
    public boolean deleteChannel(ChannelInfo channel) {
        try {
            ApiCheck.checkChannel(channel);
            DBManager.getInstance().deleteChannel(channel);
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteChannel", e);
            return false;
        }
    }

    @Override
    public Single<MessageInfo> asyncQueryLastMessage(final ChannelInfo channel) {
        // Single.create defers the work until subscription, and subscribeOn moves it off the
        // caller's thread onto Schedulers.io.
        return Single.create(new SingleOnSubscribe<MessageInfo>() {
            @Override
            public void subscribe(SingleEmitter<MessageInfo> emitter) throws Exception {
                // queryLastMessage returns null when nothing is found or an error was caught.
                // RxJava 2 emitters reject null, so subscribers then get onError with a
                // NullPointerException rather than onSuccess.
                emitter.onSuccess(queryLastMessage(channel));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<ChannelInfo> asyncQueryChannel(final String channelId, final ChannelType type) {
        return Single.create(new SingleOnSubscribe<ChannelInfo>() {
            @Override
            public void subscribe(SingleEmitter<ChannelInfo> emitter) throws Exception {
                emitter.onSuccess(queryChannel(channelId, type));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<List<ChannelInfo>> asyncQueryChannelList() {
        return Single.create(new SingleOnSubscribe<List<ChannelInfo>>() {
            @Override
            public void subscribe(SingleEmitter<List<ChannelInfo>> emitter) throws Exception {
                // queryChannelList does not catch its own exceptions, so one thrown there escapes
                // subscribe, and Single.create routes it to onError.
                emitter.onSuccess(queryChannelList());
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncInsertChannel(final ChannelInfo channel) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // insertChannel catches its own errors, so insert failures arrive as false through
                // onSuccess rather than as onError.
                emitter.onSuccess(insertChannel(channel));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncUpdateChannel(final ChannelInfo channel) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(updateChannel(channel));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncDeleteChannel(final ChannelInfo channel) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(deleteChannel(channel));
            }
        }).subscribeOn(Schedulers.io());
    }
}

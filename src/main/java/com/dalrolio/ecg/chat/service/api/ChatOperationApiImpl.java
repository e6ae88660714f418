/*
 * Builds one Retrofit client over the shared HTTP client and maps each operation onto a
 * ChatOperationService request. Every server call first takes a new SignInfo from the app id and
 * the configured server API secret, and passes its app id, time and sign as query values. It then
 * reduces the Result envelope: boolean operations map to isSuccess, and list queries throw on
 * failure and turn missing data into an empty list. Shield state is read locally from the user
 * relation held by UserManager.
 */
package com.dalrolio.ecg.chat.service.api;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chat.service.model.BanUserMessageInfo;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoParams;
import com.dalrolio.ecg.chat.service.model.ReportMessageInfo;
import com.dalrolio.ecg.chat.service.model.ReportUserInfo;
import com.dalrolio.ecg.chat.service.model.UserRelationParams;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sends the user operations to the chat service. Shield and unshield change the local relation
 * through the friend manager, which sends the new relation on to the server.
 */
public class ChatOperationApiImpl implements ChatOperationApi {
    private static final String URL = "https://chat-service.example/chat_v2/";

    /**
     * Shared by every boolean operation: a refused request becomes false rather than an error,
     * while HTTP and network failures still reach the subscriber as errors from the Retrofit call.
     */
    private static final Function<Result<Object>, Boolean> IS_SUCCESS = new Function<Result<Object>, Boolean>() {
        @Override
        public Boolean apply(Result<Object> result) throws Exception {
            return result != null && result.isSuccess();
        }
    };

    private final ChatOperationService service;

    /**
     * Gson turns request bodies and Result answers into and out of JSON by their SerializedName
     * keys, and the RxJava 2 adapter lets the service methods return Single.
     */
    public ChatOperationApiImpl() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .client(HttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        service = retrofit.create(ChatOperationService.class);
    }

    /**
     * Called once per request, so every request gets its own SignInfo; the app id and secret are
     * read from the managers at that moment.
     */
    private static SignInfo signInfo() {
        String appId = ChatCommonManager.getInstance().getAppId();
        String secret = ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        return new SignInfo(appId, secret);
    }

    @Override
    public Single<List<UserRelationInfo>> queryUserRelationList(UserRelationParams params) {
        SignInfo sign = signInfo();
        return service.queryUserRelationList(sign.getAppId(), sign.getTime(), sign.getSign(), params)
                .map(new Function<Result<List<UserRelationInfo>>, List<UserRelationInfo>>() {
                    @Override
                    public List<UserRelationInfo> apply(Result<List<UserRelationInfo>> result) throws Exception {
                        // A refused query becomes an IllegalStateException carrying the server
                        // message, so subscribers see it in onError, unlike the boolean
                        // operations.
                        if (result.isFailed()) {
                            throw new IllegalStateException("queryUserRelationList: " + result.getMessage());
                        }
                        // RxJava 2 forbids map from returning null, so absent data becomes an
                        // empty list.
                        return result.getData() == null ? new ArrayList<UserRelationInfo>() : result.getData();
                    }
                });
    }

    @Override
    public Single<Boolean> updateUserRelationList(UserRelationInfo userRelationInfo) {
        SignInfo sign = signInfo();
        return service.updateUserRelation(sign.getAppId(), sign.getTime(), sign.getSign(), userRelationInfo)
                .map(IS_SUCCESS);
    }

    @Override
    public Single<Boolean> reportPhoto(String userId) {
        SignInfo sign = signInfo();
        // The current user is sent as the reporter and userId as the reported user.
        ReportUserInfo info = new ReportUserInfo(sign.getAppId(), UserManager.getInstance().getCurrentUserId(), userId);
        return service.reportPhoto(sign.getAppId(), sign.getTime(), sign.getSign(), info).map(IS_SUCCESS);
    }

    @Override
    public Single<Boolean> reportMessage(String userId, String messageId, String channelId, ChannelType channelType) {
        SignInfo sign = signInfo();
        ReportMessageInfo info = new ReportMessageInfo(sign.getAppId(), UserManager.getInstance().getCurrentUserId(),
                userId, messageId, channelId, channelType == null ? 0 : channelType.value());
        return service.reportMessage(sign.getAppId(), sign.getTime(), sign.getSign(), info).map(IS_SUCCESS);
    }

    @Override
    public Single<Boolean> banMessage(String userId, long expiredTime) {
        SignInfo sign = signInfo();
        // The current user is the operator, and expiredTime is passed through unchanged.
        BanUserMessageInfo info = new BanUserMessageInfo(sign.getAppId(), UserManager.getInstance().getCurrentUserId(),
                userId, expiredTime);
        return service.banMessage(sign.getAppId(), sign.getTime(), sign.getSign(), info).map(IS_SUCCESS);
    }

    @Override
    public Single<Boolean> shieldFriend(final String userId) {
        // fromCallable defers the change until subscription and runs it on the subscribing thread
        // unless subscribeOn says otherwise. The result is the local shield state read right after
        // the friend manager returns, so true means the user now counts as shielded.
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ChatApiManager.getInstance().getFriendManager().shieldFriend(userId);
                return isShieldFriend(userId);
            }
        });
    }

    @Override
    public Single<Boolean> unShieldFriend(final String userId) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ChatApiManager.getInstance().getFriendManager().unShieldFriend(userId);
                // Negated so that true means success here as well: the user no longer counts as
                // shielded.
                return !isShieldFriend(userId);
            }
        });
    }

    @Override
    public boolean isShieldFriend(String userId) {
        // Local lookup only, with no request, so it answers at once.
        return UserManager.getInstance().getUserRelation().isShield(userId);
    }

    @Override
    public Single<List<QueryUserInfoData>> getUserInfo(String userId) {
        SignInfo sign = signInfo();
        // The single id goes into a one-element list, and the current user is sent as userId.
        QueryUserInfoParams params = new QueryUserInfoParams(sign.getAppId(),
                UserManager.getInstance().getCurrentUserId(), Collections.singletonList(userId));
        return service.getUserInfo(sign.getAppId(), sign.getTime(), sign.getSign(), params)
                .map(new Function<Result<List<QueryUserInfoData>>, List<QueryUserInfoData>>() {
                    @Override
                    public List<QueryUserInfoData> apply(Result<List<QueryUserInfoData>> result) throws Exception {
                        if (result.isFailed()) {
                            throw new IllegalStateException("getUserInfo: " + result.getMessage());
                        }
                        // Same empty-list rule as the relation query.
                        return result.getData() == null ? new ArrayList<QueryUserInfoData>() : result.getData();
                    }
                });
    }
}

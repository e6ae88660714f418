/*
 * Contract for the user operations. isShieldFriend is the only synchronous member, and every other
 * call returns a Single. In ChatOperationApiImpl, a request the server refuses becomes false for
 * the boolean calls and an error for the two list calls.
 */
package com.dalrolio.ecg.chat.service.api;

import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;
import com.dalrolio.ecg.chat.service.model.UserRelationParams;

import io.reactivex.Single;

import java.util.List;

/**
 * User operations of the chat screens and the game: relations, shield, reports, ban, user info.
 */
public interface ChatOperationApi {

    Single<List<UserRelationInfo>> queryUserRelationList(UserRelationParams params);

    Single<Boolean> updateUserRelationList(UserRelationInfo userRelationInfo);

    Single<Boolean> reportPhoto(String userId);

    Single<Boolean> reportMessage(String userId, String messageId, String channelId, ChannelType channelType);

    Single<Boolean> banMessage(String userId, long expiredTime);

    Single<Boolean> shieldFriend(String userId);

    Single<Boolean> unShieldFriend(String userId);

    boolean isShieldFriend(String userId);

    Single<List<QueryUserInfoData>> getUserInfo(String userId);
}

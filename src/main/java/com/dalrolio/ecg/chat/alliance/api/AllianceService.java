/*
 * Retrofit interface for alliance calls; each method returns an RxJava Single that sends the
 * request only when subscribed and emits one reply or an error.
 */
package com.dalrolio.ecg.chat.alliance.api;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.alliance.model.AllianceMembersInfo;
import com.dalrolio.ecg.chat.alliance.model.OperationParam;
import com.dalrolio.ecg.chat.alliance.model.OperationResult;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Alliance HTTP service (base .../chat_v2/); query a, t, s = SignInfo (appId, time, sign).
 */
public interface AllianceService {

    /**
     * Posts the level changes as the request body; its reply is read as a bare OperationResult
     * rather than a Result envelope.
     */
    @POST("alliance/levelChange")
    Single<OperationResult> levelChane(@Query("gameType") int gameType, @Query("serverId") int serverId,
                                       @Query("allianceId") String allianceId, @Query("a") String appId,
                                       @Query("t") long time, @Query("s") String sign, @Body OperationParam param);

    /**
     * Reads the member list wrapped in the Result envelope, so callers check isSuccess before
     * using data.
     */
    @GET("alliance/members")
    Single<Result<List<AllianceMembersInfo>>> requestAllianceMembers(@Query("gameType") int gameType,
                                                                     @Query("serverId") int serverId,
                                                                     @Query("allianceId") String allianceId,
                                                                     @Query("a") String appId, @Query("t") long time,
                                                                     @Query("s") String sign);
}

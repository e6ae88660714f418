/*
 * Retrofit interface in which every method is a POST with a Gson-written JSON body, the signature
 * values as query parameters, and an answer in a Result envelope. The paths have no leading slash,
 * so Retrofit resolves them under the base URL's path; a leading slash would resolve them from the
 * host root instead.
 */
package com.dalrolio.ecg.chat.service.api;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.model.user.UserRelationInfo;
import com.dalrolio.ecg.chat.service.model.BanUserMessageInfo;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoParams;
import com.dalrolio.ecg.chat.service.model.ReportMessageInfo;
import com.dalrolio.ecg.chat.service.model.ReportUserInfo;
import com.dalrolio.ecg.chat.service.model.UserRelationParams;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The chat service's user operations; every request is signed with a (appId), t (time), s (sign).
 */
public interface ChatOperationService {

    @POST("user/relation/query")
    Single<Result<List<UserRelationInfo>>> queryUserRelationList(@Query("a") String appId, @Query("t") long time,
                                                                 @Query("s") String sign, @Body UserRelationParams params);

    /**
     * Typed Result<Object> because ChatOperationApiImpl reads only isSuccess from this answer,
     * never its data.
     */
    @POST("user/relation/update")
    Single<Result<Object>> updateUserRelation(@Query("a") String appId, @Query("t") long time,
                                              @Query("s") String sign, @Body UserRelationInfo info);

    /**
     * reportPhoto, reportMessage and banMessage likewise answer Result<Object>, and
     * ChatOperationApiImpl reduces each to a boolean.
     */
    @POST("user/report/photo")
    Single<Result<Object>> reportPhoto(@Query("a") String appId, @Query("t") long time,
                                       @Query("s") String sign, @Body ReportUserInfo info);

    @POST("user/report/message")
    Single<Result<Object>> reportMessage(@Query("a") String appId, @Query("t") long time,
                                         @Query("s") String sign, @Body ReportMessageInfo info);

    @POST("user/ban")
    Single<Result<Object>> banMessage(@Query("a") String appId, @Query("t") long time,
                                      @Query("s") String sign, @Body BanUserMessageInfo info);

    @POST("user/info")
    Single<Result<List<QueryUserInfoData>>> getUserInfo(@Query("a") String appId, @Query("t") long time,
                                                         @Query("s") String sign, @Body QueryUserInfoParams params);
}

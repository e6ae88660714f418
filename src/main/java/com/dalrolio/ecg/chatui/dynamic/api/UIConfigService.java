/*
 * Declares the Retrofit GET call that fetches a UI config for an app and user, wrapped in a Result
 * and emitted once.
 */
package com.dalrolio.ecg.chatui.dynamic.api;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.core.config.model.UIConfig;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UIConfigService {

    @GET("v2ui")
    Single<Result<UIConfig>> queryUIConfig(@Query("appId") String appId,
                                           @Query("userId") String userId);
}

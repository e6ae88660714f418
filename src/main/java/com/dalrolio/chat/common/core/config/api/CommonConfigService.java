package com.dalrolio.chat.common.core.config.api;

import com.dalrolio.chat.common.core.config.model.CommonConfigParam;
import com.dalrolio.chat.common.model.Result;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * @apiNote Common 相关业务的配置接口 API
 */

public interface CommonConfigService {

    /**
     * Retrofit needs a base URL ending in "/". The "v3" path resolves relative to it.
     */
    String URL = "https://chat-config.example/api/";

    /**
     * 查询配置
     * @param param {@link CommonConfigParam}
     * @return 封装了操作结果的 {@link Result}
     */
    @POST("v3")
    Single<Result<JsonObject>> queryConfig(@Body CommonConfigParam param);


}

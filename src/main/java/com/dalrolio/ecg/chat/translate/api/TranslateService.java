package com.dalrolio.ecg.chat.translate.api;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.translate.model.TranslateData;
import com.dalrolio.ecg.chat.translate.model.TranslateParams;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Translate HTTP service; query a, t, s = SignInfo (appId, time, sign). The reply holds one entry
 * per input text, in the same order.
 */
public interface TranslateService {

    @POST("text")
    Single<Result<List<TranslateData>>> translate(@Query("a") String appId, @Query("t") long time,
                                                  @Query("s") String sign, @Body TranslateParams params);
}

/*
 * Fetches the chat configuration from a remote service once and keeps it in memory. initConfig
 * reads the identity from ChatCommonManager, posts it through Retrofit and retries failures. On
 * the main thread it stores the response data, or an empty object if the request failed, parses
 * the "common" section into a CommonConfig, and pushes the whole JSON to a BehaviorSubject before
 * marking itself initialised. The returned Single emits true only when the result reports success.
 * Later calls emit false without sending a request.
 */
package com.dalrolio.chat.common.core.config;

import android.content.Context;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.api.CommonConfigService;
import com.dalrolio.chat.common.core.config.model.CommonConfig;
import com.dalrolio.chat.common.core.config.model.CommonConfigParam;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * @apiNote 配置初始化
 */

public class CommonConfigManager {

    private static final String TAG = "CommonConfigManager";
    /**
     * retry(3) resubscribes after an error up to three more times, which allows up to four
     * requests before the error reaches the subscriber.
     */
    private static final int RETRY_COUNT = 3;

    @NonNull
    private final CommonConfigService mConfigService;
    /**
     * A BehaviorSubject replays its latest value, so a subscriber that arrives after the config
     * has loaded still receives it at once.
     */
    @Nullable
    private Subject<JsonObject> mSubject;
    /**
     * Written on the main thread and read by initConfig on whatever thread calls it. It only
     * becomes true after a response arrives, so two calls made before then both send requests.
     */
    private volatile boolean mInit;
    private JsonObject mConfig;
    private CommonConfig mCommonConfig;


    public CommonConfigManager() {
        mConfigService = new Retrofit.Builder()
                .baseUrl(CommonConfigService.URL)
                .client(HttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(CommonConfigService.class);
        mSubject = BehaviorSubject.create();
    }

    public Subject<JsonObject> getSubject() {
        return mSubject;
    }

    /**
     * ChatCommonManager.init must have stored the identity first, because the request parameters
     * are read from it.
     */
    public Single<Boolean> initConfig() {
        if (mInit) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "config has init, config: " + mConfig.toString());
            }
            return Single.just(false);
        }

        Context context = ChatCommonManager.getInstance().getContext();
        String appId = ChatCommonManager.getInstance().getAppId();
        String deviceId = ChatCommonManager.getInstance().getDeviceId();
        UserInfo user = ChatCommonManager.getInstance().getUser();

        CommonConfigParam param = CommonConfigParam.wrap(context, appId, deviceId, user);

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initConfig appId: " + appId + ", deviceId: " + deviceId + "," +
                    "\n user: " + user + ", param: " + param);
        }

        // The network call runs on the io thread. doOnSuccess switches to the main thread, so the
        // cache and subject are updated there. The final observeOn moves the result back to io, so
        // subscriber callbacks, including the login that follows, run on an io thread.
        return mConfigService.queryConfig(param).retry(RETRY_COUNT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(new Consumer<Result<JsonObject>>() {
                    @Override
                    public void accept(Result<JsonObject> jsonObjectResult) throws Exception {
                        // A null result, or one marked failed, is treated as a null body, which
                        // leaves an empty config.
                        if (jsonObjectResult != null && !jsonObjectResult.isFailed()) {
                            onConfigQueryResult(jsonObjectResult.getData());
                        } else {
                            onConfigQueryResult(null);
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<Result<JsonObject>, SingleSource<? extends Boolean>>() {
                    @Override
                    public SingleSource<? extends Boolean> apply(Result<JsonObject> jsonObjectResult) throws Exception {
                        // Emits true only when the result reports success. A failure emits false
                        // here rather than an error.
                        return Single.just(jsonObjectResult != null && jsonObjectResult.isSuccess());
                    }
                });
    }

    private void onConfigQueryResult(JsonObject result) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onConfigQueryResult result: " + result);
        }

        // An empty response also resets mCommonConfig to defaults. A real response without a
        // "common" section keeps any earlier CommonConfig.
        if (result == null) {
            mConfig = new JsonObject();
            mCommonConfig = new CommonConfig();
        } else {
            mConfig = result;
        }

        if (mConfig.has("common")) {
            // Only the globalConfig field of Entry is kept. If it is missing, mCommonConfig
            // becomes null and getCommonConfig supplies defaults later.
            setConfigResult(JSONHelper.fromJson(mConfig.get("common"), Entry.class));
        }

        // The subject emits before mInit is set, so a subscriber reacting right away would still
        // see initConfig send a new request.
        mSubject.onNext(mConfig);
        mInit = true;
    }

    private void setConfigResult(Entry entry) {
        mCommonConfig = entry.mConfig;
    }


    /**
     * Never returns null: a default CommonConfig is made and cached when none has been parsed.
     */
    @NonNull
    public CommonConfig getCommonConfig() {
        if (mCommonConfig == null) {
            mCommonConfig = new CommonConfig();
        }
        return mCommonConfig;
    }

    /**
     * Maps the "common" JSON object. Its switch and uiConfig keys are parsed but not read in this
     * class.
     */
    static class Entry {

        @SerializedName("switch")
        Map<String, Boolean> mSwitch;

        @SerializedName("globalConfig")
        CommonConfig mConfig;

        @SerializedName("uiConfig")
        JsonObject mUIConfig;

    }

}

/*
 * Wraps the Retrofit config endpoint in a process-wide singleton that turns each server Result
 * into a plain UIConfig and keeps the last one fetched. queryUIConfig maps each response through
 * updateUIConfig, so getUiConfig reflects the most recent completed query. The cache is written
 * only when a subscriber runs the returned Single.
 */
package com.dalrolio.ecg.chatui.dynamic.retrofit;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.model.UIConfig;
import com.dalrolio.ecg.chatui.dynamic.api.UIConfigService;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DynamicUIRetrofit {
    private static final String TAG = "ConfigManager";
    private Retrofit retrofit;
    /**
     * Holds the last config from a finished query; it is null before any query completes and after
     * a failed or unsuccessful one.
     */
    private UIConfig uiConfig;

    public static DynamicUIRetrofit getInstance() {
        return Instance.instance;
    }

    /**
     * The holder class is loaded on first getInstance call, so the single instance is built lazily
     * and once.
     */
    private static class Instance {
        public static final DynamicUIRetrofit instance = new DynamicUIRetrofit();
    }

    private UIConfigService configService;

    /**
     * Builds the client on the shared HTTP client with Gson parsing and the RxJava 2 adapter, so
     * service calls return Single values.
     */
    private DynamicUIRetrofit() {
        retrofit = new Retrofit.Builder()
                .baseUrl("https://chat-config.example/api/")
                .client(HttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        configService = retrofit.create(UIConfigService.class);
    }

    /**
     * Nothing runs until the Single is subscribed; each subscription makes a new request and
     * overwrites the cached config.
     */
    public Single<UIConfig> queryUIConfig(String appId, String userId) {
        return configService.queryUIConfig(appId, userId)
                .map(new Function<Result<UIConfig>, UIConfig>() {
                    @Override
                    public UIConfig apply(Result<UIConfig> result) throws Exception {
                        // A null or unsuccessful result clears any config cached by an earlier
                        // query and emits an empty config, as RxJava 2 emits no null.
                        UIConfig uiConfig = null;
                        if (result != null && result.isSuccess()) {
                            uiConfig = result.getData();
                        }
                        updateUIConfig(uiConfig);
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "uiConfig：" + uiConfig);
                        }
                        return uiConfig == null ? new UIConfig() : uiConfig;
                    }
                });
    }

    private void updateUIConfig(UIConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    /**
     * Can return null, unlike queryUIConfig, which emits an empty UIConfig in the same case.
     */
    public UIConfig getUiConfig() {
        return uiConfig;
    }
}

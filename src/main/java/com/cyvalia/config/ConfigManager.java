/*
 * Fetches per-user configuration from a remote service through Retrofit and hands it out as RxJava
 * 2 Singles, caching the latest result of each kind in a field. queryConfig runs the switch
 * request first and starts the global request only after it succeeds. Each response is unwrapped
 * from its Result, stored, and replaced by an empty default object when unsuccessful, so
 * subscribers always receive a non-null value. With no user or an empty user id, the switch and
 * global requests are skipped, a default object is emitted and the cached field is left as it was.
 * getSwitchConfig and getGlobalConfig lazily create defaults, while getUiConfig returns null until
 * queryUIConfig has stored a value.
 */
package com.cyvalia.config;

import android.text.TextUtils;

import com.cyvalia.config.model.GlobalConfig;
import com.cyvalia.config.model.SwitchConfig;
import com.cyvalia.config.model.UIConfig;
import com.cyvalia.constant.Define;
import com.cyvalia.service.api.ConfigService;
import com.cyvalia.service.model.Result;
import com.cyvalia.service.model.SwitchParam;
import com.cyvalia.service.model.UserInfo;
import com.cyvalia.utils.SignUtils;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.http.HttpManager;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton: the only instance is built in the holder class, so the Retrofit client exists once
 * per process.
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";

    private Retrofit retrofit;
    private ConfigService configService;
    private GlobalConfig globalConfig;
    private SwitchConfig switchConfig;
    private UIConfig uiConfig;

    /**
     * The JVM runs this initializer once, on the first getInstance call, which is what delays
     * building the Retrofit client until the manager is first used.
     */
    private static class Instance {
        public static final ConfigManager instance = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return Instance.instance;
    }

    private ConfigManager() {
        // Reuses HttpManager's OkHttp client. The Gson converter and the RxJava 2 call adapter let
        // ConfigService methods return Singles of parsed Result objects.
        retrofit = new Retrofit.Builder()
                .baseUrl(Define.ChatUrl.Config.getUrl())
                .client(HttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        configService = retrofit.create(ConfigService.class);
    }

    public Single<GlobalConfig> queryConfig(final String appId, final UserInfo currentUser) {
        // The switch result is dropped; flatMap only orders the calls. If the switch request
        // errors, no global request is made and the error reaches the subscriber.
        return querySwitchConfig(appId, currentUser)
                .flatMap(new Function<SwitchConfig, SingleSource<? extends GlobalConfig>>() {
                    @Override
                    public SingleSource<? extends GlobalConfig> apply(SwitchConfig switchConfig) throws Exception {
                        return queryGlobalConfig(appId, currentUser);
                    }
                });
    }

    private Single<SwitchConfig> querySwitchConfig(final String appId, final UserInfo currentUser) {
        SwitchParam param;
        // No request is made without a user id, and the cached switchConfig is not updated on this
        // path.
        if (currentUser == null || TextUtils.isEmpty(currentUser.getUserId())) {
            SDKLog.d(TAG, "User is null, use default switch config!");
            return Single.just(new SwitchConfig());
        } else {
            param = new SwitchParam(currentUser);
        }
        return configService.querySwitch(param)
                .map(new Function<Result<SwitchConfig>, SwitchConfig>() {
                    @Override
                    public SwitchConfig apply(Result<SwitchConfig> switchConfigResult) throws Exception {
                        SwitchConfig switchConfig = null;
                        if (switchConfigResult != null && switchConfigResult.isSuccess()) {
                            switchConfig = switchConfigResult.getData();
                        }
                        // A failed or unsuccessful response stores null, so a later
                        // getSwitchConfig call creates and stores a fresh default.
                        updateSwitchConfig(switchConfig);
                        return switchConfig != null ? switchConfig : new SwitchConfig();
                    }
                });
    }

    private void updateSwitchConfig(SwitchConfig switchConfig) {
        this.switchConfig = switchConfig;
    }

    /**
     * Stores the default it creates, so repeated calls return the same object until the next
     * successful query replaces it.
     */
    public SwitchConfig getSwitchConfig() {
        if (switchConfig == null) {
            SDKLog.d(TAG, "SwitchConfig is null, use default config!");
            this.switchConfig = new SwitchConfig();
        }
        return switchConfig;
    }

    private Single<GlobalConfig> queryGlobalConfig(final String appId, final UserInfo currentUser) {
        if (currentUser == null || TextUtils.isEmpty(currentUser.getUserId())) {
            SDKLog.d(TAG, "User is null, use default global config!");
            return Single.just(new GlobalConfig());
        }
        // The same timestamp is used for the signature and sent with the request, so both sides
        // sign identical inputs.
        long timestamp = System.currentTimeMillis();
        String sign = SignUtils.sign(appId, currentUser.getUserId(), timestamp);
        return configService.queryConfig(appId, currentUser.getUserId(), sign, timestamp)
                .map(new Function<Result<GlobalConfig>, GlobalConfig>() {
                    @Override
                    public GlobalConfig apply(Result<GlobalConfig> globalConfigResult) throws Exception {
                        GlobalConfig globalConfig = null;
                        if (globalConfigResult != null && globalConfigResult.isSuccess()) {
                            globalConfig = globalConfigResult.getData();
                        }
                        // As with the switch config, a failure caches null while the subscriber
                        // still gets an empty GlobalConfig.
                        updateGlobalConfig(globalConfig);
                        return globalConfig != null ? globalConfig : new GlobalConfig();
                    }
                });
    }

    private void updateGlobalConfig(GlobalConfig globalConfig) {
        this.globalConfig = globalConfig;
    }

    public GlobalConfig getGlobalConfig() {
        if (globalConfig == null) {
            SDKLog.d(TAG, "GlobalConfig is null, use default config!");
            this.globalConfig = new GlobalConfig();
        }
        return globalConfig;
    }

    /**
     * Unlike the other queries, this one has no user guard: appId and userId go to the service as
     * given.
     */
    public Single<UIConfig> queryUIConfig(final String appId, final String userId) {
        return configService.queryUIConfig(appId, userId)
                .map(new Function<Result<UIConfig>, UIConfig>() {
                    @Override
                    public UIConfig apply(Result<UIConfig> uiConfigResult) throws Exception {
                        UIConfig uiConfig = null;
                        if (uiConfigResult != null && uiConfigResult.isSuccess()) {
                            uiConfig = uiConfigResult.getData();
                        }
                        // The field gets null on failure even though the subscriber receives an
                        // empty UIConfig, so getUiConfig can still return null afterwards.
                        updateUIConfig(uiConfig);
                        SDKLog.d(TAG, "uiConfig：" + uiConfig);
                        // RxJava 2 emits no null: an unsuccessful result gives an empty config.
                        return uiConfig == null ? new UIConfig() : uiConfig;
                    }
                });
    }

    private void updateUIConfig(UIConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    /**
     * No default is created here; callers must handle null before any successful queryUIConfig.
     */
    public UIConfig getUiConfig() {
        return uiConfig;
    }

}

/*
 * Loads the skin and language resources at startup and refreshes them from a server UI config.
 * init loads whatever is not yet loaded from files DynamicResourceManager already holds.
 * checkUpdate then fetches the config for the current app and user on an io thread and passes its
 * skin and dialog parts to checkSkinUpdate and checkLanguageUpdate. Each of those asks
 * DynamicResourceManager to download a new file if needed, then reloads through the skin-support
 * library or LanguageManager on the main thread. The volatile mSkinInit and mLanguageInit flags
 * record what has been loaded, so the check methods skip repeat loads.
 */
package com.dalrolio.ecg.chatui.dynamic;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.model.UIConfig;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dynamic.retrofit.DynamicUIRetrofit;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import skin.support.SkinCompatManager;
import skin.support.app.SkinAppCompatViewInflater;
import skin.support.constraint.app.SkinConstraintViewInflater;

public class DynamicUIManager {

    private static final String TAG = "DynamicUIManager";

    /**
     * The skin name passed to SkinCompatManager.loadSkin.
     */
    private static final String SKIN_NAME = "com.dalrolio.ecg.chatui.skin";
    /**
     * Used for the config request and for each download: up to three resubscriptions after an
     * error.
     */
    private static final int RETRY_COUNT = 3;

    /**
     * Resource names: the skin record is stored per user under userId + "skins", and the language
     * record under "languages" alone.
     */
    public static final String SKIN = "skins";
    public static final String LANGUAGE = "languages";

    /**
     * Set only after a load finishes, possibly from a different thread than the one reading it,
     * hence volatile.
     */
    private volatile boolean mSkinInit;

    private volatile boolean mLanguageInit;

    public static DynamicUIManager getInstance() {
        return InstanceHolder.instance;
    }

    private DynamicUIManager() {
    }

    /**
     * 如果没有初始化，则主动初始化一下
     */
    public void checkInit(Context context) {
        // Only the skin flag gates this; once the skin is loaded it does nothing, even if the
        // language has not been loaded.
        if (!mSkinInit) {
            init(context);
        }
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        if (!mSkinInit) {
            loadSkin(context);
        }
        if (!mLanguageInit) {
            loadLanguage(context);
        }
        // Runs on every init call, even when both resources are already loaded, and returns early
        // without an app id or a current user.
        checkUpdate();
    }

    /**
     * 检查皮肤初始化，未初始化则加载皮肤
     */
    public void checkSkinInit(Context context) {
        if (!mSkinInit) {
            loadSkin(context);
        }
    }

    public void checkLanguageInit(Context context) {
        if (!mLanguageInit) {
            loadLanguage(context);
        }
    }

    /**
     * 按当前用户语言重新切换语言
     */
    public void update() {
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        // With no current user, a null language is passed on to LanguageManager.
        String userLanguage = userInfo == null ? null : userInfo.getUserLanguage();

        Context context = ChatCommonManager.getInstance().getContext();
        // May be null when no language file has been downloaded and recorded yet.
        String filePath = getDynamicLanguageFile(context, LANGUAGE);
        LanguageManager.getInstance().changeLanguage(context, userLanguage, filePath);
    }

    private void checkUpdate() {
        String appId = ChatCommonManager.getInstance().getAppId();
        String userId = UserManager.getInstance().getCurrentUserId();
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userId)) {
            return;
        }

        // After the retries, errors become a new UIConfig, so the callback still runs. If that
        // object's fields are empty, each built version is empty and checkUpdate emits false
        // without downloading.
        DynamicUIRetrofit.getInstance()
                // 请求UI配置
                .queryUIConfig(appId, userId)
                .retry(RETRY_COUNT)
                // 失败返回空对象
                .onErrorReturnItem(new UIConfig())
                // 订阅运行在io线程
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                // 回调也放在io线程中
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<UIConfig>() {
                    @Override
                    public void accept(UIConfig uiConfig) {
                        // 收到UI配置
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "checkUpdate");
                        }
                        if (uiConfig != null) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "checkUpdate uiConfig: " + uiConfig);
                            }
                            // Both checks start from this io-thread callback, so
                            // DynamicResourceManager's preference and file checks also run off the
                            // main thread.
                            checkSkinUpdate(uiConfig);
                            checkLanguageUpdate(uiConfig);
                        }
                    }
                });

    }

    private void checkSkinUpdate(UIConfig uiConfig) {
        final Context context = ChatCommonManager.getInstance().getContext();
        final String userId = UserManager.getInstance().getCurrentUserId();
        // Skin records are kept per user, and without a user id there is no key to store under.
        if (context == null || TextUtils.isEmpty(userId)) {
            return;
        }

        final DynamicResourceVersion version = new DynamicResourceVersion(SKIN, userId, uiConfig.getUiUrl(), uiConfig.getUiVersion(), uiConfig.getUiMd5());
        // The retry resubscribes only to the download, because the local checks already ran when
        // checkUpdate was called.
        DynamicResourceManager.getInstance().checkUpdate(context, version)
                // 下载失败重试，重试次数
                .retry(RETRY_COUNT)
                // 下载失败返回false
                .onErrorReturnItem(false)
                // RxJava Schedulers管理事件回调线程
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean needUpdate) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "checkSkinUpdate : " + (needUpdate == null ? false : needUpdate));
                        }
                        // 无论是否有更新，都重新加载皮肤
                        loadSkin(context);
                    }
                });
    }

    private void loadSkin(Context context) {
        // Rebuilds the skin-support setup on each call, registering SkinCustomLoader and the
        // AppCompat and ConstraintLayout inflaters. It then loads SKIN_NAME with the loader
        // strategy selected by Integer.MAX_VALUE. getApplicationContext must return an
        // Application, or the cast throws.
        SkinCompatManager.withoutActivity((Application) context.getApplicationContext())
                // 使用自定义加载策略
                .addStrategy(new SkinCustomLoader())
                // 支持AppCompat和ConstraintLayout控件换肤
                .addInflater(new SkinAppCompatViewInflater())
                .addInflater(new SkinConstraintViewInflater())
                // 关闭状态栏换肤
                .setSkinStatusBarColorEnable(false)
                // 关闭windowBackground换肤
                .setSkinWindowBackgroundEnable(false)
                // 禁用所有Activity换肤
                .setSkinAllActivityEnable(false)
                // 加载动态皮肤
                .loadSkin(SKIN_NAME, Integer.MAX_VALUE);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Also reassigned after a reload triggered by checkSkinUpdate, when it is already true.
        mSkinInit = true;
    }

    private void checkLanguageUpdate(UIConfig uiConfig) {
        final Context context = ChatCommonManager.getInstance().getContext();
        // Built without a userId, so the language record is shared by all users under "languages",
        // the same key that update and loadLanguage read.
        DynamicResourceVersion version = new DynamicResourceVersion(LANGUAGE, uiConfig.getDialogUrl(), uiConfig.getDialogVersion(), uiConfig.getDialogMd5());
        DynamicResourceManager.getInstance().checkUpdate(context, version)
                .retry(RETRY_COUNT)
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean needUpdate) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "checkLanguageUpdate : " + (needUpdate == null ? false : needUpdate));
                        }
                        // Unlike the skin, the language is reloaded only when a new file was
                        // downloaded and recorded.
                        if (needUpdate != null && needUpdate) {
                            // 需要更新，重新加载
                            loadLanguage(context);
                        }
                    }
                });
    }

    private void loadLanguage(Context context) {
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        String userLanguage = userInfo == null ? null : userInfo.getUserLanguage();
        String filePath = getDynamicLanguageFile(context, LANGUAGE);
        // The file path is resolved with the passed context, but initLanguage receives the
        // ChatCommonManager context.
        LanguageManager.getInstance().initLanguage(ChatCommonManager.getInstance().getContext(), userLanguage, filePath);
        mLanguageInit = true;
    }

    private String getDynamicLanguageFile(Context context, String key) {
        return DynamicResourceManager.getInstance().getLocalDynamicResourceFile(context, key);
    }

    /**
     * Builds the key by hand as userId + "skins", the same string getKey gives for a skin record.
     * With no current user, concatenation yields "nullskins", which normally matches no record and
     * returns null.
     */
    public String getDynamicSkinFile(Context context) {
        String userId = UserManager.getInstance().getCurrentUserId();
        return DynamicResourceManager.getInstance().getLocalDynamicResourceFile(context, userId + SKIN);
    }

    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded, on the first getInstance call.
         */
        public static final DynamicUIManager instance = new DynamicUIManager();
    }
}

/*
 * Loads the chat module's remote configuration and applies it locally. initConfig listens on the
 * shared common config stream and takes the "chat" section of each emitted JSON object. It stores
 * that section's switches, global config and UI config in this object, then runs follow-up setup
 * that reads those values: debug mode, the auto-translate default, the database upload check, the
 * image cache check, and syncing pinned and do-not-disturb settings onto local conversations. The
 * getters never return null, because a missing config is replaced with a default on first read.
 */
package com.dalrolio.ecg.chat.core.config;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.model.ConfigInfo;
import com.dalrolio.ecg.chat.core.config.model.UIConfig;
import com.dalrolio.ecg.chat.core.handler.impl.LoginHandler;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.image.ImageLoader;
import com.dalrolio.ecg.chatui.utils.SPUtil;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigManager {
    private static final String TAG = "ConfigManager";

    @NonNull
    private Map<String, Boolean> mSwitch = new ConcurrentHashMap<>();
    private ConfigInfo mConfig;
    private UIConfig mUIConfig;
    private final LoginHandler mLoginHandler;

    public ConfigManager(LoginHandler loginHandler) {
        mLoginHandler = loginHandler;
    }


    @NonNull
    public Map<String, Boolean> getSwitch() {
        return mSwitch;
    }

    @NonNull
    public ConfigInfo getConfig() {
        // setConfigResult may store null when the section lacks "globalConfig"; this lazy default
        // keeps callers from receiving null.
        if (mConfig == null) {
            mConfig = new ConfigInfo();
        }
        return mConfig;
    }

    @NonNull
    public UIConfig getUIConfig() {
        if (mUIConfig == null) {
            mUIConfig = new UIConfig();
        }
        return mUIConfig;
    }

    private static final String MODULE_NAME = "chat";

    /**
     * Every step runs on the io scheduler. For each config object, true is emitted once the object
     * is stored and the follow-up setup has run, and each config emitted later repeats the whole
     * chain.
     */
    public Observable<Boolean> initConfig() {
        return ChatCommonManager.getInstance().getConfigManager().getSubject().subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).map(new Function<JsonObject, Entry>() {
            @Override
            public Entry apply(@io.reactivex.annotations.NonNull JsonObject configObject) throws Exception {
                // A null object, or one without a "chat" section, yields an empty Entry. That
                // leaves the switches as they were and resets both configs to their defaults on
                // the next read.
                if (configObject == null || !configObject.has(MODULE_NAME)) {
                    return new Entry();
                }
                return JSONHelper.fromJson(configObject.get(MODULE_NAME), Entry.class);
            }
        }).observeOn(Schedulers.io()).map(new Function<Entry, Boolean>() {
            @Override
            public Boolean apply(@io.reactivex.annotations.NonNull Entry entry) throws Exception {
                setConfigResult(entry);
                return true;
            }
        }).observeOn(Schedulers.io()).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                initDebug();
            }
        });
    }

    private void setConfigResult(Entry entry) {
        if (entry.mSwitch != null) {
            // putAll only adds or overwrites, so a switch dropped from a later config keeps its
            // earlier value.
            mSwitch.putAll(entry.mSwitch);
        }
        mConfig = entry.mConfig;
        mUIConfig = entry.mUIConfig;
    }

    private void initDebug() {
        // Runs after setConfigResult, so the switch and config reads below see the values just
        // stored.
        boolean debug = SwitchManager.get().isEnable(SwitchManager.DebugOnlineData);
        HttpManager.getInstance().setDebugMode(debug);

        // The server default is copied into the local auto_translate flag only while the user has
        // not set it, so the user's own choice is kept.
        if(!SPUtil.getBoolean("auto_translate_user_setting")){
            SPUtil.setBoolean("auto_translate",SwitchManager.get().isAutoTranslateSwitch());
        }

        //查看是否需要保存当前数据库文件
        int version = getConfig().getDebugDBVersion();
        ChatApiManager.getInstance().getFileTransfer().checkUploadDB(version);
        //检查更新图片的缓存
        int imageVersion = getConfig().getImageCacheVersion();
        ImageLoader.getInstance().checkCacheValid(imageVersion);
        //解析用户的消息置顶等设置,同步到本地
        parsUserSetting(getConfig());
        ChatApiManager.getInstance().getChatDotManager().init(ChatCommonManager.getInstance().getContext());
        //更新BI
        ChatApiManager.getInstance().getChatDotManager().updateGameBiInfo(ChatCommonManager.getInstance().getContext());
    }

    private void parsUserSetting(ConfigInfo configInfo) {
        Map<String, ConfigInfo.SettingInfo> topSetting = configInfo.getTopChannel();
        Map<String, ConfigInfo.SettingInfo> noDisturbSetting = configInfo.getNoDisturb();

        // Applies only entries with a non-zero channel type, a non-empty id and, for pinning, a
        // non-zero time, and skips conversations not found locally. These settings only turn
        // pinning or do-not-disturb on; they never turn them off.
        if (topSetting != null && topSetting.size() > 0) {
            for (ConfigInfo.SettingInfo top : topSetting.values()) {
                int channelType = top.getChannelType();
                String targetId = top.getChannelId();
                long topTime = top.getTime();
                if (channelType != 0 && !TextUtils.isEmpty(targetId) && topTime != 0) {
                    IConversation conversation = ConversationHelper.queryConversation(targetId, ChannelType.fromInt(channelType));
                    if (conversation != null) {
                        conversation.setTop(true, topTime, false);
                    }
                }
            }
        }
        if (noDisturbSetting != null && noDisturbSetting.size() > 0) {
            for (ConfigInfo.SettingInfo noDisturb : noDisturbSetting.values()) {
                int channelType = noDisturb.getChannelType();
                String targetId = noDisturb.getChannelId();
                if (channelType != 0 && !TextUtils.isEmpty(targetId)) {
                    IConversation conversation = ConversationHelper.queryConversation(targetId, ChannelType.fromInt(channelType));
                    if (conversation != null) {
                        conversation.setNoDisturb(true, false);
                    }
                }
            }
        }
    }

    /**
     * Gson target for the "chat" section; the SerializedName values are the JSON keys.
     */
    static class Entry {
        @SerializedName("switch")
        Map<String, Boolean> mSwitch;
        @SerializedName("globalConfig")
        ConfigInfo mConfig;
        @SerializedName("uiConfig")
        UIConfig mUIConfig;
    }


}

/*
 * Builds the list of settings for each chat room and writes setting changes back to ConfigManager,
 * using one shared instance that is created lazily.
 */
package com.dalrolio.ecg.chatui.ui.manager;

import com.dalrolio.ecg.chatui.data.model.GroupType;
import com.dalrolio.ecg.chatui.viewmodel.IChatSettingView;
import com.dalrolio.ecg.chatui.viewmodel.impl.AlliancePushSettingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室设置项管理
 */
public class ChatSettingManager {

    private static class InstanceHolder {
        private static ChatSettingManager instance = new ChatSettingManager();
    }

    public static ChatSettingManager get() {
        return InstanceHolder.instance;
    }

    /**
     * 获取聊天室设置
     */
    public List<IChatSettingView> getChatSettings(String groupId, GroupType groupType) {
        List<IChatSettingView> settings = new ArrayList<>();
        // Only alliance groups get an entry: the push toggle, seeded from ConfigManager. Any other
        // group type, or a null type, yields an empty mutable list.
        if (groupType == GroupType.ALLIANCE) {
            boolean on = ConfigManager.isAlliancePush();
            settings.add(new AlliancePushSettingView(on));
        }
        return settings;
    }

    /**
     * 处理聊天室设置操作
     */
    public void checkAlliancePushSetting(boolean on) {
        ConfigManager.setAlliancePush(on);
    }
}

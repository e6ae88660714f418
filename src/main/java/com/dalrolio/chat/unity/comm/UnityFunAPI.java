package com.dalrolio.chat.unity.comm;

/**
 * Every method name here is also the Unity-side function name. UnityFunAPIImpl reads it from the
 * call stack and sends it unchanged, so renaming a method changes what Unity receives and both
 * sides must change together. Calls run through UnityFunCallWrapper, so failures are logged
 * instead of thrown.
 */
public interface UnityFunAPI {
    /**
     * 通知unity遇到message类型的xml点击属性
     * @param data 消息体
     */
    void specialMessageClick(String data);

    /**
     * 点击联盟状态时，通知unity
     */
    void joinAlliance();

    /**
     * 通知unity，聊天模块初始化结束
     */
    void notifyChatInitFinish();

    /**
     * 通知当前选项卡位置，并把当前显示信息到channelId，channelType
     * @param tag 当前标签位置
     * @param channelId 当前频道id
     * @param channelType 当前频道类型
     */
    void notifyCurrentChatTab(int tag, String channelId, int channelType);

    /**
     * 通知禁言时间
     * @param banEndTime 禁言结束时间
     */
    void notifyBanEndTime(long banEndTime);

    /**
     * 通知房间加入
     * @param channelId 频道id
     * @param channelType 频道类型
     */
    void notifyRoomJoin(String channelId, int channelType);

    /**
     * 通知房间退出
     * @param channelId 频道id
     * @param channelType 频道类型
     */
    void notifyRoomQuit(String channelId, int channelType);

    /**
     * 暂停声音
     */
    void notifyPauseGameSound();

    /**
     * 恢复声音接口方法
     */
    void notifyRestoreGameSound();

    /**
     * 聊天UI显示提示信息
     * @param tipInfo 提示信息
     */
    void notifyChatTip(String tipInfo);

    /**
     * 通知聊天UI状态
     * @param flag true显示聊天UI false关闭聊天UI
     */
    void notifyChatUIStatus(boolean flag);

    /**
     * 把json通过unity交给游戏
     * @param data json字符串
     * @return 返回json字符串
     */
    String getDialogFromGame(String data);

    /**
     * 把json通过unity交给游戏
     * @param data json字符串
     * @return 返回xml字符串
     */
    String getDialogFromGameXml(String data);

    /**
     * 显示user信息字段
     * @param data user信息
     */
    void showPlayer(String data);

    /**
     * 通知unity当前最后一条信息
     * @param lastMsg 当前最后一条信息
     */
    void notifyLastMessage(String lastMsg);
}

package com.dalrolio.ecg.chatui.data.model;

import com.dalrolio.ecg.chatui.emoji.model.Emoji;

import java.util.List;

/**
 * A conversation as the chat UI sees it. T is only the type returned by getChannelController.
 * ConversationHelper.sort orders conversations by getLastMessage().getTime(), newest first, and
 * puts those with no last message at the end.
 */
public interface IConversation<T> {
    String getId();

    IRecipient getRecipient();

    /**
     * The type is also reported by isAlliance, isCountry and isSingle.
     */
    ConversationType getType();

    /**
     * @return 未读消息数
     */
    int getUnreadCount();

    /**
     * 是否有还有需要拉取的更多消息
     * @return
     */
    boolean hasMoreData();

    /**
     * 获取最后一条消息
     * @return
     */
    IMessage getLastMessage();

    /**
     * 标记会话成已读
     * @return
     */
    boolean markAsRead();

    /**
     * 获取会话中的未读消息
     * @return
     */
    IMessage getUnreadMessage();

    /**
     * 删除会话
     * @return
     */
    boolean delete();

    /**
     * 会话是否被屏蔽
     * @return
     */
    boolean isBlock();

    /**
     * 会话是否可以删除
     * @return
     */
    boolean deleteEnable();

    /**
     * 获取系统综合消息
     * @return
     */
    List<IMessage> getSystemMessages();

    /**
     * 获取系统综合消息未读数
     * @return
     */
    int getSystemMessageUnreadCount();

    /**
     * 是否有未读消息
     * @return
     */
    boolean hasUnread();

    /**
     * 是否有艾特自己的消息
     * @return
     */
    boolean hasUnreadAtMessage();

    /**
     * 会话是否能发送消息
     * @return
     */
    boolean isSendEnable();

    /**
     * 发送文本消息
     * @param content 文本内容
     */
    void sendMessage(String content);

    /**
     * 发送文本消息
     * @param content 文本内容
     * @param atList 艾特用户list
     */
    void sendMessage(String content, List<IInputContent> atList);

    /**
     * 发送表情
     * @param emoji 表情
     */
    void sendEmoji(Emoji emoji);

    /**
     * 保存草稿
     * @param content 草稿
     * @param list 草稿内艾特用户
     */
    void saveDraft(String content, List<IInputContent> list);

    /**
     * 会话是否有草稿
     * @return
     */
    boolean hasDraft();

    /**
     * 获取会话草稿
     * @return 草稿
     */
    String getDraft();

    /**
     * 获取草稿内艾特用户
     * @return
     */
    List<IInputContent> getDraftAtList();


    /**
     * 发送广播
     * @param content 广播文本消息
     * @param isAtAll true 艾特所有人 false 艾特已选中用户
     */
    void sendHornMessage(String content, boolean isAtAll);

    /**
     * 发送广播
     * @param content 广播文本消息
     * @param atList 艾特人
     * @param isAtAll true 艾特所有人 false 艾特已选中用户
     */
    void sendHornMessage(String content, List<IInputContent> atList, boolean isAtAll);

    /**
     * 发送语音
     * @param path 存放录音的路径
     * @param duration 录音时长
     */
    void sendVoice(String path, int duration);

    /**
     * 会话是否能发送语音
     * @return
     */
    boolean isVoiceEnable();

    /**
     * 会话是否能发送表情
     * @return
     */
    boolean isEmojiEnable();

    /**
     * 是否属于联盟
     * @return
     */
    boolean isAlliance();

    /**
     * 是否属于国家
     * @return
     */
    boolean isCountry();

    /**
     * 是否属于单聊
     * @return
     */
    boolean isSingle();

    /**
     * 获取相应频道
     * @return
     */
    T getChannelController();

    /**
     * 是否能发广播
     * @return
     */
    boolean isHornEnable();

    /**
     * 获取发送提示
     * @return
     */
    String getSendHint();

    /**
     * 获取被@的好友
     * @return
     */
    List<IFriend> getAtList();


    /**
     * 获取会话内的消息
     * @return
     */
    List<IMessage> getMessages();

    /**
     * 获取阅读标记
     * @return
     */
    long getLastReadMessageTime();
}

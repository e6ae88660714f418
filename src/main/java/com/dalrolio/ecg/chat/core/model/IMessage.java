/*
 * Declares what every chat message exposes to the chat layer: channel, sender and receiver,
 * content and rendered spans, timing, send status and failure details, media data, recall and
 * click flags, and app extras. It also takes translation and quick-action behavior from the two
 * interfaces it extends. The type parameter T is what getMessage returns.
 */
package com.dalrolio.ecg.chat.core.model;

import android.text.Spannable;

import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.quickaction.IQuickActionOperation;
import com.dalrolio.ecg.chat.translate.ITranslate;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;

public interface IMessage<T> extends ITranslate, IQuickActionOperation {

    String getChannelId();

    String getContent();

    long getTime();

    MessageStatus getState();

    boolean isValid();

    Type getType();

    T getMessage();

    boolean isReceive();

    boolean isEqualMessageContent(IMessage msg);

    IRecipient getRecipient();

    MentionType getMentionType();

    int getDuration();

    /**
     * 发送失败相关数值
     */
    int getErrorCode();

    String getErrorDesc();

    int getErrorMessageType();

    long getBanTime();

    enum Type {
        TEXT,
        IMAGE,
        AUDIO,
        EMOJ,

        /**
         * 普通提示
         */
        TIP,
        /**
         * 系统公告
         */
        SYSTEM_TIP,
        /**
         * 红包
         */
        RED_PACKAGE,
        /**
         * 群成员属性变化提示
         */
        MEMBER_ATTRIBUTE,

        /**
         * 龙邮分享
         */
        DRAGON_MATE,

        /**
         * 草稿消息
         */
        DRAFT,

        SHARE
    }

    enum MentionType {
        NONE(0),
        ALL(1),
        ME(2);

        /**
         * Holds the int each constant was built with; fromInt maps those ints back to the
         * constants.
         */
        int value;

        MentionType(int value) {
            this.value = value;
        }

        /**
         * Maps 1 to ALL and 2 to ME. Any other value, including 0, negatives or an unknown code
         * such as 5, falls back to NONE rather than failing.
         */
        public static MentionType fromInt(int value) {
            switch (value) {
                case 1:
                    return ALL;
                case 2:
                    return ME;
                default:
                    return NONE;
            }
        }
    }

    void maskAsClick();

    String getMessageId();

    IFriend getSender();

    boolean isExpire();

    /*是否允许编辑*/
    boolean isCanEdit();

    boolean isCanRecall();

    String getLocalMessageUuid();

    /**
     * 检查一下是否需要初始化状态
     */
    void prepare();

    String getUrl();

    IConversation getReceiver();

    ChannelType getChannelType();

    boolean isEqualsMessage(IMessage message);

    Spannable getSpecialContent(boolean checkNeedTranslate);

    boolean isRecall();

    boolean isClick();

    String getLocalPath();

    String getTipContent();

    String getMd5();

    MessageInfoExtra getAppExtra();

    boolean isSpecialMessage();

    MessageExtraSpan getMessageExtraSpan();

    /**
     * 是否是at到自己的消息
     */
    boolean isAtFriendMessage();
}

package com.dalrolio.ecg.chatui.viewmodel;

import android.text.Spannable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.translate.ITranslate;

public interface IMessageView<T extends IMessage> extends IAvatarView, MultiItemEntity, ITranslate {

    T getMessage();

    Spannable getErrorTip();

    boolean isSpecialMessage();

    String getMessageContent();

    String getLocalMessageUuid();

    /**
     * Whether the display avatar
     */
    boolean isShowAvatar();
    /**
     * These flags are set by BaseConversationItem.getMessages from the neighbouring messages, so
     * they only hold for the list position the view was built at.
     */
    void setShowAvatar(boolean showAvatar);

    /**
     * Whether the display name.
     */
    boolean isShowName();
    void setShowName(boolean isShowName);

    /**
     * The right side side view moves up the space occupied by an avatar container
     */
    boolean isSetItemNegativeTop();
    /**
     * Set when the avatar is shown but the name is not, and cleared next to recalled messages.
     */
    void setItemNegativeTop(boolean isSetNegativeTop);

    /**
     * whether or not the left side of the view
     */
    boolean isLeft();
    boolean isReceive();

    boolean isRtl();

    boolean showTimeTip();
    /**
     * getMessages clears this whenever the name is hidden, because only the name header space can
     * hold the time view.
     */
    void setShowTimeTip(boolean showTimeTip);

    CharSequence getTimeTip();

    boolean showNewMessageTip();
    void setShowNewMessageTip(boolean showNewMessageTip);

    Spannable getName();
    Spannable getVip();
    Spannable getAllianceAndUserName();
    boolean isSVip();

    MessageStatus getState();

    /**
     * messages have been withdrawn
     */
    boolean isRecalled();

    enum Type {
        TEXT_RECEIVE,
        TEXT_SEND,
        IMAGE_RECEIVE,
        IMAGE_SEND,
        RED_PACKAGE_RECEIVE,
        RED_PACKAGE_SEND,
        TIP,
        MEMBER_ATTRIBUTE,
    }
}

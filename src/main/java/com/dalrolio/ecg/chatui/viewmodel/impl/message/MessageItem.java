/*
 * Base view model for one chat message row, wrapping an IMessage. It exposes the sender's name,
 * VIP tag, avatar and profile, the message state, error text and translation. It also stores
 * per-row layout flags that list code sets through the setters. Subclasses return one of the int
 * view-type constants from getItemType, choosing the receive or send variant through isLeft. wrap
 * chooses the subclass from the message's type and falls back to TextMessageItem when the feature
 * switch for images or audio is off, or when the type has no case.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.utils.DateUtil;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import io.reactivex.Single;

public abstract class MessageItem implements IMessageView {
    /**
     * View-type ids returned by getItemType in the range 0 to 14; most come as receive/send pairs,
     * while TIP_TYPE, MEMBER_ATTRIBUTE and SYSTEM_TIP_TYPE have no side.
     */
    public static final int TEXT_RECEIVE_TYPE = 0;
    public static final int TEXT_SEND_TYPE = 1;
    public static final int IMAGE_RECEIVE_TYPE = 2;
    public static final int IMAGE_SEND_TYPE = 3;
    public static final int RED_PACKAGE_RECEIVE_TYPE = 4;
    public static final int RED_PACKAGE_SEND_TYPE = 5;
    public static final int TIP_TYPE = 6;
    public static final int MEMBER_ATTRIBUTE = 7;
    public static final int DRAGON_MATE_RECEIVE_TYPE = 8;
    public static final int DRAGON_MATE_SEND_TYPE = 9;
    public static final int SHARE_RECEIVE_TYPE = 10;
    public static final int SHARE_SEND_TYPE = 11;
    public static final int SYSTEM_TIP_TYPE = 12;
    public static final int VOICE_RECEIVE_TYPE = 13;
    public static final int VOICE_SEND_TYPE = 14;

    /**
     * Several accessors treat a null message as absent (getState gives DEFAULT, the translation
     * getters give false or ""); the others require a non-null message.
     */
    protected IMessage message;

    /**
     * Layout flags default to false and change only through their setters; this class never
     * computes them itself.
     */
    private boolean showTimeTip;
    private boolean isShowAvatar;
    private boolean isShowName;
    private boolean isSetItemNegativeTop;

    private boolean showNewMessageTip;

    public MessageItem(IMessage message) {
        this.message = message;
    }

    @Override
    public IMessage getMessage() {
        return message;
    }

    @Override
    public int getItemType() {
        // Default view type; each subclass in this package overrides it.
        return TEXT_RECEIVE_TYPE;
    }

    @Override
    public boolean isReceive() {
        return message.isReceive();
    }

    @Override
    public boolean isLeft() {
        // isRtl is always false here, so unless a subclass overrides it, isLeft equals isReceive:
        // a received message gives true and the receive view type, a sent one gives false and the
        // send type.
        return isReceive() && !isRtl();
    }

    @Override
    public boolean isRtl() {
        return false;
    }

    @Override
    public boolean showTimeTip() {
        return showTimeTip;
    }

    @Override
    public void setShowTimeTip(boolean showTimeTip) {
        this.showTimeTip = showTimeTip;
    }

    @Override
    public boolean isShowAvatar() {
        return isShowAvatar;
    }

    @Override
    public void setShowAvatar(boolean isShowAvatar) {
        this.isShowAvatar = isShowAvatar;
    }

    @Override
    public boolean isShowName() {
        return isShowName;
    }

    @Override
    public void setShowName(boolean showName) {
        isShowName = showName;
    }

    @Override
    public boolean isSetItemNegativeTop() {
        return isSetItemNegativeTop;
    }

    @Override
    public void setItemNegativeTop(boolean isSetItemNegativeTop) {
        this.isSetItemNegativeTop = isSetItemNegativeTop;
    }

    @Override
    public boolean showNewMessageTip() {
        return showNewMessageTip;
    }

    @Override
    public void setShowNewMessageTip(boolean showNewMessageTip) {
        this.showNewMessageTip = showNewMessageTip;
    }

    @Override
    public CharSequence getTimeTip() {
        return DateUtil.getTimeToShow(message.getTime());
    }

    @Override
    public Spannable getName() {
        // A missing sender gives an empty span rather than null.
        String sender = message.getSender() == null ? "" : message.getSender().getName();
        return new SpannableString(sender);
    }

    @Override
    public Spannable getAllianceAndUserName() {
        String sender = message.getSender() == null ? "" : message.getSender().getAllianceAndUserName();
        return new SpannableString(sender);
    }

    @Override
    public boolean isSVip() {
        return message.getSender() != null && message.getSender().isSVip();
    }

    @Override
    public Spannable getVip() {
        String vip = message.getSender() == null ? "" : message.getSender().getVip();
        // Returns null rather than an empty span when there is no sender or the VIP text is empty,
        // so the view can tell that there is no tag.
        if (TextUtils.isEmpty(vip)) {
            return null;
        } else {
            return new SpannableString(vip);
        }
    }

    @Override
    public Spannable getErrorTip() {
        String desc = message == null ? null : message.getErrorDesc();
        if (TextUtils.isEmpty(desc)) {
            return null;
        } else {
            return new SpannableString(desc);
        }
    }

    @Override
    public MessageStatus getState() {
        // DEFAULT when no message is wrapped; otherwise the message's own state.
        return message == null ? MessageStatus.DEFAULT : message.getState();
    }

    @Override
    public String getLocalMessageUuid() {
        return message.getLocalMessageUuid();
    }

    @Override
    public String getMessageContent() {
        return message.getContent();
    }


    @Override
    public boolean isRecalled() {
        return message.isRecall();
    }

    @Override
    public boolean isSpecialMessage() {
        return message != null && message.isSpecialMessage();
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        ChatUIManager.get().getAvatar().setAvatar(avatarView, message.getSender());
    }

    @Override
    public void showPlayer() {
        // The sender may be null here; it is passed on as is to the game manager's showPlayer.
        IFriend sender = message.getSender();
        ChatApiManager.getInstance().getGameManager().showPlayer(sender);
    }

    @Override
    public boolean isTranslateEnable() {
        return message != null && message.isTranslateEnable();
    }

    @Override
    public boolean isTranslated() {
        return message != null && message.isTranslated();
    }

    @Override
    public boolean isAutoTranslateEnable() {
        return message != null && message.isAutoTranslateEnable();
    }

    @Override
    public Single<Boolean> translate() {
        // With no message, this still emits a single false, so subscribers always get a value.
        return message != null ? message.translate() : Single.just(false);
    }

    @Override
    public String getTranslateMessage() {
        return message == null ? "" : message.getTranslateMessage();
    }

    @Override
    public String getOriginMessage() {
        return message == null ? "" : message.getOriginMessage();
    }

    @Override
    public String getTranslateTip() {
        return message == null ? "" : message.getTranslateTip();
    }

    public static IMessageView wrap(IMessage message) {
        // Switches on the message's Type enum. IMAGE and AUDIO depend on SwitchManager flags and
        // otherwise become text rows.
        switch (message.getType()) {
            case MEMBER_ATTRIBUTE:
                return new MemberAttributeItem(message);
            case IMAGE:
                if (SwitchManager.get().isSDKVersion230Enable()) {
                    return new ImageMessageItem(message);
                } else {
                    return new TextMessageItem(message);
                }
            case RED_PACKAGE:
                return new RedPackageMessageItem(message);
            case SHARE:
                return new ShareMessageItem(message);
            case SYSTEM_TIP:
                return new SystemTipMessageItem(message);
            case TEXT:
                return new TextMessageItem(message);
            case TIP:
                return new TipMessageItem(message);
            case AUDIO:
                if (SwitchManager.get().isSDKVersion220Enable()) {
                    return new VoiceMessageItem(message);
                } else {
                    return new TextMessageItem(message);
                }
        }
        // Reached for any Type without a case above, since the switch has no default.
        return new TextMessageItem(message);
    }
}

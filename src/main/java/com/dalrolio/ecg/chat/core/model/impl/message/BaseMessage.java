/*
 * Wraps a MessageInfo record as an IMessage, deriving display text, timestamps, error text,
 * translation eligibility and the quick-action menu from the record's fields and from the global
 * UserManager, LanguageManager, SwitchManager and ChatApiManager. The constructor builds a
 * MessageExtraSpan from the same record, and the special-content, special-message and at-friend
 * queries delegate to it. Subclasses override the media hooks isValid, isExpire, getUrl,
 * getDuration, getMd5 and prepare. The static factories at the end choose the subclass from the
 * record's show type. Most getters tolerate a null record, but getTipContent, getReceiver, the
 * error accessors and the recall and edit checks expect a non-null one.
 */
package com.dalrolio.ecg.chat.core.model.impl.message;

import com.dalrolio.ecg.chatui.common.ECKConst;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.util.TimeManager;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.IRecipient;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.core.model.impl.conversation.Conversation;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chat.translate.TranslateHelper;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.DateUtil;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息基础类 所有消息的超类
 * 提供静态方法规范不同类型消息的封装
 */
public abstract class BaseMessage implements IMessage<MessageInfo> {
    private final String TAG = "BaseMessage";
    /**
     * The wrapped record; most getters return an empty string, null, 0 or a DEFAULT value when it
     * is null.
     */
    protected MessageInfo message;
    /**
     * Built once in the constructor, so it is never null here; isSpecialMessage and
     * isAtFriendMessage read it without a check.
     */
    protected MessageExtraSpan messageSpan;

    public BaseMessage(MessageInfo message) {
        this.message = message;
        this.messageSpan = new MessageExtraSpan(message);
    }

    @Override
    public String getMessageId() {
        // The server UUID is the identity used by equals and hashCode; a null record yields "", so
        // two null-record messages of the same class compare equal.
        return message == null ? "" : message.getServerUUID();
    }

    @Override
    public String getLocalMessageUuid() {
        return message == null ? "" : message.getLocalUUID();
    }

    @Override
    public String getChannelId() {
        return message == null ? "" : message.getChannelId();
    }

    @Override
    public ChannelType getChannelType() {
        return message == null ? ChannelType.DEFAULT : message.getChannelType();
    }

    @Override
    public MessageInfo getMessage() {
        return message;
    }

    @Override
    public IMessage.Type getType() {
        // A missing record or show type falls back to TEXT, which also lets such a message pass
        // the type checks for translation and COPY.
        if (message != null && message.getShowType() != null) {
            return MessageShowType.toMessageType(message.getShowType());
        } else {
            return IMessage.Type.TEXT;
        }
    }

    @Override
    public IMessage.MentionType getMentionType() {
        // Only positive values are mapped through MentionType.fromInt; zero or negative means no
        // mention.
        if (message != null && message.mentioned > 0) {
            return IMessage.MentionType.fromInt(message.mentioned);
        } else {
            return IMessage.MentionType.NONE;
        }
    }

    /**
     * Builds the system text for group events: the sender is the actor and the content holds a
     * comma-separated list of affected user ids, both resolved to display names, with the current
     * user shown as the localized "you" text (key 105347).
     */
    @Override
    public String getTipContent() {
        MessageShowType messageType = message.getShowType();
        // senderUserId here holds the message content, i.e. the id list; sendName first holds the
        // sender id and is then replaced by that user's name.
        String senderUserId = message.getContent();
        String sendName = message.getSenderUserId();
        sendName = UserManager.getInstance().getUser(sendName).getUserName();
        // 设置名称，如果是当前人，设置为"你"
        String curUserId = UserManager.getInstance().getCurrentUserId();
        if (curUserId.equals(message.getSenderUserId())) {
            sendName = LanguageManager.getLangKey("105347");
        }

        String userName = "";
        // 返回用户id集合
        for (String id : senderUserId.split(",")) {
            if (!(TextUtils.isEmpty(id) || message.getSenderUserId().equals(id))) {
                // 返回名称集合
                String name = UserManager.getInstance().getUser(id).getUserName();
                if (!TextUtils.isEmpty(name)) {
                    // 拼接逗号
                    if (!TextUtils.isEmpty(userName)) {
                        userName += ",";
                    }
                    // 设置名称，如果是当前人，设置为"你"
                    if (curUserId.equals(id)) {
                        userName += LanguageManager.getLangKey("105347");
                    } else {
                        userName += name;
                    }
                }
            }
        }

        String content = "";
        if (messageType == MessageShowType.GROUPCREATE) {
            // 某人创建了以xxx等成员的群聊
            content = LanguageManager.getLangKey("105337", sendName, userName);
        } else if (messageType == MessageShowType.GROUPINVITE) {
            // 某人邀请xxx成员加入了群聊
            if (getChannelType() == ChannelType.ALLIANCE_MANAGEMENT_GROUP &&
                    SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
                // 王国外管理群聊：“userName”被“sendName”移入王国内部群组游戏内名字加入了群聊。
                content = LanguageManager.getLangKey("105337", userName, sendName);
            } else {
                content = LanguageManager.getLangKey("105337", sendName, userName);
            }
        } else if (messageType == MessageShowType.GROUPQUITE) {
            // 某人退出了群聊
            content = LanguageManager.getLangKey("105345", sendName);
        } else if (messageType == MessageShowType.GROUPKICK) {
            // 某人被xxx成员踢出了群聊
            content = LanguageManager.getLangKey("105338", sendName, userName);
        } else if (messageType == MessageShowType.GROUPDISBAND) {
            // 某人（或群已解散）
            content = LanguageManager.getLangKey("105338", sendName, LanguageManager.getLangKey("105347"));
        } else if (messageType == MessageShowType.GROUPMODIFYNAME) {
            // 群名称被某人修改为XXX
            String lang = LanguageManager.getLangKey("105346", sendName, message.getContent());
            content = lang;
        }

        // Show types without a branch above produce an empty string.
        return content;
    }

    @Override
    public Spannable getSpecialContent(boolean isTranslate) {
        // The untranslated view always comes from the span; the translated view comes from the
        // span only when isSDKVersion180Enable is true. Every other path, including the null-extra
        // branch, yields an empty SpannableString.
        if (messageSpan != null && !isTranslate) {
            return messageSpan.getContent();
        } else if (SwitchManager.get().isSDKVersion180Enable()) {
            if (messageSpan != null) {
                return messageSpan.getTranslateContent();
            }
        } else if (message == null || message.getAppExtra() == null) {
            return new SpannableString("");
        }
        return new SpannableString("");
    }

    @Override
    public boolean isSpecialMessage() {
        return messageSpan.isSpecialMessage();
    }

    @Override
    public boolean isAtFriendMessage() {
        return messageSpan.isAtFriendMessage();
    }

    @Override
    public MessageInfoExtra getAppExtra() {
        if (message == null) {
            return null;
        }
        return message.getAppExtra();// 获取自定义扩展类
    }

    @Override
    public String getContent() {
        if (message == null) {
            return "";
        }
        // Tip messages return generated text, because their raw content is a list of user ids
        // rather than readable text.
        if (Type.TIP == getType()) {
            return getTipContent();
        }
        // 文本消息
        return message.getContent();
    }

    @Override
    public IFriend getSender() {
        if (message == null) {
            return null;
        }
        // No friend is resolved for an empty sender id; otherwise the UserManager lookup result is
        // wrapped.
        if (TextUtils.isEmpty(message.getSenderUserId())) {
            return null;
        }
        // 发送人
        return BaseFriend.wrap(UserManager.getInstance().getUser(message.getSenderUserId()));
    }

    /**
     * Looks the channel up afresh on every call and wraps it in a new Conversation; needs a
     * non-null record.
     */
    @Override
    public IConversation getReceiver() {
        // 接收者（会话信息）
        ECKChannelInfoWrapper wrapper = ConversationHelper.getChannel(
                message.getChannelId(), message.getChannelType());
        return new Conversation(wrapper);
    }

    @Override
    public MessageStatus getState() {
        // 获取状态
        return message != null ? message.getStatus() : MessageStatus.DEFAULT;
    }

    @Override
    public boolean isReceive() {
        // 消息来源（是否接收到的消息）
        return !MessageHelper.isSelfMessage(message);
    }

    @Override
    public long getTime() {
        if (message == null) {
            return 0;
        }
        // 显示的时间，优先使用服务器时间
        return message.getServerTime() > 0 ? message.getServerTime() : message.getSendLocalTime();
    }

    @Override
    public int getErrorCode() {
        // 失败原因（错误枚举）
        return message.sendErrorCode;
    }

    @Override
    public String getErrorDesc() {
        // 错误描述
        return getErrorMessageContent();
    }

    /**
     * errorMessageType selects how errorDescription is read: 1 is plain text, 2 is a translation
     * key, 3 is a key in the game's XML, and any other type gives "". A sendErrorCode of 0 means
     * no error and returns "" whatever the type. For ECKConst.kECKErrorCode100001 the key is
     * formatted with the banned time via DateUtil.
     */
    private String getErrorMessageContent() {
        if (message.sendErrorCode == 0) {
            return "";
        } else if (message.errorMessageType == 1) {
            // 错误描述文本
            return message.errorDescription;
        } else if (message.errorMessageType == 2) {
            // 服务器错误码对应的翻译key
            if (message.sendErrorCode == ECKConst.kECKErrorCode100001) {
                long expireTime = message.getBannedTime();// 过期时间
                return LanguageManager.getLangKey(message.errorDescription, DateUtil.getTime(expireTime));
            } else {
                return LanguageManager.getLangKey(message.errorDescription);
            }
        } else if (message.errorMessageType == 3) {
            // 游戏本地xml文件中的key
            return LanguageManager.getInstance().getDialogFromGameXml(message.errorDescription);
        }
        return "";
    }

    @Override
    public int getErrorMessageType() {
        // 失败原因类型（文本 or  key）
        return message.errorMessageType;
    }

    @Override
    public boolean isRecall() {
        // 消息是否被撤回
        return message.recalled == 1;
    }

    @Override
    public boolean isCanRecall() {
        // 消息是否可以撤回
        if (SwitchManager.get().isSDKVersion210Enable()) {
            // Elapsed time since local send must be below the configured withdraw window and the
            // send must have succeeded. Example: sent at 1000, now 61000, window 120000: diff
            // 60000 is below the window, so the message can be recalled if its status is
            // SEND_SUCCESS.
            long diff = TimeManager.getInstance().getCurrentTimeMS() - message.getSendLocalTime();
            boolean status = message.getStatus() == MessageStatus.SEND_SUCCESS;
            return diff < ChatApiManager.getInstance().getConfigManager().getConfig().getCanWithdraw() && status;
        }
        return false;
    }

    @Override
    public boolean isCanEdit() {
        // 消息是否可以编辑
        if (SwitchManager.get().isSDKVersion210Enable()) {
            long diff = TimeManager.getInstance().getCurrentTimeMS() - message.getSendLocalTime();
            // Same elapsed-time check against the edit window, but without the send-status
            // condition.
            return diff < ChatApiManager.getInstance().getConfigManager().getConfig().getCanEdit();
        }
        return false;
    }

    @Override
    public long getBanTime() {
        // 禁言 消息获取
        return message.getBannedTime();
    }

    /**
     * Plain messages have no local media, so validity and expiry are false and prepare does
     * nothing; ImageMessage and VoiceMessage override these.
     */
    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public boolean isExpire() {
        return false;
    }

    @Override
    public void prepare() {

    }

    @Override
    public boolean isTranslateEnable() {
        // 是否可以翻译
        // 1. 自己发的消息不能翻译
        if (!isReceive()) {
            return false;
        }
        // 2. 只有文本消息可以翻译
        if (getType() != IMessage.Type.TEXT) {
            return false;
        }
        // 3. 特殊消息不能翻译
        if (isSpecialMessage()) {
            return false;
        }
        // 4. 原语言和目标语言相同的不翻译
        if (TranslateHelper.isSameGameLang(message.getOriginalLanguage())) {
            return false;
        }
        // 5. 原语言UnKnown题不翻译
        if ("und".equals(message.getOriginalLanguage())) {
            return false;
        }
        // Only reached for TEXT messages, so getContent returns the raw content here, never tip
        // text.
        String content = getContent();
        // 6. 消息为空不翻译
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // 7. 只包含表情文本不翻译
        if (EmojiManager.isOnlyEmojis(content)) {
            return false;
        }
        // 8. 只包含数字文本不翻译
        if (TextUtils.isDigitsOnly(content.trim())) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isTranslated() {
        // 消息是否已经翻译
        if (message != null && !TextUtils.isEmpty(message.getTranslatedLanguage())) {
            if (TranslateHelper.isSameGameLang(message.getTranslatedLanguage())) {
                return !TextUtils.isEmpty(message.getTranslatedMessage());
            }
        }
        return false;
    }

    @Override
    public boolean isAutoTranslateEnable() {
        return TranslateHelper.isAutoTranslateEnable(message);
    }

    @Override
    public Single<Boolean> translate() {
        String targetLang = TranslateHelper.getGameLang();
        // Without a target language the translator is not called and the result is false at once.
        if (TextUtils.isEmpty(targetLang)) {
            return Single.just(false);
        }
        return ChatApiManager.getInstance().getTranslate().translate(this, targetLang);
    }

    @Override
    public String getTranslateMessage() {
        return message == null ? null : message.getTranslatedMessage();
    }

    @Override
    public String getOriginMessage() {
        return message == null ? null : message.getOriginalMessage();
    }

    @Override
    public String getTranslateTip() {
        // Returns null when there is no original language or it already matches the game language,
        // "" for "und", and otherwise the localized label with the original language name followed
        // by a space.
        if (message == null || TextUtils.isEmpty(message.getOriginalLanguage())) {
            return null;
        }
        // 原语言和目标语言相同的不翻译
        if (TranslateHelper.isSameGameLang(message.getOriginalLanguage())) {
            return null;
        }
        String originLang = LanguageManager.getOriginalLangByKey(message.getOriginalLanguage());
        if ("und".equals(message.getOriginalLanguage())) {
            return "";
        }
        return LanguageManager.getLangKey("105321", originLang) + " ";
    }

    /**
     * Received messages offer COPY (not for voice or image), SHIELD or UNSHIELD by the sender's
     * current shield state, REPORT_PHOTO, REPORT_MESSAGE and, for images with the switch on,
     * SAVE_PICTURE. Sent messages offer COPY, SAVE_PICTURE and RECALL.
     */
    @Override
    public List<QuickActionType> getSupportQuickAction() {
        // 获取当前消息支持的操作类型
        List<QuickActionType> types = new ArrayList<>();
        if (isReceive()) {
            // 收到的消息
            if (!(this instanceof VoiceMessage) &&
                    !(this instanceof ImageMessage)) {
                types.add(QuickActionType.COPY);
            }
            if (!TextUtils.isEmpty(message.getSenderUserId())) {
                if (ChatApiManager.getInstance().getChatOp().isShieldFriend(message.getSenderUserId())) {
                    types.add(QuickActionType.UNSHIELD);
                } else {
                    types.add(QuickActionType.SHIELD);
                }
            }
            if (SwitchManager.get().isCustomHeadPic()) {
                IFriend friend = getSender();
                UserExtraInfo userExtraInfo = null;
                if (friend != null) {
                    userExtraInfo = friend.getExtraInfo();
                }
                // With the custom head picture switch on, photo reports are offered only when the
                // sender's extra info marks a custom head picture (value 1).
                if (friend == null || userExtraInfo == null || userExtraInfo.getIsCustomHeadPic() != 1) {
                } else {
                    types.add(QuickActionType.REPORT_PHOTO);
                }
            } else {
                types.add(QuickActionType.REPORT_PHOTO);
            }
            types.add(QuickActionType.REPORT_MESSAGE);
            if (SwitchManager.get().isSDKVersion230Enable() && this instanceof ImageMessage) {
                // save picture
                types.add(QuickActionType.SAVE_PICTURE);
            }
        } else {
            // 发送的消息
            if (!(this instanceof VoiceMessage) &&
                    !(this instanceof ImageMessage)) {
                types.add(QuickActionType.COPY);
            }
            if (SwitchManager.get().isSDKVersion230Enable() && this instanceof ImageMessage) {
                types.add(QuickActionType.SAVE_PICTURE);
            }
            // isCanRecall checks the same switch itself; RECALL additionally requires a game type
            // of 0.
            if (SwitchManager.get().isSDKVersion210Enable() && isCanRecall() && message.getGameType() == 0) {
                // 可撤回
                types.add(QuickActionType.RECALL);
            }
        }
        return types;
    }

    @Override
    public boolean isEqualsMessage(IMessage msg) {
        return MessageHelper.isEqualMessage(this, msg);
    }

    @Override
    public MessageExtraSpan getMessageExtraSpan() {
        return messageSpan;
    }

    @Override
    public boolean isEqualMessageContent(IMessage msg) {
        return MessageHelper.isEqualMessageContent(this, msg);
    }

    @Override
    public String getLocalPath() {
        return message == null ? null : message.localFilePath;
    }

    @Override
    public boolean isClick() {
        return message == null ? false : message.isClicked;
    }

    @Override
    public void maskAsClick() {

    }

    /**
     * Equality needs the same runtime class and the same message id, so an ImageMessage and a
     * Message with one id are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseMessage message = (BaseMessage) o;

        return getMessageId().equals(message.getMessageId());
    }

    @Override
    public int hashCode() {
        // getMessageId is null only when the record's server UUID is null; that case hashes to 0.
        if (getMessageId() == null) {
            return 0;
        }
        return getMessageId().hashCode();
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public String getMd5() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public IRecipient getRecipient() {
        return null;
    }

    /**
     * 创建消息
     * 根据消息内容创建不同的消息类型
     */
    public static IMessage wrap(MessageInfo message) {
        if (message != null && message.getShowType() == MessageShowType.VOICE) {
            return new VoiceMessage(message);// 音频
        } else if (message != null && message.getShowType() == MessageShowType.IMAGE) {
            return new ImageMessage(message);// 图片
        } else {
            return new Message(message);// 文本
        }
    }

    public static IMessage wrapLastMessage(MessageInfo message) {
        return new LastMessage(message);
    }

    /**
     * Drafts wrap a channel wrapper rather than a MessageInfo.
     */
    public static IMessage wrapDraftMessage(ECKChannelInfoWrapper wrapper) {
        return new DraftMessage(wrapper);
    }

}

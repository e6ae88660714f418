package com.cyvalia.data.model.impl.conversation;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.globalconfig.ECKGlobalConfig;
import com.cyvalia.data.model.impl.friend.BaseFriend;
import com.cyvalia.data.model.impl.friend.Friend;
import com.cyvalia.data.model.impl.message.BaseMessage;
import com.cyvalia.service.model.UserInfo;
import com.cyvalia.user.UserManager;
import com.cyvalia.utils.BlockHelper;
import com.cyvalia.utils.CheckHelper;
import com.cyvalia.utils.ConversationHelper;
import com.cyvalia.utils.MessageHelper;
import com.cyvalia.utils.WrapUtils;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IInputContent;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.data.model.impl.BaseRecipient;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.ui.model.ECKChannelType;
import com.dalrolio.ecg.chatui.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BaseConversation implements IConversation<ECKChannelController> {
    private final String TAG = "BaseConversation";
    public static final String ID_SYSTEM = "system_conversation_id";
    public static final String ID_SYSTEM_COUNTRY = "country_system_conversation_id";
    public static final String ID_SYSTEM_ALLIANCE = "alliance_system_conversation_id";
    protected ECKChannelController channelController;
    protected IMessage unreadMessage;
    protected boolean hasMoreData;
    protected boolean hasAtMessage;

    public BaseConversation(ECKChannelController channelController, boolean hasMoreData, boolean hasAtMessage) {
        this.channelController = channelController;
        this.hasMoreData = hasMoreData;
        this.hasAtMessage = hasAtMessage;
    }

    public BaseConversation(ECKChannelController channelController) {
        this(channelController, true);
    }

    public BaseConversation(ECKChannelController channelController, boolean hasMoreData) {
        this(channelController, hasMoreData, false);
    }

    @Override
    public ConversationType getType() {
        if (channelController == null || channelController.channelInfo == null) {
            return null;
        }
        return ECKChannelType.toConversationType(channelController.channelInfo.getChannelType());
    }

    @Override
    public String getId() {
        if (channelController == null || channelController.channelInfo == null) {
            return StringUtils.EMPTY;
        }
        return channelController.channelInfo.getChannelId();
    }

    @Override
    public ECKChannelController getChannelController() {
        return channelController;
    }

    @Override
    public IRecipient getRecipient() {
        if (channelController == null || channelController.channelInfo == null) {
            return new BaseRecipient.Recipient(StringUtils.EMPTY);
        }
        ECKChannelInfo channelInfo = channelController.channelInfo;
        if (ECKChannelType.SINGLE == channelInfo.getChannelType()) {
            UserInfo userInfo = UserManager.getInstance().getUser(channelInfo.getChannelId());
            SDKLog.d("getUser", "getUser()-getRecipient-uid:" + channelInfo.getChannelId());
            return new BaseRecipient.SingleRecipient(new Friend(userInfo));
        }
        return new BaseRecipient.Recipient(channelController.channelInfo.groupName);
    }

    @Override
    public boolean hasUnread() {
        return getUnreadCount() > 0;
    }

    @Override
    public int getUnreadCount() {
        if (channelController == null || channelController.channelInfo == null) {
            return 0;
        }
        return channelController.channelInfo.unreadMessageCount;
    }

    @Override
    public int getSystemMessageUnreadCount() {
        if (channelController == null || channelController.channelInfo == null) {
            return 0;
        }
        return DBManager.getInstance().getChannelUnreadMessageCount(channelController.channelInfo,
                                                                    channelController.channelInfo.lastReadMessageTime, true);
    }

    @Override
    public boolean hasUnreadAtMessage() {
        return hasAtMessage;
    }

    @Override
    public boolean hasMoreData() {
        return channelController.channelInfo.hasMoreMessage;
    }

    @Override
    public boolean hasDraft() {
        if (channelController == null || channelController.channelInfo == null) {
            return false;
        }
        return !TextUtils.isEmpty(channelController.channelInfo.draftText);
    }

    @Override
    public String getDraft() {
        if (channelController == null || channelController.channelInfo == null) {
            return null;
        }
        return channelController.channelInfo.draftText;
    }

    @Override
    public List<IInputContent> getDraftAtList() {
        List<IInputContent> draftAtList = new ArrayList<>();
        return draftAtList;
    }

    @Override
    public void saveDraft(String text, List<IInputContent> atFriendList) {
        if (channelController == null || channelController.channelInfo == null) {
            return;
        }
        if (!StringUtils.isEmpty(text)) {
            channelController.channelInfo.draftText = text;
            channelController.channelInfo.draftTime = System.currentTimeMillis();
        } else {
            channelController.channelInfo.draftText = "";
            channelController.channelInfo.draftTime = -1;
        }
        ECKDBManager.getInstance().getChannelDB().updateChannel(channelController.channelInfo);
    }


    @Override
    public List<IFriend> getAtList() {
        List<UserInfo> useInfos = new ArrayList<>();
        if (channelController == null || channelController.channelInfo == null) {
            return new ArrayList<>();
        }
        List<ECKMessageInfo> messageList = channelController.channelInfo.getMessageList();
        if (messageList != null && !messageList.isEmpty()) {
            for (ECKMessageInfo eckMessageInfo : messageList) {
                String sendUserId = eckMessageInfo.sendUserId;
                UserInfo item = UserManager.getInstance().getUser(sendUserId);
                if (item == null) {
                    continue;
                }
                if (!isContainUserItem(useInfos, item)) {
                    useInfos.add(item);
                }
            }
        }
        if (useInfos.isEmpty()) {
            return new ArrayList<>();
        }
        List<IFriend> atList = new ArrayList<>();
        for (UserInfo userInfo : useInfos) {
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId()) && !userInfo.getUserId().equals(UserManager.getInstance().getCurrentUserId())) {
                atList.add(BaseFriend.wrap(userInfo, true));
            }
        }
        return atList;
    }

    public boolean isContainUserItem(List<UserInfo> list, UserInfo item) {
        if (item != null) {
            for (UserInfo each : list) {
                if (item.getUserId().equals(each.getUserId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public IMessage getLastMessage() {
        if (channelController == null || channelController.channelInfo == null) {
            return null;
        }
        ECKChannelInfo channelInfo = channelController.channelInfo;
        if (!TextUtils.isEmpty(channelInfo.draftText)) {
            return BaseMessage.wrapDraftMessage(channelController);
        }
        List<ECKMessageInfo> messageList = channelInfo.getMessageList();
        if (messageList == null || messageList.isEmpty()) {
            return null;
        }
        ECKMessageInfo messageInfo = messageList.get(messageList.size() - 1);
        if (messageInfo == null) {
            return null;
        }
        return BaseMessage.wrapLastMessage(messageInfo);
    }

    @Override
    public IMessage getUnreadMessage() {
        return unreadMessage;
    }

    @Override
    public List<IMessage> getMessages() {
        List<IMessage> list = new ArrayList<>();
        if (channelController == null || channelController.channelInfo == null) {
            return list;
        }
        ECKChannelInfo channelInfo = channelController.channelInfo;
        List<ECKMessageInfo> messageList = channelInfo.getMessageList();
        if (messageList != null && !messageList.isEmpty()) {
            for (ECKMessageInfo messageInfo : messageList) {
                if (channelInfo.getChannelType() == ECKChannelType.COUNTRY) {
                    if (!ECKGlobalConfig.getInstance().isCountryNormalMessage(messageInfo.gameType)) {
                        continue;
                    }
                } else if (channelInfo.getChannelType() == ECKChannelType.ALLIANCE) {
                    if (!ECKGlobalConfig.getInstance().isAllianceNormalMessage(messageInfo.gameType)) {
                        continue;
                    }
                }
                if (!CheckHelper.checkMessage(messageInfo)) {
                    continue;
                }
                if (UserManager.getInstance().getUserRelation().isShield(messageInfo.sendUserId)) {
                    continue;
                }
                list.add(BaseMessage.wrap(messageInfo));
            }
        }
        return list;
    }

    @Override
    public List<IMessage> getSystemMessages() {
        List<IMessage> list = new ArrayList<>();
        if (channelController == null || channelController.channelInfo == null) {
            return list;
        }
        ECKChannelInfo channelInfo = channelController.channelInfo;
        long endTime = System.currentTimeMillis();
        List<ECKMessageInfo> infoList = ECKDBManager.getInstance().getMessageDB().getSystemMessageFromDB(
                channelInfo, endTime);
        for (ECKMessageInfo messageInfo : infoList) {
            if (!CheckHelper.checkMessage(messageInfo)) {
                continue;
            }
            if (UserManager.getInstance().getUserRelation().isShield(messageInfo.sendUserId)) {
                continue;
            }
            list.add(BaseMessage.wrap(messageInfo));
        }
        return list;
    }

    @Override
    public boolean markAsRead() {
        if (channelController == null || channelController.channelInfo == null) {
            return false;
        }
        channelController.channelInfo.unreadMessageCount = 0;
        channelController.channelInfo.lastReadMessageTime = channelController.channelInfo.lastMessageTime;
        SDKLog.d(TAG, "eckChannelInfo.lastMessageTime：" + DateUtil.getTime(
                channelController.channelInfo.lastMessageTime));
        ECKChannelController controller = ECKChannelManager.getInstance().getChannelController(
                channelController.channelInfo.getChannelId(), channelController.channelInfo.getChannelType(), false);
        if (controller == null || controller.channelInfo == null) {
            return false;
        }
        controller.channelInfo.unreadMessageCount = 0;
        controller.channelInfo.lastReadMessageTime = controller.channelInfo.lastMessageTime;

        ECKDBManager.getInstance().getChannelDB().updateChannel(controller.channelInfo);
        return true;
    }

    @Override
    public boolean deleteEnable() {
        return getType() == ConversationType.SINGLE || getType() == ConversationType.GROUP || getType() == ConversationType.CROSS;
    }

    @Override
    public boolean delete() {
        if (channelController != null) {
            MessageHelper.deleteConversation(channelController);
        }
        return true;
    }

    @Override
    public boolean isSendEnable() {
        return ConversationHelper.isSendEnable();
    }

    @Override
    public boolean isHornEnable() {
        return MessageHelper.isHornEnable(getType());
    }

    @Override
    public boolean isEmojiEnable() {
        return EmojiManager.getInstance().isEmojiEnable();
    }

    @Override
    public String getSendHint() {
        return null;
    }

    @Override
    public void sendMessage(String content) {
        if (channelController == null || channelController.channelInfo == null) {
            return;
        }
        channelController.sendText(content, null, null, null, null);
        saveDraft(null, null);
    }

    @Override
    public void sendMessage(String content, List<IInputContent> atFriendList) {
        if (channelController == null || channelController.channelInfo == null) {
            return;
        }
        channelController.sendText(content, null, null, null, null);
        saveDraft(null, null);
    }

    @Override
    public void sendHornMessage(String content, boolean isSystem) {
        saveDraft(null, null);
    }

    @Override
    public void sendHornMessage(String content, List<IInputContent> atFriendList, boolean isSystem) {
        saveDraft(null, null);
    }

    @Override
    public boolean isVoiceEnable() {
        return false;
    }

    @Override
    public void sendVoice(String path, int time) {

    }

    @Override
    public void sendEmoji(Emoji emoji) {
        if (channelController == null || channelController.channelInfo == null) {
            return;
        }
        channelController.sendText(emoji.getUnicode(), null, null, null, null);
    }

    @Override
    public boolean isAlliance() {
        return false;
    }

    @Override
    public boolean isCountry() {
        return false;
    }

    @Override
    public boolean isSingle() {
        return WrapUtils.isSingle(getType());
    }

    @Override
    public boolean isBlock() {
        if (getType() == ConversationType.SINGLE) {
            return BlockHelper.isBlock(channelController);
        }
        return false;
    }

    @Override
    public long getLastReadMessageTime() {
        if (channelController != null && channelController.channelInfo != null) {
            return channelController.channelInfo.lastReadMessageTime;
        }
        return 0;
    }

    public static IConversation wrap(ECKChannelController channelController) {
        return wrap(channelController, channelController.channelInfo.hasMoreMessage);
    }

    public static IConversation wrap(ECKChannelController channelController, boolean hasMoreData) {
        if (channelController != null && channelController.channelInfo != null) {
            ConversationType type = ECKChannelType.toConversationType(channelController.channelInfo.getChannelType());
            if (type == null) {
                return new Conversation(channelController, hasMoreData);
            }
            switch (type) {
                case MATE:
                    return new MateConversation(channelController, hasMoreData);
                case GLOBAL:
                    return new GlobalConversation(channelController, hasMoreData);
                case BATTLE:
                    return new BattleConversion(channelController, hasMoreData);
                case COUNTRY:
                    return new CountryConversion(channelController, hasMoreData);
                case ALLIANCE:
                    return new AllianceConversation(channelController, hasMoreData);
                case LOCAL:
                    return new LocalConversation(channelController, hasMoreData);
                default:
                    return new Conversation(channelController, hasMoreData);
            }
        }
        return new Conversation(channelController, hasMoreData);
    }

    public static IConversation wrapMate(ECKChannelController channelController, boolean hasMoreData) {
        if (channelController != null && channelController.channelInfo != null) {
            ConversationType type = ECKChannelType.toConversationType(channelController.channelInfo.getChannelType());
            if (type == null) {
                return new Conversation(channelController, hasMoreData);
            }
            switch (type) {
                case MATE:
                    return new MateConversation(channelController, hasMoreData);
                default:
                    return new Conversation(channelController, hasMoreData);
            }
        }
        return new Conversation(channelController, hasMoreData);
    }
}

/*
 * Wraps one ECKChannelInfoWrapper and exposes it as an IConversation. The read methods that use
 * channelInfo guard with hasChannel and fall back to null, 0, false or an empty value. Text sends
 * go through the wrapper's sendText. Pictures and voice are uploaded through the file transfer
 * first, and the message is sent from the upload callback. Drafts, resends and recalls keep the
 * cached channelInfo and the ECKDBManager store in step, while recalls and top or no-disturb
 * changes are sent to the server through ChatTransportManager. The static wrap factory picks
 * BattleConversion for battle channels and Conversation for the rest.
 */
package com.dalrolio.ecg.chat.core.model.impl.conversation;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfoWrapper;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.websocket.ECKWebSocketManagerObserver;
import com.cyvalia.utils.BlockHelper;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.helper.CheckHelper;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IInputContent;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.IRecipient;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.core.model.impl.BaseRecipient;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.filetransfer.FileTransferAdapter;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.common.ECKSafe;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BaseConversation implements IConversation<ECKChannelInfoWrapper> {
    private final String TAG = "BaseConversation";
    /**
     * Command names that recallMessage and syncUserSetting pass to ChatTransportManager.sendData.
     */
    public static final String CMD_RECALL_MESSAGE = "chat.sdkRecallMessage";
    public static final String CMD_SET_USER_SETTING = "chat.sdkSetUserSetting";
    /**
     * Values of the "type" parameter in syncUserSetting; they select which per-channel setting is
     * changed.
     */
    public static final String SETTING_TOP_CHANNEL = "topChannel";
    public static final String SETTING_NO_DISTURB = "noDisturb";
    /**
     * Kept as given and may be null, so reads of channelInfo below go through hasChannel or an
     * explicit null check.
     */
    protected ECKChannelInfoWrapper channelController;
    protected IMessage unreadMessage;
    /**
     * Fixed at construction (wrap derives it from channelInfo.hasMoreMessage()). No method in this
     * class changes it or hasAtMessage afterwards.
     */
    protected boolean hasMoreData;
    protected boolean hasAtMessage;

    public BaseConversation(ECKChannelInfoWrapper channelController, boolean hasMoreData, boolean hasAtMessage) {
        this.channelController = channelController;
        this.hasMoreData = hasMoreData;
        this.hasAtMessage = hasAtMessage;
    }

    /**
     * Constructor chain: an omitted hasMoreData defaults to true and an omitted hasAtMessage
     * defaults to false.
     */
    public BaseConversation(ECKChannelInfoWrapper channelController) {
        this(channelController, true);
    }

    public BaseConversation(ECKChannelInfoWrapper channelController, boolean hasMoreData) {
        this(channelController, hasMoreData, false);
    }

    /**
     * The common guard: both the wrapper and its channelInfo must be present before any channel
     * data is read.
     */
    private boolean hasChannel() {
        return channelController != null && channelController.channelInfo != null;
    }

    @Override
    public ChannelType getChannelType() {
        if (!hasChannel()) {
            return null;
        }
        return channelController.channelInfo.getChannelType();
    }

    /**
     * Gives an empty string rather than null when there is no channel, and that is what
     * syncUserSetting then sends as channelId.
     */
    @Override
    public String getChannelId() {
        if (!hasChannel()) {
            return StringUtils.EMPTY;
        }
        return channelController.channelInfo.getChannelId();
    }

    @Override
    public ECKChannelInfoWrapper getChannelController() {
        return channelController;
    }

    /**
     * For a one-to-one channel, the channel id is looked up as a user id and the recipient wraps
     * that user. Every other type is named by the channel's group name. With no channel the
     * recipient has an empty name.
     */
    @Override
    public IRecipient getRecipient() {
        if (!hasChannel()) {
            return new BaseRecipient.Recipient(StringUtils.EMPTY);
        }
        ChannelInfo channelInfo = channelController.channelInfo;
        if (ChannelType.SINGLE == channelInfo.getChannelType()) {
            UserInfo userInfo = UserManager.getInstance().getUser(channelInfo.getChannelId());
            SDKLog.d("getUser", "getUser()-getRecipient-uid:" + channelInfo.getChannelId());
            return new BaseRecipient.SingleRecipient(BaseFriend.wrap(userInfo));
        }
        return new BaseRecipient.Recipient(channelController.channelInfo.getGroupName());
    }

    @Override
    public boolean hasUnread() {
        return getUnreadCount() > 0;
    }

    @Override
    public int getUnreadCount() {
        if (!hasChannel()) {
            return 0;
        }
        return channelController.channelInfo.getUnreadMessageCount();
    }

    @Override
    public boolean hasUnreadAtMessage() {
        return hasAtMessage;
    }

    @Override
    public boolean hasMoreData() {
        return hasMoreData;
    }

    /**
     * Null and empty draft text both count as no draft, which matches saveDraft storing "" when it
     * clears.
     */
    @Override
    public boolean hasDraft() {
        if (!hasChannel()) {
            return false;
        }
        return !TextUtils.isEmpty(channelController.channelInfo.getDraftText());
    }

    @Override
    public String getDraft() {
        if (!hasChannel()) {
            return null;
        }
        return channelController.channelInfo.getDraftText();
    }

    @Override
    public List<IInputContent> getDraftAtList() {
        return new ArrayList<>();
    }

    /**
     * Null or empty text clears the draft by storing "" with a draft time of -1. Any other text is
     * stored with the current time. The mention list is not used here. In both cases the channel
     * is then written through the channel database so the stored row matches the cache.
     */
    @Override
    public void saveDraft(String text, List<IInputContent> atFriendList) {
        if (!hasChannel()) {
            return;
        }
        if (!StringUtils.isEmpty(text)) {
            channelController.channelInfo.setDraftText(text);
            channelController.channelInfo.setDraftTime(System.currentTimeMillis());
        } else {
            channelController.channelInfo.setDraftText("");
            channelController.channelInfo.setDraftTime(-1);
        }
        ECKDBManager.getInstance().getChannelDB().updateChannel(channelController.channelInfo);
    }


    /**
     * Builds the mention candidates from the senders of the cached messages. Each sender id is
     * resolved through UserManager and unknown users are skipped. Duplicates are dropped by user
     * id, keeping first-appearance order. Finally the current user and entries with an empty id
     * are removed. Example: senders A, B, A, me give [A, B].
     */
    @Override
    public List<IFriend> getAtList() {
        List<UserInfo> useInfos = new ArrayList<>();
        if (!hasChannel()) {
            return new ArrayList<>();
        }
        List<MessageInfo> messageList = channelController.channelInfo.getMessageList();
        if (messageList != null && !messageList.isEmpty()) {
            for (MessageInfo eckMessageInfo : messageList) {
                String sendUserId = eckMessageInfo.getSenderUserId();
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

    /**
     * Linear search by user id; a null item is never reported as contained. getAtList uses it to
     * deduplicate, so that pass grows with senders times distinct users.
     */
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

    /**
     * A non-empty draft takes priority and is returned as a draft message. Otherwise the newest
     * cached message, the list's last element, is wrapped. The result is null when there is no
     * channel, no messages or a null last entry.
     */
    @Override
    public IMessage getLastMessage() {
        if (!hasChannel()) {
            return null;
        }
        ChannelInfo channelInfo = channelController.channelInfo;
        if (!TextUtils.isEmpty(channelInfo.getDraftText())) {
            return BaseMessage.wrapDraftMessage(channelController);
        }
        List<MessageInfo> messageList = channelInfo.getMessageList();
        if (messageList == null || messageList.isEmpty()) {
            return null;
        }
        MessageInfo messageInfo = messageList.get(messageList.size() - 1);
        if (messageInfo == null) {
            return null;
        }
        return BaseMessage.wrapLastMessage(messageInfo);
    }

    @Override
    public IMessage getUnreadMessage() {
        return unreadMessage;
    }

    /**
     * Null when there is no channel or the channel has no earliest at-message;
     * hasEarliestAtMessage below is the matching boolean test.
     */
    @Override
    public IMessage getEarliestAtMessage() {
        if (!hasChannel() || channelController.channelInfo.getEarliestAtMessage() == null) {
            return null;
        }
        return BaseMessage.wrap(channelController.channelInfo.getEarliestAtMessage());
    }

    @Override
    public boolean hasEarliestAtMessage() {
        return hasChannel() && channelController.channelInfo.getEarliestAtMessage() != null;
    }

    /**
     * Filters the cached messages in list order. Country and alliance channels keep only game
     * types the config marks as normal for that channel type; other types skip that test. Every
     * message must then pass CheckHelper.checkMessage and must not come from a shielded sender.
     * Each message kept is wrapped one by one, and an absent channel or list yields an empty list.
     */
    @Override
    public List<IMessage> getMessages() {
        List<IMessage> list = new ArrayList<>();
        if (!hasChannel()) {
            return list;
        }
        ChannelInfo channelInfo = channelController.channelInfo;
        List<MessageInfo> messageList = channelInfo.getMessageList();
        if (messageList != null && !messageList.isEmpty()) {
            for (MessageInfo messageInfo : messageList) {
                if (channelInfo.getChannelType() == ChannelType.COUNTRY) {
                    if (!ChatApiManager.getInstance().getConfigManager().getConfig().isCountryNormalMessage(messageInfo.getGameType())) {
                        continue;
                    }
                } else if (channelInfo.getChannelType() == ChannelType.ALLIANCE) {
                    if (!ChatApiManager.getInstance().getConfigManager().getConfig().isAllianceNormalMessage(messageInfo.getGameType())) {
                        continue;
                    }
                }
                if (!CheckHelper.checkMessage(messageInfo)) {
                    continue;
                }
                if (UserManager.getInstance().getUserRelation().isShield(messageInfo.getSenderUserId())) {
                    continue;
                }
                list.add(BaseMessage.wrap(messageInfo));
            }
        }
        return list;
    }

    /**
     * Marks the channel read locally and in the store; ChannelInfo also tells the server.
     */
    @Override
    public boolean markAsRead() {
        // Returns false only when there is no channel; otherwise it returns true.
        if (!hasChannel()) {
            return false;
        }
        channelController.channelInfo.markAsRead();
        return true;
    }

    /**
     * Only one-to-one and group channels can be deleted. With no channel, getChannelType is null
     * and this is false.
     */
    @Override
    public boolean isDeleteEnable() {
        return getChannelType() == ChannelType.SINGLE || getChannelType() == ChannelType.GROUP;
    }

    /**
     * Returns true even when there is no controller and nothing is deleted.
     */
    @Override
    public boolean delete() {
        if (channelController != null) {
            ConversationHelper.deleteConversation(channelController);
        }
        return true;
    }

    /**
     * A banned user may not send until the ban ends.
     */
    @Override
    public boolean isSendEnable() {
        // Example: a ban-to time of 0, or any time already past, lets sending through; a time
        // still ahead blocks it. A ban time equal to now counts as ended.
        return UserManager.getInstance().getBanToTime() <= System.currentTimeMillis();
    }

    @Override
    public boolean isHornEnable() {
        return false;
    }

    @Override
    public boolean isEmojiEnable() {
        return EmojiManager.getInstance().isEmojiEnable();
    }

    /**
     * Both the voice and image switches ask the config with channelTypeKey(), so the answer
     * depends on this channel's type.
     */
    @Override
    public boolean isVoiceEnable() {
        return ChatApiManager.getInstance().getConfigManager().getConfig().isSendAudioEnable(channelTypeKey());
    }

    @Override
    public boolean isSendImageEnable() {
        return ChatApiManager.getInstance().getConfigManager().getConfig().isSendImageEnable(channelTypeKey());
    }

    /**
     * The send switches of the config are keyed by the channel type's number.
     */
    private String channelTypeKey() {
        // With no channel the key is an empty string.
        ChannelType type = getChannelType();
        return type == null ? "" : String.valueOf(type.value());
    }

    @Override
    public String getSendHint() {
        return null;
    }

    /**
     * Each input's uid and at-name become a MessageAtUserInfo in the message extra; with no
     * mentions the extra stays null. After sending, saveDraft(null, null) clears the draft and
     * saves the channel row.
     */
    @Override
    public void sendMessage(String content, List<IInputContent> atFriendList) {
        if (!hasChannel()) {
            return;
        }
        MessageInfoExtra extra = null;
        if (atFriendList != null && !atFriendList.isEmpty()) {
            List<MessageAtUserInfo> atUsers = new ArrayList<>();
            for (IInputContent inputContent : atFriendList) {
                atUsers.add(new MessageAtUserInfo(inputContent.getUid(), inputContent.getAtNameText()));
            }
            extra = new MessageInfoExtra(atUsers);
        }
        channelController.sendText(content, extra, null);
        saveDraft(null, null);
    }

    /**
     * Same send with an extra built by the caller; the draft is also cleared afterwards.
     */
    @Override
    public void sendMessage(String content, MessageInfoExtra extra) {
        if (!hasChannel()) {
            return;
        }
        channelController.sendText(content, extra, null);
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

    /**
     * Uploads the picture, then sends an image message whose extra holds the uploaded URL and the
     * size.
     */
    @Override
    public void sendPicture(final String imagePath, final int width, final int height) {
        // Nothing happens without a channel or a path. The md5 is computed on the calling thread
        // before the upload starts. It goes both to the upload and into the sent message's extra.
        if (!hasChannel() || TextUtils.isEmpty(imagePath)) {
            return;
        }
        final String md5 = EncryptHelper.calculateMD5(new File(imagePath));
        ChatApiManager.getInstance().getFileTransfer().uploadImage(imagePath, md5, imagePath, new FileTransferAdapter() {
            @Override
            public void onTransferComplete(String url, String extra) {
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.setPhotoUrl(url);
                photoInfo.setPhotoWidth(width);
                photoInfo.setPhotoHeight(height);
                MessageInfoExtra messageExtra = new MessageInfoExtra();
                messageExtra.setPhotoInfo(photoInfo);
                messageExtra.setMediaUrl(url);
                messageExtra.setFileMd5(md5);
                // The uploaded URL is both the message content and the media URL. On an upload
                // error only a log line is written and no message is created.
                channelController.sendMessage(url, MessageShowType.IMAGE, messageExtra, 0, null, null);
            }

            @Override
            public void onTransferError(String message, String extra) {
                SDKLog.e(TAG, "sendPicture upload err: " + message);
            }
        });
    }

    /**
     * Uploads the recording, then sends a voice message with its URL, md5 and length.
     */
    @Override
    public void sendVoice(final String audioPath, final int duration) {
        if (!hasChannel() || TextUtils.isEmpty(audioPath)) {
            return;
        }
        // Same upload-then-send flow as sendPicture. The duration is captured from the argument
        // and written into the extra only after the upload completes.
        final String md5 = EncryptHelper.calculateMD5(new File(audioPath));
        ChatApiManager.getInstance().getFileTransfer().uploadVoice(audioPath, md5, audioPath, new FileTransferAdapter() {
            @Override
            public void onTransferComplete(String url, String extra) {
                MessageInfoExtra messageExtra = new MessageInfoExtra();
                messageExtra.setMediaUrl(url);
                messageExtra.setFileMd5(md5);
                messageExtra.setDuration(duration);
                channelController.sendMessage(url, MessageShowType.VOICE, messageExtra, 0, null, null);
            }

            @Override
            public void onTransferError(String message, String extra) {
                SDKLog.e(TAG, "sendVoice upload err: " + message);
            }
        });
    }

    /**
     * Sends the emoji's unicode text as a plain text message with no extra. Unlike sendMessage, it
     * leaves the draft untouched.
     */
    @Override
    public void sendEmoji(Emoji emoji) {
        if (!hasChannel()) {
            return;
        }
        channelController.sendText(emoji.getUnicode(), null, null);
    }

    /**
     * Drops the failed copy and sends the message again as a new one.
     */
    @Override
    public void resendMessage(IMessage message) {
        // Ignored unless a channel exists and the message wraps a MessageInfo. The failed copy is
        // removed from the cache and the message database before the resend, so it is not left
        // beside the new one. Content, show type, app extra, game type and game extra are carried
        // over.
        if (!hasChannel() || message == null || !(message.getMessage() instanceof MessageInfo)) {
            return;
        }
        MessageInfo messageInfo = (MessageInfo) message.getMessage();
        channelController.channelInfo.deleteMessage(messageInfo);
        ECKDBManager.getInstance().getMessageDB().deleteMessage(channelController.channelInfo, messageInfo);
        channelController.sendMessage(messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(),
                messageInfo.getGameType(), messageInfo.getGameExtra(), null);
    }

    /**
     * Asks the server to recall a message; the server answers with the message pushed again,
     * marked as recalled.
     */
    @Override
    public void recallMessage(Map param) {
        // Keys of the raw map are converted with String.valueOf, so non-string keys arrive as
        // strings; values are copied as they are. The current time in milliseconds, as text, is
        // sendData's second argument.
        if (param == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        for (Object key : param.keySet()) {
            params.put(String.valueOf(key), param.get(key));
        }
        ChatTransportManager.getInstance().sendData(CMD_RECALL_MESSAGE,
                String.valueOf(System.currentTimeMillis()), params, new ECKWebSocketManagerObserver() {
                    @Override
                    public void onReceiveServerData(Map<String, Object> serverData) {
                        // Only the "result" entry of the server reply is passed on.
                        onRecallResult(ECKSafe.mapForMapKey(serverData, "result"));
                    }
                });
    }

    /**
     * The server answers a recall with the message marked as recalled (a refusal has no result):
     * the cached copy and its row are marked, then the conversation's listeners are told.
     */
    private void onRecallResult(Map<String, Object> result) {
        // If no cached item matches the server UUID, the database is left alone, but listeners are
        // still told about the recalled message.
        if (result == null || !hasChannel()) {
            return;
        }
        MessageInfo recalled = MessageInfoHelper.parseServerMessage(result);
        if (recalled == null) {
            return;
        }
        MessageInfo info = MessageHelper.getMessageItem(channelController.channelInfo.getMsgItems(), recalled.getServerUUID());
        if (info != null) {
            info.setRecalled(1);
            ECKDBManager.getInstance().getMessageDB().updateMessage(channelController.channelInfo, info);
        }
        channelController.notifyListenerReceiveMessage(recalled);
    }

    /**
     * Sends a top or no-disturb change of this conversation to the server, which keeps it in the
     * user's settings of the config.
     */
    private void syncUserSetting(String type, boolean set, long time) {
        // Example: setNoDisturb(true, true) sends type "noDisturb", the channel id, the channel
        // type number (0 when unknown), the current time and operation 1. No observer is passed,
        // so no reply is handled here.
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("channelId", getChannelId());
        params.put("channelType", getChannelType() == null ? 0 : getChannelType().value());
        params.put("time", time);
        params.put("operation", set ? 1 : 0);
        ChatTransportManager.getInstance().sendData(CMD_SET_USER_SETTING,
                String.valueOf(System.currentTimeMillis()), params, null);
    }

    /**
     * A top time above 0 means pinned; it is 0 both for an unpinned channel and when there is no
     * channel.
     */
    @Override
    public long getTopTime() {
        if (!hasChannel()) {
            return 0;
        }
        return channelController.channelInfo.getTopTime();
    }

    @Override
    public boolean isTop() {
        return getTopTime() > 0;
    }

    /**
     * Unpinning stores 0 locally but still syncs the given time, with operation 0.
     */
    @Override
    public void setTop(boolean isTop, long time, boolean syncToServer) {
        if (!hasChannel()) {
            return;
        }
        channelController.channelInfo.setTopTime(isTop ? time : 0);
        if (syncToServer) {
            syncUserSetting(SETTING_TOP_CHANNEL, isTop, time);
        }
    }

    /**
     * The flag is an int: any non-zero value means no-disturb. setNoDisturb writes 1 or 0 and
     * syncs with the current time.
     */
    @Override
    public boolean isNoDisturb() {
        return hasChannel() && channelController.channelInfo.getNoDisturb() != 0;
    }

    @Override
    public void setNoDisturb(boolean isNoDisturb, boolean syncToServer) {
        if (!hasChannel()) {
            return;
        }
        channelController.channelInfo.setNoDisturb(isNoDisturb ? 1 : 0);
        if (syncToServer) {
            syncUserSetting(SETTING_NO_DISTURB, isNoDisturb, System.currentTimeMillis());
        }
    }

    @Override
    public boolean isSingle() {
        return getChannelType() == ChannelType.SINGLE;
    }

    /**
     * Blocking applies only to one-to-one channels. The SINGLE check also ensures a channel exists
     * before BlockHelper sees the wrapper.
     */
    @Override
    public boolean isBlock() {
        if (getChannelType() == ChannelType.SINGLE) {
            return BlockHelper.isBlock(channelController);
        }
        return false;
    }

    public long getLastReadMessageTime() {
        if (hasChannel()) {
            return channelController.channelInfo.getLastReadMessageTime();
        }
        return 0;
    }

    /**
     * hasMoreData is taken from channelInfo.hasMoreMessage(), and it is false when there is no
     * channel.
     */
    public static IConversation wrap(ECKChannelInfoWrapper channelController) {
        return wrap(channelController, channelController != null && channelController.channelInfo != null
                && channelController.channelInfo.hasMoreMessage());
    }

    /**
     * Battle channels get BattleConversion; everything else, including a null controller, gets
     * Conversation.
     */
    public static IConversation wrap(ECKChannelInfoWrapper channelController, boolean hasMoreData) {
        if (channelController != null && channelController.channelInfo != null
                && channelController.channelInfo.getChannelType() == ChannelType.BATTLE) {
            return new BattleConversion(channelController, hasMoreData);
        }
        return new Conversation(channelController, hasMoreData);
    }
}

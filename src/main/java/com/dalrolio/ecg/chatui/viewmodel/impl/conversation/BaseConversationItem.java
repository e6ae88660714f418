/*
 * Adapts an IConversation into the IConversationView the chat UI binds to, with most methods
 * null-checking the wrapped conversation and forwarding to it, returning an empty, false or null
 * fallback when it is absent. Its own logic formats the last message's time and builds the message
 * list, wrapping each IMessage with MessageItem.wrap and setting time-tip, avatar and name flags
 * from neighbouring messages and SwitchManager flags. The static wrap factories pick the concrete
 * subclass from the conversation's channel type, and wrapBlock groups a list into one
 * BlockConversationItem.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import android.text.Spannable;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IInputContent;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MessageItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class BaseConversationItem implements IConversationView {

    private static final String TAG = "BaseConversationItem";
    /**
     * May be null; set once at construction, so every call reads the conversation's current state
     * rather than a snapshot.
     */
    private final IConversation conversation;
    /**
     * Only reported back through dividerEnable(); the one-argument constructor leaves it false.
     */
    private final boolean dividerEnable;

    public BaseConversationItem(IConversation conversation) {
        this(conversation, false);
    }

    public BaseConversationItem(IConversation conversation, boolean dividerEnable) {
        this.conversation = conversation;
        this.dividerEnable = dividerEnable;
    }

    @Override
    public IConversation getConversation() {
        return conversation;
    }

    @Override
    public CharSequence getTitle() {
        // Any exception while reading the recipient is logged and turned into "", so a row never
        // receives a null title.
        try {
            if(conversation == null || conversation.getRecipient() == null) {
                if(SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "Conversation or Recipient is null!");
                }
                return "";
            }

            if(TextUtils.isEmpty(conversation.getRecipient().getName())) {
                if(SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "Recipient name is null!");
                }
                return "";
            }

            return conversation.getRecipient().getName();
        } catch (Exception e) {
            SDKLog.e(TAG, "getConversationTitle", e);
            return "";
        }
    }

    @Override
    public Spannable getContent() {
        // Returns null, not an empty Spannable, when there is no last message, so callers must
        // handle null.
        if (conversation == null || conversation.getLastMessage() == null) {
            return null;
        }

        return MessageHelper.getConversationContent(conversation);
    }

    @Override
    public boolean hasUnread() {
        // A zero or negative count from the conversation both count as nothing unread.
        return getUnreadCount() > 0;
    }

    @Override
    public int getUnreadCount() {
        if(conversation == null) return 0;
        return conversation.getUnreadCount();
    }

    @Override
    public IMessage getUnreadMessage() {
        return conversation != null ? conversation.getUnreadMessage() : null;
    }

    @Override
    public boolean hasMoreData() {
        if (conversation == null) {
            return false;
        }
        return conversation.hasMoreData();
    }

    @Override
    public boolean hasDraft() {
        if(conversation == null) return false;
        return conversation.hasDraft();
    }

    @Override
    public String getDraft() {
        if(conversation == null) return null;
        return conversation.getDraft();
    }

    @Override
    public List<IInputContent> getDraftAtList() {
        if(conversation == null) return null;
        return conversation.getDraftAtList();
    }

    @Override
    public void saveDraft(String draft, List atList) {
        if(conversation == null) return;
        conversation.saveDraft(draft, atList);
    }

    @Override
    public List<IFriend> getAtList() {
        if(conversation == null) {
            // Without a conversation this returns a new empty list, whereas getDraft and
            // getDraftAtList return null in the same case.
            return new ArrayList<>();
        }
        return conversation.getAtList();
    }

    @Override
    public String getTime() {
        // Stays 0 when there is no last message, which skips both branches below and yields "".
        long time = 0;

        if (conversation != null && conversation.getLastMessage() != null) {
            time = conversation.getLastMessage().getTime();
        }

        long now = System.currentTimeMillis();
        String tipText = "";
        // With this switch on, an absolute time is shown instead of a relative one: HH:mm for
        // messages from the past 24 hours, otherwise yyyy/MM/dd; a timestamp at or after now also
        // falls to the date form.
        if (time != 0 && SwitchManager.get().isSDKVersion140Enable()) {
            String time140 = "";
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in int arithmetic.
            if (now > time && now - time < 24 * 60 * 60 * 1000) {
                Date date = new Date(time);
                SimpleDateFormat formater = new SimpleDateFormat("HH:mm", Locale.getDefault());
                time140 = formater.format(date);
                return time140;
            }
            Date date = new Date(time);
            SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            time140 = formater.format(date);
            return time140;
        }
        // Relative ladder: under 60 s uses key 112136 alone; under 1 h prefixes whole minutes to
        // key 112137 (150,000 ms gives 2); under 24 h passes whole hours to key 3200099; under 7
        // days (604,800,000 ms) passes whole days to key 3200097; older or future times use
        // yyyy-MM-dd.
        if (time != 0) {
            if (now > time && now - time < 60 * 1000) {
                tipText = LanguageManager.getLangKey("112136");
            } else if (now > time && now - time < 60 * 60 * 1000) {
                tipText = (int) ((now - time) / (60 * 1000)) + LanguageManager.getLangKey("112137");
            } else if (now > time && now - time < 24 * 60 * 60 * 1000) {
                tipText = LanguageManager.getLangKey("3200099", "" + (int) ((now - time) / (1000 * 60 * 60)));
            } else if (now > time && now - time < 7 * 24 * 60 * 60 * 1000) {
                tipText = LanguageManager.getLangKey("3200097", "" + (int) ((now - time) / (1000 * 60 * 60 * 24)));
            } else {
                Date date = new Date(time);
                SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                tipText = formater.format(date);
            }
        }

        return tipText;
    }

    @Override
    public List<IMessageView> getMessages() {
        List<IMessageView> messageViewList = new ArrayList<>();
        if(conversation == null) return messageViewList;
        List<IMessage> originMsg = conversation.getMessages();

        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getMessages-messages.size：" + originMsg.size());
        }

        int size = originMsg.size();
        // Last message that received a time tip; because it starts null, isShowTimeTip returns
        // true for the first message.
        IMessage lastTipMessage = null;
        for (int i = 0; i < size; i++) {
            IMessage message = originMsg.get(i);
            IMessageView messageView = MessageItem.wrap(message);
            boolean showTimeTip = isShowTimeTip(message, lastTipMessage);
            messageView.setShowTimeTip(showTimeTip);
            // The tip anchor advances here, before the check below that may still hide this
            // message's tip.
            if (showTimeTip) {
                lastTipMessage = message;
            }
            // A lone message is shown complete: avatar, name and no upward shift.
            if (originMsg.size() == 1) {
                messageView.setShowAvatar(true);
                messageView.setShowName(true);
                messageView.setItemNegativeTop(false);
            } else {
                boolean avatarVisible = true;
                boolean nameVisible = true;
                // Avatar is decided against the next message and name against the previous one, so
                // in a run of grouped messages the first shows the name and only the last shows
                // the avatar.
                if (i != originMsg.size() - 1) {//判断是否是最后一条消息
                    avatarVisible = isShowAvatar(message, originMsg.get(i + 1));
                }

                if (i != 0) {
                    nameVisible = isShowName(message, originMsg.get(i - 1));
                }

                messageView.setShowAvatar(avatarVisible);
                messageView.setShowName(nameVisible);
                // Pulled up only when the avatar shows but the name does not. For two quick
                // same-sender texts, the first gets avatar false and name true, and the second
                // gets avatar true, name false and the upward shift.
                messageView.setItemNegativeTop(avatarVisible && !nameVisible);

                //消息头顶容器间隔高度，只有间隔高度容器可以承载时间视图
                if(!nameVisible) {
                    messageView.setShowTimeTip(false);
                } else if(i > 0) {
                    IMessageView preMsgView = messageViewList.get(messageViewList.size()-1);
                    preMsgView.setShowAvatar(true);
                    preMsgView.setItemNegativeTop(preMsgView.isShowAvatar() && !preMsgView.isShowName());
                }
                
                // Only lists longer than 20 get this: index 19 is forced to show its avatar and
                // index 20 its name and time tip, so positions 19 and 20 always fall in separate
                // groups.
                if (size > 20){
                    if (i == 19) {
                        //往上最后加载20条数据，20条时后面有一条是加载更多的itemView
                        messageView.setShowAvatar(true);
                        messageView.setItemNegativeTop(!nameVisible);
                    }
                    if (i == 20) {
                        messageView.setShowName(true);
                        messageView.setShowTimeTip(true);
                    }
                }
                // These recall checks run last, so a recalled previous or current message cancels
                // the upward shift whatever was set above.
                if (i > 0) {
                    IMessage lastMessage = originMsg.get(i-1);
                    if (lastMessage != null && lastMessage.isRecall()) {
                        messageView.setItemNegativeTop(false);
                    }
                }

                if (message.isRecall()) {
                    messageView.setItemNegativeTop(false);
                }
            }

            messageViewList.add(messageView);
        }
        return messageViewList;
    }

    /**
     * Decides whether a (current) and b (next) must be split, so a shows its avatar; null on
     * either side gives false. The base rule splits on a different sender id, a non-TEXT a, or
     * differing types.
     */
    public boolean isShowAvatar(IMessage a, IMessage b) {
        if (a == null || b == null) {
            return false;
        }

        final boolean isANotText = a.getType() != IMessage.Type.TEXT;
        final boolean isTypeChanged = a.getType() != b.getType();

        if (SwitchManager.get().isSDKVersion120Enable()) {
            // Split when the next message comes more than the configured interval later; the
            // interval is multiplied by 1000, so a value of 60 means 60,000 ms and a 90 s gap
            // splits.
            boolean needSpaceWithTime = b.getTime() - a.getTime()
                    > ChatApiManager.getInstance().getConfigManager().getConfig().getMessageTimeShowInterval() * 1000;
            boolean isAEmoji = EmojiManager.isOnlyEmojis(a.getContent()) ;
            boolean isBEmoji = EmojiManager.isOnlyEmojis(b.getContent());
            boolean isABig = "[awesomeBigger]".equals(a.getContent());
            boolean isBBig = "[awesomeBigger]".equals(b.getContent());
            boolean isRecallA = a.isRecall();
            boolean isRecallB = b.isRecall();
            // Emoji checks split when exactly one of the two is emoji-only; content equal to
            // "[awesomeBigger]" on either side, or a recall on either side, also splits.
            return !TextUtils.equals(a.getSender().getFriendId(), b.getSender().getFriendId()) || isANotText || isTypeChanged ||
                    needSpaceWithTime || isAEmoji && !isBEmoji || !isAEmoji && isBEmoji || isABig || isBBig || isRecallA || isRecallB;
        }

        return !TextUtils.equals(a.getSender().getFriendId(), b.getSender().getFriendId()) || isANotText || isTypeChanged;
    }

    /**
     * Same comparison as isShowAvatar, but b is the previous message and the gap is a minus b;
     * unlike isShowAvatar, recalls are not considered here.
     */
    public boolean isShowName(IMessage a, IMessage b) {
        if (a == null || b == null) {
            return false;
        }

        final boolean isANotText = a.getType() != IMessage.Type.TEXT;
        final boolean isTypeChanged = a.getType() != b.getType();

        if (SwitchManager.get().isSDKVersion120Enable()) {
            boolean needSpaceWithTime = a.getTime() - b.getTime()
                    > ChatApiManager.getInstance().getConfigManager().getConfig().getMessageTimeShowInterval() * 1000;
            boolean isAEmoji = EmojiManager.isOnlyEmojis(a.getContent()) ;
            boolean isBEmoji = EmojiManager.isOnlyEmojis(b.getContent());
            boolean isABig = "[awesomeBigger]".equals(a.getContent());
            boolean isBBig = "[awesomeBigger]".equals(b.getContent());
            return !TextUtils.equals(a.getSender().getFriendId(), b.getSender().getFriendId()) || isANotText || isTypeChanged ||
                    needSpaceWithTime || isAEmoji && !isBEmoji || !isAEmoji && isBEmoji || isABig || isBBig;
        }
        // Without the switch, names reappear after a fixed gap of over 2 minutes (120,000 ms).
        boolean needSpaceWithTime = a.getTime() - b.getTime() > 1000 * 2 * 60 ;
        return !TextUtils.equals(a.getSender().getFriendId(), b.getSender().getFriendId()) || isANotText || isTypeChanged || needSpaceWithTime;
    }

    @Override
    public boolean markAsRead() {
        if(conversation != null) {
            return conversation.markAsRead();
        }
        return false;
    }

    @Override
    public boolean dividerEnable() {
        return dividerEnable;
    }

    @Override
    public boolean isDeleteEnable() {
        return conversation != null && conversation.isDeleteEnable();
    }

    @Override
    public boolean delete() {
        return conversation != null && conversation.delete();
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        // Called even when conversation is null; the null is handed to the avatar loader
        // unchanged.
        ChatUIManager.get().getAvatar().setAvatar(avatarView, conversation);
    }

    @Override
    public String getSendHint() {
        return conversation != null ? conversation.getSendHint() : "";
    }

    @Override
    public boolean isHornEnable() {
        return conversation != null && conversation.isHornEnable();
    }

    @Override
    public boolean isEmojiEnable() {
        return conversation != null && conversation.isEmojiEnable();
    }

    @Override
    public boolean isVoiceEnable() {
        return conversation != null && conversation.isVoiceEnable();
    }

    @Override
    public boolean isSendImageEnable() {
        return conversation != null && conversation.isSendImageEnable();
    }

    @Override
    public boolean isCountry() {
        // Always false in this base class.
        return false;
    }

    @Override
    public boolean isTop() {
        return conversation != null && conversation.isTop();
    }

    @Override
    public void setTop(boolean isTop, long time) {
        if (conversation != null) {
            // The trailing argument is always true here; setNoDisturb below does the same.
            conversation.setTop(isTop, time, true);
        }
    }

    @Override
    public boolean isNoDisturb() {
        return conversation != null && conversation.isNoDisturb();
    }

    @Override
    public void setNoDisturb(boolean isNoDisturb) {
        if (conversation != null) {
            conversation.setNoDisturb(isNoDisturb, true);
        }
    }

    @Override
    public boolean isSendEnable() {
        // Always true in this base class, regardless of the conversation.
        return true;
    }

    @Override
    public void sendMessage(String msg, MessageInfoExtra messageInfoExtra) {
        if(conversation != null) {
            conversation.sendMessage(msg, messageInfoExtra);
        }
    }
    
    @Override
    public void recallMessage(Map recallInfoMap) {
        if(conversation != null) {
            conversation.recallMessage(recallInfoMap);
        }
    }

    @Override
    public void sendMessage(String msg, List atList) {
        if(conversation != null) {
            conversation.sendMessage(msg, atList);
        }
    }

    @Override
    public void resendMessage(IMessage message) {
        if(conversation != null) {
            conversation.resendMessage(message);
        }
    }

    @Override
    public void sendHornMessage(String msg, boolean isAnonymous) {
        if(conversation != null) {
            conversation.sendHornMessage(msg, isAnonymous);
        }
    }

    @Override
    public void sendHornMessage(String msg, List atList, boolean isAnonymous) {
        if(conversation != null) {
            conversation.sendHornMessage(msg, atList, isAnonymous);
        }
    }

    @Override
    public void sendEmoji(Emoji emoji) {
        if(conversation != null) {
            conversation.sendEmoji(emoji);
        }
    }

    @Override
    public void sendVoice(String filePath, int second) {
        if(conversation != null) {
            conversation.sendVoice(filePath, second);
        }
    }

    @Override
    public void sendPicture(String filePath, int width, int height) {
        if(conversation != null) {
            conversation.sendPicture(filePath, width, height);
        }
    }

    @Override
    public void showPlayer() {

    }

    /**
     * Null on either side gives true, which is how the first message always gets a tip.
     */
    private boolean isShowTimeTip(IMessage message, IMessage lastTipMessage) {
        if (message == null || lastTipMessage == null) {
            return true;
        }

        // With this switch on, a tip needs both a gap longer than the configured interval and a
        // recalled message, so a non-recalled message never gets one from this branch.
        if (SwitchManager.get().isSDKVersion120Enable()) {
            boolean isSystemMessage = message.isRecall();
            return message.getTime() - lastTipMessage.getTime() > ChatApiManager.getInstance().getConfigManager().getConfig().getMessageTimeShowInterval()*1000
                    && isSystemMessage;
        }
        // Otherwise a tip appears only when the gap exceeds 5 minutes: exactly 300,000 ms gives
        // false, 300,001 ms gives true.
        return !(message.getTime() - lastTipMessage.getTime() <= 1000 * 60 * 5);
    }


    public static IConversationView wrap(IConversation conversation) {
        // Defaults the divider to off.
        return wrap(conversation, false);
    }

    public static IConversationView wrap(IConversation conversation, boolean dividerEnable) {
        // Returns null for a missing conversation or channel type, so callers must check the
        // result.
        if(conversation == null || conversation.getChannelType() == null) {
            return null;
        }

        // GROUP, LOCAL, GLOBAL and ALLIANCE_MANAGEMENT_GROUP share one group view; SINGLE and any
        // other type get ConversationItem.
        switch (conversation.getChannelType()) {
            case GROUP:
            case LOCAL:
            case GLOBAL:
            case ALLIANCE_MANAGEMENT_GROUP:
                return new GroupConversationItem(conversation, dividerEnable);
            case COUNTRY:
                return new CountryItem(conversation, dividerEnable);
            case ALLIANCE:
                return new AllianceItem(conversation, dividerEnable);
            case BATTLE:
                return new BattleItem(conversation, dividerEnable);
            case SINGLE:
                return new ConversationItem(conversation, dividerEnable);
            default:
                return new ConversationItem(conversation, dividerEnable);
        }
    }

    public static IConversationView wrapBlock(List<IConversation> conversations) {
        // No check on the list; it is passed to BlockConversationItem as given.
        return new BlockConversationItem(conversations);
    }

}

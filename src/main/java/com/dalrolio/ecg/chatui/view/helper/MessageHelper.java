/*
 * Builds the preview text shown for chat messages and conversation list rows, and compares and
 * looks up messages. getConversationContent assembles a preview from an optional mention tag, a
 * sender prefix for group chats, and a body chosen by message type in appendMessageContent, which
 * hands recalled messages to getRecallContent. The comparison methods unwrap each IMessage to its
 * underlying object and, when both are MessageInfo, use isSameMessage. isEqualMessageContent
 * further requires equal status, server time, error description and translation. Displayed labels
 * are resolved through LanguageManager keys.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.FriendAtManager;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

import java.util.List;

public class MessageHelper {

    private static final String TAG = "MessageHelper";

    /**
     * Wraps the raw MessageInfo with BaseMessage.wrap and returns its plain preview text.
     * Exceptions are swallowed: appendMessageContent fills the builder in place, so callers get an
     * empty string or whatever was appended before the failure.
     */
    public static String getMessageContent(MessageInfo messageInfo){
        SpannableStringBuilder content = new SpannableStringBuilder();
        try {
            IMessage item = BaseMessage.wrap(messageInfo);
            content = appendMessageContent(content, item);
        }catch (Exception ignore){
        }
        return content.toString();
    }

    /**
     * 获取会话列表item项的展示内容
     */
    public static Spannable getConversationContent(IConversation item){
        SpannableStringBuilder content = new SpannableStringBuilder();
        try {
            // A missing conversation or last message is turned into an exception, so the catch
            // below logs it and an empty builder is returned.
            if (item == null || item.getLastMessage() == null){
                throw new IllegalArgumentException("Conversation or LastMessage is null!");
            }
            // getConversationAtTip returns an empty builder when there is no mention, so this
            // append only adds text for @all or @me.
            if (SwitchManager.get().isSDKVersion150Enable()){
                // 添加艾特提醒
                content.append(getConversationAtTip(item.getEarliestAtMessage()));
            }
            IMessage lastMessage = item.getLastMessage();
            // The sender prefix applies only to group chats and only to messages that are not
            // recalled, because getRecallContent writes its own sender name. For example, a
            // received group message "hi" from "Ann" becomes "Ann : hi".
            if (!lastMessage.isRecall() && !item.isSingle()) {
                if(lastMessage.isReceive()) {
                    // 群聊接收文本消息显示发送者名字
                    IFriend friend = lastMessage.getSender();
                    if(friend != null && !TextUtils.isEmpty(friend.getName())) {
                        content.append(friend.getName()).append(" : ");
                    }
                } else {
                    // 自己发送的消息添加说话：
                    content.append(LanguageManager.getLangKey("105347")).append(" : ");
                }
            }
            // The prefixes above are kept only if appendMessageContent returns this same builder;
            // for TIP messages it returns a new one, so the mention tag and sender prefix are
            // dropped.
            content = appendMessageContent(content, lastMessage);
        }catch (Exception e){
            // Returns whatever was built before the exception, which may be empty.
            SDKLog.e(TAG, "getConversationContent", e);
        }
        return content;
    }

    /**
     * A null message maps to NONE, and only ALL and ME produce text, a bracketed localized label;
     * any other type returns an empty builder. SPAN_INCLUSIVE_EXCLUSIVE means text appended after
     * the tag by getConversationContent does not take on the mention colour.
     */
    public static Spannable getConversationAtTip(IMessage mentionMsg){
        IMessage.MentionType mentionType = mentionMsg == null ? IMessage.MentionType.NONE : mentionMsg.getMentionType();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        if (null == mentionType){
            return stringBuilder;
        }
        int color = FriendAtManager.get().getAtColor(true, FriendAtManager.TYPE_SPAN_MESSAGE_CONVERSATION);
        if (mentionType == IMessage.MentionType.ALL){
            stringBuilder.append("[").append(LanguageManager.getLangKey("chat_at_all")).append("]");
        }else if (mentionType == IMessage.MentionType.ME){
            stringBuilder.append("[").append(LanguageManager.getLangKey("chat_at_me")).append("]");
        }
        int strLength = stringBuilder.length();
        if (strLength > 0){
            stringBuilder.setSpan(new ForegroundColorSpan(color),0,strLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return stringBuilder;
    }

    /**
     * 构建具体消息内容
     */
    public static SpannableStringBuilder appendMessageContent(SpannableStringBuilder content, IMessage msg){
        // The order of checks matters: recalls win first, then special and @ messages of any type
        // use getSpecialContent, and only then is the type examined. MEMBER_ATTRIBUTE adds
        // nothing, and unlisted types fall back to getMessageContent(IMessage).
        if(msg.isRecall()) {
            return getRecallContent(content, msg);
        } else if(msg.isSpecialMessage() || msg.isAtFriendMessage()) {
            // 艾特消息
            content.append(msg.getSpecialContent(false).toString());
        } else if ( IMessage.Type.DRAFT == msg.getType()) {
            content.append(msg.getContent());
        } else if ( IMessage.Type.AUDIO == msg.getType()) {
            // Audio and image messages show a bracketed localized placeholder instead of their
            // content.
            content.append("["+LanguageManager.getLangKey("132156")+"]");
        } else if ( IMessage.Type.IMAGE == msg.getType()) {
            content.append("["+LanguageManager.getLangKey("132157")+"]");
        } else if ( IMessage.Type.EMOJ == msg.getType()) {
            content.append(msg.getContent());
        } else if ( IMessage.Type.MEMBER_ATTRIBUTE == msg.getType()) {
            //不处理MEMBER_ATTRIBUTE
        } else if ( IMessage.Type.TIP == msg.getType()){
            // TIP messages discard the incoming builder and any prefixes in it, returning only the
            // tip text.
            SpannableStringBuilder tempContent = new SpannableStringBuilder();
            tempContent.append(msg.getContent());
            return tempContent;
        }else {
            content.append(getMessageContent(msg));
        }
        return content;
    }

    /**
     * 获取撤回消息的文本体
     */
    private static SpannableStringBuilder getRecallContent(SpannableStringBuilder content, IMessage msg) {
        // The result is the sender's name, or the localized self label for messages this user
        // sent, then a space, then the localized recall text.
        if(msg.isReceive()) {
            IFriend friend = msg.getSender();
            if(friend != null && !TextUtils.isEmpty(friend.getName())) {
                content.append(friend.getName()).append(" ");
            }
        } else {
            content.append(LanguageManager.getLangKey("105347")).append(" ");
        }
        String recallContent = LanguageManager.getLangKey("message_recall");
        String editContent = LanguageManager.getLangKey("message_edit");
        content.append(recallContent);
        // Searches the whole built text, sender name included, for the first occurrence of the
        // localized edit text and deletes from there to the end.
        int editIdx = content.toString().indexOf(editContent);
        int fromIdx = content.toString().length();
        if(editIdx >= 0 && fromIdx >= editIdx) {
            content.delete(editIdx, fromIdx);
        }
        return content;
    }

    public static Spannable getMessageContent(IMessage msg){
        Spannable spannable = new SpannableString("");
        // Returns an empty spannable for a null message or empty content. Special or @ rendering
        // is used only when content is non-empty.
        if (msg != null && !TextUtils.isEmpty(msg.getContent())){
            if(msg.isSpecialMessage() || msg.isAtFriendMessage()) {
                spannable = msg.getSpecialContent(false);
            }else {
                spannable = new SpannableString(msg.getContent());
            }
        }
        return spannable;
    }

    public static boolean isSelfMessage(MessageInfo outMessage){
        boolean isSelfMessage = false;
        // This is false when the message is null, its sender id is empty, or no current user is
        // known; otherwise it is true only when the sender id matches the current user id.
        if (null != outMessage && !TextUtils.isEmpty(outMessage.getSenderUserId())){
            UserInfo userInfo = UserManager.getInstance().getCurrentUser();
            if (null == userInfo){
                return false;
            }
            isSelfMessage = outMessage.getSenderUserId().equals(userInfo.getUserId());
        }
        return isSelfMessage;
    }

    /**
     * 比较两个子项是否内容一致
     */
    public static boolean isEqualMessageContent(IMessage obj1, IMessage obj2){
        // Unlike isEqualMessage, two nulls count as unequal here, so a missing item always reports
        // changed content.
        if (isNull(obj1) | isNull(obj2)){
            return false;
        }

        Object messageInfo1 = obj1.getMessage();
        Object messageInfo2 = obj2.getMessage();

        if (isECKMessageInfo(messageInfo1) && isECKMessageInfo(messageInfo2)){
            MessageInfo message1 = (MessageInfo) messageInfo1;
            MessageInfo message2 = (MessageInfo) messageInfo2;

            // These are null-safe equality checks: two null values are equal, while a null and a
            // non-null value are not.
            boolean errEquals = message1.errorDescription == null ? message2.errorDescription == null : message1.errorDescription.equals(message2.errorDescription);
            boolean transEquals = message1.getTranslatedMessage() == null ? message2.getTranslatedMessage() == null : message1.getTranslatedMessage().equals(message2.getTranslatedMessage());
            // Identity alone is not enough here. The status value, server time, error text and
            // translation must also match, so a sent message whose status or translation changed
            // compares as different.
            return isEqualMessage(message1,message2)
                    && message1.getStatus().value() == message2.getStatus().value()
                    && message1.getServerTime() == message2.getServerTime() && errEquals && transEquals ;
        }else{
            return messageInfo1.equals(messageInfo2);
        }
    }

    /**
     * 根据消息ID获取消息位置
     */
    public static int getMessagePosition(List<IMessageView> msgList, String messageID) {
        // Linear scan that returns the first index whose message id equals messageID, or -1 when
        // the list is null, empty or has no match. messageID must be non-null because equals is
        // called on it.
        if (msgList == null || msgList.size() == 0){
            // 如果无消息或为空
            return -1;
        }
        int size = msgList.size();
        for (int i = 0; i < size; i++) {
            if (messageID.equals(msgList.get(i).getMessage().getMessageId())){
                return i;
            }
        }
        return -1;
    }

    public static MessageInfo getMessageItem(List<MessageInfo> msgList, String uuid) {
        // Same linear scan keyed on the server UUID, returning the matching item itself, or null
        // when the list is null, empty or has no match. uuid must be non-null.
        if (msgList == null || msgList.size() == 0){
            // 如果无消息或为空
            return null;
        }
        int size = msgList.size();
        MessageInfo messageInfo ;
        for (int i = 0; i < size; i++) {
            messageInfo = msgList.get(i);
            if (uuid.equals(messageInfo.getServerUUID())){
                return messageInfo;
            }
        }
        return null;
    }

    public static boolean isEqualMessage(IMessage obj1, IMessage obj2){
        // At both the wrapper level and the inner message level, two nulls are equal and exactly
        // one null is unequal. The non-short-circuit operators evaluate both sides, which is
        // harmless here.
        if (isNull(obj1) | isNull(obj2)){
            return isNull(obj1) & isNull(obj2);
        }

        Object messageInfo1 = obj1.getMessage();
        Object messageInfo2 = obj2.getMessage();

        if (isNull(messageInfo1) | isNull(messageInfo2)){
            return isNull(messageInfo1) & isNull(messageInfo2);
        }

        if (isECKMessageInfo(messageInfo1) & isECKMessageInfo(messageInfo2)){
            MessageInfo message1 = (MessageInfo) messageInfo1;
            MessageInfo message2 = (MessageInfo) messageInfo2;
            return isEqualMessage(message1,message2);
        }else{
            return messageInfo1.equals(messageInfo2);
        }
    }

    /**
     * 比较两个消息是否为同一条
     */
    private static boolean isEqualMessage(MessageInfo message, MessageInfo message2) {
        if (isNull(message) | isNull(message2)){
            return isNull(message) & isNull(message2);
        }
        return message.isSameMessage(message2);
    }

    private static boolean isECKMessageInfo(final Object object){
        return object != null && object instanceof MessageInfo;
    }

    private static boolean isNull(final Object object){
        return object == null;
    }

    /**
     * Type 1 returns the text unchanged, type 2 treats it as a language key, and type 3 looks it
     * up through getDialogFromGameXml. Any other type, as well as null or empty content, is
     * returned as given.
     */
    public static String getContent(String content, int type) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        if(type == 1) {
            return content;
        } else if(type == 2) {
            return LanguageManager.getLangKey(content);
        } else if(type == 3) {
            return LanguageManager.getInstance().getDialogFromGameXml(content);
        }
        return content;
    }
}

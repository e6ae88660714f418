/*
 * Adapts an ECKMessageInfo to the chat UI's IMessage contract and renders its text. Plain getters
 * read fields of the wrapped message. For TIP messages, the title, extra and content are replaced
 * by a localized sentence that getTipContent builds from sender and target user names. Styled
 * content comes from a MessageExtraSpan created in the constructor, with a fallback that parses
 * the appExtra JSON into coloured and clickable spans whose clicks go to the game through
 * UnityManager. Translation state is judged against the game language from TranslateHelper, and
 * equality rests on the message id.
 */
package com.cyvalia.data.model.impl.message;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKMessageShowType;
import com.lanvetor.util.ECKMapJsonUtility;
import com.lanvetor.util.ECKSafe;
import com.cyvalia.data.model.impl.conversation.Conversation;
import com.cyvalia.data.model.impl.friend.BaseFriend;
import com.cyvalia.service.model.UserInfo;
import com.cyvalia.translate.TranslateHelper;
import com.cyvalia.ui.impl.MessageExtraSpan;
import com.cyvalia.user.UserManager;
import com.cyvalia.utils.ChannelHelper;
import com.cyvalia.utils.MessageHelper;
import com.cyvalia.utils.WrapUtils;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.dalrolio.ecg.chatui.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.ui.model.ECKChannelType;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps an ECKMessageInfo as an IMessage. Some getters guard against a null message.
 * getConversationType, getTipContent, getErrorCode, getErrorDesc, getBanTime, getReceiver,
 * getSupportQuickAction and isSpecialMessage read it directly and need it non-null.
 */
public abstract class BaseMessage implements IMessage<ECKMessageInfo> {
    protected ECKMessageInfo message;
    //消息样式扩展
    protected MessageExtraSpan messageSpan;

    public BaseMessage(ECKMessageInfo message) {
        this.message = message;
        // The span helper is built from the same message, even a null one; getSpecialContent and
        // isSpecialMessage read it.
        messageSpan = new MessageExtraSpan(message);
    }
    //获取消息id
    @Override
    public String getMessageId() {
        // A null message gives an empty id, and equals and hashCode then use that id too.
        return message == null ? "" : message.messageUuid;
    }
    //获取会话id
    @Override
    public String getConversationId() {
        return message == null ? "" : message.channelId;
    }
    //获取消息会话类型
    @Override
    public ConversationType getConversationType() {
        return ECKChannelType.toConversationType(message.channelType);
    }
    //获取具体的消息实例
    @Override
    public ECKMessageInfo getMessage() {
        return message;
    }
    //获取消息显示类型
    @Override
    public Type getType() {
        // A missing message or show type is treated as plain TEXT.
        if (message == null || message.showType == null) {
            return Type.TEXT;
        }
        return ECKMessageShowType.toMessageType(message.showType);
    }
    //获取提示消息类型
    @Override
    public String getTipContent() {
        ECKMessageShowType type = message.showType;
        String content = message.messageContent;
        String sender = message.sendUserId;
        //消息发送者名称
        String senderName = UserManager.getInstance().getUser(sender).getUserName();
        //自己的用户Id
        String selfUserId = UserManager.getInstance().getCurrentUserId();
        //自己名称处理：替换为多语言文本
        if (selfUserId.equals(sender)) {
            senderName = LanguageManager.getLangKey("105347");
        }
        String targetName = "";
        // messageContent holds comma-separated target user ids. Targets that are empty, equal the
        // sender or have no user name are skipped, and the current user is shown as the text of
        // key 105347. Example: sender u1, content u1,u2,u3, self u3 and u2 named Bo give
        // targetName Bo, a comma, then the key 105347 text.
        String[] targets = content.split(",");

        for (String target : targets) {
            if (TextUtils.isEmpty(target) || sender.equals(target)) {
                continue;
            }
            String tempName = UserManager.getInstance().getUser(target).getUserName();
            if (TextUtils.isEmpty(tempName)) {
                continue;
            }
            // The comma is added only before the second and later names, so no leading separator
            // appears.
            if (!TextUtils.isEmpty(targetName)) {
                targetName += ",";
            }
            if (selfUserId.equals(target)) {
                targetName += LanguageManager.getLangKey("105347");
            } else {
                targetName += tempName;
            }
        }

        // This local shadows the field, so the rename branch reads the field as this.message.
        String message = "";
        // Each tip type maps to a language key with sender and target names as arguments. Disband
        // puts the key 105347 text in the target slot, rename passes the raw new name from
        // messageContent, and any other type returns an empty string.
        if (type == ECKMessageShowType.GROUPCREATE) {
            //创建消息
            message = LanguageManager.getLangKey("105337", senderName, targetName);
        } else if (type == ECKMessageShowType.GROUPINVITE) {
            //加人消息
            message = LanguageManager.getLangKey("105337", senderName, targetName);
        } else if (type == ECKMessageShowType.GROUPQUITE) {
            //退群消息
            message = LanguageManager.getLangKey("105345", senderName);
        } else if (type == ECKMessageShowType.GROUPKICK) {
            //踢人消息
            message = LanguageManager.getLangKey("105338", senderName, targetName);
        } else if (type == ECKMessageShowType.GROUPDISBAND) {
            //解散群消息
            message = LanguageManager.getLangKey("105338", senderName, LanguageManager
                                                     .getLangKey("105347"));
        } else if (type == ECKMessageShowType.GROUPMODIFYNAME) {
            //修改群名字
            message = LanguageManager.getLangKey("105346", senderName,
                                                 this.message.messageContent);
        }
        return message;
    }
    //获取特殊消息
    @Override
    public Spannable getSpecialContent() {
        // When the span helper exists, its content is returned and the appExtra parsing below is
        // skipped.
        if (messageSpan != null) {
            return messageSpan.getContent();
        }
        if (message == null || TextUtils.isEmpty(message.appExtra)) {
            return new SpannableString("");
        }
        String content = message.appExtra;
        SpannableString spannableString = new SpannableString("");
        try {
            // appExtra must parse as a JSON object holding a contentInfo map; a JSONException is
            // printed and an empty SpannableString is returned.
            JSONObject jsonObject = new JSONObject(content);
            Map<String, Object> contentInfo = ECKMapJsonUtility.mapForJsonObject(jsonObject);
            Map<String, Object> contentInfo1 = ECKSafe.mapForMapKey(contentInfo, "contentInfo");
            if (contentInfo1 != null && contentInfo1.size() > 0) {
                int contentType1 = ECKSafe.intForMapKey(contentInfo1, "contentType");

                // 1:表示content里面的内容无需国际化；2：表示content里面的内容需要国际化；
                String str = "";
                // Any contentType other than 1 or 2 leaves the base text empty.
                if (contentType1 == 1) {
                    str = message.messageContent;
                } else if (contentType1 == 2) {
                    str = LanguageManager.getLangKey(message.messageContent);
                }

                // Each replaceWords entry fills the placeholder {i} that matches its list
                // position. Its content is used literally for type 1, as a language key for type 2
                // or as a game dialog key for type 3. Example: the text {0} joined {1} with
                // entries Ann and Bo becomes Ann joined Bo.
                List replaceWords = ECKSafe.arryListForMapKey(contentInfo1, "replaceWords");
                if (replaceWords.size() > 0) {
                    for (int i = 0; i < replaceWords.size(); i++) {
                        Map<String, Object> map = (Map<String, Object>) replaceWords.get(i);
                        if (map == null) {
                            continue;
                        }
                        String replaceInfoString = "";
                        int contentType = ECKSafe.intForMapKey(map, "contentType");
                        if (contentType == 1) {
                            replaceInfoString = ECKSafe.stringForMapKey(map, "content");
                        } else if (contentType == 2) {
                            replaceInfoString = LanguageManager.getLangKey(ECKSafe.stringForMapKey(map, "content"));
                        } else if (contentType == 3) {
                            String key = ECKSafe.stringForMapKey(map, "content");
                            replaceInfoString = UnityManager.get().getAPI().getDialogFromGame(key);
                        }
                        // An unresolved value or unknown type becomes an empty string, so the
                        // placeholder is removed rather than left as {i}.
                        if (TextUtils.isEmpty(replaceInfoString)) {
                            replaceInfoString = "";
                        }
                        str = str.replace("{" + i + "}", replaceInfoString);
                        // The resolved text is stored back into the entry so that the styling loop
                        // below can find where it landed in str.
                        map.put("replaceStr", replaceInfoString);
                    }
                }
                // The spannable is created only after all substitutions, because span offsets are
                // measured against the final str.
                spannableString = new SpannableString(str);

                String backgroundColor = ECKSafe.stringForMapKey(contentInfo1, "backGroundColor");
                if (!TextUtils.isEmpty(backgroundColor)) {
                    // Colour values must be strings that Color.parseColor accepts, such as
                    // #RRGGBB; this background covers the whole text.
                    spannableString.setSpan(new BackgroundColorSpan(Color.parseColor(backgroundColor)), 0, str.length(), Spanned
                                                .SPAN_EXCLUSIVE_INCLUSIVE);
                }
                String textColor = ECKSafe.stringForMapKey(contentInfo1, "textColor");
                if (!TextUtils.isEmpty(textColor)) {
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(textColor)), 0, str.length(), Spanned
                                                .SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                for (Map<String, Object> replaceInfo : (List<Map<String, Object>>) replaceWords) {
                    if (replaceInfo == null) {
                        continue;
                    }
                    String replaceStr = ECKSafe.stringForMapKey(replaceInfo, "replaceStr");
                    if (TextUtils.isEmpty(replaceStr)) {
                        continue;
                    }
                    // Only the first occurrence is styled: indexOf finds the earliest match, so if
                    // the same text appears earlier in str, that earlier range gets the spans.
                    // Entries whose replaceStr is empty were already skipped.
                    int index = str.indexOf(replaceStr);
                    if (index == -1) {
                        continue;
                    }

                    String bgColor = ECKSafe.stringForMapKey(replaceInfo, "backGroundColor");
                    if (!TextUtils.isEmpty(bgColor)) {
                        spannableString.setSpan(new BackgroundColorSpan(Color.parseColor(bgColor)), index, index + replaceStr.length(),
                                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                    String color = ECKSafe.stringForMapKey(replaceInfo, "color");
                    if (!TextUtils.isEmpty(color)) {
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), index, index + replaceStr.length(), Spanned
                                                    .SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    int canClick = ECKSafe.intForMapKey(replaceInfo, "canClick");
                    // 1 表示有点击事件
                    if (canClick == 1) {
                        // The clickParam string is passed unchanged to the game when the span is
                        // tapped; an empty one adds no click.
                        String cmd = ECKSafe.stringForMapKey(replaceInfo, "clickParam");
                        if (!TextUtils.isEmpty(cmd)) {
                            spannableString.setSpan(new ECKClickableSpan(cmd), index, index + replaceStr.length(), Spanned
                                                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }

                // specialWords style phrases already present in the text instead of filling
                // placeholders. Their content resolves as for replaceWords, except that type 3
                // uses getDialogFromGameXml.
                List specialWords = ECKSafe.arryListForMapKey(contentInfo1, "specialWords");
                if (specialWords.size() > 0) {
                    for (Map<String, Object> replaceInfo : (List<Map<String, Object>>) specialWords) {
                        if (replaceInfo == null) {
                            continue;
                        }

                        int contentType = ECKSafe.intForMapKey(replaceInfo, "contentType");
                        String replaceStr = "";
                        if (contentType == 1) {
                            replaceStr = ECKSafe.stringForMapKey(replaceInfo, "content");
                        } else if (contentType == 2) {
                            replaceStr = LanguageManager.getLangKey(ECKSafe.stringForMapKey(replaceInfo, "content"));
                        } else if (contentType == 3) {
                            String key = ECKSafe.stringForMapKey(replaceInfo, "content");
                            replaceStr = UnityManager.get().getAPI().getDialogFromGameXml(key);
                        }
                        int index = str.indexOf(replaceStr);
                        if (index == -1) {
                            continue;
                        }

                        String bgColor = ECKSafe.stringForMapKey(replaceInfo, "backGroundColor");
                        if (!TextUtils.isEmpty(bgColor)) {
                            spannableString.setSpan(new BackgroundColorSpan(Color.parseColor(bgColor)), index, index + replaceStr.length(),
                                                    Spanned
                                                        .SPAN_EXCLUSIVE_INCLUSIVE);
                        }

                        String color = ECKSafe.stringForMapKey(replaceInfo, "color");
                        if (!TextUtils.isEmpty(color)) {
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), index, index + replaceStr.length(), Spanned
                                                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        int canClick = ECKSafe.intForMapKey(replaceInfo, "canClick");
                        // 1 表示有点击事件
                        if (canClick == 1) {
                            String cmd = ECKSafe.stringForMapKey(replaceInfo, "clickParam");
                            if (!TextUtils.isEmpty(cmd)) {
                                spannableString.setSpan(new ECKClickableSpan(cmd), index, index + replaceStr.length(), Spanned
                                                            .SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }

                // A whole-message click is applied last, covering the full text range on top of
                // any per-word click spans.
                int canClick = ECKSafe.intForMapKey(contentInfo1, "canClick");
                // 1 表示有点击事件
                if (canClick == 1) {
                    String cmd = ECKSafe.stringForMapKey(contentInfo1, "clickParam");
                    if (!TextUtils.isEmpty(cmd)) {
                        spannableString.setSpan(new ECKClickableSpan(cmd), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return spannableString;
    }
    //是不是特殊消息
    @Override
    public boolean isSpecialMessage() {
        // Delegates to the span helper, which must be non-null here.
        return messageSpan.isSpecialMessage();
    }
    //消息标题
    @Override
    public String getTitle() {
        if (message == null) {
            return "";
        }
        // For TIP messages, title, extra and content all return the generated tip sentence instead
        // of the stored field.
        if (Type.TIP == getType()) {
            return getTipContent();
        }
        return message.titleInfo;
    }
    //拓展文本
    @Override
    public String getAppExtra() {
        if (message == null) {
            return "";
        }
        if (Type.TIP == getType()) {
            return getTipContent();
        }
        return message.appExtra;
    }
    //消息内容
    @Override
    public String getContent() {
        if (message == null) {
            return "";
        }
        if (Type.TIP == getType()) {
            return getTipContent();
        }
        return message.messageContent;
    }
    //消息发送者
    @Override
    public IFriend getSender() {
        if (message == null) {
            return null;
        }
        // A missing sender id gives null; otherwise the user is wrapped as a non-group Friend
        // through BaseFriend.wrap.
        if (TextUtils.isEmpty(message.sendUserId)) {
            return null;
        }
        UserInfo user = UserManager.getInstance().getUser(message.sendUserId);
        return BaseFriend.wrap(user);
    }
    //消息接收者
    @Override
    public IRecipient getRecipient() {
        return null;
    }
    //消息接收会话
    @Override
    public IConversation getReceiver() {
        // A new Conversation is built on every call from the channel that ChannelHelper finds for
        // this message's id and type.
        ECKChannelController channel = ChannelHelper.getChannel(message.channelId, message.channelType);
        return new Conversation(channel);
    }
    //消息状态
    @Override
    public State getState() {
        return WrapUtils.wrapMessageState(message);
    }
    //是不是接收消息
    @Override
    public boolean isReceive() {//消息发送id不是自己id
        return !MessageHelper.isSelfMessage(message);
    }
    //消息时间戳
    @Override
    public long getTime() {
        if (message == null) {
            return 0;
        }
        // Server time wins when it is positive; otherwise the local send time is used. For
        // example, serverTime 0 and sendLocalTime 1700 return 1700.
        if (message.serverTime > 0) {
            return message.serverTime;
        }
        return message.sendLocalTime;
    }
    //失败内容：错误码
    @Override
    public int getErrorCode() {
        return message.sendErrorCode;
    }
    //失败内容：错误描述
    @Override
    public String getErrorDesc() {
        return message.errorDescription;
    }
    //禁言到期时间戳
    @Override
    public long getBanTime() {
        return message.bannedTimeStemp;
    }
    //是不是可以进行翻译
    @Override
    public boolean isTranslateEnable() {
        /**
         * 消息是否可以翻译：
         * 1.消息必须为收到的；
         * 2.消息类型为文本；
         * 3.不是特殊消息；
         * 4.当前消息的语言和游戏配置语言不同；
         * 5.消息文本非纯数字
         */
        if (!isReceive()) {
            return false;
        }
        if (getType() != Type.TEXT) {
            return false;
        }
        if (isSpecialMessage()) {
            return false;
        }
        //获取聊天内容的语言类型
        if (TranslateHelper.isSameGameLang(message.originalLanguage)) {
            return false;
        }
        //获取聊天信息
        String text = getContent();
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        //只包含数字
        return !TextUtils.isDigitsOnly(text.trim());
    }
    //消息是否有翻译
    @Override
    public boolean isTranslated() {
        // Counts as translated only when the stored translation targets the current game language
        // and its text is non-empty; a translation into another language reports false.
        if (message == null || TextUtils.isEmpty(message.translatedLanguage)) {
            return false;
        }
        if (TranslateHelper.isSameGameLang(message.translatedLanguage)) {
            return !TextUtils.isEmpty(message.translatedMessage);
        }
        return false;
    }
    //message-->翻译task
    @Override
    public Single<Boolean> translate() {
        //获取语言
        String lang = TranslateHelper.getGameLang();
        // When no game language is configured, this resolves to false at once without calling the
        // translate API.
        if (TextUtils.isEmpty(lang)) {
            return Single.just(false);
        }
        return ChatApiManager.getInstance().getTranslate().translate(this, lang);
    }
    //翻译后的文本
    @Override
    public String getTranslateMessage() {
        return message == null ? null : message.translatedMessage;
    }
    //翻译后的文本提示语
    @Override
    public String getTranslateTip() {
        // The tip appears only for messages whose known original language differs from the game
        // language. It is the key 105321 text filled with that language's name, plus a trailing
        // space.
        if (message == null || TextUtils.isEmpty(message.originalLanguage)) {
            return null;
        }
        //获取聊天消息语言
        if (TranslateHelper.isSameGameLang(message.originalLanguage)) {
            return null;
        }
        return LanguageManager.getLangKey("105321", LanguageManager.getOriginalLangByKey(message.originalLanguage)) + " " ;
    }
    //获取支持的快捷操作：
    @Override
    public List<QuickActionType> getSupportQuickAction() {
        List<QuickActionType> quickActions = new ArrayList<>();
        // Outgoing messages get no actions. Incoming ones get COPY, then SHIELD or UNSHIELD by the
        // sender's current shield state when a sender id exists, then both report actions: four
        // entries, or three without a sender id.
        if (!isReceive()) {
            return quickActions;
        }
        quickActions.add(QuickActionType.COPY);
        if (!TextUtils.isEmpty(message.sendUserId)) {
            if (ChatApiManager.getInstance().getGame().isShieldFriend(message.sendUserId)) {
                quickActions.add(QuickActionType.UNSHIELD);
            } else {
                quickActions.add(QuickActionType.SHIELD);
            }
        }
        quickActions.add(QuickActionType.REPORT_PHOTO);
        quickActions.add(QuickActionType.REPORT_MESSAGE);
        return quickActions;
    }
    //message是不是一样的
    @Override
    public boolean isEqualsMessage(IMessage sendMessage) {
        // Delegates to MessageHelper, unlike equals, which compares only message ids.
        return MessageHelper.isEqualMessage(this, sendMessage);
    }

    public MessageExtraSpan getMessageSpan() {
        return messageSpan;
    }

    /**
     * Click span whose stored content is the command string handed to the game's
     * specialMessageClick after the chat frame is hidden.
     */
    class ECKClickableSpan extends ClickableSpan {
        private String content;

        public ECKClickableSpan(String content) {
            this.content = content;
        }

        /**
         * Overriding without calling super keeps ClickableSpan's default link colour and underline
         * from being applied, so colour spans on the same range stay visible.
         */
        final public void updateDrawState(TextPaint paint) {
            paint.setUnderlineText(false);//去掉下划线
        }

        @Override
        final public void onClick(View v) {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            FragmentUtil.get().hideChatFrameLayout();
            SDKLog.d(getClass().getSimpleName(), "UnityFunAPI,specialMessageClick,content:" + content);
            UnityManager.get().getAPI().specialMessageClick(content);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality needs the same runtime class and the same message id, so a Message and a
        // LastMessage for one id are not equal; hashCode hashes that same id.
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BaseMessage msg = (BaseMessage) obj;
        return getMessageId().equals(msg.getMessageId());
    }

    @Override
    public int hashCode() {
        return getMessageId().hashCode();
    }

    /**
     * wrap, wrapLastMessage and wrapDraftMessage each choose a concrete subclass; the draft
     * variant takes a channel rather than a message.
     */
    public static IMessage wrap(ECKMessageInfo message) {
        return new Message(message);
    }

    public static IMessage wrapLastMessage(ECKMessageInfo message) {
        return new LastMessage(message);
    }

    public static IMessage wrapDraftMessage(ECKChannelController channel) {
        return new DraftMessage(channel);
    }

}

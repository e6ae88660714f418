/*
 * Supplies the chat UI's display text, images and click handlers for conversations and messages.
 * Conversation list rows come from getConversationTitle and getConversationContent, which catch
 * every exception and return whatever text was built so far. Message bubbles are filled by the
 * set*Content methods, which read a BaseMessage's MessageExtraSpan and resolve drawable names
 * against the SDK context. isShowTimeTip decides whether a time divider appears between two
 * messages, and getTime turns a timestamp into a relative or calendar label.
 */
package com.cyvalia.ui.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.cyvalia.data.model.impl.extra.ImageInfo;
import com.cyvalia.data.model.impl.message.BaseMessage;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.ui.dynamic.DynamicUIManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.api.UIApi;
import com.dalrolio.ecg.chatui.ui.manager.UIManager;
import com.dalrolio.ecg.chatui.view.MessageDragonMateItemView;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.dalrolio.ecg.chatui.view.MessageShareItemView;
import com.dalrolio.ecg.chatui.view.MessageSystemTipItemView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.DragonMateMessageItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.ShareMessageItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.SystemTipMessageItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import skin.support.content.res.SkinCompatResources;

public class UIApiImpl implements UIApi {

    private static final String TAG = "UIApiImpl";

    @Override
    public void checkSkinInit(Context context) {
        // Skin setup is handed to the DynamicUIManager singleton; nothing is kept here.
        DynamicUIManager.getInstance().checkSkinInit(context);
    }

    @Override
    public Spannable getConversationTitle(IConversation conversation) {
        // Errors are logged rather than thrown, so callers always get a non-null builder, which is
        // empty when the conversation, its recipient or the recipient's name is missing.
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        try {
            if (conversation == null || conversation.getRecipient() == null) {
                throw new IllegalArgumentException("Conversation or Recipient is null!");
            }
            if (TextUtils.isEmpty(conversation.getRecipient().getName())) {
                throw new IllegalArgumentException("Recipient name is null!");
            }
            spannableString.append(conversation.getRecipient().getName());
        } catch (Exception e) {
            SDKLog.d(TAG, "getConversationTitle", e);
        }
        return spannableString;
    }

    @Override
    public Spannable getConversationContent(IConversation conversation) {
        // The text is built in order, an optional sender prefix and then the body; if anything
        // throws, the partial text built so far is still returned.
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        try {
            if (conversation == null || conversation.getLastMessage() == null) {
                throw new IllegalArgumentException("Conversation or LastMessage is null!");
            }

            IMessage msg = conversation.getLastMessage();

            IFriend speaker = null;
            // Only group chats get a prefix: a received message shows the sender name plus " : "
            // when that name is non-empty, and a sent message shows a localized label plus " : ".
            if (!conversation.isSingle()) {
                //群聊时显示 发送者 + : + 消息内容
                if (msg.isReceive()) {
                    speaker = msg.getSender();

                    if (speaker != null && !TextUtils.isEmpty(speaker.getName())) {
                        spannableString.append(speaker.getName()).append(" : ");
                    }
                } else {
                    spannableString.append(LanguageManager.getLangKey("105347")).append(" : ");
                }
            }

            // Special messages are checked before any type, so a special draft or audio message
            // shows its special content instead.
            if (msg.isSpecialMessage()) {
                //特殊消息显示特殊内容
                spannableString.append(msg.getSpecialContent().toString());
            } else {
                // The type decides the preview: drafts and emoji show their raw content, audio
                // shows a localized label in brackets, and types not listed here go through
                // getMessageContent.
                if (IMessage.Type.DRAFT == msg.getType()) {
                    //草稿消息直接显示文本
                    spannableString.append(msg.getContent());
                } else if (IMessage.Type.AUDIO == msg.getType()) {
                    //[语音消息]
                    spannableString.append("[" + LanguageManager.getLangKey("132156") + "]");
                } else if (IMessage.Type.EMOJ == msg.getType()) {
                    spannableString.append(msg.getContent());
                } else if (IMessage.Type.MEMBER_ATTRIBUTE == msg.getType()) {
                    spannableString.append(getAttributeContent(msg,false));
                } else if (IMessage.Type.TIP == msg.getType()) {
                    //群提示消息
                    String content = msg.getContent();
                    // A tip replaces the builder, so in a group chat any sender prefix already
                    // appended is dropped and only the tip text shows.
                    spannableString = new SpannableStringBuilder();
                    spannableString.append(content);
                } else {
                    spannableString.append(getMessageContent(msg));
                }
            }

        } catch (Exception e) {
            SDKLog.d(TAG, "getConversationContent", e);
        }

        return spannableString;
    }

    @Override
    public Spannable getAttributeContent(IMessage message, boolean isSimple) {
        return null;
    }

    @Override
    public String getMessageTitle(IMessage message) {
        return message.getTitle();
    }

    @Override
    public String getAppExtra(IMessage message) {
        return message.getAppExtra();
    }

    @Override
    public Spannable getAttributeTitle(IMessage message) {
        return null;
    }

    @Override
    public Spannable getMessageContent(IMessage msg) {
        // Empty content is checked before the special flag, so a special message with empty
        // content still yields an empty span rather than its special content.
        if (msg == null || TextUtils.isEmpty(msg.getContent())) {
            SpannableString messageContent = new SpannableString("");
            return messageContent;
        }

        if (msg.isSpecialMessage()) {
            return msg.getSpecialContent();
        }

        return new SpannableString(msg.getContent());
    }

    @Override
    public Spannable getErrorTip(IMessage msg) {
        return null;
    }

    @Override
    public void setDragonContent(MessageDragonMateItemView dragonView, DragonMateMessageItem item) {
        // Each guard returns silently and leaves the view unchanged. The text is set before the
        // image lookup, so a message without image info still shows its title and content.
        if (dragonView == null) {
            return;
        }
        if (item == null || item.getMessage() == null) {
            return;
        }
        if (!(item.getMessage() instanceof BaseMessage)) {
            return;
        }
        BaseMessage message = ((BaseMessage) item.getMessage());
        MessageExtraSpan messageExtraSpan = message.getMessageSpan();
        if (messageExtraSpan == null || messageExtraSpan.getMessageExtra() == null) {
            return;
        }

        dragonView.setDragonMateContent(messageExtraSpan.getTitle(), messageExtraSpan.getContent());

        ImageInfo imageInfo = messageExtraSpan.getMessageExtra().getImageInfo();
        if (imageInfo == null) {
            return;
        }

        int selfDragonID, targetDragonID;

        Context context = ChatSDKManager.get().getContext();
        String defaultSelfDragonID = "dragon_icon_n_default";
        String defaultTargetDragonID = "ecgnc_icon_other_dragon_gray_default";

        // Drawable names are a base name plus a side suffix: the own dragon uses the message's
        // side and the mate the opposite one. Example: owner "red" on a received message looks up
        // "red_left", while the mate gets a "_right" name.
        String selfDragonImageName = imageInfo.getDragonMatingMessage().getDragonOwner() + getDragonPrefix(message.isReceive());
        selfDragonID = UIManager.getDrawableId(context, selfDragonImageName);

        // getDrawableId gives 0 when no resource matches, which switches to the default own-dragon
        // image for the same side.
        if (selfDragonID == 0) {
            selfDragonImageName = defaultSelfDragonID + getDragonPrefix(message.isReceive());
            selfDragonID = UIManager.getDrawableId(context, selfDragonImageName);
        }

        String targetDragonImageName;
        // With no mate named, the mate background image is used, falling back to a gray default;
        // with a mate named, a missing image falls back to the default own-dragon name with the
        // mate's side suffix.
        if (TextUtils.isEmpty(imageInfo.getDragonMatingMessage().getDragonMate())) {
            targetDragonImageName = imageInfo.getDragonMatingMessage().getDragonMateBg() + getDragonPrefix(!message.isReceive());
            targetDragonID = UIManager.getDrawableId(context, targetDragonImageName);
            if (targetDragonID == 0) {
                defaultTargetDragonID += getDragonPrefix(!message.isReceive());
                targetDragonID = UIManager.getDrawableId(context, defaultTargetDragonID);
            }
        } else {
            targetDragonImageName = imageInfo.getDragonMatingMessage().getDragonMate() + getDragonPrefix(!message.isReceive());
            targetDragonID = UIManager.getDrawableId(context, targetDragonImageName);
            if (targetDragonID == 0) {
                defaultSelfDragonID += getDragonPrefix(!message.isReceive());
                targetDragonID = UIManager.getDrawableId(context, defaultSelfDragonID);
            }
        }


        // The type and icon names are used as they are, with no side suffix and no fallback, so a
        // missing resource passes 0 to the view.
        int topID = UIManager.getDrawableId(context, imageInfo.getDragonMatingMessage().getDragonType());
        int bottomID = UIManager.getDrawableId(context, imageInfo.getDragonMatingMessage().getDragonIcon());

        dragonView.setDragonImage(selfDragonID, targetDragonID, topID, bottomID);
    }

    /**
     * Received messages pass true and get "_left"; the dragon mate image passes the negation, so
     * it always lands on the other side.
     */
    private String getDragonPrefix(boolean isLeft) {
        return isLeft ? "_left" : "_right";
    }

    @Override
    public void setShareContent(MessageShareItemView dragonView, ShareMessageItem item) {
        // The item's message must be a BaseMessage: it is cast without a check, and a null item or
        // message throws.
        Context context = ChatSDKManager.get().getContext();
        BaseMessage message = ((BaseMessage) item.getMessage());
        MessageExtraSpan messageExtraSpan = message.getMessageSpan();
        if (messageExtraSpan == null || messageExtraSpan.getMessageExtra() == null) {
            return;
        }

        ImageInfo imageInfo = messageExtraSpan.getMessageExtra().getImageInfo();
        if (imageInfo == null) {
            return;
        }

        // Bubble images use the same side suffix as the own dragon image; each drawable stays null
        // when its name is empty, and the view receives the nulls as they are.
        String bubbleTopImageName = imageInfo.getGameShareMessage().getBubbleTopImage() + getDragonPrefix(message.isReceive());
        String bubbleBottomImageName;
        Drawable bubbleTopImage = null;
        Drawable bubbleBottomImage = null;
        Drawable rightIconImage = null;
        String rightIconImageName;
        SDKLog.d(TAG, "bubbleTopImage：" + bubbleTopImageName);

        if (!TextUtils.isEmpty(bubbleTopImageName)) {
            bubbleTopImage = SkinCompatResources.getDrawable(context, bubbleTopImageName);
        }

        bubbleBottomImageName = imageInfo.getGameShareMessage().getBubbleBottomImage() + getDragonPrefix(message.isReceive());
        SDKLog.d(TAG, "bubbleBottomImage：" + bubbleBottomImageName);

        if (!TextUtils.isEmpty(bubbleBottomImageName)) {
            bubbleBottomImage = SkinCompatResources.getDrawable(context, bubbleBottomImageName);
        }

        // The right-hand icon name is used without a side suffix.
        rightIconImageName = imageInfo.getGameShareMessage().getRightIconImageName();
        SDKLog.d(TAG, "rightIconImageName：" + rightIconImageName);

        if (!TextUtils.isEmpty(rightIconImageName)) {
            rightIconImage = SkinCompatResources.getDrawable(context, rightIconImageName);
        }


        // Text and images are set only after the extra and image info checks pass; otherwise the
        // view keeps its previous content.
        dragonView.setShareContent(messageExtraSpan.getTitle(), messageExtraSpan.getContent(), messageExtraSpan.getEndTimeInfo());


        dragonView.setShareImage(bubbleTopImage, bubbleBottomImage, rightIconImage);
    }

    @Override
    public void setSystemTipContent(MessageSystemTipItemView item, SystemTipMessageItem systemTipItem) {
        // The message is cast without a check, so it must be a BaseMessage; only the span's
        // content and background color are used, and a missing span leaves the tip view unchanged.
        BaseMessage message = ((BaseMessage) systemTipItem.getMessage());

        MessageExtraSpan messageExtraSpan = message.getMessageSpan();
        if (messageExtraSpan == null) {
            return;
        }

        item.setTipContent(messageExtraSpan.getContent(), messageExtraSpan.getContentBackgroundColor());
    }

    @Override
    public boolean isShowTimeTip(IMessage msg, IMessage pre) {
        // A missing neighbor always shows the divider. Otherwise it shows only when the gap is
        // strictly over five minutes (300000 ms): a gap of exactly 300000 gives none, while 300001
        // gives one.
        if (msg == null || pre == null) {
            return true;
        }

        return (msg.getTime() - pre.getTime() > 1000L * 60 * 5);
    }

    @Override
    public String getTime(long time) {
        // A time of 0 yields an empty string. Past times take the first bucket they fit, smallest
        // first: under a minute, under an hour, under a day, under seven days, else the date.
        // Times at or after now fail every nowTime > time test and get the date form.
        long nowTime = System.currentTimeMillis();
        String timeDesc = "";
        if (time != 0) {
            //1分钟内
            if (nowTime > time && (nowTime - time) < 1000 * 60) {
                timeDesc = LanguageManager.getLangKey("112136");
            }
            //60分钟内
            else if (nowTime > time && (nowTime - time) < 1000 * 60 * 60) {
                // Whole minutes rounded down; example: 90000 ms ago gives 90000 / 60000 = 1, which
                // is shown before the localized unit text.
                int minute = (int) (nowTime - time) / (1000 * 60);
                timeDesc = minute + LanguageManager.getLangKey("112137");
            }
            //24小时内
            else if (nowTime > time && (nowTime - time) < 1000 * 60 * 60 * 24) {
                int hour = (int) (nowTime - time) / (1000 * 60 * 60);
                timeDesc = LanguageManager.getLangKey("3200099", "" + hour);
            }
            //七天内
            else if (nowTime > time && (nowTime - time) < 1000 * 60 * 60 * 24 * 7) {
                // Whole days rounded down; example: 3.5 days ago gives 3, passed into the
                // localized template as a string.
                int day = (int) ((nowTime - time) / (1000 * 60 * 60 * 24));
                timeDesc = LanguageManager.getLangKey("3200097", "" + day);
            }
            //7天以外
            else {
                Date date = new Date(time);

                // Dates are formatted as yyyy-MM-dd in the device's default locale and time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String dateStr = format.format(date);

                timeDesc = dateStr;
            }

        }
        return timeDesc;
    }

    @Override
    public View.OnClickListener getMessageClick(MessageItemView itemView, IMessage message) {
        // A new listener is created on each call, bound to this item view and message.
        return new MessageClick(itemView, message);
    }

}

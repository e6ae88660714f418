/*
 * Turns the app-specific extra data on a channel message into styled, clickable text. The extra is
 * parsed from message.appExtra the first time any accessor needs it and cached in messageExtra, so
 * the accessors can be called in any order. Title and content strings are resolved by a type code:
 * plain text, language key or game dialog. They are then colored from color strings and given
 * clickable spans that pass a click parameter to the game. Any exception while building the title
 * or content gives an empty spannable instead.
 */
package com.cyvalia.ui.impl;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.lanvetor.channel.ECKMessageInfo;
import com.cyvalia.data.model.impl.extra.ContentInfo;
import com.cyvalia.data.model.impl.extra.MessageExtra;
import com.cyvalia.data.model.impl.extra.ReplaceWord;
import com.cyvalia.data.model.impl.extra.SpecialWord;
import com.cyvalia.data.model.impl.extra.TitleInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.data.extra.EndTimeInfo;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;

import java.util.List;

public class MessageExtraSpan {

    private static final String TAG = "MessageExtraSpan";

    /**
     * Parsed form of message.appExtra; it stays null until the first accessor runs.
     */
    private MessageExtra messageExtra;
    private ECKMessageInfo message;

    public MessageExtraSpan(ECKMessageInfo message) {
        this.message = message;
    }

    public MessageExtra getMessageExtra() {
        if (messageExtra == null) {
            messageExtra = MessageExtra.create(message.appExtra);
        }
        return messageExtra;
    }

    /**
     * A message counts as special when its extra carries content info. The parse is cached the
     * same way as in getMessageExtra.
     */
    public boolean isSpecialMessage() {
        if (messageExtra == null) {
            messageExtra = MessageExtra.create(message.appExtra);
        }
        return messageExtra != null && messageExtra.getContentInfo() != null;
    }

    public Spannable getTitle() {
        try {
            if (message == null || message.appExtra == null) {
                return new SpannableString("");
            }
            if (messageExtra == null) {
                messageExtra = MessageExtra.create(message.appExtra);
            }
            // If the parse returned null, this call throws, and the catch turns that into empty
            // text.
            TitleInfo titleInfo = messageExtra.getTitleInfo();
            if (titleInfo == null) {
                return new SpannableString("");
            }
            String content = getContent(titleInfo.getContent(), titleInfo.getContentType());
            if (TextUtils.isEmpty(content)) {
                return new SpannableString("");
            }

            SpannableStringBuilder spannable = new SpannableStringBuilder(content);
            // The title gets only a text color over its full length, with no background or click
            // span.
            setSpan(spannable, 0, content.length(), titleInfo.getTextColor(), null);
            return spannable;
        } catch (Exception e) {
            SDKLog.e(TAG, "getTitle err:", e);
            return new SpannableString("");
        }
    }

    public EndTimeInfo getEndTimeInfo() {
        if (messageExtra == null) {
            messageExtra = MessageExtra.create(message.appExtra);
        }
        return messageExtra == null ? null : messageExtra.getEndTimeInfo();
    }

    public String getContentBackgroundColor() {
        if (message == null || message.appExtra == null) {
            return "";
        }

        if (messageExtra == null) {
            messageExtra = MessageExtra.create(message.appExtra);
        }
        if (messageExtra == null) {
            return "";
        }
        ContentInfo contentInfo = messageExtra.getContentInfo();
        if (contentInfo == null) {
            return "";
        }
        // The color string is returned as stored, unparsed.
        return contentInfo.getBackgroundColor();
    }

    public Spannable getContent() {
        try {
            if (message == null || message.appExtra == null) {
                return new SpannableString("");
            }
            if (messageExtra == null) {
                messageExtra = MessageExtra.create(message.appExtra);
            }

            ContentInfo contentInfo = messageExtra.getContentInfo();
            if (contentInfo == null) {
                return new SpannableString("");
            }
            // The message body is the template; content info supplies only its type code, styling
            // and substitution words.
            String content = getContent(message.messageContent, contentInfo.getContentType());
            SDKLog.d(TAG, "messageContent------------" + message.messageContent);
            SDKLog.d(TAG, "ContentType------------" + contentInfo.getContentType());
            SDKLog.d(TAG, "content------------" + content);
            if (TextUtils.isEmpty(content)) {
                return new SpannableString("");
            }

            List<ReplaceWord> replaceWords = contentInfo.getReplaceWords();
            List<SpecialWord> specialWords = contentInfo.getSpecialWords();

            // The first pass fills placeholders by list index. For example, template "{0} beat
            // {1}" with words "Ann" and "Bo" becomes "Ann beat Bo". Every occurrence of a
            // placeholder is replaced, and a null word keeps its placeholder.
            if (replaceWords != null && !replaceWords.isEmpty()) {
                for (int i = 0; i < replaceWords.size(); i++) {
                    ReplaceWord word = replaceWords.get(i);

                    if (word != null) {
                        String replaceStr = getContent(word.getContent(), word.getContentType());
                        if (replaceStr == null) {
                            replaceStr = "";
                        }
                        // The resolved text is stored back with type 1 (plain string). The second
                        // pass below then reads it unchanged instead of resolving the key or game
                        // dialog again.
                        word.setContent(replaceStr, 1);
                        content = content.replace("{" + i + "}", replaceStr);
                    }
                }
            }
            SpannableStringBuilder spannable = new SpannableStringBuilder(content);

            if (replaceWords != null && !replaceWords.isEmpty()) {
                for (ReplaceWord word : replaceWords) {
                    if (word == null) {
                        continue;
                    }
                    String replaceStr = getContent(word.getContent(), word.getContentType());
                    // Spans mark only the first occurrence of the text. In "Ann met Ann", a word
                    // "Ann" is styled on 0..3 only.
                    int start = content.indexOf(replaceStr);
                    if (start < 0) {
                        continue;
                    }
                    int end = start + replaceStr.length();
                    setSpan(spannable, start, end, word.getTextColor(), word.getBackgroundColor());
                    if (word.canClick()) {
                        setClickSpan(spannable, start, end, word.getClickParam());
                    }
                }
            }

            // Special words are not substituted. They style text already in the final content and
            // are located the same way, by first occurrence.
            if (specialWords != null && !specialWords.isEmpty()) {

                for (SpecialWord word : specialWords) {
                    if (word == null) {
                        continue;
                    }

                    String replaceStr = getContent(word.getContent(), word.getContentType());
                    int start = content.indexOf(replaceStr);
                    if (start < 0) {
                        continue;
                    }
                    int end = start + replaceStr.length();
                    setSpan(spannable, start, end, word.getTextColor(), word.getBackgroundColor());
                    if (word.canClick()) {
                        setClickSpan(spannable, start, end, word.getClickParam());
                    }
                }
            }

            // The whole-message click span is added last and covers the full text, on top of any
            // word-level spans.
            if (contentInfo.canClick()) {
                setClickSpan(spannable, 0, content.length(), contentInfo.getClickParam());
            }

            return spannable;
        } catch (Exception e) {
            SDKLog.e(TAG, "getContent err:", e);
            return new SpannableString("");
        }
    }

    /**
     * Type 1 returns the text as is, 2 looks it up as a language key, and 3 asks the game for a
     * dialog string. Other codes, and null or empty text, are returned unchanged.
     */
    private String getContent(String content, int type) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }

        if (type == 1) {// String
            return content;
        }

        if (type == 2) {// STRING_ID
            return LanguageManager.getLangKey(content);
        }

        if (type == 3) {// game object
            return UnityManager.get().getAPI().getDialogFromGameXml(content);
        }
        return content;
    }

    /**
     * A bad background color throws up to the caller, where getContent then returns empty text; a
     * bad text color is only logged. SPAN_EXCLUSIVE_INCLUSIVE lets the background extend over text
     * inserted later at the span's end.
     */
    private void setSpan(SpannableStringBuilder spannable, int start, int end, String textColor, String backgroundColor) {
        if (!TextUtils.isEmpty(backgroundColor)) {
            int color = Color.parseColor(backgroundColor);
            spannable.setSpan(new BackgroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        if (!TextUtils.isEmpty(textColor)) {
            try {
                int color = Color.parseColor(textColor);
                spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e) {
                SDKLog.e(TAG, "" + e.getMessage());
            }
        }
    }

    private void setClickSpan(SpannableStringBuilder spannable, int start, int end, String content) {
        // No span is added for an empty parameter, so a clickable word without one stays plain.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        MessageClickableSpan clickSpan = new MessageClickableSpan(content);
        spannable.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Each span keeps its own click parameter, so overlapping spans forward different values.
     */
    class MessageClickableSpan extends ClickableSpan {
        private String content;

        public MessageClickableSpan(String content) {
            this.content = content;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Because super is not called, ClickableSpan's default link color is skipped too, and
            // any ForegroundColorSpan decides the text color.
            ds.setUnderlineText(false);
        }

        /**
         * Implements the {@link View.OnClickListener} callback.
         */
        @Override
        public void onClick(final View widget) {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            // The chat frame is hidden before the parameter goes to the game, as in the
            // DRAGON_MATE path of MessageClick.
            FragmentUtil.get().hideChatFrameLayout();
            UnityManager.get().getAPI().specialMessageClick(content);
            SDKLog.d(getClass().getSimpleName(), "UnityFunAPI,specialMessageClick,content:" + content);
        }
    }

}

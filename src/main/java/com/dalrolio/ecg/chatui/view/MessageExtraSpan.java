/*
 * Builds styled, clickable text for messages that carry app extra data: a colored title, and a
 * content body decorated with colors, placeholder replacements, highlighted words and click
 * targets. getContent resolves the original or translated text and, when a switch is on, expands
 * @-mentions. It then adds spans in a fixed order: whole-text colors, replacement words, special
 * words, and last a whole-text click span. Placeholders of the form {i} are rewritten in the text
 * itself, while special words only gain spans over text that already exists. getTitle and
 * getContent return an empty SpannableString instead of throwing when data is missing or span
 * building fails.
 */
package com.dalrolio.ecg.chatui.view;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.ContentInfo;
import com.dalrolio.ecg.chat.core.model.extra.EndTimeInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.ReplaceWord;
import com.dalrolio.ecg.chat.core.model.extra.SpecialWord;
import com.dalrolio.ecg.chat.core.model.extra.TitleInfo;
import com.dalrolio.ecg.chatui.manager.FriendAtManager;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * AppExtra扩展显示
 */
public class MessageExtraSpan {

    private static final String TAG = "MessageExtraSpan";
    /**
     * Must be non-null for getMessageExtra, getEndTimeInfo and the is* checks, which dereference
     * it directly; getTitle, getContent and getContentBackgroundColor tolerate null.
     */
    private MessageInfo message;

    public MessageExtraSpan(MessageInfo message) {
        this.message = message;
    }


    public MessageInfoExtra getMessageExtra(){
        return message.getAppExtra();
    }

    /**
     * True only when the extra has a ContentInfo, the object that supplies getContent's colors,
     * word rules and click parameter.
     */
    public boolean isSpecialMessage(){
        return message.getAppExtra() != null && message.getAppExtra().getContentInfo() != null;
    }

    public boolean isAtFriendMessage() {
        return message.getAppExtra() != null && message.getAppExtra().getAtUsers() != null && !message.getAppExtra().getAtUsers().isEmpty();
    }

    /**
     * 获取标头内容
     * @return content
     */
    public Spannable getTitle(){
        try {
            if(message==null ||message.getAppExtra() == null){
                return new SpannableString("");
            }
            TitleInfo titleInfo = message.getAppExtra().getTitleInfo();
            if (titleInfo == null) {
                return new SpannableString("");
            }
            String result = MessageHelper.getContent(titleInfo.getContent(),titleInfo.getContentType());

            if(TextUtils.isEmpty(result)){
                return new SpannableString("");
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(result);
            // The title is colored across its whole length with its text color and gets no
            // background. An empty or missing title yields an empty SpannableString.
            setSpan(spannableStringBuilder, 0, result.length(), titleInfo.getTextColor(),null);
            return spannableStringBuilder;
        } catch (Exception e){
            SDKLog.e(TAG, "getTitle err:",e);
        }

        return new SpannableString("");
    }

    public EndTimeInfo getEndTimeInfo(){
        if(message.getAppExtra()==null){
            return null;
        }
        return message.getAppExtra().getEndTimeInfo();
    }

    /**
     * Returns an empty string when the message, extra or content info is missing; otherwise it
     * returns ContentInfo's value unchanged.
     */
    public String getContentBackgroundColor(){
        if(message != null) {
            if(message.getAppExtra() == null) {
                return "";
            }
            ContentInfo contentInfo = message.getAppExtra().getContentInfo();
            if(contentInfo==null){
                return "";
            }
            return contentInfo.getBackgroundColor();
        }
        return "";
    }

    /**
     * 获取具体消息内容
     * @return content
     */
    public Spannable getContent(){
        return getContent(false);
    }


    public Spannable getTranslateContent(){
        return getContent(true);
    }

    /**
     * The translated and original variants differ only in which text is passed to MessageHelper.
     * Without a ContentInfo, content type 1 is used.
     */
    public Spannable getContent(boolean isTranslatedContent){
        try {
            if(message == null || message.getAppExtra() == null) {
                return new SpannableString("");
            }
            ContentInfo contentInfo = message.getAppExtra().getContentInfo();
            // With the isSDKVersion180Enable switch off, a message lacking ContentInfo gets no
            // content at all. With it on, the plain text is still shown after mention handling.
            if(!SwitchManager.get().isSDKVersion180Enable() && contentInfo==null){
                return new SpannableString("");
            }

            String originContent ;
            if(isTranslatedContent) {
                originContent = MessageHelper.getContent(message.getTranslatedMessage(),
                        contentInfo == null ? 1 : contentInfo.getContentType());
            } else {
                originContent = MessageHelper.getContent(message.getContent(),
                        contentInfo == null ? 1 : contentInfo.getContentType());
            }
            if(TextUtils.isEmpty(originContent)){
                return new SpannableString("");
            }

            final SpannableStringBuilder originContentBuilder ;
            if(SwitchManager.get().isSDKVersion180Enable()){
                // The mention replacement is told whether the message came from someone else by
                // negating isSelfMessage.
                originContentBuilder = FriendAtManager.get().replaceAtMessage(originContent, message.getAppExtra(), !MessageHelper.isSelfMessage(message), FriendAtManager.TYPE_SPAN_MESSAGE_CONTENT);
            } else {
                originContentBuilder = new SpannableStringBuilder(originContent);
            }
            // Without ContentInfo there are no color, word or click rules, so the text is returned
            // after mention handling only.
            if (contentInfo == null) {
                return originContentBuilder;
            } else {
                // When game text colors are disabled, the text is forced to black with no
                // background, and the ContentInfo colors are ignored.
                if(SwitchManager.get().isGameMessageTextColorEnable()) {
                    buildTextAndBackgroundColorSpan(originContentBuilder, 0, originContentBuilder.length(), contentInfo.getTextColor(), contentInfo.getBackgroundColor());
                } else {
                    buildTextAndBackgroundColorSpan(originContentBuilder, 0, originContentBuilder.length(), "#000000", null);
                }
            }

            // Replacement runs first so that special words can also be found inside substituted
            // text, and so that the final click span covers the text's final length.
            buildReplaceWordSpan(originContentBuilder, contentInfo.getReplaceWords());
            buildSpecialWordSpan(originContentBuilder, contentInfo.getSpecialWords());
            if(contentInfo.canClick()) {
                buildClickSpan(originContentBuilder, 0, originContentBuilder.length(), contentInfo.getClickParam());
            }

            return originContentBuilder;
        } catch (Exception e){
            // Any exception, for example from an unparsable background color, is logged and
            // produces an empty result.
            SDKLog.e(TAG, "getContent err:",e);
        }
        return new SpannableString("");
    }

    
    /**
     * Same steps as buildTextAndBackgroundColorSpan. Only the foreground parse is guarded, so an
     * unparsable background color string throws to getTitle's catch.
     */
    private void setSpan(SpannableStringBuilder builder, int start, int end, String color, String backgroundColor) {
        if(!TextUtils.isEmpty(backgroundColor)){
            int backColor = Color.parseColor(backgroundColor);
            builder.setSpan(new BackgroundColorSpan(backColor), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if(!TextUtils.isEmpty(color)){
            try{
                int foregroundColor = Color.parseColor(color);
                builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e){
                SDKLog.e(TAG,""+e.getMessage());
            }
        }
    }

    /**
     * Half-open character range [start, end) of one literal match, as reported by Matcher.
     */
    private static final class Range {
        public final int start;
        public final int end;

        public Range(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    private void buildReplaceWordSpan(SpannableStringBuilder originContentBuilder, List<ReplaceWord> replaceWordList) {
        if(replaceWordList==null || replaceWordList.isEmpty()){
            return;
        }

        // The loop index is the placeholder number, so list position matters: the entry at index 0
        // replaces every {0}, and the entry at index 1 every {1}.
        for(int i =0;i<replaceWordList.size();i++){
            ReplaceWord replaceWords = replaceWordList.get(i);
            if(replaceWords==null){
                continue;
            }

            // The text is read again for each entry, so match positions reflect replacements
            // already made by earlier entries.
            String originContent = originContentBuilder.toString();

            String targetContent = MessageHelper.getContent(replaceWords.getContent(),replaceWords.getContentType());
            // A null replacement becomes an empty string, which deletes the placeholder.
            if(targetContent == null){
                targetContent = "";
            }
            String findStr = "{" + i + "}";

            // Matches are found before any replacement, so offset adds up the length change of
            // earlier replacements for this entry. Example: with "{0} and {0}" and target "Alice",
            // the first match 0..3 becomes 0..5 and offset becomes 2; the second match 8..11
            // shifts to 10..13, and its new text spans 10..15.
            int offset = 0;
            List<Range> allRegexRange = findAllRegexRange(originContent, findStr);
            for (Range range : allRegexRange) {
                int targetStart = range.start + offset;
                int targetEnd = range.end + offset;
                originContentBuilder.replace(range.start + offset, range.end + offset, targetContent);
                offset += (targetContent.length() - findStr.length());
                targetEnd += (targetContent.length() - findStr.length());
                //设置替换后文字样式
                buildTextAndBackgroundColorSpan(originContentBuilder, targetStart, targetEnd, replaceWords.getTextColor(), replaceWords.getBackgroundColor());
                if(replaceWords.canClick()) {
                    buildClickSpan(originContentBuilder, targetStart, targetEnd, replaceWords.getClickParam());
                }
            }
        }
    }

    private void buildSpecialWordSpan(SpannableStringBuilder originContentBuilder, List<SpecialWord> specialWordList) {
        if(specialWordList==null||specialWordList.isEmpty()){
            return;
        }

        // Read once, because special words only add spans and never change the text, so every
        // found range stays valid.
        String originContent = originContentBuilder.toString();

        for(SpecialWord specialWord : specialWordList){
            if(specialWord==null){
                continue;
            }
            String findStr = MessageHelper.getContent(specialWord.getContent(),specialWord.getContentType());
            // Every literal occurrence gets the word's colors and, if clickable, its click span.
            List<Range> ranges = findAllRegexRange(originContent, findStr);
            for(Range range : ranges){
                buildTextAndBackgroundColorSpan(originContentBuilder, range.start, range.end, specialWord.getTextColor(), specialWord.getBackgroundColor());
                if(specialWord.canClick()) {
                    buildClickSpan(originContentBuilder, range.start, range.end, specialWord.getClickParam());
                }
            }
        }
    }

    /**
     * The background span is EXCLUSIVE_INCLUSIVE, so it also covers text later inserted at its
     * end; the foreground span is EXCLUSIVE_EXCLUSIVE. An unparsable font color is logged and
     * skipped, but an unparsable background color throws.
     */
    private void buildTextAndBackgroundColorSpan(SpannableStringBuilder spannableStringBuilder, int start, int end, String fontColor, String backgroundColor){
        if(!TextUtils.isEmpty(backgroundColor)){
            int backColor = Color.parseColor(backgroundColor);
            spannableStringBuilder.setSpan(new BackgroundColorSpan(backColor), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if(!TextUtils.isEmpty(fontColor)){
            try{
                int foregroundColor = Color.parseColor(fontColor);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e){
                SDKLog.e(TAG,""+e.getMessage());
            }
        }

    }

    private void buildClickSpan(SpannableStringBuilder spannableStringBuilder, int start, int end, String content){
        // An empty click parameter adds no span, so that range stays plain text.
        if (TextUtils.isEmpty(content)) return;
        spannableStringBuilder.setSpan(new MessageClickableSpan(content), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Holds the click parameter of the whole content, a replacement word or a special word.
     */
    class MessageClickableSpan extends ClickableSpan{

        private String content;

        public MessageClickableSpan(String content) {
            this.content = content;
        }



        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (TextUtils.isEmpty(content)) return;
            //隐藏聊天界面
            FragmentUtil.get().hideChatFrameLayout();
            UnityManager.get().getAPI().specialMessageClick(content);
            if(SDKLog.isDebugLoggable()) {
                SDKLog.d(getClass().getSimpleName(), "UnityFunAPI,specialMessageClick,content:" + content);
            }
        }

    }

    /**
     * The search string is passed through Pattern.quote, so it matches literally: "{0}" finds the
     * braces themselves instead of acting as a quantifier. An empty source yields no ranges.
     */
    private static List<Range> findAllRegexRange(String src, String regex) {
        List<Range> ranges = new ArrayList<>();
        if (!TextUtils.isEmpty(src)) {
            Pattern pattern = Pattern.compile(Pattern.quote(regex));
            Matcher matcher = pattern.matcher(src);
            while (matcher.find()) {
                ranges.add(new Range(matcher.start(), matcher.end()));
            }
        }
        return ranges;
    }

}

/*
 * Handles @-mentions in chat text as a singleton. In the input box it inserts "@name " text and
 * marks it with an AtFriendClickSpan. wrapMessage turns each marked mention back into the "[@]"
 * placeholder before sending. For display, replaceAtMessage and replaceAtMessageWithoutSpan fill
 * the placeholders from a list of users, and addMessageRecallAtSpan puts a recalled message back
 * into the input box. Placeholders are matched by position, so the i-th "[@]" gets the i-th user
 * and the user list must follow placeholder order. Each span stores its own start and end, worked
 * out before it is attached, and getAtColor and updateDrawState pick its color from its style
 * value.
 */
package com.dalrolio.ecg.chatui.manager;

import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

import skin.support.utils.ContextUtil;

public class FriendAtManager {

    private static final String TAG = "FriendAtManager";

    public static final String AT_STR = "@";

    public static final String AT_REPLACEMENT = "[@]";
    /**
     * The brackets are escaped so replaceFirst matches the literal "[@]"; callers pair it with
     * Matcher.quoteReplacement so a name holding "$" or "\" is inserted as plain text.
     */
    public static final String AT_REPLACEMENT_REGEX = "\\[(@)\\]"; // 转义

    public static final String USER_NAME = "userName";
    public static final String USER_ID = "userId";

    /**
     * Values 1, 2 and 7 choose an insert mode, while 3 to 6 are span styles passed to
     * AtFriendClickSpan and getAtColor.
     */
    public static final int TYPE_AT_FRIEND_LONG_CLICK = 1; // @朋友时在输入框中插入"@名字 "
    public static final int TYPE_AT_FRIEND_CHOICE_MEMBER = 2; // 在群聊信息里面选择单个群成员@其他群成员的逻辑

    public static final int TYPE_SPAN_MESSAGE_CONTENT = 3; // 聊天区域消息内容中的@
    public static final int TYPE_SPAN_MESSAGE_FLOAT = 4; // 飘字消息中的@

    public static final int TYPE_SPAN_MESSAGE_CONVERSATION = 5; // 会话列表中的@
    public static final int TYPE_SPAN_INPUTVIEW = 6; // 输入框中的@

    public static final int TYPE_AT_FRIEND_EDIT_AGAIN = 7; // @的消息撤回之后，把@的人再加回去


    public static FriendAtManager get() {
        return Instance.instance;
    }

    private static class Instance {

        public static final FriendAtManager instance = new FriendAtManager();
    }


    /**
     * @param type 1-TYPE_AT_FRIEND_LONG_CLICK    插入"@名字 "
     *             2-TYPE_AT_FRIEND_CHOICE_MEMBER 在群聊信息里面选择单个群成员@其他群成员的逻辑，只插入"名字 "
     */
    public void addAtSpan(EditText editText, String userName, String userId, int type) {
        // Type 1 builds "@name "; any other type builds only "name ", expecting the "@" to be in
        // the text already.
        StringBuilder builder = new StringBuilder();
        if (type == TYPE_AT_FRIEND_LONG_CLICK) {
            builder.append(AT_STR);
            builder.append(userName);
            builder.append(" ");
        } else {
            builder.append(userName);
            builder.append(" ");
        }
        // After inserting at the cursor, the selection end sits just past the new text, and the
        // start offsets below depend on that.
        editText.getText().insert(editText.getSelectionStart(), builder.toString());

        SpannableString spannableString = new SpannableString(editText.getText());
        int start = 0;
        if (type == TYPE_AT_FRIEND_LONG_CLICK) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "addAtSpan getSelectionEnd(): " + editText.getSelectionEnd());
            }
            // With the cursor at 0, inserting "@Ann " (5 chars) leaves the end at 5, so start = 5
            // - 5 = 0.
            start = editText.getSelectionEnd() - builder.toString().length();
        } else {
            // One extra char is taken so the span also covers the "@" before the name: with "@" at
            // 0 and "Ann " inserted at 1, end = 5 and start = 5 - 4 - 1 = 0.
            start = editText.getSelectionEnd() - builder.toString().length() - 1;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "addAtSpan getSelectionEnd()2: " + editText.getSelectionEnd());
        }

        int end = editText.getSelectionEnd();

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "addAtSpan builder: " + builder.toString());
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "addAtSpan length: " + builder.toString().length());
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "addAtSpan start: " + start);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "addAtSpan end: " + end);
        }
        int color = ContextUtil.getAppContext().getResources()
                .getColor(R.color.ecg_message_receive_at_friend_color);
        MessageAtUserInfo atUserInfo = new MessageAtUserInfo(userId, userName);
        AtFriendClickSpan clickSpan = null;
        if (type == TYPE_AT_FRIEND_LONG_CLICK) {
            // Both branches build the same input-box span; a negative start leaves the text in
            // place without a span.
            if (start >= 0 && end >= start)
                clickSpan = new AtFriendClickSpan(color, atUserInfo, start, end, false, TYPE_SPAN_INPUTVIEW);
        } else {
            if (start >= 0 && end >= start)
                clickSpan = new AtFriendClickSpan(color, atUserInfo, start, end, false, TYPE_SPAN_INPUTVIEW);
        }
        if (clickSpan != null)
            makeSpan(spannableString, clickSpan);
        // setText replaces the whole content and moves the cursor, so setSelection puts it back
        // after the mention.
        editText.setText(spannableString);
        editText.setSelection(end);
    }

    /**
     * 消息撤回，把消息里面@的人添加上去，
     * 把占位符依次替换成"@名字 "并标记成span后放回输入框
     */
    public void addMessageRecallAtSpan(EditText editText, List<MessageAtUserInfo> atUsers) {
        // The input box is written only at the end, so any exception leaves it as it was.
        try {
            String content = editText.getText().toString();
            int atSize = atUsers.size();
            List<MessageAtUserInfo> userInfos = new ArrayList<>();
            List<Range> ranges = new ArrayList<>();
            for (int i = 0; i < atSize; i++) {
                MessageAtUserInfo atUserInfo = atUsers.get(i);
                String at = "@" + atUserInfo.getUserName() + " ";
                content = content.replaceFirst(FriendAtManager.AT_REPLACEMENT_REGEX, Matcher.quoteReplacement(at));
                // The position is the first place this mention text appears in the updated
                // content; if no placeholder was left and the text is absent, start is -1 and the
                // range is skipped below.
                int start = content.indexOf(at);
                int end = start + at.length();
                Range range = new Range(start, end);
                userInfos.add(atUserInfo);
                ranges.add(range);
            }
            // Spans are attached only once all placeholders are replaced, so every stored range
            // refers to the final text.
            SpannableString spannableString = new SpannableString(content);
            int color = ContextUtil.getAppContext().getResources()
                    .getColor(R.color.ecg_message_receive_at_friend_color);
            for (int i = 0; i < atSize; i++) {
                MessageAtUserInfo atUserInfo = userInfos.get(i);
                Range range = ranges.get(i);
                int start = range.getStart();
                int end = range.getEnd();
                if (start < 0 || end < start)
                    continue;
                AtFriendClickSpan clickSpan = new AtFriendClickSpan(color, atUserInfo, start, end, false, TYPE_SPAN_INPUTVIEW);
                makeSpan(spannableString, clickSpan);
            }
            editText.setText(spannableString);
            editText.setSelection(content.length());
        } catch (Exception e) {
        }
    }

    /**
     * A start/end pair for one mention, as indices into the rebuilt content.
     */
    private static final class Range {
        private final int start;
        private final int end;

        public Range(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }

    /**
     * The span's own start and end must be valid indices in content; EXCLUSIVE_EXCLUSIVE stops
     * text typed at either edge from joining the mention.
     */
    public void makeSpan(Spannable content, AtFriendClickSpan span) {
        content.setSpan(span, span.start, span.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public String wrapMessage(EditText contentET, String content) {
        //发送前把"@名字 "替换回占位符
        Object[] spans = contentET.getText().getSpans(0, contentET.getText().length(), AtFriendClickSpan.class);
        // Spans are read from the EditText but replaced in the content argument, and
        // String.replace swaps every occurrence of each "@name " string.
        for (Object span1 : spans) {
            AtFriendClickSpan span = (AtFriendClickSpan) span1;
            String replace = "@" + span.getAtUserInfo().getUserName() + " ";
            content = content.replace(replace, FriendAtManager.AT_REPLACEMENT);
        }
        return content;
    }

    public String replaceAtMessageWithoutSpan(String content, String extra) {
        try {
            if (TextUtils.isEmpty(extra))
                return content;
            JSONObject jsonObject = new JSONObject(extra);
            if (!jsonObject.has("atUsers")) {
                return content;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("atUsers");
            List<MessageAtUserInfo> atUsers = (List<MessageAtUserInfo>) JSONHelper.fromJson(jsonArray.toString(), new TypeToken<List<MessageAtUserInfo>>() {
            }.getType());

            if (atUsers != null & !atUsers.isEmpty()) {
                int size = atUsers.size();
                for (int i = 0; i < size; i++) {
                    String at = "@" + atUsers.get(i).getUserName();
                    content = content.replaceFirst(AT_REPLACEMENT_REGEX, Matcher.quoteReplacement(at));
                }
            }
        } catch (Exception e) {
            // content is reassigned on each pass, so after an exception the placeholders replaced
            // so far stay replaced.
            SDKLog.e(TAG, "replaceMessageAt e: ", e);
        }
        return content;
    }

    /**
     * 消息接收后在内容中把占位符依次替换成"@userName "，并加上span
     *
     * @param content 含有占位符的消息内容
     * @return 替换后的内容
     */

    public SpannableStringBuilder replaceAtMessage(String content, MessageInfoExtra appExtra, boolean isReceive, int spanStyle) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "replaceAtMessage-content:" + content);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "replaceAtMessage-appExtra:" + appExtra);
            }

            // With no users listed, the content comes back unchanged, placeholders included.
            if (appExtra == null || appExtra.getAtUsers() == null || appExtra.getAtUsers().isEmpty()) { // 没有@ 任何用户
                return new SpannableStringBuilder(content);
            }

            // 获取@userName和position
            List<MessageAtUserInfo> atUsers = appExtra.getAtUsers();
            int userSize = atUsers.size();
            int start = 0;
            int end = 0;
            List<AtFriendClickSpan> userList = new ArrayList<>();
            for (int i = 0; i < userSize; i++) {
                // 获取@的坐标位置
                start = content.indexOf(FriendAtManager.AT_REPLACEMENT);
                String at = AT_STR + atUsers.get(i).getUserName() + " ";
                content = content.replaceFirst(FriendAtManager.AT_REPLACEMENT_REGEX, Matcher.quoteReplacement(at));
                end = start + at.length();
                int textColor = getAtColor(isReceive, spanStyle);

                AtFriendClickSpan span = new AtFriendClickSpan(textColor, atUsers.get(i), start, end, isReceive, spanStyle);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "replaceMessageAt span: " + span.toString());
                }
                userList.add(span);
            }

            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            for (int k = 0; k < userSize; k++) {
                AtFriendClickSpan clickSpan = userList.get(k);
                // A missing placeholder gives start -1, and the replaceFirst above then changes
                // nothing.
                if (clickSpan.start >= 0) { // 内容中找不到占位符时跳过
                    // INCLUSIVE_EXCLUSIVE lets text inserted at the start join the span, unlike
                    // the input-box spans.
                    builder.setSpan(clickSpan, clickSpan.start, clickSpan.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            return builder;
        } catch (Exception e) {
            SDKLog.e(TAG, "replaceMessageAt e: ", e);
        }
        // Reached only after an exception; it returns the content as replaced so far, without
        // spans.
        return new SpannableStringBuilder(content);
    }

    /**
     * 获取@的颜色
     * @param isReceived 是否为接收的消息
     * @param type TYPE_SPAN_MESSAGE_CONTENT=3,TYPE_SPAN_MESSAGE_FLOAT=4,TYPE_SPAN_MESSAGE_CONVERSATION=5
     * @return 颜色值，其他类型为白色
     */
    public int getAtColor(boolean isReceived, int type) {
        // -1 marks a color not yet chosen; any other type, such as 6, ends up white. As an ARGB
        // int, -1 is also opaque white.
        int textColor = -1;
        if (type == TYPE_SPAN_MESSAGE_CONTENT) {
            if (isReceived) { // 接收到的文本为特殊颜色
                textColor = ContextUtil.getAppContext().getResources()
                        .getColor(R.color.ecg_message_receive_at_friend_color);
            } else {
                textColor = ContextUtil.getAppContext().getResources()
                        .getColor(R.color.white);
            }

        } else if (type == TYPE_SPAN_MESSAGE_FLOAT) {
            textColor = ContextUtil.getAppContext().getResources()
                    .getColor(R.color.ecg_chatui_float_message_color);
        } else if (type == TYPE_SPAN_MESSAGE_CONVERSATION) {
            textColor = ContextUtil.getAppContext().getResources()
                    .getColor(R.color.ecg_conversation_at_friend_color);
        }
        if (textColor == -1) { //没有初始化
            textColor = ContextUtil.getAppContext().getResources()
                    .getColor(R.color.white);
        }

        return textColor;
    }


    /**
     * start and end are package-visible fields that makeSpan and replaceAtMessage read directly as
     * the span's range in the text.
     */
    public static class AtFriendClickSpan extends ClickableSpan {

        int color;
        int start;
        int end;
        boolean isReceive;
        int spanStyle;
        private final MessageAtUserInfo atUserInfo;

        public AtFriendClickSpan(int color, MessageAtUserInfo atUserInfo, int start, int end, boolean isReceive, int spanStyle) {
            this.color = color;
            this.atUserInfo = atUserInfo;
            this.start = start;
            this.end = end;
            this.isReceive = isReceive;
            this.spanStyle = spanStyle;
        }

        public MessageAtUserInfo getAtUserInfo() {
            return atUserInfo;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        @Override
        public void onClick(@NonNull View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The checks run in order: float style, conversation style, input-box style, then
            // friend or at-all, and last the color by message direction.
            if (spanStyle == TYPE_SPAN_MESSAGE_FLOAT) { // 飘字
                ds.setColor(color);
                ds.setFakeBoldText(true);
            } else if (spanStyle == TYPE_SPAN_MESSAGE_CONVERSATION) {
                // 会话列表保持默认颜色
            } else if (spanStyle == TYPE_SPAN_INPUTVIEW) { //输入区域的颜色统一指定
                ds.setColor(color);
            } else if ((ChatApiManager.getInstance().getFriendManager().isCurrentFriend(atUserInfo.getUserId()) || atUserInfo.isAtAll()) && color != -1) { //好友
                ds.setColor(color);
                ds.setFakeBoldText(true);
            } else {
                int textColorId = -1;
                if (isReceive) { // 接收到的文本为特殊颜色
                    textColorId = R.color.ecg_chatui_chat_message_receive_text_color;
                } else {
                    textColorId = R.color.white;
                }
                // This overwrites the stored color, so later draws and toString show the resource
                // color.
                color = ContextUtil.getAppContext().getResources().getColor(textColorId);
                ds.setColor(color);

                ds.setFakeBoldText(true);
            }
            // ClickableSpan underlines by default, and this turns that off.
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }

        @Override
        public String toString() {
            return "AtFriendClickSpan{" +
                    "color=" + color +
                    ", userName='" + atUserInfo.getUserName() + '\'' +
                    ", userId='" + atUserInfo.getUserId() + '\'' +
                    ", start=" + start +
                    ", end=" + end +
                    ", isReceive=" + isReceive +
                    ", spanStyle=" + spanStyle +
                    '}';
        }
    }
}

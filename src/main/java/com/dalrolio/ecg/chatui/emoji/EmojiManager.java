/*
 * Holds the chat emoji set and the per-friend "emoji tip" counter. At construction it loads emoji
 * groups from its providers, maps each chat emoji's text code to its Emoji, and joins all codes,
 * escaped, into one alternation regex; the text helpers (plain-text replacement, range search,
 * only-emoji test) all run on that regex. Image rendering goes to a replacer object. The tip state
 * compares a configured version and show limit, set by setConfig, with values stored in
 * SharedPreferences per current friend, and onEmojiClick advances and saves the count.
 */
package com.dalrolio.ecg.chatui.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.EditText;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.emoji.impl.ChatEmojiProvider;
import com.dalrolio.ecg.chatui.emoji.impl.ChatEmojiReplacerImpl;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.emoji.model.EmojiRange;
import com.dalrolio.ecg.chatui.emoji.model.RecentEmoji;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {
    private static final String EMOJI_FILE = "emoji_file";
    private static final String EMOJI_SHOW_TIME = "emoji_show_time_";
    private static final String EMOJI_VERSION = "emoji_version_";
    private static final String TAG = "EmojiManager";
    private static final EmojiReplacer DEFAULT_REPLACER = new ChatEmojiReplacerImpl();
    /**
     * Matches one whitespace character; isOnlyEmojis applies it with replaceAll to drop every
     * space, tab and newline.
     */
    private static final Pattern SPACE_REMOVAL = Pattern.compile("[\\s]");
    private List<EmojiGroup> emojis = new ArrayList<>();
    /**
     * Maps exact emoji text to its Emoji in insertion order; a repeated code keeps the later
     * Emoji, while the regex still lists it twice.
     */
    private Map<String, Emoji> emojiMap = new LinkedHashMap<>();
    private List<EmojiProvider> providers = new ArrayList<>();
    /**
     * Renders emoji text as images; destroy sets it to null.
     */
    private EmojiReplacer emojiReplacer = new ChatEmojiReplacerImpl();
    private RecentEmoji recentEmoji = new RecentEmojiManager(ChatUIManager.get().getContext());
    private Pattern emojiPattern;
    private String regex;
    /**
     * Always added to the regex even when no provider lists it, so it counts in
     * replaceExpressionByTxt and isOnlyEmojis, but findAllEmojis returns it only if a provider put
     * it in emojiMap.
     */
    public static final String likeStr = "[awesomeBigger]";

    private static class Instance {
        public static final EmojiManager instance = new EmojiManager();
    }

    public static EmojiManager getInstance() {
        return Instance.instance;
    }

    /**
     * The provider must be added before install runs, because install reads only the providers
     * list.
     */
    private EmojiManager() {
        initEmojiProvider();
        install();
    }

    /**
     * Configured version and show limit from setConfig, compared with the stored per-friend
     * currentVersion and currenShowTimes.
     */
    private int emojiVersion;
    private int emojiShowTimes;
    private int currentVersion;
    private int currenShowTimes;

    // 点击后：showtime+1；条件：showtime<次数

    public void setConfig(int version, int showTimes) {
        // The limit is stored one higher than given: setConfig(3, 2) sets the limit to 3, so the
        // tip shows while the count is 0, 1 or 2.
        this.emojiVersion = version;
        this.emojiShowTimes = showTimes + 1;
        initEmojiVersion(version, showTimes);
    }

    /**
     * Before setConfig every value is 0, so 0 < 0 fails and no tip shows.
     */
    public boolean isShowEmojiTip() {
        // 条件：version<=配置版本&showtime<次数
        if (currentVersion <= emojiVersion && currenShowTimes < emojiShowTimes) {
            return true;
        }
        return false;
    }

    /**
     * Counts only clicks made while the tip is visible, so the count stops at the limit and each
     * counted click is saved at once.
     */
    public void onEmojiClick() {
        if (!isShowEmojiTip()) {
            return;
        }
        currenShowTimes++;
        saveEmojiVersion(currentVersion, currenShowTimes);
    }

    /**
     * Every group is kept for display, but only CHAT groups feed the regex and map; Java
     * alternation tries alternatives left to right, so when one code is a prefix of another, the
     * earlier one in provider order wins at a given position.
     */
    private synchronized void install() {
        StringBuilder sb = new StringBuilder();
        for (EmojiProvider provider : providers) {
            for (EmojiGroup emojiGroup : provider.getEmojis()) {
                emojis.add(emojiGroup);
                if (emojiGroup.getType() == Emoji.Type.CHAT) {
                    for (Object obj : emojiGroup.getEmojis()) {
                        if (obj instanceof Emoji) {
                            Emoji emoji = (Emoji) obj;
                            sb.append(formatRegExp(emoji.getUnicode()));
                            sb.append("|");
                            emojiMap.put(emoji.getUnicode(), emoji);
                        }
                    }
                }
            }
        }

        // Added last, so it is tried after every provider emoji.
        sb.append(formatRegExp(likeStr));
        sb.append("|");

        if (sb.length() > 0) {
            // Drops the trailing "|" left by the last append, since an empty final alternative
            // would match the empty string everywhere.
            regex = sb.deleteCharAt(sb.length() - 1).toString();
            emojiPattern = Pattern.compile(regex);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "emoji patter regex: " + regex);
            }
        } else {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "emoji patter regex is null.");
            }
        }
    }

    /**
     * Clears and rebuilds from the same providers list, which release leaves in place.
     */
    public synchronized void reinstall() {
        release();
        install();
    }

    /**
     * A failing provider constructor is logged and skipped, leaving the emoji set empty apart from
     * likeStr.
     */
    private void initEmojiProvider() {
        try {
            providers.add(new ChatEmojiProvider());
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "initEmojiProvider err:", e);
            }
        }
    }

    /**
     * Returns the live list, so release or reinstall also empties a list a caller still holds.
     */
    public List<EmojiGroup> getEmojis() {
        return emojis;
    }

    public RecentEmoji getRecentEmoji() {
        return recentEmoji;
    }

    public boolean isSupportRecentEmoji() {
        return !SwitchManager.get().isDisableRecentEmoji();
    }

    public boolean isEmojiEnable() {
        return !SwitchManager.get().isDisableEmoji();
    }

    /**
     * The short overloads pass a null round; every overload hands DEFAULT_REPLACER to the replacer
     * as its last argument.
     */
    public void replaceWithImages(Context context, SpannableStringBuilder ssb, float emojiScale, float radiusPercent) {
        replaceWithImages(context, ssb, emojiScale, radiusPercent, null);
    }

    public void replaceWithImages(Context context, SpannableStringBuilder ssb, float emojiScale, float radiusPercent, RectF round) {
        emojiReplacer.replaceWithImages(context, ssb, emojiScale, radiusPercent, round, DEFAULT_REPLACER);
    }

    /**
     * Every match is replaced with the localized string for "chat00001"; content is returned
     * unchanged when emoji is switched off, the pattern is missing, or content is empty.
     */
    public String replaceExpressionByTxt(String content) {
        if (isEmojiEnable() && emojiPattern != null && !TextUtils.isEmpty(content)) {
            Matcher matcher = emojiPattern.matcher(content);
            if (matcher.find()) {
                content = matcher.replaceAll(LanguageManager.getLangKey("chat00001"));
            }
        }
        return content;
    }

    public void replaceWithImages(Context context, Spannable ssb, float emojiScale, float radiusPercent) {
        replaceWithImages(context, ssb, emojiScale, radiusPercent, null);
    }

    public void replaceWithImages(Context context, Spannable ssb, float emojiScale, float radiusPercent, RectF round) {
        emojiReplacer.replaceWithImages(context, ssb, emojiScale, radiusPercent, round, DEFAULT_REPLACER);
    }

    private Pattern getEmojiPattern() {
        return emojiPattern;
    }

    /**
     * Scans left to right for non-overlapping matches and returns their start and end offsets;
     * empty input or a released pattern gives an empty list.
     */
    public List<EmojiRange> findAllEmojis(CharSequence ssb) {
        List<EmojiRange> ranges = new ArrayList<>();
        if (emojiPattern != null && !TextUtils.isEmpty(ssb)) {
            Matcher matcher = emojiPattern.matcher(ssb);
            while (matcher.find()) {
                CharSequence text = ssb.subSequence(matcher.start(), matcher.end());
                Emoji emoji = findEmoji(text);
                // Matched text with no map entry is skipped.
                if (emoji != null) {
                    ranges.add(new EmojiRange(matcher.start(), matcher.end(), emoji));
                }
            }
        }
        return ranges;
    }

    /**
     * Looks up the exact text, so "[smile] " with a trailing space would not match "[smile]".
     */
    protected Emoji findEmoji(CharSequence unicode) {
        return emojiMap.get(unicode.toString());
    }

    /**
     * After destroy the pattern is null, so the text helpers return their input or empty results.
     */
    public synchronized void destroy() {
        release();
        emojiReplacer = null;
    }

    /**
     * Nested in synchronized callers; the monitor is reentrant.
     */
    private synchronized void release() {
        emojis.clear();
        emojiMap.clear();
        emojiPattern = null;
    }

    /**
     * Reads the stored version and count under keys suffixed with the current friend id; a newer
     * configured version resets the count to 0 and saves it, while an equal or newer stored
     * version keeps the old count. Any exception is logged, and fields assigned before it keep
     * their new values.
     */
    private void initEmojiVersion(int emojiVersion, int emojiShowTimes) {
        try {
            String friendId = ChatApiManager.getInstance().getFriendManager().getCurrentFriend().getFriendId();
            Context context = ChatUIManager.get().getContext();
            SharedPreferences share = context.getSharedPreferences(EMOJI_FILE, Context.MODE_PRIVATE);
            currentVersion = share.getInt(EMOJI_VERSION + friendId, 0);
            currenShowTimes = share.getInt(EMOJI_SHOW_TIME + friendId, 0);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "currentVersion:" + currentVersion + ", currenShowTimes:" + currenShowTimes
                        + ", emojiVersion:" + emojiVersion + ", emojiShowTimes:" + emojiShowTimes);
            }
            if (currentVersion >= emojiVersion) {
                // 版本相同，使用之前的版本数据
                return;
            }
            // 版本不同，更新版本数据
            currentVersion = emojiVersion;
            currenShowTimes = 0;
            saveEmojiVersion(currentVersion, currenShowTimes);
        } catch (Exception e) {
            SDKLog.e(TAG, "initEmojiVersion err:", e);
        }
    }

    /**
     * Writes under the same per-friend keys that initEmojiVersion reads.
     */
    private void saveEmojiVersion(int currentVersion, int currenShowTimes) {
        try {
            String friendId = ChatApiManager.getInstance().getFriendManager().getCurrentFriendId();
            Context context = ChatUIManager.get().getContext();
            SharedPreferences share = context.getSharedPreferences(EMOJI_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = share.edit();
            edit.putInt(EMOJI_VERSION + friendId, currentVersion);
            edit.putInt(EMOJI_SHOW_TIME + friendId, currenShowTimes);
            // apply writes to memory now and to disk in the background.
            edit.apply();
        } catch (Exception e) {
            SDKLog.e(TAG, "saveEmojiVersion err:", e);
        }
    }

    /**
     * With no cursor the code is appended; otherwise it replaces the selection.
     */
    public static void input(EditText editText, Emoji emoji) {
        if (emoji != null) {
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            if (start < 0) {
                editText.append(emoji.getUnicode());
            } else {
                // min and max handle a selection made backwards, so start 5 and end 2 replace
                // characters 2 to 5.
                editText.getText().replace(Math.min(start, end), Math.max(start, end),
                        emoji.getUnicode(), 0, emoji.getUnicode().length());
            }
        }
    }

    // 去掉空白后，是否只有表情的判断
    public static boolean isOnlyEmojis(CharSequence str) {
        // Returns false when emoji is off, when the text is empty or null, or when any error
        // occurs.
        try {
            if (!getInstance().isEmojiEnable()) {
                // 表情开关关闭
                return false;
            }
            if (!TextUtils.isEmpty(str)) {
                // Whitespace between emojis must not stop a match, so " [awesomeBigger] " becomes
                // "[awesomeBigger]".
                str = SPACE_REMOVAL.matcher(str).replaceAll(Matcher.quoteReplacement(""));
                Pattern emojiPattern = EmojiManager.getInstance().getEmojiPattern();
                if (emojiPattern == null) {
                    return false;
                }
                int totalLength = str.length();
                Matcher matcher = emojiPattern.matcher(str);
                int count = 0;
                while (matcher.find()) {
                    int startTmp = matcher.start();
                    int endTmp = matcher.end();
                    int length = endTmp - startTmp;
                    count += length;
                }
                // Matches never overlap, so their lengths add up to the total only when they cover
                // every character: "[awesomeBigger]" gives 15 and 15, but "a[awesomeBigger]" gives
                // 16 and 15.
                if (totalLength == count) {
                    return true;
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "isOnlyEmojis err:", e);
        }
        return false;
    }

    /**
     * 即时通讯正则表达式转义
     */
    private static String formatRegExp(String s) {
        // Blank codes are returned as they are.
        if (isBlank(s)) {
            return s;
        }
        // Backslash is escaped first so the backslashes added by later replacements are not
        // doubled; "[smile]" becomes "\[smile\]", which matches the literal text.
        return s.replace("\\", "\\\\").
            replace("*", "\\*").
            replace("+", "\\+").
            replace("|", "\\|").
            replace("{", "\\{").
            replace("}", "\\}").
            replace("(", "\\(").
            replace(")", "\\)").
            replace("^", "\\^").
            replace("$", "\\$").
            replace("[", "\\[").
            replace("]", "\\]").
            replace("?", "\\?").
            replace(",", "\\,").
            replace(".", "\\.").
            replace("&", "\\&");
    }

    /**
     * True for null, empty, or text made only of characters that Character.isWhitespace accepts.
     */
    private static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        int length = s.length();
        if (length == 0) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if (!Character.isWhitespace(c)) {
                return false;
            }
        }
        return true;
    }

}

/*
 * Does the same for game resource codes as the emoji manager does for chat emojis, without the tip
 * counter or the only-emoji test. At construction it adds a GameResourceProvider, then walks its
 * groups, keeping every group and indexing only GAME_RESOURCE entries into a code-to-Emoji map and
 * one escaped alternation regex. findAllGameResource scans text with that regex, and rendering
 * goes to a game-resource replacer with a chat emoji replacer passed along.
 */
package com.dalrolio.ecg.chatui.emoji;

import android.content.Context;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.EditText;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.emoji.impl.ChatEmojiReplacerImpl;
import com.dalrolio.ecg.chatui.emoji.impl.GameResourceProvider;
import com.dalrolio.ecg.chatui.emoji.impl.GameResourceReplacerImpl;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.emoji.model.EmojiRange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameResourceManager {
    private static final String TAG = "GameResourceManager";
    private static final ChatEmojiReplacerImpl DEFAULT_REPLACER = new ChatEmojiReplacerImpl();
    private static final Pattern SPACE_REMOVAL = Pattern.compile("[\\s]");
    private List<EmojiGroup> gameResources = new ArrayList<>();
    private Map<String, Emoji> gameResourcesMap = new LinkedHashMap<>();
    private List<EmojiProvider> providers = new ArrayList<>();
    /**
     * Set to null by destroy.
     */
    private EmojiReplacer gameResourceReplacer = new GameResourceReplacerImpl();
    /**
     * Stays null when no GAME_RESOURCE entry exists, because no fixed code is appended here; the
     * text helpers then return empty results.
     */
    private Pattern gameResourcePattern;

    private static class Instance {
        public static final GameResourceManager instance = new GameResourceManager();
    }

    public static GameResourceManager getInstance() {
        return Instance.instance;
    }

    /**
     * The provider must be added before install runs, because install reads only the providers
     * list.
     */
    private GameResourceManager() {
        initGameResourceProvider();
        install();
    }

    /**
     * Every group is kept for display, but only GAME_RESOURCE groups feed the regex and map;
     * earlier alternatives win when one code is a prefix of another.
     */
    private synchronized void install() {
        StringBuilder sb = new StringBuilder();
        for (EmojiProvider provider : providers) {
            for (EmojiGroup emojiGroup : provider.getEmojis()) {
                gameResources.add(emojiGroup);
                if (emojiGroup.getType() == Emoji.Type.GAME_RESOURCE) {
                    for (Object obj : emojiGroup.getEmojis()) {
                        if (obj instanceof Emoji) {
                            Emoji emoji = (Emoji) obj;
                            sb.append(formatRegExp(emoji.getUnicode()));
                            sb.append("|");
                            gameResourcesMap.put(emoji.getUnicode(), emoji);
                        }
                    }
                }
            }
        }

        if (sb.length() > 0) {
            // Removes the trailing "|" so the regex has no empty alternative.
            String regex = sb.deleteCharAt(sb.length() - 1).toString();
            gameResourcePattern = Pattern.compile(regex);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "game resource patter regex: " + regex);
            }
        } else {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "game resource patter regex is null.");
            }
        }
    }

    /**
     * Rebuilds from the same providers list, which release leaves untouched.
     */
    public synchronized void reinstall() {
        release();
        install();
    }

    private void initGameResourceProvider() {
        try {
            // Always true here, so the provider is added unless its constructor throws, which is
            // logged and leaves the set empty.
            if (isGameResEnable()) {
                providers.add(new GameResourceProvider());
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "initGameResourceProvider err:", e);
            }
        }
    }

    public boolean isGameResEnable() {
        return true;
    }

    /**
     * Returns the live list, which release clears in place.
     */
    public List<EmojiGroup> getGameResources() {
        return gameResources;
    }

    public void replaceWithImages(Context context, SpannableStringBuilder ssb, float emojiScale, float radiusPercent) {
        replaceWithImages(context, ssb, emojiScale, radiusPercent, null);
    }

    /**
     * Every overload passes the ChatEmojiReplacerImpl instance as the replacer's last argument;
     * the short ones pass a null round.
     */
    public void replaceWithImages(Context context, SpannableStringBuilder ssb, float emojiScale, float radiusPercent, RectF round) {
        gameResourceReplacer.replaceWithImages(context, ssb, emojiScale, radiusPercent, round, DEFAULT_REPLACER);
    }

    public void replaceWithImages(Context context, Spannable ssb, float emojiScale, float radiusPercent) {
        replaceWithImages(context, ssb, emojiScale, radiusPercent, null);
    }

    public void replaceWithImages(Context context, Spannable ssb, float emojiScale, float radiusPercent, RectF round) {
        gameResourceReplacer.replaceWithImages(context, ssb, emojiScale, radiusPercent, round, DEFAULT_REPLACER);
    }

    /**
     * Package-private, and returns null after release or when no codes were loaded.
     */
    Pattern getEmojiPattern() {
        return gameResourcePattern;
    }

    public List<EmojiRange> findAllGameResource(CharSequence ssb) {
        // A fresh local list that shadows the field of the same name; the field's groups are not
        // touched.
        List<EmojiRange> gameResources = new ArrayList<>();
        if (gameResourcePattern != null && !TextUtils.isEmpty(ssb)) {
            Matcher matcher = gameResourcePattern.matcher(ssb);
            while (matcher.find()) {
                CharSequence text = ssb.subSequence(matcher.start(), matcher.end());
                Emoji emoji = findEmoji(text);
                // Matched text with no map entry is skipped.
                if (emoji != null) {
                    gameResources.add(new EmojiRange(matcher.start(), matcher.end(), emoji));
                }
            }
        }
        return gameResources;
    }

    private Emoji findEmoji(CharSequence unicode) {
        return gameResourcesMap.get(unicode.toString());
    }

    /**
     * Clears the data and nulls the replacer; the text helpers then return empty results.
     */
    public synchronized void destroy() {
        release();
        gameResourceReplacer = null;
    }

    private synchronized void release() {
        gameResources.clear();
        gameResourcesMap.clear();
        gameResourcePattern = null;
    }

    /**
     * With no cursor the code is appended; otherwise the selection, ordered by min and max, is
     * replaced.
     */
    public static void input(EditText editText, Emoji emoji) {
        if (emoji != null) {
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            if (start < 0) {
                editText.append(emoji.getUnicode());
            } else {
                editText.getText().replace(Math.min(start, end), Math.max(start, end),
                        emoji.getUnicode(), 0, emoji.getUnicode().length());
            }
        }
    }

    /**
     * 即时通讯正则表达式转义
     */
    private static String formatRegExp(String s) {
        // Blank codes are returned as they are.
        if (isBlank(s)) {
            return s;
        }
        // Backslash goes first so later escapes are not doubled; "(coin)" becomes "\(coin\)".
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
     * True for null, empty, or all-whitespace text.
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

/*
 * Singleton that gathers game-resource emoji groups from its providers, maps each emoji by its
 * unicode string, and compiles one alternation regex over all those strings. findAllGameResource
 * turns text into EmojiRange hits using that regex and then the map, and replaceWithImages passes
 * text to the game resource replacer with a chat emoji replacer as fallback. install runs once in
 * the constructor. release clears the groups, map and pattern, reinstall rebuilds them, and
 * destroy also drops the replacer.
 */
package com.dalrolio.ecg.chatui.game;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.EditText;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.emoji.EmojiProvider;
import com.dalrolio.ecg.chatui.emoji.EmojiReplacer;
import com.dalrolio.ecg.chatui.emoji.impl.ChatEmojiReplacerImpl;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.emoji.model.EmojiRange;
import com.dalrolio.ecg.chatui.game.impl.GameResourceProvider;
import com.dalrolio.ecg.chatui.game.impl.GameResourceReplacerImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameResourceManager {
    private static final String TAG = "GameResourceManager";
    /**
     * Shared fallback handed to every replaceWithImages call as the default replacer.
     */
    private static final ChatEmojiReplacerImpl DEFAULT_REPLACER = new ChatEmojiReplacerImpl();

    private static final Pattern SPACE_REMOVAL = Pattern.compile("[\\s]");
    private List<EmojiGroup> gameResources = new ArrayList<>();
    /**
     * Keyed by unicode string; a duplicate key keeps only the last emoji, although the regex lists
     * it twice.
     */
    private Map<String, Emoji> gameResourcesMap = new LinkedHashMap<>();

    /**
     * Stays null until install finds at least one emoji, and while it is null findAllGameResource
     * returns an empty list.
     */
    private Pattern gameResourcePattern;
    private List<EmojiProvider> providers = new ArrayList<>();

    private EmojiReplacer gameResourceReplacer = new GameResourceReplacerImpl();

    /**
     * The Instance holder class is initialized on the first call, so construction happens lazily
     * and only once.
     */
    public static GameResourceManager getInstance() {
        return GameResourceManager.Instance.instance;
    }

    private GameResourceManager(){
        initGameResourceProvider();
        install();
    }

    /**
     * Only appends, so calling it again without release would duplicate groups. All groups are
     * kept, but only GAME_RESOURCE groups feed the regex and the map. For unicodes "[a]" and "b.c"
     * the result is \[a\]|b\.c.
     */
    private synchronized void install(){
        StringBuilder re = new StringBuilder();
        for (EmojiProvider provider : providers) {
            List<EmojiGroup> list = provider.getEmojis();
            for(EmojiGroup group : list) {
                gameResources.add(group);
                if (group.getType() == Emoji.Type.GAME_RESOURCE){
                    List<?> emojis = group.getEmojis();
                    for (Object obj : emojis){
                        if (obj instanceof Emoji) {
                            Emoji emoji = (Emoji) obj;
                            re.append(formatRegExp(emoji.getUnicode())).append("|");
                            gameResourcesMap.put(emoji.getUnicode(), emoji);
                        }
                    }
                }
            }
        }
        if (re.length() > 0) {
            // Drops the trailing "|" left by the last emoji.
            String regex = re.deleteCharAt(re.length() - 1).toString();
            gameResourcePattern = Pattern.compile(regex);
            SDKLog.d(TAG, "game resource patter regex: " + regex);
        } else {
            SDKLog.d(TAG, "game resource patter regex is null.");
        }
    }

    public synchronized void reinstall() {
        release();
        install();
    }

    /**
     * isSupport returns false here, so no provider is added, install finds nothing and the pattern
     * stays null.
     */
    private void initGameResourceProvider(){
        try {
            if (isSupport()) {
                providers.add(new GameResourceProvider());
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "initGameResourceProvider err:", e);
        }
    }

    public List<EmojiGroup> getGameResources() {
        return gameResources;
    }

    public void replaceWithImages(Context context, SpannableStringBuilder spannableStringBuilder, float textSize, float emojiSize) {
        gameResourceReplacer.replaceWithImages(context, spannableStringBuilder, textSize, emojiSize, DEFAULT_REPLACER);
    }

    public void replaceWithImages(Context context, Spannable spannable, float textSize, float emojiSize){
        gameResourceReplacer.replaceWithImages(context, spannable, textSize, emojiSize, DEFAULT_REPLACER);
    }

    Pattern getEmojiPattern() {
        return gameResourcePattern;
    }

    /**
     * Find all game resources in a string
     *
     * @param text to find game resources in
     * @return result
     */
    public List<EmojiRange> findAllGameResource(CharSequence text) {
        List<EmojiRange> list = new ArrayList<>();
        if (gameResourcePattern != null && !TextUtils.isEmpty(text)) {
            Matcher m = gameResourcePattern.matcher(text);
            // Alternation takes the first listed alternative that matches, not the longest: with
            // "ab" listed before "abc", the text "abc" yields "ab".
            while (m.find()) {
                Emoji emoji = findEmoji(text.subSequence(m.start(), m.end()));
                if (emoji != null) {
                    list.add(new EmojiRange(m.start(), m.end(), emoji));
                }
            }
        }
        return list;
    }

    Emoji findEmoji(CharSequence unicode) {
        return gameResourcesMap.get(unicode.toString());
    }

    /**
     * reinstall does not restore the replacer, so replaceWithImages must not be called after this.
     */
    public synchronized void destroy() {
        release();
        gameResourceReplacer = null;
    }

    public synchronized void release() {
        gameResources.clear();
        gameResourcesMap.clear();
        gameResourcePattern = null;
    }

    /**
     * A negative selection start means there is no cursor, so the text is appended. Otherwise the
     * selection is replaced, with min and max handling a reversed selection such as start 5 and
     * end 2, which replaces 2..5.
     */
    public static void input(EditText input, Emoji emoji) {
        if (emoji == null) return;
        int start = input.getSelectionStart();
        int end = input.getSelectionEnd();
        if (start < 0) {
            input.append(emoji.getUnicode());
        } else {
            input.getText().replace(Math.min(start, end), Math.max(start, end), emoji.getUnicode(), 0,
                    emoji.getUnicode().length());
        }
    }

    public static String formatRegExp(String str) {
        if (isBlank(str)) return str;
        // The backslash is escaped first so that the backslashes added by the later replacements
        // are not doubled again. Blank strings are returned unchanged.
        return str.replace("\\", "\\\\").replace("*", "\\*")
                .replace("+", "\\+")
                .replace("|", "\\|")
                .replace("{", "\\{")
                .replace("}", "\\}")
                .replace("(", "\\(")
                .replace(")", "\\)")
                .replace("^", "\\^")
                .replace("$", "\\$")
                .replace("[", "\\[")
                .replace("]", "\\]")
                .replace("?", "\\?")
                .replace(",", "\\,")
                .replace(".", "\\.")
                .replace("&", "\\&");
    }
    /**
     * True for null, for empty, or when every character is whitespace according to
     * Character.isWhitespace.
     */
    private static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((!Character.isWhitespace(str.charAt(i)))) {
                return false;
            }
        }
        return true;
    }

    public boolean isSupport(){
        return false;
    }

    private static class Instance {
        public static final GameResourceManager instance = new GameResourceManager();
    }
}

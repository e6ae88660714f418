/*
 * Decides which chat messages qualify for automatic translation and compares language ids with the
 * current user's game language. isAutoTranslateEnable chains the global switch, the sender or
 * original language, content filters, the translated state and the configured post types.
 * isTranslated and isSameGameLang both rest on getGameLang and isSameLang, which treat Simplified
 * and Traditional Chinese spellings as matching. autoMultiTranslate hands a message list to the
 * translate API on an IO thread. Back on the main thread, it asks the current chat fragment to
 * refresh after each batch that reports success.
 */
package com.dalrolio.ecg.chat.translate;

import android.app.Fragment;
import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * @Description translate support
 */
public class TranslateHelper {

    private static final String TAG = "TranslateHelper";

    /**
     * the message supportable about auto translate
     */
    public static boolean isAutoTranslateEnable(MessageInfo messageInfo) {
        // Checks run in sequence and the first failing one returns false. A message passes only if
        // auto translation is switched on and the message is not the user's own. Its language must
        // differ from the game language, and it must not be und, emoji-only or digits-only. It
        // must not already be translated, its show type must be listed in the config's post array,
        // and its original text must itself be translatable.
        if (!SwitchManager.get().isAutoTranslateEnable()) {
            return false;
        }
        if (messageInfo == null || MessageHelper.isSelfMessage(messageInfo)) {
            return false;
        }
        // The sender's profile language takes precedence; the message's detected original language
        // is used only when no sender info is attached. If the game language is unknown,
        // isSameGameLang returns false, so this check rejects nothing.
        if (messageInfo.getSenderInfo() != null) {
            if (isSameGameLang(messageInfo.getSenderInfo().getUserLanguage())) {
                return false;
            }
        } else {
            if (isSameGameLang(messageInfo.getOriginalLanguage())) {
                return false;
            }
        }
        if ("und".equals(messageInfo.getOriginalLanguage())) {
            // filter the message include und;
            return false;
        }
        if (EmojiManager.isOnlyEmojis(messageInfo.getContent())) {
            // filter the message just include emoji
            return false;
        }
        if (TextUtils.isDigitsOnly(messageInfo.getContent().trim())) {
            // filter the message just number
            return false;
        }
        if (isTranslated(messageInfo)) {
            // the message is translated
            return false;
        }

        List<Integer> postArray = ChatApiManager.getInstance().getConfigManager().getConfig().getPostArray();
        if (postArray == null) {
            return false;
        }
        // Linear search: the message's show type value must equal one of the configured post
        // types, or the message is excluded.
        boolean isChatItemType = false;
        for (Integer postType : postArray) {
            int chatType = postType;
            // is the chat message type
            if (chatType == messageInfo.getShowType().value()) {
                isChatItemType = true;
                break;
            }
        }
        if (!isChatItemType) {
            return false;
        }
        // Tested on the original text rather than the displayed content checked above, so both
        // must be neither digits-only nor emoji-only.
        return isValidTranslationFormat(messageInfo.getOriginalMessage());
    }

    /**
     * check the message whether translated
     */
    public static boolean isTranslated(MessageInfo messageInfo) {
        // A message counts as translated only when its translated language matches the game
        // language and a translated text exists; a translation into another language counts as
        // untranslated, so the message can qualify again.
        if (messageInfo != null && !TextUtils.isEmpty(messageInfo.getTranslatedLanguage())) {
            if (isSameGameLang(messageInfo.getTranslatedLanguage())) {
                return !TextUtils.isEmpty(messageInfo.getTranslatedMessage());
            }
        }
        return false;
    }

    /**
     * check the text whether translatable
     */
    public static boolean isValidTranslationFormat(String text) {
        // Null or empty text is rejected before the digit and emoji checks.
        if (!TextUtils.isEmpty(text)) {
            if (TextUtils.isDigitsOnly(text)) {
                return false;
            }
            if (EmojiManager.isOnlyEmojis(text)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * get the lang_id of user's game
     */
    public static String getGameLang() {
        // Returns null when there is no current user or the user has no language, and every
        // language comparison against it then yields false.
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserLanguage())) {
            return userInfo.getUserLanguage();
        }
        return null;
    }

    /**
     * judge the language id whether the same with the language id of user's game
     *
     * @param otherLang
     * @return true if they are same , otherwise false
     */
    public static boolean isSameGameLang(String otherLang) {
        return isSameLang(getGameLang(), otherLang);
    }

    /**
     * judge the language whether same
     *
     * @param lang
     * @param otherLang
     * @return true if they are same , otherwise false
     */
    public static boolean isSameLang(String lang, String otherLang) {
        // Either side empty makes the languages unequal. Otherwise a case-insensitive exact match
        // wins, then Chinese variant folding: zh-Hans and ZH_CN both pass isZhCN and count as the
        // same, while zh-CN and zh-TW do not.
        if (TextUtils.isEmpty(lang) || TextUtils.isEmpty(otherLang)) {
            return false;
        }
        if (lang.equalsIgnoreCase(otherLang)) {
            return true;
        }
        return isSameZhLang(lang, otherLang);
    }

    /**
     * auto translate message if auto translate is on
     *
     * @param channelType channel type
     * @param channelId   current channel id
     * @param messages    message wrapper list
     */
    public static void autoMultiTranslate(ChannelType channelType, String channelId, List<IMessage> messages) {
        // Nothing is requested when the switch is off. The API call runs on an IO thread and
        // results arrive on the main thread, where the fragment refresh happens. Each emitted
        // Boolean covers one batch, so several refreshes can follow one call.
        if (SwitchManager.get().isAutoTranslateEnable()) {
            ChatApiManager.getInstance().getTranslate().autoTranslate(channelType, channelId, messages)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) {
                            if (result) {
                                refreshChannelAutoTransalate();
                            }
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "autoTranslate result:" + result);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // Errors end the stream and are only logged when debug logging is on;
                            // no refresh or retry follows.
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "autoTranslate error:" + throwable);
                            }
                        }
                    });
        }
    }

    /**
     * refresh chat fragment if necessary
     */
    public static void refreshChannelAutoTransalate() {
        // The switch is checked here as well. The refresh reaches only a currently shown
        // BaseChatFragment; any other fragment, or none, makes the call do nothing.
        if (SwitchManager.get().isAutoTranslateEnable()) {
            Fragment fragment = FragmentUtil.get().getNowFragment();
            if (fragment instanceof BaseChatFragment) {
                ((BaseChatFragment) fragment).refreshAutoTransalate();
            }
        }
    }

    /**
     * judge the zh language whether the same
     */
    private static boolean isSameZhLang(String lang, String otherLang) {
        if (TextUtils.isEmpty(lang) || TextUtils.isEmpty(otherLang)) {
            return false;
        }
        if (isZhCN(lang) && isZhCN(otherLang)) {
            return true;
        }
        return isZhTW(lang) && isZhTW(otherLang);
    }

    /**
     * zh_CN language
     */
    public static boolean isZhCN(String lang) {
        if (TextUtils.isEmpty(lang)) {
            return false;
        }
        // Any of these four Simplified Chinese spellings, compared case-insensitively, counts as
        // zh-CN; isZhTW below does the same for Traditional Chinese.
        return "zh-CN".equalsIgnoreCase(lang)
                || "zh_CN".equalsIgnoreCase(lang)
                || "zh-Hans".equalsIgnoreCase(lang)
                || "zh-CHS".equalsIgnoreCase(lang);
    }

    /**
     * zh_TW language
     */
    public static boolean isZhTW(String lang) {
        if (TextUtils.isEmpty(lang)) {
            return false;
        }
        return "zh-TW".equalsIgnoreCase(lang)
                || "zh_TW".equalsIgnoreCase(lang)
                || "zh-Hant".equalsIgnoreCase(lang)
                || "zh-CHT".equalsIgnoreCase(lang);
    }
}

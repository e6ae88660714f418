/*
 * Turns a message's raw content into display text for the game side. The main text and each
 * replace word are resolved by their content type: used as is, passed to
 * LanguageManager.getLangKey, or passed to the Unity API's getDialogFromGameXml. Then the {i}
 * placeholders are filled in. getGameMessageObject puts the result into a GameMessage serialized
 * as JSON. Any failure yields an empty string.
 */
package com.cyvalia.utils;

import android.text.TextUtils;

import com.lanvetor.channel.ECKMessageInfo;
import com.cyvalia.data.model.impl.extra.ContentInfo;
import com.cyvalia.data.model.impl.extra.MessageExtra;
import com.cyvalia.data.model.impl.extra.ReplaceWord;
import com.cyvalia.game.model.GameMessage;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.JsonUtils;

import java.util.List;

/**
 * <p>消息工具类</p>
 *
 */
public class GameMessageUtil {
    private static final String TAG = "GameMessageUtil";
    public static String getGameMessageContent(ECKMessageInfo message) {
        try {
            SDKLog.d(TAG, "getGameMessageContent：" + getContent(message));
            return getContent(message);
        } catch (Exception e) {
            SDKLog.e(TAG, "getContent err:", e);
            return "";
        }
    }

    public static String getGameMessageObject(ECKMessageInfo message) {
        try {
            GameMessage gameMessage = new GameMessage(message);
            gameMessage.messageContent = getContent(message);
            SDKLog.d(TAG, "getGameMessageObject：" + JsonUtils.toJson(gameMessage));
            return JsonUtils.toJson(gameMessage);
        } catch (Exception e) {
            SDKLog.e(TAG, "getContent err:", e);
            return "";
        }
    }

    private static String getContent(ECKMessageInfo message) {
        try {
            MessageExtra messageExtra = MessageExtra.create(message.appExtra);
            // A message without parsable extra data, or without contentInfo in it, keeps its raw
            // messageContent.
            if (messageExtra == null) {
                return message.messageContent;
            }
            ContentInfo contentInfo = messageExtra.getContentInfo();
            if (contentInfo == null) {
                return message.messageContent;
            }
            // The main text is resolved by its own content type before any placeholder is filled.
            String content = getContent(message.messageContent, contentInfo.getContentType());
            List<ReplaceWord> wordList = contentInfo.getReplaceWords();
            if (wordList != null && !wordList.isEmpty()) {
                // Placeholders are numbered by list position: the word at index 0 replaces every
                // "{0}" and index 1 every "{1}". For example, "Hi {0}" with a type-1 word "Ann"
                // gives "Hi Ann". Null entries still use up their index.
                for (int i = 0; i < wordList.size(); i++) {
                    ReplaceWord replaceWord = wordList.get(i);
                    if (replaceWord == null) {
                        continue;
                    }
                    String replaceString = getContent(replaceWord.getContent(), replaceWord.getContentType());
                    replaceWord.setContent(replaceString, 1);
                    // A null resolution leaves its placeholder in the text.
                    if (replaceString != null) {
                        content = content.replace("{" + i + "}", replaceString);
                    }
                }
            }
            return content;
        } catch (Exception e) {
            SDKLog.e(TAG, "getContent err:", e);
            return "";
        }
    }

    private static String getContent(String content, int contentType) {
        // Null or empty content is returned as given, so no lookup runs.
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        // Type 1, and any type other than 2 or 3, returns the text unchanged.
        if (contentType == 1) {
            return content;
        } else if (contentType == 2) {
            return LanguageManager.getLangKey(content);
        } else if (contentType == 3) {
            return UnityManager.get().getAPI().getDialogFromGameXml(content);
        } else {
            return content;
        }
    }
}

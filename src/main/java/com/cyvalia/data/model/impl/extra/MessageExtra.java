/*
 * Turns a message's extra JSON string into an object holding up to five optional sections: title,
 * content, image, end time and chat SDK info. create() parses the string once and passes each
 * section's nested object to that section type's own create method. A section stays null when its
 * key is missing or does not hold an object. Title, content and image have package-private
 * setters, so only parsers in this package set them, while end time and chat SDK info can be set
 * from anywhere.
 */
package com.cyvalia.data.model.impl.extra;

import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.data.extra.EndTimeInfo;

import org.json.JSONObject;

public class MessageExtra {
    private static final String TAG = "MessageExtra";
    private TitleInfo titleInfo;
    private ContentInfo contentInfo;
    private ImageInfo imageInfo;
    private EndTimeInfo endTimeInfo;
    private ChatSDKInfo chatSDKInfo;

    public ChatSDKInfo getChatSDKInfo() {
        return chatSDKInfo;
    }

    public void setChatSDKInfo(ChatSDKInfo chatSDKInfo) {
        this.chatSDKInfo = chatSDKInfo;
    }

    public EndTimeInfo getEndTimeInfo() {
        return endTimeInfo;
    }

    public void setEndTimeInfo(EndTimeInfo endTimeInfo) {
        this.endTimeInfo = endTimeInfo;
    }

    public TitleInfo getTitleInfo() {
        return titleInfo;
    }

    void setTitleInfo(TitleInfo titleInfo) {
        this.titleInfo = titleInfo;
    }

    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    void setContentInfo(ContentInfo contentInfo) {
        this.contentInfo = contentInfo;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    /**
     * Null or empty input returns null before any parsing. Malformed JSON, or an exception thrown
     * by a section parser, is caught and logged with SDKLog.d, and the whole result is then null
     * rather than partly filled. The chat SDK section is read from the key chatSDK.
     */
    public static MessageExtra create(String jsonString) {
        try {
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            JSONObject json = new JSONObject(jsonString);
            MessageExtra messageExtra = new MessageExtra();
            JSONObject contentJson = json.optJSONObject("contentInfo");
            if (contentJson != null) {
                messageExtra.setContentInfo(ContentInfo.create(contentJson));
            }
            JSONObject titleInfoJson = json.optJSONObject("titleInfo");
            if (titleInfoJson != null) {
                messageExtra.setTitleInfo(TitleInfo.create(titleInfoJson));
            }
            JSONObject imageInfoJson = json.optJSONObject("imageInfo");
            if (imageInfoJson != null) {
                messageExtra.setImageInfo(ImageInfo.create(imageInfoJson));
            }
            JSONObject endTimeInfoJson = json.optJSONObject("endTimeInfo");
            if (endTimeInfoJson != null) {
                messageExtra.setEndTimeInfo(EndTimeInfo.create(endTimeInfoJson));
            }

            JSONObject chatSDKJson = json.optJSONObject("chatSDK");
            if (chatSDKJson != null) {
                messageExtra.setChatSDKInfo(ChatSDKInfo.create(chatSDKJson));
            }
            return messageExtra;
        } catch (Exception e) {
            SDKLog.d(TAG, "create messageExtra err:", e);
        }

        return null;
    }
}

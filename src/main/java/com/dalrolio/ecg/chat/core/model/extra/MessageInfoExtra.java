/*
 * Groups the optional extras of a chat message. These are nested content, title, image, end-time
 * and SDK blocks, a mention list, a recall flag, and media details: duration, file hash, URL and
 * photo. Most parts are read-only and arrive by deserialization. Only the four media fields have
 * setters, so callers can fill them after construction. equals and hashCode cover all eleven
 * fields and compare nested blocks through their own equals.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MessageInfoExtra {

    private static final String TAG = "MessageInfoExtra";

    @Expose private ContentInfo contentInfo;
    @Expose private TitleInfo titleInfo;
    @Expose private ImageInfo imageInfo;
    @Expose private EndTimeInfo endTimeInfo;
    @Expose private ChatSDKInfo chatSDKInfo;
    /**
     * Mentioned users; stays null when the JSON carries no atUsers key and the list-taking
     * constructor was not used.
     */
    @Expose private List<MessageAtUserInfo> atUsers;
    /**
     * Read from and written to the JSON key isRecalled, but held as an int rather than a boolean;
     * getRecall hands back the raw number.
     */
    @Expose @SerializedName("isRecalled") private int recall;
    @Expose private int duration;
    @Expose private String fileMd5;
    @Expose private String mediaUrl;
    @Expose private PhotoInfo photoInfo;

    /**
     * Leaves every field null or zero; a no-argument constructor also lets Gson create the object
     * before setting fields.
     */
    public MessageInfoExtra() {
    }

    /**
     * Sets only the mention list, storing the given reference as is; every other field stays null
     * or zero.
     */
    public MessageInfoExtra(List<MessageAtUserInfo> atUsers) {
        super();
        this.atUsers = atUsers;
    }

    public ChatSDKInfo getChatSDKInfo() {
        return chatSDKInfo;
    }

    public EndTimeInfo getEndTimeInfo() {
        return endTimeInfo;
    }

    public TitleInfo getTitleInfo() {
        return titleInfo;
    }

    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public List<MessageAtUserInfo> getAtUsers() {
        return atUsers;
    }

    public int getRecall() {
        return recall;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public PhotoInfo getPhotoInfo() {
        return photoInfo;
    }

    public void setPhotoInfo(PhotoInfo photoInfo) {
        this.photoInfo = photoInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageInfoExtra)) return false;

        MessageInfoExtra that = (MessageInfoExtra) o;

        // Lists every field; a field added to the class must be appended here and in hashCode, or
        // equal objects could hash differently.
        return new EqualsBuilder()
                .append(recall, that.recall)
                .append(contentInfo, that.contentInfo)
                .append(titleInfo, that.titleInfo)
                .append(imageInfo, that.imageInfo)
                .append(endTimeInfo, that.endTimeInfo)
                .append(chatSDKInfo, that.chatSDKInfo)
                .append(atUsers, that.atUsers)
                .append(duration, that.duration)
                .append(fileMd5, that.fileMd5)
                .append(mediaUrl, that.mediaUrl)
                .append(photoInfo, that.photoInfo)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(contentInfo)
                .append(titleInfo)
                .append(imageInfo)
                .append(endTimeInfo)
                .append(chatSDKInfo)
                .append(atUsers)
                .append(recall)
                .append(duration)
                .append(fileMd5)
                .append(mediaUrl)
                .append(photoInfo)
                .toHashCode();
    }
}

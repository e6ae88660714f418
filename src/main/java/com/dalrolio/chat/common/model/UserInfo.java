/*
 * Models a chat user's profile as sent to and received from the server, with the Gson mapping
 * driven by annotations. With the Expose-aware Gson in JSONHelper, only @Expose fields take part,
 * so userName never travels that way and tableVersion is skipped in both directions. The plain
 * Gson ignores @Expose and handles every field. The full constructor parses the extra decorations
 * from a JSON string, so an empty or bad string leaves extra null rather than failing.
 */
package com.dalrolio.chat.common.model;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.reactivex.annotations.NonNull;

public class UserInfo {

    private static final String TAG = "UserInfo";
    @Expose
    @NonNull
    private String userId;
    private String userName;
    @Expose
    @SerializedName("headPicUrl")
    private String photoUrl;
    @Expose
    private long lastUpdateTime;
    /**
     * Stays -1 when the object is built with the id-only constructor.
     */
    @Expose
    private int serverId = -1;
    @Expose
    private String allianceId;
    @Expose
    @SerializedName("allianceShortName")
    private String allianceName;
    @Expose
    private int allianceRank;
    @Expose
    private int cityLevel;
    @Expose
    private String userLanguage;
    @Expose
    private int lordLevel;
    @Expose
    private UserExtraInfo extra;
    /**
     * With both flags false, the Expose-aware Gson leaves this field out in both directions, while
     * the plain Gson still includes it.
     */
    @Expose(serialize = false, deserialize = false) // 不用传给服务器，也不用从服务器读
    private int tableVersion;

    public UserInfo(@NonNull String userId) {
        this.userId = userId;
    }

    public UserInfo(@NonNull String userId, String userName, String photoUrl, long lastUpdateTime, int serverId, int cityLevel, String userLanguage, int lordLevel, String allianceId, String allianceName, int allianceRank, String userExtra) {
        this.userId = userId;
        this.userName = userName;
        this.photoUrl = photoUrl;
        this.lastUpdateTime = lastUpdateTime;
        this.serverId = serverId;
        this.cityLevel = cityLevel;
        this.userLanguage = userLanguage;
        this.lordLevel = lordLevel;
        this.allianceId = allianceId;
        this.allianceName = allianceName;
        this.allianceRank = allianceRank;
        // JSONHelper returns null for null, empty or malformed text. E.g. {"messageBubbleId":3}
        // gives an extra whose headBoxImageId and isCustomHeadPic are 0, while "" leaves extra
        // null.
        this.extra = JSONHelper.fromJson(userExtra, UserExtraInfo.class);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getAllianceId() {
        return allianceId;
    }

    public void setAllianceId(String allianceId) {
        this.allianceId = allianceId;
    }

    public String getAllianceName() {
        return allianceName;
    }

    public void setAllianceName(String allianceName) {
        this.allianceName = allianceName;
    }

    public int getAllianceRank() {
        return allianceRank;
    }

    public void setAllianceRank(int allianceRank) {
        this.allianceRank = allianceRank;
    }

    public int getCityLevel() {
        return cityLevel;
    }

    public void setCityLevel(int cityLevel) {
        this.cityLevel = cityLevel;
    }

    public String getUserLanguage() {
        return userLanguage;
    }

    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }

    public int getLordLevel() {
        return lordLevel;
    }

    public void setLordLevel(int lordLevel) {
        this.lordLevel = lordLevel;
    }

    public boolean hasAlliance() {
        // True only when allianceId is non-null and non-empty, so "" counts as no alliance.
        return !TextUtils.isEmpty(getAllianceId());
    }

    public UserExtraInfo getExtra() {
        return extra;
    }

    public void setExtra(UserExtraInfo extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", lastUpdateTime=" + lastUpdateTime +
                ", serverId=" + serverId +
                ", allianceId='" + allianceId + '\'' +
                ", allianceName='" + allianceName + '\'' +
                ", allianceRank=" + allianceRank +
                ", cityLevel=" + cityLevel +
                ", userLanguage='" + userLanguage + '\'' +
                ", lordLevel=" + lordLevel +
                ", extra='" + extra + '\'' +
                '}';
    }

}

/*
 * Holds one chat user's profile and moves it between three forms: rows of the local user table
 * through Cursor and ContentValues, JSON through Gson annotations, and server maps parsed by
 * parseUserInfo. The column names read in the Cursor constructor match the keys written by
 * getContentValues, so a stored row reads back into the same fields. updateOrInsert merges a newer
 * copy of the same user into this one and then queues a database write through ECKDBManager.
 * parseUserInfo builds instances from server data and hands each one to UserManager.
 */
package com.cyvalia.service.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.lanvetor.util.ECKSafe;
import com.cyvalia.user.UserManager;
import com.cyvalia.utils.UserUtils;
import com.dalrolio.chat.log.SDKLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserInfo{

    private final static String TAG = "UserInfo";

    @Expose(deserialize = false, serialize = false)
    private int tableVersion;
    private String userId;
    private String userName;
    /**
     * Gson maps this field to the headPicUrl key, which is also the name of its database column.
     */
    @SerializedName("headPicUrl")
    private String photoUrl;
    private long lastUpdateTime;
    /**
     * Stays at -1 when the object is built from a user id alone.
     */
    private int serverId = -1;
    private String allianceId;
    @SerializedName("allianceShortName")
    private String allianceName;
    private int allianceRank;
    private int cityLevel;
    private String userLanguage;
    private int lordLevel;
    private String extra;

    /**
     * Reads every field from the cursor's current row by column name. Any exception is logged and
     * swallowed, so a failure partway keeps the fields already read and leaves the rest at their
     * defaults. For example, serverId stays -1 if reading fails before that column.
     */
    public UserInfo(Cursor cursor) {
        try {
            tableVersion = cursor.getInt(cursor.getColumnIndex("dataVersion"));
            userId = cursor.getString(cursor.getColumnIndex("userId"));
            userName = cursor.getString(cursor.getColumnIndex("userName"));
            photoUrl = cursor.getString(cursor.getColumnIndex("headPicUrl"));
            lastUpdateTime = cursor.getLong(cursor.getColumnIndex("lastUpdateTime"));
            serverId = cursor.getInt(cursor.getColumnIndex("serverId"));
            allianceId = cursor.getString(cursor.getColumnIndex("allianceId"));
            allianceName = cursor.getString(cursor.getColumnIndex("allianceShortName"));
            allianceRank = cursor.getInt(cursor.getColumnIndex("allianceRank"));
            cityLevel = cursor.getInt(cursor.getColumnIndex("cityLevel"));
            userLanguage = cursor.getString(cursor.getColumnIndex("userLanguage"));
            lordLevel = cursor.getInt(cursor.getColumnIndex("lordLevel"));
            extra = cursor.getString(cursor.getColumnIndex("extra"));
        } catch (Exception e) {
            SDKLog.d(TAG, "UserInfo from cursor err:", e);
        }
    }

    public UserInfo(String userId) {
        this.userId = userId;
    }

    public UserInfo(String userId, String userName, String userPhotoUrl, long lastUpdateTime,
                    int serverId, int cityLevel, String userLanguage, int lordLevel,
                    String allianceId, String allianceName, int allianceRank,
                    String extra) {

        this.userId = userId;
        this.userName = userName;
        this.photoUrl = userPhotoUrl;
        this.lastUpdateTime = lastUpdateTime;
        this.serverId = serverId;
        this.cityLevel = cityLevel;
        this.userLanguage = userLanguage;
        this.lordLevel = lordLevel;
        this.allianceId = allianceId;
        this.allianceName = allianceName;
        this.allianceRank = allianceRank;
        this.extra = extra;
    }

    /**
     * Merges a newer snapshot of the same user. Nothing changes when info is null, has an empty
     * id, belongs to another user, or is not strictly newer. With lastUpdateTime 100 here, an info
     * stamped 100 is ignored, while one stamped 150 is merged and moves the stamp to 150.
     */
    public void updateOrInsert(UserInfo info) {
        if (info == null || TextUtils.isEmpty(info.getUserId())) {
            return;
        }

        if (!info.getUserId().equals(userId)) {
            return;
        }

        if (info.getLastUpdateTime() <= lastUpdateTime) {
            return;
        }

        // String fields are copied only when non-null, so a partial update keeps the stored name,
        // photo, language, alliance and extra.
        if (info.userName != null) {
            userName = info.userName;
        }

        if (info.photoUrl != null) {
            photoUrl = info.photoUrl;
        }

        // Numbers have no null value, so they are always taken from info, even when info holds 0.
        serverId = info.serverId;
        cityLevel = info.cityLevel;
        lordLevel = info.lordLevel;

        if (info.userLanguage != null) {
            userLanguage = info.userLanguage;
        }

        if (info.allianceId != null) {
            allianceId = info.allianceId;
        }

        if (info.allianceName != null) {
            allianceName = info.allianceName;
        }

        allianceRank = info.allianceRank;

        if (info.extra != null) {
            extra = info.extra;
        }

        // Set before the write below, so the stored row carries the new stamp and any later update
        // that is not newer is rejected.
        lastUpdateTime = info.lastUpdateTime;

        //update to database.
        ECKDBManager.getInstance().getUserDB().asyncUpdateOrInsertUser(this);
    }

    /**
     * Builds the row for the local user table, using the same column names the Cursor constructor
     * reads. dataVersion is always written as 23, whatever tableVersion holds.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("cityLevel", cityLevel);
        cv.put("lordLevel", lordLevel);
        cv.put("extra", extra);

        cv.put("dataVersion", 23);
        cv.put("userId", userId);
        cv.put("userName", userName);
        cv.put("allianceId", allianceId);
        cv.put("allianceShortName", allianceName);
        cv.put("allianceRank", allianceRank);
        cv.put("serverId", serverId);
        cv.put("headPicUrl", photoUrl);
        cv.put("lastUpdateTime", lastUpdateTime);
        cv.put("userLanguage", userLanguage);
        return cv;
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

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * True only when the alliance id is neither null nor empty.
     */
    public boolean hasAlliance() {
        return !TextUtils.isEmpty(getAllianceId());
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

    /**
     * Turns a list of server maps into UserInfo objects by reading each map's nested userInfo map
     * and its userId through ECKSafe, then calling UserUtils.parse. A null or empty list yields
     * null, not an empty list, and null or empty entries are skipped.
     */
    public static List<UserInfo> parseUserInfo(List<Map<String, Object>> lstData) {

        if (lstData == null) {
            return null;
        }
        if (lstData.size() < 1) {
            return null;
        }
        List<UserInfo> result = new ArrayList<UserInfo>();

        for (Map<String, Object> t : lstData) {
            if (t == null || t.size() < 1) {
                continue;
            }

            Map<String, Object> userInfoMap = ECKSafe.mapForMapKey(t, "userInfo");
            String userId = ECKSafe.stringForMapKey(userInfoMap, "userId");
            UserInfo userInfo = UserUtils.parse(userId, userInfoMap);

            // Each parse result is handed to UserManager before the null check below. Only
            // non-null users end up in the returned list.
            UserManager.getInstance().updateOrInsertUser(userInfo);
            if (userInfo == null) {
                continue;
            }

            result.add(userInfo);
        }
        return result;
    }
}

/*
 * Holds one user's profile as a row of a local database table and converts it in both directions:
 * the Cursor constructor reads a row, getContentValues builds the values for writing one, and
 * getMsgTableArrays lists the columns a query should select. Cached copies are merged with
 * updateWithUserInfo, which accepts only a strictly newer lastUpdateTime for the same userId.
 * check logs the first required text field that is empty.
 */
package com.lanvetor.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalrolio.ecg.chatui.common.ECKSafe;
import com.dalrolio.chat.log.SDKLog;

/**
 * UserInfo for DB
 */
@Deprecated
public class ECKUserInfo {
    private static final String TAG = "ECKUserInfo";

    /**
     * Filled from the dataVersion column when a row is read; getContentValues does not write this
     * field back but a fixed value instead.
     */
    public int tableVer;
    /**
     * These initial values, -1 for serverId and allianceRank, 0 for lastUpdateTime and empty
     * strings, remain whenever a constructor does not set the field.
     */
    public String userId = "";
    public String userName = "";
    public String headPicUrl = "";
    public long lastUpdateTime = 0;
    public int serverId = -1;
    public String allianceId = "";
    public String allianceShortName = "";
    public int allianceRank = -1;
    public int cityLevel;
    public String userLanguage;
    public int lordLevel;
    public String extra;

    public ECKUserInfo() {}

    public ECKUserInfo(Cursor cursor) {
        try {
            // All columns are read inside one try, so the first failing read ends the constructor
            // silently. Fields read before it keep their row values, and the rest keep their field
            // defaults.
            this.tableVer = cursor.getInt(cursor.getColumnIndex("dataVersion"));
            this.userId = cursor.getString(cursor.getColumnIndex("userId"));
            this.userName = cursor.getString(cursor.getColumnIndex("userName"));
            this.allianceId = cursor.getString(cursor.getColumnIndex("allianceId"));
            this.allianceShortName = cursor.getString(cursor.getColumnIndex("allianceShortName"));
            this.extra = cursor.getString(cursor.getColumnIndex("extra"));
            this.allianceRank = cursor.getInt(cursor.getColumnIndex("allianceRank"));
            this.serverId = cursor.getInt(cursor.getColumnIndex("serverId"));
            this.headPicUrl = cursor.getString(cursor.getColumnIndex("headPicUrl"));
            this.cityLevel = cursor.getInt(cursor.getColumnIndex("cityLevel"));
            this.lordLevel = cursor.getInt(cursor.getColumnIndex("lordLevel"));
            this.lastUpdateTime = cursor.getLong(cursor.getColumnIndex("lastUpdateTime"));
            this.userLanguage = cursor.getString(cursor.getColumnIndex("userLanguage"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a placeholder that holds only the id; every other field keeps its default.
     */
    public ECKUserInfo(String userId) {
        super();
        this.userId = userId;
    }

    public ECKUserInfo(String userId, String allianceId, int serverId) {
        super();
        this.userId = userId;
        this.allianceId = allianceId;
        this.serverId = serverId;
    }

    /**
     * Numeric arguments pass through ECKSafe conversions before being stored; string arguments,
     * including null, are stored as given.
     */
    public ECKUserInfo(String userId, String userName, String headPicUrl, long lastUpdateTime, int serverId,
                       int cityLevel, String userLanguage, int lordLevel, String allianceId,
                       String allianceShortName, int allianceRank, String extra) {
        this.userId = userId;
        this.userName = userName;
        this.headPicUrl = headPicUrl;
        this.lastUpdateTime = ECKSafe.longForObject(lastUpdateTime);
        this.serverId = ECKSafe.intForObject(serverId);
        this.cityLevel = ECKSafe.intForObject(cityLevel);
        this.userLanguage = userLanguage;
        this.lordLevel = ECKSafe.intForObject(lordLevel);
        this.allianceId = allianceId;
        this.allianceShortName = allianceShortName;
        this.allianceRank = ECKSafe.intForObject(allianceRank);
        this.extra = extra;
    }

    /**
     * Lists the same thirteen column names that the Cursor constructor reads, so a query using
     * this projection yields rows that constructor can fully load.
     */
    public static String[] getMsgTableArrays() {
        return new String[]{
                "dataVersion",
                "userId",
                "userName",
                "allianceId",
                "allianceShortName",
                "extra",
                "allianceRank",
                "serverId",
                "headPicUrl",
                "cityLevel",
                "lordLevel",
                "lastUpdateTime",
                "userLanguage"
        };
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("cityLevel", this.cityLevel);
        cv.put("lordLevel", this.lordLevel);
        cv.put("extra", this.extra);
        // Always stores 23 as dataVersion, whatever tableVer holds, so a row written here and read
        // back gets tableVer 23.
        cv.put("dataVersion", 22 + 1);
        cv.put("userId", this.userId);
        cv.put("userName", this.userName);
        cv.put("allianceId", this.allianceId);
        cv.put("allianceShortName", this.allianceShortName);
        cv.put("allianceRank", this.allianceRank);
        cv.put("serverId", this.serverId);
        cv.put("headPicUrl", this.headPicUrl);
        cv.put("lastUpdateTime", this.lastUpdateTime);
        cv.put("userLanguage", this.userLanguage);
        return cv;
    }

    /**
     * Requires this.userId and info to be non-null. Example: with a cached lastUpdateTime of 100,
     * an info stamped 100 changes nothing, while one stamped 150 replaces every profile field and
     * the time. userId and tableVer are never copied.
     */
    public void updateWithUserInfo(ECKUserInfo info) {
        if (!this.userId.equals(info.userId))
            return;
        if (info.lastUpdateTime <= this.lastUpdateTime)
            return;

        this.userName = info.userName;
        this.headPicUrl = info.headPicUrl;
        this.lastUpdateTime = info.lastUpdateTime;
        this.serverId = info.serverId;
        this.allianceId = info.allianceId;
        this.allianceShortName = info.allianceShortName;
        this.allianceRank = info.allianceRank;
        this.cityLevel = info.cityLevel;
        this.userLanguage = info.userLanguage;
        this.lordLevel = info.lordLevel;
        this.extra = info.extra;
    }

    public void check() {
        try {
            // The exceptions thrown here are caught just below, so callers never see them. Only
            // the first empty field in the order id, name, head picture, language is logged, and
            // any later empty field goes unreported.
            if (TextUtils.isEmpty(userId))
                throw new IllegalArgumentException("User id is null!");
            else if (TextUtils.isEmpty(userName))
                throw new IllegalArgumentException("User name is null!");
            else if (TextUtils.isEmpty(headPicUrl))
                throw new IllegalArgumentException("User headPicUrl is null!");
            else if (TextUtils.isEmpty(userLanguage))
                throw new IllegalArgumentException("User language is null!");
        } catch (Exception e) {
            SDKLog.e(TAG, "check user err:", e);
        }
    }
}

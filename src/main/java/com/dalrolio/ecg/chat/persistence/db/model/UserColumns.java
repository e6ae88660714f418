/*
 * Maps user records between the user table and UserInfo. The constants name the columns,
 * getColumns gives the projection, wrap reads one cursor row into a UserInfo, and getContentValues
 * turns a UserInfo into ContentValues for writing. wrap and getContentValues both cover the same
 * twelve fields besides dataVersion, so a new field has to be added in all three places.
 */
package com.dalrolio.ecg.chat.persistence.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;

/**
 * 数据库字段常量类
 *
 */
public final class UserColumns extends BaseColumns {


    private static final String TAG = "UserColumns";

    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String ALLIANCE_ID = "allianceId";
    /**
     * The alliance name is stored under the column allianceShortName.
     */
    public static final String ALLIANCE_NAME = "allianceShortName";
    public static final String EXTRA = "extra";
    public static final String ALLIANCE_RANK = "allianceRank";
    public static final String SERVER_ID = "serverId";
    /**
     * The photo URL is stored under the column headPicUrl.
     */
    public static final String PHOTO_URL = "headPicUrl";


    /**
     * 城市等级
     */
    public static final String CITY_LEVEL = "cityLevel";
    /**
     * 城主等级
     */
    public static final String LORD_LEVEL = "lordLevel";
    /**
     * 数据最后更新时间
     */
    public static final String LAST_UPDATE_TIME = "lastUpdateTime";


    /**
     * 用户语言
     */
    public static final String USER_LANGUAGE = "userLanguage";

    public static String[] getColumns() {
        return new String[]{
                "dataVersion",
                USER_ID, USER_NAME,
                ALLIANCE_ID,
                ALLIANCE_NAME,
                EXTRA,
                ALLIANCE_RANK,
                SERVER_ID,
                PHOTO_URL,
                CITY_LEVEL,
                LORD_LEVEL,
                LAST_UPDATE_TIME,
                USER_LANGUAGE
        };
    }

    /**
     * Reads from the cursor's current row, so the caller must already have moved the cursor onto a
     * row. The arguments follow UserInfo's constructor order, not the getColumns order, so each
     * value is fetched by column name. Any exception, such as one caused by reading a column
     * missing from the query, returns null and is logged only when debug logging is on.
     */
    public static UserInfo wrap(Cursor cursor) {
        try {
            UserInfo user = new UserInfo(
                    cursor.getString(cursor.getColumnIndex(USER_ID)),
                    cursor.getString(cursor.getColumnIndex(USER_NAME)),
                    cursor.getString(cursor.getColumnIndex(PHOTO_URL)),
                    cursor.getLong(cursor.getColumnIndex(LAST_UPDATE_TIME)),
                    cursor.getInt(cursor.getColumnIndex(SERVER_ID)),
                    cursor.getInt(cursor.getColumnIndex(CITY_LEVEL)),
                    cursor.getString(cursor.getColumnIndex(USER_LANGUAGE)),
                    cursor.getInt(cursor.getColumnIndex(LORD_LEVEL)),
                    cursor.getString(cursor.getColumnIndex(ALLIANCE_ID)),
                    cursor.getString(cursor.getColumnIndex(ALLIANCE_NAME)),
                    cursor.getInt(cursor.getColumnIndex(ALLIANCE_RANK)),
                    cursor.getString(cursor.getColumnIndex(EXTRA))
            );

            return user;

        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "UserInfo from cursor err:", e);
            }
        }

        return null;

    }

    /**
     * A null user yields an empty ContentValues rather than null. dataVersion is written as an
     * empty string, and extra is stored as JSON text, while wrap hands the stored string straight
     * to UserInfo's constructor.
     */
    public static ContentValues getContentValues(UserInfo user) {

        ContentValues cv = new ContentValues();
        if (user != null) {
            cv.put("dataVersion", "");
            cv.put(USER_ID, user.getUserId());
            cv.put(USER_NAME, user.getUserName());
            cv.put(PHOTO_URL, user.getPhotoUrl());
            cv.put(LAST_UPDATE_TIME, user.getLastUpdateTime());
            cv.put(SERVER_ID, user.getServerId());
            cv.put(CITY_LEVEL, user.getCityLevel());
            cv.put(USER_LANGUAGE, user.getUserLanguage());
            cv.put(LORD_LEVEL, user.getLordLevel());
            cv.put(ALLIANCE_ID, user.getAllianceId());
            cv.put(ALLIANCE_NAME, user.getAllianceName());
            cv.put(ALLIANCE_RANK, user.getAllianceRank());
            cv.put(EXTRA, JSONHelper.toJson(user.getExtra()));
        }

        return cv;
    }
}

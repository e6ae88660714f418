/*
 * Each setting is read or written as one key in a SharedPreferences file named chat_persistence_
 * followed by the user id, so values of different users never mix. Writes use apply, which updates
 * memory at once and saves to disk in the background. Cache directories hang off the app context
 * from ChatCommonManager and are created on demand, with the user's folder nested inside the
 * shared chat folder.
 */
package com.dalrolio.ecg.chat.persistence.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.persistence.Persistence;

import java.io.File;

/**
 * One user's small settings, kept in a SharedPreferences file of that user, and the chat's cache
 * directories.
 */
public class PersistenceImpl implements Persistence {
    private static final String PREFS_PREFIX = "chat_persistence_";
    private static final String KEY_SYNC_HISTORY = "is_sync_history_messages";
    private static final String KEY_LAST_HISTORY_TIME = "last_history_time";
    private static final String KEY_DB_UPLOAD_VERSION = "db_upload_version";
    private static final String KEY_IMAGE_CACHE_VERSION = "image_cache_version";
    private static final String KEY_AUTO_TRANSLATE = "auto_translate";
    private static final String KEY_USER_AUTO_TRANSLATE = "user_auto_translate";

    /**
     * Used in both the prefs file name and the cache folder name; a null id becomes the text null
     * in both.
     */
    private final String mUserId;

    public PersistenceImpl(String userId) {
        mUserId = userId;
    }

    private Context getContext() {
        return ChatCommonManager.getInstance().getContext();
    }

    /**
     * Looked up on every call; Android caches the SharedPreferences object per file name, so
     * repeated lookups are cheap.
     */
    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREFS_PREFIX + mUserId, Context.MODE_PRIVATE);
    }

    @Override
    public File getCacheDir() {
        File dir = new File(getContext().getCacheDir(), "chat");
        // mkdirs' result is not checked, so callers get this path whether or not creation
        // succeeded.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    public File getUserCacheDir() {
        // getCacheDir runs first so that the parent exists; user id 42 gives the folder chat/42
        // under the app cache.
        File dir = new File(getCacheDir(), String.valueOf(mUserId));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    public void putIsSyncHistoryMessages(boolean isSync) {
        // apply returns before the disk write, yet a read right after still sees the new value
        // from memory.
        getPreferences().edit().putBoolean(KEY_SYNC_HISTORY, isSync).apply();
    }

    @Override
    public boolean getIsSyncHistoryMessages() {
        // False until something is stored, so a new user starts as not synced.
        return getPreferences().getBoolean(KEY_SYNC_HISTORY, false);
    }

    @Override
    public void putLastHistoryTime(long time) {
        getPreferences().edit().putLong(KEY_LAST_HISTORY_TIME, time).apply();
    }

    @Override
    public long getLastHistoryTime() {
        // 0 when nothing has been stored yet.
        return getPreferences().getLong(KEY_LAST_HISTORY_TIME, 0);
    }

    @Override
    public void putDBUploadVersion(int version) {
        getPreferences().edit().putInt(KEY_DB_UPLOAD_VERSION, version).apply();
    }

    @Override
    public int getDBUploadVersion() {
        // 0 for a user with no stored version, and the same holds for the image cache version
        // below.
        return getPreferences().getInt(KEY_DB_UPLOAD_VERSION, 0);
    }

    @Override
    public void putImageCacheVersion(int version) {
        getPreferences().edit().putInt(KEY_IMAGE_CACHE_VERSION, version).apply();
    }

    @Override
    public int getImageCacheVersion() {
        return getPreferences().getInt(KEY_IMAGE_CACHE_VERSION, 0);
    }

    @Override
    public void putAutoTranslateSetting(boolean auto_translate) {
        getPreferences().edit().putBoolean(KEY_AUTO_TRANSLATE, auto_translate).apply();
    }

    @Override
    public boolean getAutoTranslateSetting() {
        // False until a value is stored.
        return getPreferences().getBoolean(KEY_AUTO_TRANSLATE, false);
    }

    @Override
    public void putAutoTranslateUserSetting(boolean userAutoTranslate) {
        getPreferences().edit().putBoolean(KEY_USER_AUTO_TRANSLATE, userAutoTranslate).apply();
    }
}

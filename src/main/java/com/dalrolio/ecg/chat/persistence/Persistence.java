/*
 * Declares the storage contract for chat state: cache directories, the history sync flag and last
 * history time, the DB upload and image cache versions, and the auto-translate switches, each
 * written through a put method.
 */
package com.dalrolio.ecg.chat.persistence;

import java.io.File;

public interface Persistence {

    /**
     * 取聊天缓存目录
     * 
     * @return 目录
     */
    public File getCacheDir();

    /**
     * 取聊天用户相关的缓存目录
     * 
     * @return 目录
     */
    public File getUserCacheDir();

    /**
     * 设置历史消息是否已经返回
     */
    public void putIsSyncHistoryMessages(boolean isSync);

    /**
     * 判断是否已经接收到了历史消息
     */
    public boolean getIsSyncHistoryMessages();

    /**
     * 设置历史消息的时间
     */
    public void putLastHistoryTime(long time);

    /**
     * 取历史消息的时间
     */
    public long getLastHistoryTime();

    /**
     * db上传版本号
     */
    void putDBUploadVersion(int version);
    int getDBUploadVersion();

    /**
     * Image cache version number, stored and read the same way as the DB upload version.
     */
    void putImageCacheVersion(int version);
    int getImageCacheVersion();

    /**
     * 聊天框内翻译开关
     */
    void putAutoTranslateSetting(boolean auto_translate);
    boolean getAutoTranslateSetting();

    /**
     * 用户设置的聊天框自定义翻译设置
     */
    void putAutoTranslateUserSetting(boolean userAutoTranslate);
}

/*
 * Static helpers for the file transfer code: voice and image cache paths under the user cache
 * directory, md5-based file names and cache checks, path splitting, upload signing, and the gate
 * and stored version for database uploads. The directory getters create their folder on demand,
 * and the out-path getters create an empty file with a random name.
 */
package com.dalrolio.ecg.chat.filetransfer;

import android.text.TextUtils;
import android.util.Pair;

import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

class TransferHelper {

    private static final String TAG = "TransferHelper";
    private static final String VOICE_DIR = "voice";
    private static final String IMAGE_DIR = "image";

    static boolean hasFileCache(String fileFullPath, String md5) {
        // Returns true only for a non-empty path to an existing file whose md5 matches. An empty
        // path or a missing file returns false without hashing.
        if (TextUtils.isEmpty(fileFullPath)) {
            return false;
        }
        File file = new File(fileFullPath);
        if (!file.exists()) {
            return false;
        }
        return EncryptHelper.checkMD5(md5, file);
    }

    static Pair<String, String> getFileDirAndName(final String fileFullPath) {
        int index = fileFullPath.lastIndexOf(File.separator);
        // Splits at the last separator only when it is neither the first nor the last character.
        // "/data/v/a.aac" gives "/data/v" and "a.aac", while "a.aac", "/a.aac" and "/data/v/" all
        // come back whole with an empty name.
        if (index > 0 && (index + 1) < fileFullPath.length()) {
            return new Pair<>(fileFullPath.substring(0, index),
                    fileFullPath.substring(index + 1));
        }
        return new Pair<>(fileFullPath, "");
    }

    static String sign(String a, String md5, String ts, String u) {
        // The fields are joined with no separator in the order a, md5, ts, u, then md5-hashed.
        // Changing the order changes every signature.
        StringBuilder sbData = new StringBuilder();
        sbData.append(a);
        sbData.append(md5);
        sbData.append(ts);
        sbData.append(u);
        return EncryptHelper.getMD5Str(sbData.toString());
    }

    static String getVoiceName(String md5) {
        return String.format("%s.aac", md5);
    }

    static String getVoiceOutPath() throws IOException {
        String path = getVoiceDir();
        // A random UUID stands in for the md5 as the base name, so each call yields a new file.
        // The file is created empty, so the returned path already exists.
        String voiceName = getVoiceName(UUID.randomUUID().toString());
        File mp3OutFile = new File(path, voiceName);
        if (!mp3OutFile.exists()) {
            mp3OutFile.createNewFile();
        }
        return mp3OutFile.getAbsolutePath();
    }

    static String getVoiceDir() {
        // The voice folder is created on first use under the user cache directory.
        File rootDir = ChatApiManager.getInstance().getPersistence().getUserCacheDir();
        File file = new File(rootDir, VOICE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    static String getImageName(String md5) {
        return String.format("%s.jpg", md5);
    }

    static String getImageOutPath() throws IOException {
        String path = getImageDir();
        String imageName = getImageName(UUID.randomUUID().toString());
        File mp3OutFile = new File(path, imageName);
        if (!mp3OutFile.exists()) {
            mp3OutFile.createNewFile();
        }
        return mp3OutFile.getAbsolutePath();
    }

    static String getImageDir() {
        File rootDir = ChatApiManager.getInstance().getPersistence().getUserCacheDir();
        File file = new File(rootDir, IMAGE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    static boolean isDBUploadEnable(final int dbDebugVersion) {
        // Requires the "chat_debug_db_android" switch, a positive requested version, and a stored
        // version below it. For example, requested 3 with stored 2 gives true, while stored 3 or
        // requested 0 gives false.
        boolean enable = SwitchManager.get().isEnable("chat_debug_db_android");
        if (!enable) {
            return false;
        }
        if (dbDebugVersion <= 0) {
            return false;
        }
        int localDBVersion = ChatApiManager.getInstance().getPersistence().getDBUploadVersion();
        return localDBVersion < dbDebugVersion;
    }

    static void saveDBUploadVersion(final int dbDebugVersion) {
        // A failed write is only logged, so a later check can allow the same version again.
        try {
            ChatApiManager.getInstance().getPersistence().putDBUploadVersion(dbDebugVersion);
        } catch (Exception e) {
            SDKLog.e(TAG, "saveDBUploadVersion err:", e);
        }
    }
}

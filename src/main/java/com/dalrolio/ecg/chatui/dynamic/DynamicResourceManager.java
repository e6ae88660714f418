/*
 * Keeps downloaded resource files on disk and remembers which version of each is installed.
 * checkUpdate compares a remote DynamicResourceVersion with the JSON record stored in the
 * "dynamic_resources" preferences under the version's key, and with an md5-named file. When either
 * differs it downloads through the chat file transfer, and it saves the record only after a
 * successful download. getLocalDynamicResourceFile later turns the stored record back into the
 * file path, so the path layout and the preferences key must stay the same on both sides.
 */
package com.dalrolio.ecg.chatui.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.ecg.chat.core.ChatApiManager;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.io.File;

/**
 * A process-wide singleton, created when the Instance holder class is first loaded by getInstance.
 */
public class DynamicResourceManager {

    public static final String DYNAMIC_RESOURCE = "dynamic_resources";

    public static DynamicResourceManager getInstance() {
        return Instance.instance;
    }

    private DynamicResourceManager() {}

    /**
     * 检查更新
     * @return true: 下载更新成功
     */
    public Single<Boolean> checkUpdate(final Context context, final DynamicResourceVersion remoteVersion) {
        // An incomplete remote version emits false without touching disk or preferences.
        if (remoteVersion == null || remoteVersion.isEmpty()) {
            return Single.just(false);
        }
        // A download is needed when either check fails. The first fails when the stored record
        // differs from the remote one. The second fails when the md5-named file does not match the
        // remote md5.
        boolean needUpdate = !(checkResourceInfo(context, remoteVersion) && checkResourceFile(context, remoteVersion));
        if (needUpdate) {
            String targetFilePath = getLocalResourceDir(context, remoteVersion);
            // The local checks above run when checkUpdate is called, not on subscription, so a
            // retry added by the caller repeats only the download and the map below.
            return ChatApiManager.getInstance().getFileTransfer().downloadFile(remoteVersion.getUrl(), targetFilePath)
                    .map(new Function<Boolean, Boolean>() {
                        @Override
                        public Boolean apply(Boolean o) throws Exception {
                            // Only a true download result records the remote version; without this
                            // write the next check would find a stale record and download again.
                            if (o != null & o) {
                                saveLocalVersion(context, remoteVersion);
                            }
                            return o;
                        }
                    });
        } else {
            // The same value as for an empty remote version or a failed download: false only says
            // that no new file was saved.
            return Single.just(false);
        }
    }

    /**
     * Returns the file path for the record stored under key, or null when no complete record
     * exists. The key must be built the way DynamicResourceVersion.getKey builds it, e.g. userId
     * followed by "skins".
     */
    public String getLocalDynamicResourceFile(Context context, String key) {
        DynamicResourceVersion localVersion = getLocalVersion(context, key);
        if (localVersion == null || localVersion.isEmpty()) {
            return null;
        }
        return getLocalResourceDir(context, localVersion);
    }

    /**
     * 判断本地版本是否与远程版本一致
     */
    private boolean checkResourceInfo(Context context, DynamicResourceVersion remoteVersion) {
        if (remoteVersion == null || remoteVersion.isEmpty()) {
            return false;
        }
        // Uses equals, which covers url and version as well as md5, so a changed url alone marks
        // the resource for download.
        DynamicResourceVersion localVersion = getLocalVersion(context, remoteVersion);
        if (remoteVersion.equals(localVersion)) {
            return true;
        }
        return false;
    }

    /**
     * 判断本地文件的md5是否与远程版本一致
     */
    private boolean checkResourceFile(Context context, DynamicResourceVersion remoteVersion) {
        // Resolving the path also creates the per-name directory as a side effect of
        // getDynamicResFile.
        String targetFilePath = getLocalResourceDir(context, remoteVersion);
        return ResourceFileHelper.checkFileMd5(targetFilePath, remoteVersion.getMd5());
    }

    /**
     * Despite its name, returns the full file path, or null when the context, the version or the
     * helper's base directory is missing.
     */
    private String getLocalResourceDir(Context context, DynamicResourceVersion remoteVersion) {
        if (context == null || remoteVersion == null || remoteVersion.isEmpty()) {
            return null;
        }
        String dirPath = ResourceFileHelper.getDynamicResourceDir(context);
        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }

        return getDynamicResFile(dirPath, remoteVersion);
    }

    private String getDynamicResFile(String dirPath, DynamicResourceVersion remoteVersion) {
        // Creates only this one per-name directory, not its parents, and ignores mkdir's result.
        File file = new File(dirPath + File.separator + remoteVersion.getName());
        if (!file.exists()) {
            file.mkdir();
        }
        // Example: base dir /d, name "skins", md5 "a1" gives /d/skins/a1, so a resource with a
        // different md5 is written to a different path.
        return dirPath + File.separator + remoteVersion.getName() + File.separator + remoteVersion.getMd5();
    }


    private DynamicResourceVersion getLocalVersion(Context context, DynamicResourceVersion version) {
        return getLocalVersion(context, version.getKey());
    }

    /**
     * Returns null when nothing is stored under key; otherwise parses the JSON with JSONHelper.
     */
    private DynamicResourceVersion getLocalVersion(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(DYNAMIC_RESOURCE, Context.MODE_PRIVATE);
        String json = sp.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSONHelper.fromJson(json, DynamicResourceVersion.class);
    }

    private void saveLocalVersion(Context context, DynamicResourceVersion version) {
        SharedPreferences sp = context.getSharedPreferences(DYNAMIC_RESOURCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String json = JSONHelper.toJson(version);
        editor.putString(version.getKey(), json);
        // apply writes to disk asynchronously, but later reads through these preferences see the
        // new record at once.
        editor.apply();
    }

    private static class Instance {
        public static final DynamicResourceManager instance = new DynamicResourceManager();
    }
}

/*
 * Moves chat media and the local database between the device and file servers. Downloads go
 * through DownloadManager; voice files are named by their md5 in the voice cache directory and
 * checked against that md5 after download. Voice, image and database uploads go through
 * UploadManager with a URL signed for the current user. Database uploads are gated by a switch and
 * a requested version, and that version is stored after a successful upload. Results reach callers
 * through a FileTransferListener or, for downloadFile, an RxJava Single.
 */
package com.dalrolio.ecg.chat.filetransfer;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.lanvetor.db.DBHelper;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.AppHelper;
import com.dalrolio.chat.common.helper.DeviceHelper;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.AppInfo;
import com.dalrolio.chat.common.model.DeviceInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.filetransfer.interval.DownloadManager;
import com.dalrolio.ecg.chat.filetransfer.interval.UploadManager;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;

import skin.support.utils.ContextUtil;

public class FileTransferManager {

    private static final String TAG = "FileTransferManager";

    /**
     * Metadata that getDBUploadParams serializes to JSON and passes as the extra of a database
     * upload.
     */
    static class DBUploadParam {
        AppInfo appInfo;
        DeviceInfo deviceInfo;
        UserInfo userInfo;
        int version;
        /**
         * 数据库调试版本号
         */
        int dbDebugVersion;
    }

    /**
     * Each FileTransferManager instance has one manager of each kind, shared by all of its
     * transfers.
     */
    private final DownloadManager downloadManager = new DownloadManager();
    private final UploadManager uploadManager = new UploadManager();

    public String getVoiceOutDir() {
        return TransferHelper.getVoiceDir();
    }

    public String getVoiceOutPath() throws IOException {
        return TransferHelper.getVoiceOutPath();
    }

    public String getImageOutPath() throws IOException {
        return TransferHelper.getImageOutPath();
    }

    /**
     * Nothing is downloaded until the Single is subscribed, and each subscription starts a new
     * download.
     */
    public Single<Boolean> downloadFile(String url, String filePath) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "downloadFile fileUrl:" + url + "，\n" +
                    "filePath:" + filePath);
        }
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) throws Exception {
                // Splits the target path; for example, "/cache/a.jpg" becomes "/cache" and
                // "a.jpg".
                Pair<String, String> pair = TransferHelper.getFileDirAndName(filePath);
                downloadManager.download(url, pair.first, pair.second, new DownloadManager.Listener() {
                    @Override
                    public void onDownloadComplete() {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "onDownloadComplete fileUrl:" + url + "，\n" +
                                    "filePath:" + filePath);
                        }
                        // Both listener outcomes use onSuccess, so subscribers detect a download
                        // error by the false value rather than by an error signal.
                        emitter.onSuccess(true);
                    }

                    @Override
                    public void onDownloadError() {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "onDownloadError fileUrl:" + url + "，\n" +
                                    "filePath:" + filePath);
                        }
                        emitter.onSuccess(false);
                    }
                });
            }
        });
    }

    /**
     * Runs on the shared AsyncTask executor. It is skipped when dstPath already holds a file with
     * this md5. Exceptions are reported to the listener as a transfer error.
     */
    public void downloadVoiceAsyn(final String dstPath,
                                  final String url,
                                  final String md5,
                                  final String extra,
                                  final FileTransferListener listener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cache check uses dstPath, while downloadVoice writes to the voice
                    // directory under a name built from md5. On a cache hit the listener is not
                    // called.
                    if (!TransferHelper.hasFileCache(dstPath, md5)) {
                        downloadVoice(url, md5, extra, listener);
                    }
                } catch (Exception e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "downloadVoiceAsyn err:", e);
                    }
                    if (listener != null) {
                        listener.onTransferError(e.getMessage(), extra);
                    }
                }
            }
        });
    }

    public void downloadVoice(String url,
                              final String md5,
                              final String extra,
                              final FileTransferListener listener) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "downloadVoice voiceUrl:" + url + "，\n" +
                    "voiceMd5:" + md5 + "，\n" +
                    "extra:" + extra);
        }
        final String voiceDir = TransferHelper.getVoiceDir();
        final String filename = TransferHelper.getVoiceName(md5);
        final String filepath = voiceDir + File.separator + filename;
        // Rejects names that resolve outside the voice directory. For example, an md5 of "../x"
        // gives "voice/../x.aac", whose canonical path lies beside the directory, so the listener
        // gets "Invalid file name" and no download starts.
        if (!isInsideDir(voiceDir, new File(filepath))) {
            if (listener != null) {
                listener.onTransferError("Invalid file name", extra);
            }
            return;
        }
        downloadManager.download(url, voiceDir, filename, new DownloadManager.Listener() {
            @Override
            public void onDownloadComplete() {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onDownloadComplete voiceMd5:" + md5);
                }
                // Checks the written file against the expected md5. A mismatch is reported as an
                // error even though the download itself completed.
                if (EncryptHelper.checkMD5(md5, new File(filepath))) {
                    if (listener != null) {
                        listener.onTransferComplete(filepath, extra);
                    }
                } else {
                    if (listener != null) {
                        listener.onTransferError("Md5 not same", extra);
                    }
                }
            }

            @Override
            public void onDownloadError() {
                if (listener != null) {
                    listener.onTransferError("Download err", extra);
                }
            }
        });
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. The separator
     * suffix stops a sibling such as "voice2/a" from matching base "voice", and the directory
     * itself does not count as inside. If either path cannot be resolved, the result is false.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void uploadVoice(String voicePath,
                            String voiceMd5,
                            String extra,
                            FileTransferListener listener) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "uploadVoice voiceFile:" + voicePath + "，\n" +
                        "voiceMd5:" + voiceMd5 + "，\n" +
                        "extra:" + extra);
            }
            // An empty path or a missing file is logged and, like any exception, reaches
            // onTransferError.
            if (TextUtils.isEmpty(voicePath)) {
                SDKLog.e(TAG, "Voice file path is null!");
                throw new IOException("Voice file path is null!");
            }
            File voiceFile = new File(voicePath);
            if (!voiceFile.exists() || !voiceFile.isFile()) {
                SDKLog.e(TAG, "Voice file not found or not file!");
                throw new IOException("Voice file not found or not file!");
            }
            // Voice uses the default upload endpoint with media_type "sound", and the
            // caller-supplied md5 goes into the signature as given.
            HttpUrl url = getFileUploadUrl(voiceMd5, MEDIA_TYPE_SOUND);
            // The listener is handed to UploadManager for the outcome of the upload itself.
            uploadManager.upload(url, voicePath, extra, listener);
        } catch (Exception e) {
            SDKLog.e(TAG, "uploadVoice err:", e);
            if (listener != null) {
                listener.onTransferError(e.getMessage(), extra);
            }
        }
    }

    public void uploadImage(String imagePath,
                            String imageMd5,
                            String extra,
                            FileTransferListener listener) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "uploadVoice imageFile:" + imagePath + "，\n" +
                        "imageMd5:" + imageMd5 + "，\n" +
                        "extra:" + extra);
            }
            // Same checks as uploadVoice: an empty path, or a missing or non-regular file, throws
            // IOException, and the catch turns it into onTransferError with the caller's extra.
            if (TextUtils.isEmpty(imagePath)) {
                SDKLog.e(TAG, "Image file path is null!");
                throw new IOException("Image file path is null!");
            }
            File file = new File(imagePath);
            if (!file.exists() || !file.isFile()) {
                SDKLog.e(TAG, "Image file not found or not file!");
                throw new IOException("Image file not found or not file!");
            }
            // Images use their own endpoint, with media_type "image" in the signed query.
            String imageUploadUrl = "https://files.example/assets/upload_chat_image";
            HttpUrl url = getFileUploadUrl(imageMd5, MEDIA_TYPE_IMAGE, imageUploadUrl);
            uploadManager.upload(url, imagePath, extra, listener);
        } catch (Exception e) {
            SDKLog.e(TAG, "uploadImage err:", e);
            if (listener != null) {
                listener.onTransferError(e.getMessage(), extra);
            }
        }
    }

    public void checkUploadDB(final int dbUploadVersion) {
        // Uploads only when TransferHelper.isDBUploadEnable accepts dbUploadVersion.
        uploadDB(dbUploadVersion, false);
    }

    public void uploadDB(boolean force) {
        // Skips the switch and version gate and uploads with version -1. On success, -1 is stored
        // as the local version, so any later positive request passes the local-version check
        // again.
        uploadDB(-1, true);
    }

    public void uploadDB(final int dbUploadVersion, boolean ignoreVersion) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "uploadDB dbUploadVersion:" + dbUploadVersion + "，\n" +
                        "ignoreVersion:" + ignoreVersion);
            }
            // For example, checkUploadDB(3) returns here when the stored version is 3, and
            // continues when it is 2.
            if (!ignoreVersion && !TransferHelper.isDBUploadEnable(dbUploadVersion)) {
                return;
            }
            Context context = ContextUtil.getAppContext();
            // Resolves the database name from DBHelper to its absolute path in the app's database
            // directory.
            String dbPath = ContextUtil.getAppContext().getDatabasePath(DBHelper.getDBFilePath(context)).getAbsolutePath();
            String extra = getDBUploadParams(dbUploadVersion);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "uploadDB extra: " + extra);
            }
            // On success, the requested version is saved so the same version is not uploaded
            // twice. Errors are only logged and leave the stored version unchanged.
            uploadDBFile(dbPath, extra, new FileTransferAdapter() {
                @Override
                public void onTransferComplete(String url, String extra) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onUploadComplete fileUrl:" + url);
                    }
                    TransferHelper.saveDBUploadVersion(dbUploadVersion);
                }

                @Override
                public void onTransferError(String message, String extra) {
                    SDKLog.e(TAG, "onUploadComplete message:" + message);
                }
            });
        } catch (Exception e) {
            // Exceptions at this level are only logged, and no listener is told.
            SDKLog.e(TAG, "debugDB err:", e);
        }
    }

    private void uploadDBFile(String dbPath,
                              String extra,
                              FileTransferListener listener) {
        try {
            if (TextUtils.isEmpty(dbPath)) {
                SDKLog.e(TAG, "dbPath not found or not file!");
                throw new IOException("dbPath not found or not file!");
            }
            File file = new File(dbPath);
            if (!file.exists() || !file.isFile()) {
                SDKLog.e(TAG, "db file not found or not file!");
                throw new IOException("db file not found or not file!");
            }
            // The md5 is computed from the database file itself and becomes part of the URL
            // signature.
            String md5 = EncryptHelper.calculateMD5(new File(dbPath));
            HttpUrl url = getFileUploadUrl(md5, MEDIA_TYPE_DB);
            uploadManager.upload(url, dbPath, extra, listener);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "uploadDBFile err:", e);
            }
            if (listener != null) {
                listener.onTransferError(e.getMessage(), "");
            }
        }
    }

    private static final String MODULE_TYPE = "chat";
    private static final String MEDIA_TYPE_SOUND = "sound";
    private static final String MEDIA_TYPE_IMAGE = "image";
    private static final String MEDIA_TYPE_DB = "db";


    private HttpUrl getFileUploadUrl(String md5, String mediaType) {
        // Default endpoint, used for sound and database uploads.
        String imageUploadUrl = "https://files.example/assets/upload";
        return getFileUploadUrl(md5, mediaType, imageUploadUrl);
    }

    private HttpUrl getFileUploadUrl(String md5, String mediaType, String urlStr) {
        HttpUrl url = HttpUrl.parse(urlStr);
        HttpUrl.Builder builder = url.newBuilder();
        UserInfo user = UserManager.getInstance().getCurrentUser();
        // Signing parameters are added only for a current user with a non-empty id; otherwise the
        // bare endpoint URL is returned.
        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
            // ts is the current time in millis. It is both signed and sent as "t", so the
            // signature and the query carry the same value.
            String ts = String.valueOf(System.currentTimeMillis());
            String appId = ChatCommonManager.getInstance().getAppId();
            // The signature is the md5 of appId, md5, ts and userId concatenated in that order.
            String sign = TransferHelper.sign(appId, md5, ts, user.getUserId());
            builder.addQueryParameter("a", appId);
            builder.addQueryParameter("s", sign);
            builder.addQueryParameter("t", ts);
            builder.addQueryParameter("u", user.getUserId());
            builder.addQueryParameter("module_type", MODULE_TYPE);
            builder.addQueryParameter("media_type", mediaType);
        }
        return builder.build();
    }

    private static String getDBUploadParams(int dbDebugVersion) {
        DBUploadParam param = new DBUploadParam();
        // If any lookup throws, fields set before it keep their values and the rest stay at their
        // defaults. The partly filled object is still serialized.
        try {
            param.appInfo = AppHelper.getAppInfo(ChatCommonManager.getInstance().getContext(),
                    ChatCommonManager.getInstance().getAppId());
            param.deviceInfo = DeviceHelper.getDeviceInfo(ChatCommonManager.getInstance().getDeviceId());
            param.userInfo = ChatCommonManager.getInstance().getUser();
            param.version = 29;
            param.dbDebugVersion = dbDebugVersion;
        } catch (Exception e) {
            SDKLog.e(TAG, "getParams:", e);
        }
        return JSONHelper.toJson(param);
    }
}

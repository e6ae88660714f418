/*
 * Downloads a URL into a given directory and file name through the OkDownload library, and reports
 * only the final outcome to a two-method Listener. The constructor installs a process-wide
 * OkDownload singleton whose connections come from the shared HttpManager client, so it has to run
 * before any download. download builds a single-connection task and runs it with
 * DefaultDownloadListener. That listener logs each library callback when debug logging is on and
 * turns the end cause into either complete or error. Exceptions thrown while the task is built or
 * started reach the same Listener through the catch block.
 */
package com.dalrolio.ecg.chat.filetransfer.interval;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import skin.support.utils.ContextUtil;

public class DownloadManager {
    private static final String TAG = "DownloadManager";

    /**
     * Replaces the global OkDownload instance that every DownloadTask uses. The OkHttp builder
     * starts from the shared client's settings through newBuilder and overrides only the connect,
     * write and read timeouts, setting each to 30 seconds.
     */
    public DownloadManager() {
        OkDownload.setSingletonInstance(new OkDownload.Builder(ContextUtil.getAppContext())
                .connectionFactory(
                        new DownloadOkHttp3Connection.Factory().setBuilder(
                                HttpManager.getInstance().getHttpClient().newBuilder()
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .writeTimeout(30, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS)))
                .build());
    }

    /**
     * 下载
     */
    public void download(String url, String parentFileName, String fileName, DownloadManager.Listener listener) {
        // Failures while building or starting the task are logged and reported to the listener as
        // an error.
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "download url:" + url + ", storeDir:" + parentFileName + ", storeName" + fileName);
            }
            // Turns on OkDownload's own console logging on every call, whatever the SDKLog debug
            // check above decided.
            Util.enableConsoleLog();

            DownloadTask downloadTask = new DownloadTask
                    .Builder(url, parentFileName, fileName)
                    // keep the given file name instead of the one from the response
                    .setFilenameFromResponse(false)
                    // download again even if the same task has already completed
                    .setPassIfAlreadyCompleted(false)
                    // force connection count(only work for multi-connection)
                    .setConnectionCount(1)
                    // callbacks are not posted to the UI thread
                    .setAutoCallbackToUIThread(false)
                    .build();
            // execute is OkDownload's synchronous run, unlike enqueue, so download blocks the
            // caller until the task has ended and should be called off the main thread.
            downloadTask.execute(new DefaultDownloadListener(listener));

        } catch (Exception e) {
            SDKLog.e(TAG, "download err:", e);
            // The listener is optional; when it is null, failures are only logged.
            if (listener != null) {
                listener.onDownloadError();
            }
        }
    }

    /**
     * Receives the outcome of a download: complete only when the library ends the task with
     * EndCause.COMPLETED, and error for any other end cause or when building or starting the task
     * throws.
     */
    public interface Listener {
        void onDownloadComplete();

        void onDownloadError();
    }

    /**
     * Adapts OkDownload's full callback set to Listener. Every callback except taskEnd only logs,
     * so progress is never forwarded to the caller.
     */
    private class DefaultDownloadListener implements DownloadListener {
        private Listener listener;

        DefaultDownloadListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void taskStart(@NonNull DownloadTask task) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "taskStart downloadTask:" + task);
            }
        }

        @Override
        public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "connectTrialStart downloadTask:" + task);
            }
        }

        @Override
        public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "connectTrialEnd downloadTask:" + task + ", responseCode:" + responseCode);
            }
        }

        @Override
        public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "downloadFromBeginning breakpointInfo:" + info + ", resumeFailedCause:" + cause);
            }
        }

        @Override
        public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "downloadFromBreakpoint breakpointInfo:" + (info == null ? "null" : info));
            }
        }

        @Override
        public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "connectStart downloadTask:" + task + ", blockIndex:" + blockIndex);
            }
        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "connectEnd downloadTask:" + task + ", blockIndex:" + blockIndex + ", responseCode:" + responseCode);
            }
        }

        @Override
        public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "fetchStart downloadTask:" + task + ", blockIndex:" + blockIndex + ", contentLength:" + contentLength);
            }
        }

        @Override
        public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
            if (SDKLog.isDebugLoggable()) {
                // increaseBytes is the amount added since the previous callback for that block,
                // not a running total: two 4096-byte chunks log 4096 twice, never 8192.
                SDKLog.d(TAG, "fetchProgress downloadTask:" + task + ", blockIndex:" + blockIndex + ", increaseBytes:" + increaseBytes);
            }
        }

        @Override
        public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "fetchEnd downloadTask:" + task + ", blockIndex:" + blockIndex + ", contentLength:" + contentLength);
            }
        }

        /**
         * The terminal callback. EndCause.COMPLETED maps to onDownloadComplete, and every other
         * cause, such as an error or a cancellation, maps to onDownloadError; the exception e is
         * only logged.
         */
        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "taskEnd endCause:" + cause + ", e:" + (e == null ? "null" : e));
            }

            if (listener != null) {
                if (cause == EndCause.COMPLETED) {
                    listener.onDownloadComplete();
                } else {
                    listener.onDownloadError();
                }
            }
        }
    }
}

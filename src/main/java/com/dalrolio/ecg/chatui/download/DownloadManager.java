/*
 * Downloads a remote file to local storage. A singleton builds a Retrofit client on HttpManager's
 * download client with the RxJava2 adapter, and from it the DownloadService. downloadFile returns
 * a Single that fetches the url through that service. It then maps the response body to a boolean
 * by streaming it into the target file with Okio.
 */
package com.dalrolio.ecg.chatui.download;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.http.HttpManager;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileNotFoundException;

import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 下载管理器 ,负责下载资源文件
 */

public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private Retrofit retrofit;
    private DownloadService downloadService;

    private DownloadManager() {
        // Retrofit needs a base URL to build. Each call passes its own url to downloadService, so
        // the base is not used for the file address.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://localhost")
                .client(HttpManager.getInstance().getDownloadHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        downloadService = retrofit.create(DownloadService.class);
    }

    private static class Instance {
        public static final DownloadManager instance = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return Instance.instance;
    }


    /**
     * Convenience overload that only wraps the path in a File. No check is made that the path or
     * its folder exists.
     */
    public Single<Boolean> downloadFile(String url, String filePath) {
        File file = new File(filePath);
        return downloadFile(url, file);
    }

    /**
     * 下载文件
     *
     * @param url  下载连接
     * @param file 存储下载的文件
     */
    public Single<Boolean> downloadFile(String url, File file) {
        // Nothing is requested until the Single is subscribed. Network errors arrive as Single
        // errors, while any failure while saving is logged and emitted as false.
        return downloadService.downloadFile(url)
                .map(new Function<ResponseBody, Boolean>() {
                    @Override
                    public Boolean apply(ResponseBody responseBody) {
                        return saveDownloadFile(responseBody, file);
                    }
                });
    }

    /**
     * Streams the body to the file without loading it whole. It returns true only after the last
     * byte is flushed, and false on any exception.
     */
    private boolean saveDownloadFile(ResponseBody body, File file) {
        BufferedSource bufferedSource = null;
        BufferedSink bufferedSink = null;
        try {
            if (body == null) {
                throw new IllegalAccessException("Download file is null!");
            }

            if (file == null) {
                throw new IllegalArgumentException("Download file is null!");
            }

            bufferedSource = body.source();
            bufferedSink = Okio.buffer(Okio.sink(file));
            // Reading straight into the sink's own buffer avoids an extra copy between source and
            // sink.
            Buffer buffer = bufferedSink.buffer();
            // Reads up to 8192 bytes per pass until -1 marks the end of the body. emit pushes
            // completed segments to the file, so memory use stays bounded.
            while (bufferedSource.read(buffer, 8192) != -1) {
                bufferedSink.emit();
            }
            // Writes whatever emit left in the buffer. Without this, the tail of the file could be
            // lost.
            bufferedSink.flush();
            return true;
        } catch (FileNotFoundException e) {
            SDKLog.e(TAG, "saveDownloadFile", e);
        } catch (Exception e) {
            SDKLog.e(TAG, "saveDownloadFile", e);
        } finally {
            // Both ends are closed on every path, including early throws where they are still
            // null. Closing the source also releases the response body.
            Util.closeQuietly(bufferedSink);
            Util.closeQuietly(bufferedSource);
        }
        return false;
    }
}

/*
 * Process-wide holder of two OkHttp clients, one general and one for downloads. Each has a
 * 15-second connect, write and read timeout and its own logging interceptor. The interceptors
 * start silent, and setDebugMode changes their level later. The change reaches the already built
 * clients because each client keeps the same interceptor instance.
 */
package com.dalrolio.ecg.chatui.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpManager {

    private HttpLoggingInterceptor clientLogger = new HttpLoggingInterceptor();
    private OkHttpClient client;

    private HttpLoggingInterceptor downloadClientLogger;
    private OkHttpClient downloadClient;

    private HttpManager() {
        clientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(clientLogger)
                .build();

        downloadClientLogger = new HttpLoggingInterceptor();
        downloadClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        downloadClient = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(downloadClientLogger)
                .build();
    }

    public void setDebugMode(boolean isDebug) {
        if (isDebug) {
            // Debug mode logs full bodies on the general client but only headers on the download
            // client.
            clientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
            downloadClientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        } else {
            clientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
            downloadClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
    }

    public OkHttpClient getHttpClient() {
        return client;
    }

    public OkHttpClient getDownloadHttpClient() {
        return downloadClient;
    }

    /**
     * Holder class: the JVM initialises the instance once, on the first getInstance call, even
     * when calls arrive concurrently.
     */
    private static class Instance {
        public static final HttpManager instance = new HttpManager();
    }

    public static HttpManager getInstance() {
        return Instance.instance;
    }

    /**
     * 超时时间 15s
     */
    public static final int timeout = 15;
}

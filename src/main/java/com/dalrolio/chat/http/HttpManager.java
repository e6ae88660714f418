package com.dalrolio.chat.http;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 接口请求控制器，用okhttp3
 */

public class HttpManager {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Applied separately to connect, write and read, not as a limit on the whole request.
     */
    protected static final int CLIENT_TIMEOUT = 10;//超时时间 10秒
    public static final int DOWNLOAD_TIMEOUT = 30;//超时时间 30秒
    private final OkHttpClient client;
    private final OkHttpClient heavyClient;
    private final HttpLoggingInterceptor clientLogger = new HttpLoggingInterceptor();
    private final HttpLoggingInterceptor heavyClientLogger;
    protected static final int TRANSLATE_TIMEOUT = 10;

    /**
     * Holder-class singleton: the JVM builds the instance once, on the first call, without
     * explicit locking.
     */
    public static HttpManager getInstance() {
        return Instance.instance;
    }

    private HttpManager() {
        //普通请求，普通检测
        clientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
        client = new OkHttpClient.Builder()
                .connectTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(clientLogger)
                .build();
        //重量级的请求，下载等
        heavyClientLogger = new HttpLoggingInterceptor();
        // Heavy requests start silent, and debug mode raises them only to HEADERS, so large
        // download bodies are never buffered for logging.
        heavyClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        heavyClient = new OkHttpClient.Builder()
                .connectTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(heavyClientLogger)
                .build();
    }

    /**
     * Both loggers are already inside the built clients, so a level change applies to later
     * requests on the existing clients without rebuilding them.
     */
    public void setDebugMode(boolean debugMode){
        if (debugMode){
            clientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
            heavyClientLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        }else {
            clientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
            heavyClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
    }


    private static class Instance {
        public static final HttpManager instance = new HttpManager();
    }

    public OkHttpClient getHttpClient() {
        return client;
    }

    public OkHttpClient getHeavyHttpClient() {
        return heavyClient;
    }
}

/*
 * Builds and hands out one shared pair of OkHttp clients. The first is a 10-second client for
 * ordinary calls, with body logging on by default. The second is a 30-second client for heavy
 * calls such as downloads, with logging off. Both run one interceptor that sends any request for a
 * host ending in ".example" to the server named by the chat.server.url system property. The single
 * instance is created lazily through a holder class, and setDebugMode later changes the logging
 * level of both clients.
 */
package com.dalrolio.chat.http;

import java.util.concurrent.TimeUnit;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 接口请求控制器，用okhttp3
 */

public class HttpManager {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    protected static final int CLIENT_TIMEOUT = 10;//超时时间 10秒
    public static final int DOWNLOAD_TIMEOUT = 30;//超时时间 30秒
    private final OkHttpClient client;
    private final OkHttpClient heavyClient;
    private final HttpLoggingInterceptor clientLogger = new HttpLoggingInterceptor();
    private final HttpLoggingInterceptor heavyClientLogger;
    protected static final int TRANSLATE_TIMEOUT = 10;
    /**
     * Setting that points the SDK's "*.example" hosts at another server, such as "http://127.0.0.1:8080".
     */
    public static final String SERVER_PROPERTY = "chat.server.url";

    public static HttpManager getInstance() {
        return Instance.instance;
    }

    /**
     * Private, so getInstance is the only way in. Each client adds its logger before the server
     * rewrite, and OkHttp runs application interceptors in the order they were added, so the
     * logger records the URL before it is rewritten.
     */
    private HttpManager() {
        //普通请求，普通检测
        clientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
        client = new OkHttpClient.Builder()
                .connectTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CLIENT_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(clientLogger)
                .addInterceptor(SERVER_OVERRIDE)
                .build();
        //重量级的请求，下载等
        heavyClientLogger = new HttpLoggingInterceptor();
        heavyClientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        heavyClient = new OkHttpClient.Builder()
                .connectTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DOWNLOAD_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(heavyClientLogger)
                .addInterceptor(SERVER_OVERRIDE)
                .build();
    }

    /**
     * Changes the two logger objects in place, which affects the clients already built without
     * rebuilding them. In debug mode the normal client logs full bodies and the heavy client logs
     * only headers.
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


    /**
     * The URL with its "*.example" host replaced by the server that {@link #SERVER_PROPERTY} names;
     * unchanged when the setting is absent.
     */
    public static HttpUrl overrideServer(HttpUrl url) {
        // The property is read on every request, so setting or clearing it at runtime affects
        // later requests. A value that HttpUrl.parse rejects gives null, and the URL is left as it
        // is.
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl target = server == null ? null : HttpUrl.parse(server);
        if (target == null || !url.host().endsWith(".example")) {
            return url;
        }
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    private static final Interceptor SERVER_OVERRIDE = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            return chain.proceed(request.newBuilder().url(overrideServer(request.url())).build());
        }
    };

    /**
     * The holder class loads on the first getInstance call, after HttpManager's own static fields
     * are set, so SERVER_OVERRIDE is already non-null when the constructor adds it to both
     * clients.
     */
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

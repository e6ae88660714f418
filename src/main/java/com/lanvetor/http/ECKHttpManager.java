/*
 * A single shared instance wraps one OkHttpClient with 15-second timeouts and a logging
 * interceptor whose level follows the debug switch. getUrl and postMap build a request, enqueue
 * it, and report the outcome to an OkHttpFinishHandler. On success the handler gets a parsed map
 * and a null exception; on network, parsing or request-building failure it gets a null map and the
 * exception. parseResult turns a response into a map only when the HTTP status is successful and
 * the JSON field "code" equals 1; otherwise both handler arguments are null. Completion callbacks
 * run on OkHttp's dispatcher threads, not on the caller's thread.
 */
package com.lanvetor.http;

import android.text.TextUtils;

import com.lanvetor.util.ECKMapJsonUtil;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.iInterface.OkHttpFinishHandler;
import com.dalrolio.ecg.chatui.manager.ECKSwitchManager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

/**
 * Http请求管理器
 */
public class ECKHttpManager
{
    private String TAG                          = ECKHttpManager.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so the constructor and its single read of the debug
     * switch run only once per process.
     */
    private final static ECKHttpManager ourInstance    = new ECKHttpManager();
    /**
     * Kept as a field because setDebugMode changes its level after the client is built; the client
     * holds this same instance, so the new level applies to later calls.
     */
    private              HttpLoggingInterceptor clientLogger;
    private              OkHttpClient           httpClient;//OkHttp 请求

    /**
     * 获取实例对象
     */
    public static ECKHttpManager getInstance()
    {
        return ourInstance;
    }

    /**
     * 初始化
     */
    private ECKHttpManager()
    {
        // create a logging interceptor
        clientLogger = new HttpLoggingInterceptor();
        // Log no information
        clientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Connect, write and read each get a separate 15-second limit; exceeding one ends in
        // onFailure with an IOException.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(clientLogger)
                .build();
        // The debug flag is read only here and setDebugMode is private, so changing the switch
        // later does not change logging for this instance.
        setDebugMode(ECKSwitchManager.get().isDebugMode());

    }


    //region 设置调试模式
    /**
     * 调试模式下首先添加日志
     *
     * @param enable True为启用调试模式，否则为False
     */
    private void setDebugMode(boolean enable)
    {
        //Debug模式下将请求用途数据打印出来，便于调试
        if (enable)
        {
            // BODY logs request and response headers and full bodies.
            clientLogger.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        else
        {
            clientLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
    }
    //endregion

    //region Json解析
    private Map<String, Object> parseResult(Response response) throws Exception
    {
        // Stays null for a non-2xx status, a missing or empty body, or a code other than 1, so a
        // null result alone does not tell the caller which case happened.
        Map<String, Object> resultMap = null;
        if (response != null && response.isSuccessful() && response.body() != null)
        {
            // string() reads the whole body into memory and closes it, so the body cannot be read
            // a second time.
            String content = response.body().string();
            if (TextUtils.isEmpty(content))
            {
                return null;
            }
            // Non-JSON text, or a missing or non-numeric "code", throws here; onResponse catches
            // that and reports it as the exception. For example, {"code":0} yields null, while
            // {"code":1,"data":{}} becomes a map of the whole object, "code" included.
            JSONObject jsonObject = new JSONObject(content);
            int ret = jsonObject.getInt("code");
            if (ret == 1)//1为服务器成功响应
            {
                resultMap = ECKMapJsonUtil.mapForJsonObject(jsonObject);
            }
        }
        else if (response != null && response.body() != null)
        {
            // A failed response's body is closed here to release the connection; on the success
            // path string() already closed it.
            response.body().close();
        }
        return resultMap;
    }
    //endregion

    //region GetUrl请求
    /**
     * 发送GET请求
     *
     * @param pUrl          请求地址
     * @param finishHander  完成回调
     */
    public void getUrl(final String pUrl, final OkHttpFinishHandler finishHander)
    {
        SDKLog.d(TAG, "发送GET请求:" + pUrl);
        try
        {
            // A malformed URL makes the builder throw right away; the outer catch then calls the
            // handler synchronously on the caller's thread.
            final Request request = new Request.Builder()
                    .url(pUrl)
                    .build();

            httpClient.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    SDKLog.d(TAG, "发送Post请求:" + pUrl + "!onFailure:" + e);
                    if (finishHander != null)
                    {
                        // Covers connection errors, timeouts and cancellation; there is no
                        // response to parse.
                        finishHander.requestFinish(null, e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    try
                    {
                        //在调用Response.body().string()，会返回原始响应数据。如果响应体过大，例如加载PDF等文档，这个方法会消耗大量资源。
                        //对于太大的响应请使用流处理，而不是获取整个响应，OkHttp会为您提供处理解决方案。
                        Map<String, Object> map = parseResult(response);
                        SDKLog.d(TAG, "发送GET请求:" + pUrl + "!服务器返回数据:" + map);
                        if (finishHander != null)
                        {
                            // The map can be null here with a null exception when the status is
                            // not 2xx, the body is empty or the code is not 1.
                            finishHander.requestFinish(map, null);
                        }
                    }
                    catch (Exception e)
                    {
                        SDKLog.d(TAG, "发送GET请求:" + pUrl + "!收到服务器数据:" + response + ",解析Json发生异常:" + e);
                        if (finishHander != null)
                        {
                            // An exception thrown by the handler's own call above also lands here,
                            // so the handler is then called a second time with that exception.
                            finishHander.requestFinish(null, e);
                        }
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            SDKLog.d(TAG, "发送GET请求:" + pUrl + "!构造OkHttp GET请求发生异常:" + e);
            if (finishHander != null)
            {
                finishHander.requestFinish(null, e);
            }
            e.printStackTrace();
        }
    }

    //endregion

    //region PostMap请求
    /**
     * 发送POST请求
     *
     * @param pUrl          请求地址
     * @param map           请求参数
     * @param finishHander  完成回调
     */
    public void postMap(final String pUrl, final Map<String, Object> map, final OkHttpFinishHandler finishHander)
    {
        SDKLog.d(TAG, "发送POST请求:" + pUrl + "!参数:" + map);
        try
        {
            MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
            JSONObject jsonObject = ECKMapJsonUtil.jsonObjectForMap(map);
            Request request = null;
            // The test is false only when map is null, because map is already declared as a Map; a
            // null map produces a request with no body, which the builder sends as a GET.
            if (map instanceof Map)
            {
                // The body text is encoded using the UTF-8 charset named in the media type.
                RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
                request = new Request.Builder()
                        .url(pUrl)
                        .post(body)
                        .build();
            }
            else
            {
                request = new Request.Builder()
                        .url(pUrl)
                        .build();
            }
            //异步提交请求
            httpClient.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    SDKLog.d(TAG, "发送POST请求:" + pUrl + "!onFailure:" + e);
                    if (finishHander != null)
                    {
                        finishHander.requestFinish(null, e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    // Logs the Response summary before its body is consumed by parseResult.
                    SDKLog.d(TAG, "发送POST请求:" + pUrl + ">>>>>>>>>>>>>>服务器返回数据response:" + response);

                    try
                    {
                        //在调用Response.body().string()，会返回原始响应数据。如果响应体过大，例如加载PDF等文档，这个方法会消耗大量资源。
                        //对于太大的响应请使用流处理，而不是获取整个响应，OkHttp会为您提供处理解决方案。
                        Map<String, Object> map = parseResult(response);
                        SDKLog.d(TAG, "发送POST请求:" + pUrl + "!服务器返回数据:" + map);
                        if (finishHander != null)
                        {
                            finishHander.requestFinish(map, null);
                        }
                    }
                    catch (Exception e)
                    {
                        SDKLog.d(TAG, "发送POST请求:" + pUrl + "!收到服务器数据:" + response + ",解析Json发生异常:" + e);
                        if (finishHander != null)
                        {
                            finishHander.requestFinish(null, e);
                        }
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            // Reached synchronously on the caller's thread if building the JSON or the request
            // throws.
            SDKLog.d(TAG, "发送POST请求:" + pUrl + "!构造OkHttp POST请求发生异常:" + e);
            if (finishHander != null)
            {
                finishHander.requestFinish(null, e);
            }
            e.printStackTrace();
        }
    }
    //endregion
}

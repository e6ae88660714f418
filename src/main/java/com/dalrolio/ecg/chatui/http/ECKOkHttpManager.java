/*
 * Sends asynchronous GET and JSON POST requests through the shared client from HttpManager and
 * hands each outcome to an OkHttpFinishHandler. Both request methods enqueue the call. Each
 * response then goes through parseResult, which turns a successful body whose integer "code"
 * equals ECKConst.kECKValueOK into a Map and yields null otherwise. The handler gets (map, null)
 * for an accepted result and (null, null) when the status, body or code is rejected. It gets
 * (null, exception) on a network failure, a request build failure or a JSON failure.
 */
package com.dalrolio.ecg.chatui.http;

import com.dalrolio.ecg.chatui.common.ECKConst;
import android.text.TextUtils;

import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.iInterface.OkHttpFinishHandler;
import com.dalrolio.ecg.chatui.utils.ECKMapJsonUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ECKOkHttpManager {
    private String TAG = "ECKHttpManager";

    private ECKOkHttpManager() {
    }

    /**
     * Eagerly created single instance; the class keeps no per-request fields, so concurrent calls
     * share nothing but the TAG string.
     */
    private static final ECKOkHttpManager ourInstance = new ECKOkHttpManager();

    public static ECKOkHttpManager getInstance() {
        return ourInstance;
    }

    /**
     * 处理异步http请求结果
     *
     * @param response 异步http请求最终返回结果
     * @return code为1时返回解析后的Map,否则返回null
     */
    private Map<String, Object> parseResult(Response response) throws Exception {
        // Stays null for each rejected case: an unsuccessful status, an empty body text, or a code
        // other than the OK value.
        Map<String, Object> result = null;
        if (response != null && response.isSuccessful() && response.body() != null) {
            // string() consumes and closes the body, so it can be read only once; the debug log
            // reuses this local copy.
            String resultString = response.body().string();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG,"parseResult-response:" + resultString);
            }
            if (TextUtils.isEmpty(resultString)) {
                return null;
            }
            JSONObject responseJson = new JSONObject(resultString);
            // getInt throws a JSONException when "code" is missing or not numeric; it propagates
            // to the onResponse catch, which passes it to the handler as the exception.
            int code = responseJson.getInt("code");

            if (code == ECKConst.kECKValueOK) {
                result = ECKMapJsonUtil.mapForJsonObject(responseJson);
            }

        } else if (response != null && response.body() != null) {
            // Unsuccessful responses are not parsed, but their body is still closed so the
            // connection resources are released.
            response.body().close();
        }
        return result;
    }

    public void getUrl(final String pUrl, final OkHttpFinishHandler finishHander) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG,"发送GET请求:" + pUrl);
        }
        try {
            Request.Builder builder = new Request.Builder();

            Request request = builder.url(pUrl).build();


            // OkHttp runs these callbacks on a worker thread, not the main thread, so handlers
            // that touch views must switch threads themselves.
            HttpManager.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {//创建异步call对象并发送网络请求
                @Override
                public void onFailure(Call call, IOException e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG,"发送Post请求:" + pUrl + "!onFailure:" + e);
                    }
                    if (finishHander != null) finishHander.requestFinish(null, e);   //网络请求回调

                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        Map<String, Object> result = parseResult(response);
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG,"发送GET请求:" + pUrl + "!服务器返回数据:" + result);
                        }
                        // result can be null here with no exception, for example for a 500 status
                        // or a body whose code is not the OK value.
                        if (finishHander != null) finishHander.requestFinish(result, null);   //网络请求回调

                    } catch (Exception e) {
                        SDKLog.e(TAG,"发送GET请求:" + pUrl + "!收到服务器数据:" + response + ",解析Json发生异常:" + e);
                        if (finishHander != null) finishHander.requestFinish(null, e);   //网络请求回调
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            // Reached when building the request fails, such as url() throwing for a malformed URL;
            // the handler is then called synchronously on the caller's thread.
            SDKLog.e(TAG,"发送GET请求:" + pUrl + "!构造OkHttp GET请求发生异常:" + e);
            if (finishHander != null) finishHander.requestFinish(null, e);   //网络请求回调
            e.printStackTrace();
        }
    }


    public void postMap(final String pUrl, final Map<String, Object> map, final OkHttpFinishHandler finishHander) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG,"发送POST请求:" + pUrl + "!参数:" + map);
        }
        try {

            Request.Builder builder = new Request.Builder().url(pUrl);

            // The POST body is sent as UTF-8 JSON built from the map by ECKMapJsonUtil.
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            JSONObject jsonParam = ECKMapJsonUtil.jsonObjectForMap(map);

            Request request;
            // The check is false only when map is null; that branch builds a request with no body,
            // which the builder sends as GET.
            if (map instanceof Map) {
                RequestBody requestBody = RequestBody.create(JSON, jsonParam.toString());
                request = builder.post(requestBody).build();
            }else {
                request = builder.build();
            }



            HttpManager.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {//创建异步call对象并发送网络请求
                @Override
                public void onFailure(Call call, IOException e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG,"发送POST请求:" + pUrl + "!onFailure:" + e);
                    }
                    if (finishHander != null) finishHander.requestFinish(null, e);   //网络请求回调

                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG,"发送POST请求:" + pUrl + ">>>>>>>>>>>>>>服务器返回数据" + "response:" + response);
                    }
                    try {
                        Map<String, Object> result = parseResult(response);
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG,"发送POST请求:" + pUrl + "!服务器返回数据:" + result);
                        }
                        if (finishHander != null) finishHander.requestFinish(result, null);   //网络请求回调
                    } catch (Exception e) {
                        SDKLog.e(TAG,"发送POST请求:" + pUrl + "!收到服务器数据:" + response + ",解析Json发生异常:" + e);
                        if (finishHander != null) finishHander.requestFinish(null, e);   //网络请求回调
                        e.printStackTrace();
                    }


                }
            });


        } catch (Exception e) {
            SDKLog.e(TAG,"发送POST请求:" + pUrl + "!构造OkHttp POST请求发生异常:" + e);
            if (finishHander != null) finishHander.requestFinish(null, e);   //网络请求回调
            e.printStackTrace();
        }
    }


}

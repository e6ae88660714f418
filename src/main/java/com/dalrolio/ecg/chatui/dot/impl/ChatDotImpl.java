/*
 * Posts a JSON object as the body of an HTTP POST to the fixed URL given at construction. It uses
 * the shared OkHttp client from HttpManager. The call is queued asynchronously, and its outcome is
 * only logged: failures never reach the caller.
 */
package com.dalrolio.ecg.chatui.dot.impl;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.dot.ChatDotApi;
import com.dalrolio.ecg.chatui.http.HttpManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ChatDotImpl implements ChatDotApi {
    private static final String TAG = "ChatDotImpl";
    /**
     * Content type sent with every request body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String mUrl;

    public ChatDotImpl(String url) {
        mUrl = url;
    }


    @Override
    public void dot(JSONObject param) {
        try {
            // The body is the object's string form. A null param throws here and is caught by the
            // outer handler.
            RequestBody body = RequestBody.create(JSON, param.toString());
            SDKLog.d(TAG, "param:" + param.toString());
            Request request = new Request.Builder().url(mUrl).post(body).build();
            // enqueue runs the call on OkHttp's dispatcher threads, so both callbacks fire off the
            // calling thread.
            HttpManager.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    SDKLog.d(TAG, "e:" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        SDKLog.d(TAG, "response:" + response.toString());
                    } finally {
                        // The body is never read, so closing the response in finally is what
                        // releases its connection for reuse.
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            SDKLog.d(TAG, "e:" + e.getMessage());
        }
    }
}

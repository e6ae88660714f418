/*
 * Uploads one local file, together with an extra string, as a multipart form to a given URL and
 * reports the server's answer to a FileTransferListener. upload checks its inputs and builds the
 * form. When a feature switch is on, it wraps the form in ExMultipartBody for progress, then
 * enqueues the call on the shared heavy HTTP client. The asynchronous outcome goes to
 * onRequestFailure or onRequestResponse, which end in onTransferComplete or onTransferError.
 * Exceptions in each of the three methods are caught, so callers learn of failures only through
 * the listener.
 */
package com.dalrolio.ecg.chat.filetransfer.interval;

import android.text.TextUtils;

import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.filetransfer.FileTransferListener;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadManager {
    private static final String TAG = "UploadManager";
    /**
     * A fixed boundary replaces OkHttp's random one, so this text must not occur inside the extra
     * value or the file bytes.
     */
    private static final String BOUNDARY = "WebAppBoundary";
    /**
     * Every uploaded file is sent with this type, whatever its extension.
     */
    private static final MediaType MEDIA_TYPE_AAC = MediaType.get("audio/aac");

    public static final String IMAGE_IS_NOT_SAFE = "image is not safe";

    /**
     * 上传
     */
    public void upload(HttpUrl url, String filePath, final String extra, final FileTransferListener responseListener) {
        // A null URL, an empty path or a missing file is logged and reported to the listener
        // as an error.
        try {
            // These checks throw into the catch below, so a validation error reaches the listener
            // with its message as the error text and with the caller's extra.
            if (url == null) {
                SDKLog.e(TAG, "Upload url is null!");
                throw new IOException("Upload url is null!");
            } else if (TextUtils.isEmpty(filePath)) {
                SDKLog.e(TAG, "Upload file path is null!");
                throw new IOException("Upload file path is null!");
            }

            File file = new File(filePath);
            if (!file.exists() || !file.isFile()) {
                SDKLog.e(TAG, "Upload file not found or not file!");
                throw new IOException("Upload file not found or not file!");
            }

            RequestBody fileBody = RequestBody.create(MEDIA_TYPE_AAC, file);
            MultipartBody multipartBody = new MultipartBody.Builder(BOUNDARY)
                    //添加组合key-value类型的body
                    .setType(MultipartBody.FORM)
                    //添加非文件参数
                    .addFormDataPart("extra", extra)
                    //添加文件
                    .addFormDataPart("file", file.getName(), fileBody)
                    .build();

            Request request;
            // The switch decides only whether progress is reported; both branches post the same
            // multipart content.
            if (SwitchManager.get().isSDKVersion230Enable()) {
                //有进度监听
                final ExMultipartBody body = new ExMultipartBody(multipartBody, responseListener);

                request = new Request
                        .Builder()
                        .url(url)
                        .post(body)//上传
                        .build();
            } else {
                request = new Request
                        .Builder()
                        .url(url)
                        .post(multipartBody)//上传
                        .build();
            }

            // enqueue returns at once and the outcome arrives later on an OkHttp worker thread, so
            // listener methods are called off the calling thread.
            Call requestCall = HttpManager.getInstance().getHeavyHttpClient().newCall(request);
            requestCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onRequestFailure(call, e, extra, responseListener);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    onRequestResponse(call, response, extra, responseListener);
                }
            });

        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()){
                SDKLog.d(TAG, "upload err:", e);
            }

            if (responseListener != null) {
                responseListener.onTransferError(e.getMessage(), extra);
            }
        }
    }

    /**
     * Ends here when no response arrived at all. An exception thrown by the listener itself is
     * caught and only logged.
     */
    private void onRequestFailure(Call call, IOException e, final String extra, final FileTransferListener responseListener) {
        try {
            if (SDKLog.isDebugLoggable()){
                SDKLog.d(TAG, "upload onFailure:", e);
            }

            if (responseListener != null) {
                responseListener.onTransferError(e.getMessage(), extra);
            }
        } catch (Exception ex) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onFailure:", ex);
            }
        }
    }

    private void onRequestResponse(Call call, Response response, final String extra, final FileTransferListener responseListener) {
        try {
            if (SDKLog.isDebugLoggable()){
                SDKLog.d(TAG, "upload onResponse");
            }

            if (responseListener == null) {
                return;
            }

            // A missing body or a non-2xx status is logged and reported to the listener as an
            // error.
            if (response == null || response.body() == null) {
                SDKLog.e(TAG, "Response or body is null!");
                if (response != null) {
                    response.close();
                }
                throw new IOException("Response or body is null!");
            } else if (!response.isSuccessful()) {
                SDKLog.e(TAG, "Response not success!");
                response.close();
                throw new IOException("Response not success!");
            }
            // string() reads the whole body and closes the response, so this path needs no
            // explicit close.
            String bodyStr = response.body().string();
            if (TextUtils.isEmpty(bodyStr)) {
                SDKLog.e(TAG, "Response string is null!");
                throw new IOException("Response string is null!");
            }
            if (SDKLog.isDebugLoggable()){
                SDKLog.d(TAG, "onResponse bodyStr:" + bodyStr);
            }
            // The expected reply looks like {"code":1,"data":{"url":...,"extra":...}}. A missing
            // code reads as 0 through optInt, and invalid JSON throws into the catch below.
            JSONObject response2 = new JSONObject(bodyStr);
            if (response2.optInt("code") == 1 && response2.optJSONObject("data") != null) {
                JSONObject data = response2.optJSONObject("data");
                String url = data.optString("url");
                String extraStr = data.optString("extra");
                if (SDKLog.isDebugLoggable()){
                    SDKLog.d(TAG, "onResponse url:" + url + ", extra:" + extra + ", extraStr:" + extraStr);
                }

                // Passes the extra that the server echoes in data, not the caller's extra;
                // optString gives an empty string for a missing key.
                responseListener.onTransferComplete(url, extraStr);
            } else {
                SDKLog.e(TAG, "Response code or data failed!");
                // A rejection from the server carries the server's message and a null extra, while
                // the other error paths pass the caller's extra.
                responseListener.onTransferError(String.valueOf(response2.optString("message")), null);
            }

        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()){
                SDKLog.d(TAG, "onFailure:", e);
            }

            // Catches the validation errors thrown above, JSON parsing errors and exceptions
            // thrown by onTransferComplete, in which case the listener also gets an error after
            // the completion call.
            if (responseListener != null) {
                responseListener.onTransferError(e.getMessage(), extra);
            }
        }
    }
}

/*
 * Sends a single POST with a JSON payload to a configured URL and waits at most 3 seconds for the
 * reply. Factory.create always returns a SwitchV1Impl. Its init runs the query on the calling
 * thread: it enqueues an asynchronous OkHttp call, then blocks on a latch that the failure and
 * response callbacks count down. The finish flag is set once the wait ends, and both threads touch
 * it only under the same lock. Because of that, a reply arriving after the wait is not parsed. The
 * payload holds appInfo, deviceInfo and userInfo, each built as an empty object, plus version 1.
 */
package com.cyvalia.gswitch;

import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public interface SwitchInterface {
    /**
     * Blocks the calling thread for up to about 3 seconds while it waits for the reply.
     */
    void init();

    class Factory {
        public static SwitchInterface create(String url) {
            return new SwitchV1Impl(url);
        }
    }

    class SwitchV1Impl implements SwitchInterface {
        private static final String TAG = "SwitchV1Impl";
        private static final String MESSAGE = "message";
        private static final String DATA = "data";
        private static final String CODE = "code";
        private static final int RESULT_OK = 1;
        private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        private String url;
        private OkHttpClient client;
        /**
         * Guards finish, which the calling thread and the OkHttp callback thread both read or
         * write.
         */
        private Object lock = new Object();
        /**
         * True once the caller has stopped waiting. After that, the callback ignores the response.
         */
        private boolean finish;

        SwitchV1Impl(String url) {
            this.url = url;
            // The client allows 15 seconds per phase, but querySwitch stops waiting after 3
            // seconds. The latch wait is therefore the limit the caller actually sees.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }

        @Override
        public void init() {
            querySwitch();
        }

        private void setFinish(boolean finish) {
            synchronized (lock) {
                this.finish = finish;
            }
        }

        private void querySwitch() {
            SDKLog.d(TAG, "querySwitch start.");
            // Cleared before each query so that this call's response can be parsed.
            setFinish(false);
            // A count of one, released by whichever callback runs.
            final CountDownLatch latch = new CountDownLatch(1);

            try {
                JSONObject info = getInfo();
                RequestBody body = RequestBody.create(JSON, info.toString());
                Request request = new Request.Builder().url(url).post(body).build();
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        SDKLog.d(TAG, "onFailure start.");
                        latch.countDown();
                        SDKLog.d(TAG, "onFailure finish.");
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        SDKLog.d(TAG, "onResponse start.");
                        try {
                            SDKLog.d(TAG, "onResponse code: " + response.code());
                            // The parse and setFinish(true) hold the same lock. So either the
                            // whole parse finishes before the caller marks the query finished, or
                            // the response is skipped; meanwhile the caller's setFinish waits for
                            // a running parse.
                            synchronized (lock) {
                                // 超时后不再处理结果
                                if (!finish) {
                                    parseResult(response);
                                }
                            }
                        } catch (Exception e) {
                            SDKLog.d(TAG, "onResponse error:", e);
                        }
                        finally {
                            // The body is closed on every path, including responses skipped after
                            // the timeout.
                            if (response.body() != null) {
                                response.body().close();
                            }
                            latch.countDown();
                        }
                    }
                });
                // Returns on countdown or after 3000 ms, whichever comes first. The result is
                // ignored, so a timeout and a completed call continue the same way.
                latch.await(3000, TimeUnit.MILLISECONDS);
                setFinish(true);
                // An enqueued call reports isExecuted as true, so cancel runs after every wait.
                // This stops a request still in flight after the timeout.
                if (call.isExecuted()) {
                    call.cancel();
                }
            } catch (Exception e) {
            }
        }

        private JSONObject parseResult(Response response) throws Exception {
            // A null response, a non-2xx status or a missing body gives null.
            if (response == null || !response.isSuccessful() || response.body() == null) {
                SDKLog.d(TAG, "Response is null!!!");
                return null;
            }
            // Reads the whole body as a string. An OkHttp body can be read only once.
            String result = response.body().string();
            SDKLog.d(TAG, "result:" + result);
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            JSONObject json = new JSONObject(result);
            // A missing or non-numeric code throws JSONException. onResponse catches it and logs
            // it.
            int code = json.getInt(CODE);
            if (code != RESULT_OK) {
                String msg = json.getString(MESSAGE);
                SDKLog.d(TAG, "body is null or err:" + msg);
                return null;
            }

            // Throws if the "data" object is absent, even when the code is 1.
            JSONObject data = json.getJSONObject(DATA);
            return data;
        }

        private JSONObject getInfo() {
            JSONObject json = new JSONObject();
            // If a put fails, the exception is dropped and the object is sent with whatever keys
            // were added before it.
            try {
                json.put("appInfo", getAppInfo());
                json.put("deviceInfo", getDeviceInfo());
                json.put("userInfo", getUserInfo());
                json.put("version", 1);
            } catch (Exception e) {
            }
            return json;
        }

        private JSONObject getAppInfo() {
            return new JSONObject();
        }

        private JSONObject getDeviceInfo() {
            return new JSONObject();
        }

        private JSONObject getUserInfo() {
            return new JSONObject();
        }
    }
}

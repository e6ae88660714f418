/*
 * Sits between UnityFunAPIImpl and the game's UnityFunCall. It drops calls that have an empty
 * function name or no UnityFunCall, and catches exceptions so failures end in a log line. Void
 * calls are not run on the UnityFunCall: they go to Unity as a UnitySendMessage to a fixed game
 * object, carrying the name and parameter as JSON. String calls run on the UnityFunCall on the
 * Android main thread, directly when already there, otherwise by posting and waiting up to one
 * second. Both kinds also report a dot event with the function, parameter and pause status.
 */
package com.dalrolio.chat.unity.comm.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 防止unity-android崩溃，进行runtimeCatch
 */

public class UnityFunCallWrapper implements UnityFunCall {
    private static final String TAG = "UnityFunCallWrapper";
    private static final String GAME_OBJECT = "[Temp]ECKChatSDKGameObject";
    /**
     * Bound to the main looper at construction, so runnables posted through runOnUIThread run on
     * the main thread whichever thread created this wrapper.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private UnityFunCall mFunCall;

    public UnityFunCallWrapper(UnityFunCall funcall) {
        mFunCall = funcall;
    }

    @Override
    public void callVoidFun(String funName) {
        callVoidFun(funName, null);
    }

    @Override
    public void callVoidFun(final String funName, final String params) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "callVoidFun function:" + funName + "，param:" + params + "，isPauseStatus" + ChatCommonManager.getInstance().isPauseStatus());
            }

            if (TextUtils.isEmpty(funName)) {
                return;
            }

            if (mFunCall == null) {
                SDKLog.e(TAG, "Unity fun call not set, please call setFunCall first!");
                return;
            }

            // An empty or null params uses the one-argument UnityMethodInfo, so methodParam stays
            // null. The message goes out before the dot event is reported, so a failure while
            // reporting cannot stop it.
            UnityPlayer.UnitySendMessage(GAME_OBJECT, "callVoidFun", JSONHelper.toJson(TextUtils.isEmpty(params) ? new UnityMethodInfo(funName) : new UnityMethodInfo(funName, params)));

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("function", funName);
            data.put("param", params);
            data.put("isPauseStatus", ChatCommonManager.getInstance().isPauseStatus());
            UnityManager.get().getDotAPI().dot("callVoidFun", new JSONObject(data));
        } catch (Exception e) {
            // Errors are logged only when debug logging is on; otherwise the caller gets no sign
            // that the call failed.
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "callVoidFun err:", e);
            }
        }

    }

    @Override
    public String callStringFun(String funName) {
        return callStringFun(funName, null);
    }

    @Override
    public String callStringFun(final String funName, final String params) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "callStringFun function:" + funName + "，param:" + params + "，isPauseStatus" + ChatCommonManager.getInstance().isPauseStatus());
            }

            if (TextUtils.isEmpty(funName)) {
                return "";
            }

            if (mFunCall == null) {
                SDKLog.e(TAG, "Unity fun call not set, please call setFunCall first!");
                return "";
            }

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("function", funName);
            data.put("param", params);
            data.put("isPauseStatus", ChatCommonManager.getInstance().isPauseStatus());
            UnityManager.get().getDotAPI().dot("callStringFun", new JSONObject(data));

            // unity-android 线程需要保持一致
            if (isUIThread()) {
                if (mFunCall != null) {
                    String result = TextUtils.isEmpty(params) ? mFunCall.callStringFun(funName) : mFunCall.callStringFun(funName, params);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "callStringFun result:" + result);
                    }
                    return result;
                }
                return null;
            } else {
                // 在主线程调用，最多等待1秒
                final String[] results = new String[1];
                final CountDownLatch latch = new CountDownLatch(1);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mFunCall != null) {
                            String result = TextUtils.isEmpty(params) ? mFunCall.callStringFun(funName) : mFunCall.callStringFun(funName, params);
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "callStringFun result:" + result);
                            }
                            results[0] = result;
                        }
                        // This runs even when mFunCall is null. If the call throws, runOnUIThread
                        // catches the exception before this line is reached, and the caller waits
                        // the full second.
                        latch.countDown();
                    }
                });

                // The result of await is not checked: after a timeout results[0] is still null, so
                // null is returned. countDown happening before await returns makes the written
                // result visible to this thread. An interrupt falls into the catch block and gives
                // "".
                latch.await(1, TimeUnit.SECONDS);
                return results[0];
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "callStringFun err:", e);
            }
        }
        return "";
    }

    private boolean isUIThread() {
        try {
            // myLooper is null on a thread without a looper, which compares unequal and gives
            // false.
            return Looper.myLooper() == Looper.getMainLooper();
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "isUIThread-e:" + e);
            }
        }
        return false;
    }

    private void runOnUIThread(final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    SDKLog.e(TAG, "runOnUIThread err:", e);
                }
            }
        });
    }

    /**
     * Holds the function name and optional parameter that callVoidFun turns into JSON with
     * JSONHelper.toJson before sending them to Unity.
     */
    static class UnityMethodInfo {
        final String methodName;
        final String methodParam;

        public UnityMethodInfo(String name) {
            this(name, null);
        }

        public UnityMethodInfo(String name, String param) {
            methodName = name;
            methodParam = param;
        }
    }
}

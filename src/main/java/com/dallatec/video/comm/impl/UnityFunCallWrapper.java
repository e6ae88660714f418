/*
 * Wraps a UnityFunCall so that every delegate call runs on the main looper's thread. Void calls
 * are posted and return at once. String calls run directly when already on the main thread;
 * otherwise they are posted, and the caller blocks up to one second for the result. A null
 * delegate is only logged, so calls then do nothing and string calls return null.
 */
package com.dallatec.video.comm.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dallatec.video.comm.UnityFunCall;
import com.dallatec.video.log.SDKLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UnityFunCallWrapper implements UnityFunCall {
    private static final String TAG = "UnityFunCallWrapper";
    private UnityFunCall mFunCall;
    /**
     * Bound to the main looper, so posted Runnables run on the main thread whichever thread built
     * the wrapper.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UnityFunCallWrapper(UnityFunCall unityFunCall) {
        mFunCall = unityFunCall;
    }

    @Override
    public void callVoidFun(final String funName) {
        callVoidFun(funName, null);
    }

    @Override
    public void callVoidFun(final String funName, final String param) {
        checkFunCall();
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mFunCall != null) {
                    // A null or empty param selects the one-argument overload, so an empty string
                    // is never forwarded.
                    if (TextUtils.isEmpty(param)) {
                        mFunCall.callVoidFun(funName);
                    } else {
                        mFunCall.callVoidFun(funName, param);
                    }
                }
            }
        });
    }

    @Override
    public String callStringFun(final String funName) {
        return callStringFun(funName, null);
    }

    @Override
    public String callStringFun(final String funName, final String param) {
        checkFunCall();
        // Posting from the main thread and then awaiting would block the very thread that must run
        // the Runnable, so the wait would always time out.
        if (isUIThread()) {
            if (mFunCall != null) {
                String result;
                if (TextUtils.isEmpty(param)) {
                    result = mFunCall.callStringFun(funName);
                } else {
                    result = mFunCall.callStringFun(funName, param);
                }
                SDKLog.d(TAG, "callStringFun result:" + result);
                return result;
            }
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            // A one-element array lets the anonymous Runnable hand back its result, since captured
            // locals must be final.
            final String[] results = new String[1];
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mFunCall != null) {
                        String result;
                        if (TextUtils.isEmpty(param)) {
                            result = mFunCall.callStringFun(funName);
                        } else {
                            result = mFunCall.callStringFun(funName, param);
                        }
                        SDKLog.d(TAG, "callStringFun result:" + result);
                        results[0] = result;
                    }
                    // Counted down even without a delegate, so the waiter is released at once
                    // rather than after the timeout.
                    latch.countDown();
                }
            });
            try {
                // The await outcome is ignored: a delegate taking two seconds leaves results[0]
                // null when this returns.
                latch.await(1, TimeUnit.SECONDS);
                return results[0];
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private boolean isUIThread() {
        try {
            return Looper.myLooper() == Looper.getMainLooper();
        } catch (Exception e) {
            return false;
        }
    }

    private void runOnUIThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    private void checkFunCall() {
        if (mFunCall == null) {
            SDKLog.e(TAG, "Unity fun call not set, please call setFunCall first!");
        }
    }
}

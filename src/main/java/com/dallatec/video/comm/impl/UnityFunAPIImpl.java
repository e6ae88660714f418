package com.dallatec.video.comm.impl;

import com.dallatec.video.comm.UnityFunAPI;
import com.dallatec.video.comm.UnityFunCall;

public class UnityFunAPIImpl implements UnityFunAPI {
    private final static String TAG = "UnityFunAPIImpl";
    private UnityFunCall mFunCall;

    public UnityFunAPIImpl(UnityFunCall unityFunCall) {
        mFunCall = new UnityFunCallWrapper(unityFunCall);
    }

    @Override
    public void onPlayVideoFinish(String result) {
        mFunCall.callVoidFun(getMethodName(), result);
    }

    private String getMethodName() {
        // The Unity function name is read from the call stack, so index 3 relies on the exact call
        // depth below the API method. Adding or removing a call layer changes which name is sent.
        return Thread.currentThread().getStackTrace()[3].getMethodName();
    }
}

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
        // The Unity function name is that of the API method, the frame right after this one. Its
        // index differs between VMs (Android puts VMStack.getThreadStackTrace first), so it is
        // looked up by name.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stack.length - 1; i++) {
            if ("getMethodName".equals(stack[i].getMethodName())
                    && UnityFunAPIImpl.class.getName().equals(stack[i].getClassName())) {
                return stack[i + 1].getMethodName();
            }
        }
        return "";
    }
}

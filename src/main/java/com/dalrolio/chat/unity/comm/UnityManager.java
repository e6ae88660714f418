/*
 * Process-wide holder for the two Unity callbacks, created once with double-checked locking on a
 * volatile field. setFunCall wraps the given UnityFunCall in a new UnityFunAPIImpl, and
 * setDotManager stores the event reporter. Both getters return null until their setter has run,
 * and each setter call replaces the earlier value.
 */
package com.dalrolio.chat.unity.comm;

import com.dalrolio.chat.unity.comm.impl.UnityFunAPIImpl;

/**
 * Unity直接调用的管理类
 */
public class UnityManager {
    private UnityFunAPI mFunAPI;
    private UnityDotAPI dotAPI;
    private static volatile UnityManager sInstance = null;

    public static UnityManager get() {
        if (sInstance == null) {
            synchronized (UnityManager.class) {
                if (sInstance == null) {
                    sInstance = new UnityManager();
                }
            }
        }
        return sInstance;
    }

    private UnityManager() {
    }

    public void setDotManager(UnityDotAPI dot){
        this.dotAPI=dot;
    }

    public void setFunCall(UnityFunCall funCall) {
        mFunAPI = new UnityFunAPIImpl(funCall);
    }

    public UnityFunAPI getAPI() {
        return mFunAPI;
    }

    public UnityDotAPI getDotAPI() {
        return dotAPI;
    }
}

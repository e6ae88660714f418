/*
 * Wraps an SDK's integer version code; @Expose lets Gson include it when only exposed fields are
 * serialized.
 */
package com.dalrolio.chat.common.model;

import com.google.gson.annotations.Expose;

public class SDKInfo {

    @Expose
    private int versionCode;

    public SDKInfo(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String toString() {
        return "SDKInfo{versionCode=" + versionCode + '}';
    }
}

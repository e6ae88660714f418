/*
 * Describes one downloadable resource: its name, an optional owning user, the download url, a
 * version label and an md5. getKey gives the preferences key, and isEmpty rejects records missing
 * anything but userId. equals and hashCode let a stored record be compared with a freshly built
 * remote one.
 */
package com.dalrolio.ecg.chatui.dynamic;

import android.text.TextUtils;

public class DynamicResourceVersion {
    private String name;
    private String userId;
    private String url;
    private String version;
    private String md5;

    public DynamicResourceVersion(String name, String url, String version, String md5) {
        this(name, null, url, version, md5);
    }
    public DynamicResourceVersion(String name, String userId, String url, String version, String md5) {
        this.name = name;
        this.userId = userId;
        this.url = url;
        this.version = version;
        this.md5 = md5;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * 获取唯一标识，用于唯一标识本地资源
     */
    public String getKey() {
        // Example: name "skins" with userId "u1" gives "u1skins". Without a userId the key is just
        // the name, so such a record is shared by all users.
        if (TextUtils.isEmpty(userId)) {
            return name;
        } else {
            return userId + name;
        }
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * userId is the only field allowed to be empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(name) || TextUtils.isEmpty(url) || TextUtils.isEmpty(version) || TextUtils.isEmpty(md5);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DynamicResourceVersion) {
            DynamicResourceVersion other = (DynamicResourceVersion) obj;
            // Null and empty strings compare equal here, so a record read back from JSON with a
            // null field still matches one holding "".
            return isStringEquals(this.name, other.name)
                    && isStringEquals(this.userId, other.userId)
                    && isStringEquals(this.url, other.url)
                    && isStringEquals(this.version, other.version)
                    && isStringEquals(this.md5, other.md5);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // userId is left out, which still keeps equal objects hashing equally; objects that differ
        // only by userId simply share a hash.
        return arrayHashCode(name, url, version, md5);
    }

    private int arrayHashCode(String ...values) {
        if (values == null) {
            return 0;
        }
        int hash = 1;
        for (String v : values) {
            // Null and "" both contribute 0, which matches isStringEquals treating them as equal.
            hash = hash * 31 + (v == null ? 0 : v.hashCode());
        }
        return hash;
    }

    private boolean isStringEquals(String str1, String str2) {
        return TextUtils.isEmpty(str1) ? TextUtils.isEmpty(str2) : str1.equals(str2);
    }
}

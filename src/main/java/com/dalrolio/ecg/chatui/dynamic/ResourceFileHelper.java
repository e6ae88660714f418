package com.dalrolio.ecg.chatui.dynamic;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.ecg.chatui.picture.utils.Utils;

import java.io.File;

/**
 * Files of the downloaded dynamic resources (skin and language packages).
 */
public class ResourceFileHelper {

    private static final String DIR_NAME = "dynamic_resources";

    /**
     * True when the file exists and its md5 equals the given one (case ignored).
     */
    public static boolean checkFileMd5(String path, String md5) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(md5)) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        return md5.equalsIgnoreCase(Utils.calculateMD5(file));
    }

    /**
     * The folder that holds the dynamic resources, made when missing; null when it cannot be made.
     */
    public static String getDynamicResourceDir(Context context) {
        File dir = new File(context.getFilesDir(), DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }
}

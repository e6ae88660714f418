package skin.support.utils;

import android.text.TextUtils;

import java.io.File;

/** Stand-in for the skin-support library (not served): file helpers. */
public class SkinFileUtils {
    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}

/*
 * Builds camera capture intents that save the photo into the app's private files directory,
 * reached through a content URI from the FileProvider whose authority is the package name plus
 * ".fileprovider". The general camera flow always writes to one fixed file name. The chat flow
 * stores a new millisecond-based name in a static field, and getChatPictureUri then reads that
 * field, so getChatCameraIntent must be called first. Crop output instead gets a plain file URI in
 * the cache directory.
 */
package com.dalrolio.ecg.chatui.picture.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class IntentUtils {
    private static final String PICTURE_NAME = "eck_sdk_camera_picture.png";
    private static final String CROP_NAME = "eck_sdk_crop_picture.png";

    /**
     * Set only by getChatCameraIntent and read by getChatPictureUri; it is null until the first
     * chat capture and is shared by every caller.
     */
    private static String chatCameraFileName;

    public static Intent getCameraIntent(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getPictureUri(activity));
        return intent;
    }

    public static Intent getChatCameraIntent(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        chatCameraFileName = System.currentTimeMillis() + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getChatPictureUri(activity));
        return intent;
    }

    public static Uri getPictureUri(Activity activity) {
        File file = new File(activity.getFilesDir(), PICTURE_NAME);
        return FileProvider.getUriForFile(activity, getFileProvider(activity), file);
    }

    public static Uri getChatPictureUri(Activity activity) {
        File file = new File(activity.getFilesDir(), chatCameraFileName);
        return FileProvider.getUriForFile(activity, getFileProvider(activity), file);
    }

    public static Uri getCropUri(Activity activity) {
        return Uri.fromFile(new File(activity.getCacheDir(), CROP_NAME));
    }

    private static String getFileProvider(Activity activity) {
        if (activity == null) {
            return "";
        }
        return activity.getPackageName() + ".fileprovider";
    }

}

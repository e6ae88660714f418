/*
 * Keeps one lazily built PictureApi and exposes its operations as static calls. The first
 * getInstance call loads the nested Instance holder, which builds the manager and, through
 * PictureApi.Factory, its PictureApi. Each static method then forwards to getApi() on that one
 * instance. Overloads without a callback argument supply a UnityPictureCallback instead.
 */
package com.dalrolio.ecg.chatui.picture;

import android.app.Activity;

import com.dalrolio.ecg.chatui.picture.impl.UnityPictureCallback;

public class PictureSDKManager {

    /**
     * Set once in the private constructor, so every caller of getApi shares this object.
     */
    private final PictureApi mApi;

    public static PictureSDKManager getInstance() {
        return Instance.instance;
    }

    private PictureSDKManager() {
        mApi = PictureApi.Factory.create();
    }

    /**
     * The JVM initialises this holder class only when getInstance first reads it, and locks that
     * step, so concurrent first calls still build exactly one manager.
     */
    private static class Instance {
        private static final PictureSDKManager instance = new PictureSDKManager();
    }

    public PictureApi getApi() {
        return mApi;
    }

    /**
     * Passes a UnityPictureCallback built with true, while the other overloads without a callback
     * use its no-argument constructor.
     */
    public static void chooseAndUploadPicture(final Activity activity, final String uploadUrl, final int code, final String openId, final String authCode, final int width, final int height, final int from, String permissionTip) {
        chooseAndUploadPicture(activity, uploadUrl, code, openId, authCode, width, height, from, permissionTip, new UnityPictureCallback(true));
    }

    public static void chooseAndUploadPicture(final Activity activity, final String uploadUrl, final int code, final String openId, final String authCode, final int width, final int height, final int from, String permissionTip, PictureApi.PictureUploadCallback callback) {
        getInstance().getApi().chooseAndUploadPicture(activity, uploadUrl, code, openId, authCode, width, height, from, permissionTip, callback);
    }

    public static void choosePicture(Activity activity, int width, int height, int from, String permissionTip) {
        getInstance().getApi().choosePicture(activity, width, height, from, permissionTip, new UnityPictureCallback());
    }

    public static void choosePicture(Activity activity, int width, int height, int from, String permissionTip, PictureApi.PictureChooseCallback callback) {
        getInstance().getApi().choosePicture(activity, width, height, from, permissionTip, callback);
    }

    public static void uploadPicture(Activity activity, String uploadUrl, int code, String openId, String authCode, String filePath) {
        getInstance().getApi().uploadPicture(activity, uploadUrl, code, openId, authCode, filePath, new UnityPictureCallback());
    }

    public static void uploadPicture(Activity activity, String uploadUrl, int code, String openId, String authCode, String filePath, PictureApi.PictureUploadCallback callback) {
        getInstance().getApi().uploadPicture(activity, uploadUrl, code, openId, authCode, filePath, callback);
    }

    /**
     * Chat variant: it takes no width or height, and its callback gets the picture's width and
     * height along with the path.
     */
    public static void choosePicture(Activity activity, int from, String permissionTip, PictureApi.ChatPictureChooseCallback callback) {
        getInstance().getApi().choosePicture(activity, from, permissionTip, callback);
    }

}

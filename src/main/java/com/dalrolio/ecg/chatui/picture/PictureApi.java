/*
 * Declares the picture operations: choosing a picture with a requested width and height, uploading
 * a file to a URL, doing both in one call, and a chat choose whose callback gets the picture's own
 * width and height. It also holds the int constants, the three callback types that receive
 * results, and a factory for the implementation.
 */
package com.dalrolio.ecg.chatui.picture;

import android.app.Activity;

import com.dalrolio.ecg.chatui.picture.impl.PictureApiImpl;

public interface PictureApi {

    int PICTURE_FROM_CAMERA = 0;
    int PICTURE_FROM_PICK = 1;
    int CODE_OK = 0;
    int CODE_CANCEL = 1;
    int CODE_ERROR = 2;
    int CODE_PERMISSION_DENIED = 3;

    void choosePicture(Activity activity, int width, int height, int from, String permissionTip, PictureChooseCallback callback);

    void uploadPicture(Activity activity, String uploadUrl, int code, String openId, String authCode, String filePath, PictureUploadCallback callback);

    void chooseAndUploadPicture(final Activity activity, final String uploadUrl, final int code, final String openId, final String authCode, final int width, final int height, final int from, String permissionTip, final PictureUploadCallback callback);

    void choosePicture(Activity activity, int from, String permissionTip, ChatPictureChooseCallback callback);

    interface PictureChooseCallback {
        void onPictureChooseResult(String picturePath, int error);
    }

    interface PictureUploadCallback {
        void onPictureUploadResult(String url, String serverUrl, int code, String message);
    }

    interface ChatPictureChooseCallback {
        void onChatPictureChooseResult(String picturePath, int width, int height, int error);
    }

    PictureChooseCallback getCallback();

    ChatPictureChooseCallback getChatPictureCallback();

    class Factory {
        /**
         * Returns a new PictureApiImpl on each call; PictureSDKManager calls this once and keeps
         * the result for all its forwarding methods.
         */
        public static PictureApi create() {
            return new PictureApiImpl();
        }
    }

}

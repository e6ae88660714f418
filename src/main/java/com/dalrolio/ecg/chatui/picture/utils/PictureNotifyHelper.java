/*
 * Reports the outcome of a picture pick to the callback registered on the PictureSDKManager
 * singleton, as a result code: 0 success, 1 cancel, 2 error, 3 permission denied. There are two
 * parallel sets of methods. One serves the plain picture callback, and the other serves the chat
 * callback, which also receives a channel type and id. Every public method logs and then forwards
 * to a private dispatcher.
 */
package com.dalrolio.ecg.chatui.picture.utils;

import android.util.Log;

import com.dalrolio.ecg.chatui.picture.PictureApi;
import com.dalrolio.ecg.chatui.picture.PictureSDKManager;

public class PictureNotifyHelper {
    private static final String TAG = "PictureNotifyHelper";


    public static void notifyPictureSuccess(String path) {
        Log.d(TAG, "notifyPictureSuccess path:" + path);
        notifyPicture(path, 0);
    }

    public static void notifyPictureCancel() {
        Log.d(TAG, "notifyPictureCancel");
        notifyPicture(null, 1);
    }

    public static void notifyPictureError() {
        Log.d(TAG, "notifyPictureError");
        notifyPicture(null, 2);
    }

    public static void notifyPermissionDenied() {
        Log.d(TAG, "notifyPermissionDenied");
        notifyPicture(null, 3);
    }

    /**
     * The callback is looked up on each call, so a notification sent while no callback is
     * registered is dropped without error.
     */
    private static void notifyPicture(String platformUrl, int result) {
        PictureApi.PictureChooseCallback callback = PictureSDKManager.getInstance().getApi().getCallback();
        if (callback != null) {
            callback.onPictureChooseResult(platformUrl, result);
        }
    }

    public static void notifyChatPictureSuccess(String platformUrl, int channelType, int channelId) {
        Log.d(TAG, "notifyPictureSuccess path:" + platformUrl);
        notifyChatPicture(platformUrl, channelType, channelId, 0);
    }

    public static void notifyChatPictureCancel() {
        Log.d(TAG, "notifyPictureCancel");
        // Results other than success have no channel, so -1 is passed for both the channel type
        // and the channel id.
        notifyChatPicture(null, -1, -1, 1);
    }

    public static void notifyChatPictureError() {
        Log.d(TAG, "notifyPictureError");
        notifyChatPicture(null, -1, -1, 2);
    }

    public static void notifyChatPermissionDenied() {
        Log.d(TAG, "notifyPermissionDenied");
        notifyChatPicture(null, -1, -1, 3);
    }

    private static void notifyChatPicture(String platformUrl, int channelType, int channelId, int result) {
        PictureApi.ChatPictureChooseCallback callback = PictureSDKManager.getInstance().getApi().getChatPictureCallback();
        if (callback != null) {
            callback.onChatPictureChooseResult(platformUrl, channelType, channelId, result);
        }
    }

}

package com.dalrolio.ecg.chatui.picture.impl;

import android.app.Activity;
import android.util.Log;

import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.ecg.chatui.picture.PictureApi;
import com.dalrolio.ecg.chatui.picture.fragment.PictureFragment;
import com.dalrolio.ecg.chatui.picture.utils.Utils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Takes or picks a picture through PictureFragment (cropped square for the game, as is for the
 * chat) and uploads a picture file to the game's upload URL.
 */
public class PictureApiImpl implements PictureApi {
    private static final String TAG = "PictureApiImpl";
    private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

    private volatile PictureChooseCallback mCallback;
    private volatile ChatPictureChooseCallback mChatPictureCallback;

    @Override
    public void choosePicture(final Activity activity, final int width, final int height, final int from, final String permissionTip, PictureChooseCallback callback) {
        mCallback = callback;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (from == PICTURE_FROM_CAMERA) {
                    PictureFragment.startChoosePictureFromCamera(activity, width, height, permissionTip);
                } else if (from == PICTURE_FROM_PICK) {
                    PictureFragment.startChoosePictureFromPick(activity, width, height, permissionTip);
                } else if (mCallback != null) {
                    mCallback.onPictureChooseResult(null, CODE_ERROR);
                }
            }
        });
    }

    /**
     * Posts the file as a multipart form (code, openId, md5 of the file, sign and the file) to
     * uploadUrl; the server answers {"code":1,"data":{"url":"…"}}. The callback is called on the
     * HTTP thread.
     */
    @Override
    public void uploadPicture(Activity activity, final String uploadUrl, int code, String openId, String authCode, String filePath, final PictureUploadCallback callback) {
        try {
            File file = filePath == null ? null : new File(filePath);
            if (file == null || !file.isFile()) {
                notifyUpload(callback, null, uploadUrl, CODE_ERROR, "Picture file not found");
                return;
            }
            String md5 = Utils.calculateMD5(file);
            String codeStr = String.valueOf(code);
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("code", codeStr)
                    .addFormDataPart("openId", openId == null ? "" : openId)
                    .addFormDataPart("md5", md5 == null ? "" : md5)
                    .addFormDataPart("sign", Utils.sign(codeStr, openId, md5, authCode))
                    .addFormDataPart("file", file.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, file))
                    .build();
            Request request = new Request.Builder().url(uploadUrl).post(body).build();
            HttpManager.getInstance().getHeavyHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    notifyUpload(callback, null, uploadUrl, CODE_ERROR, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        ResponseBody responseBody = response.body();
                        JSONObject json = new JSONObject(responseBody == null ? "" : responseBody.string());
                        JSONObject data = json.optJSONObject("data");
                        if (response.isSuccessful() && json.optInt("code") == 1 && data != null) {
                            notifyUpload(callback, data.optString("url"), uploadUrl, CODE_OK, json.optString("message"));
                        } else {
                            notifyUpload(callback, null, uploadUrl, CODE_ERROR, json.optString("message"));
                        }
                    } catch (Exception e) {
                        notifyUpload(callback, null, uploadUrl, CODE_ERROR, e.getMessage());
                    } finally {
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "uploadPicture err:", e);
            notifyUpload(callback, null, uploadUrl, CODE_ERROR, e.getMessage());
        }
    }

    private void notifyUpload(PictureUploadCallback callback, String url, String serverUrl, int code, String message) {
        if (callback != null) {
            callback.onPictureUploadResult(url, serverUrl, code, message);
        }
    }

    /**
     * Chooses a picture and uploads it when one was chosen; a cancelled, failed or denied choice
     * goes to the callback with its code.
     */
    @Override
    public void chooseAndUploadPicture(final Activity activity, final String uploadUrl, final int code, final String openId, final String authCode, final int width, final int height, final int from, String permissionTip, final PictureUploadCallback callback) {
        choosePicture(activity, width, height, from, permissionTip, new PictureChooseCallback() {
            @Override
            public void onPictureChooseResult(String picturePath, int error) {
                if (error == CODE_OK) {
                    uploadPicture(activity, uploadUrl, code, openId, authCode, picturePath, callback);
                } else {
                    notifyUpload(callback, null, uploadUrl, error, null);
                }
            }
        });
    }

    @Override
    public void choosePicture(final Activity activity, final int from, final String permissionTip, ChatPictureChooseCallback callback) {
        mChatPictureCallback = callback;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (from == PICTURE_FROM_CAMERA) {
                    PictureFragment.startChooseChatPictureFromCamera(activity, permissionTip);
                } else if (from == PICTURE_FROM_PICK) {
                    PictureFragment.startChooseChatPictureFromPick(activity, permissionTip);
                } else if (mChatPictureCallback != null) {
                    mChatPictureCallback.onChatPictureChooseResult(null, -1, -1, CODE_ERROR);
                }
            }
        });
    }

    @Override
    public PictureChooseCallback getCallback() {
        return mCallback;
    }

    @Override
    public ChatPictureChooseCallback getChatPictureCallback() {
        return mChatPictureCallback;
    }
}

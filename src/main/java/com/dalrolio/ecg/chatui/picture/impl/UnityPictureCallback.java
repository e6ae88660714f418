package com.dalrolio.ecg.chatui.picture.impl;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.ecg.chatui.picture.PictureApi;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands picture results to the game: UnitySendMessage to the chat SDK's game object, method
 * "callVoidFun", with {methodName, methodParam} like the other void calls. The methods are
 * onPictureChooseResult {path, code}, and onPictureUploadResult (onChooseAndUploadPictureResult
 * when the upload followed a choice) {url, serverUrl, code, message}.
 */
public class UnityPictureCallback implements PictureApi.PictureChooseCallback, PictureApi.PictureUploadCallback {
    private static final String GAME_OBJECT = "[Temp]ECKChatSDKGameObject";

    private final boolean mChooseAndUpload;

    public UnityPictureCallback() {
        this(false);
    }

    public UnityPictureCallback(boolean chooseAndUpload) {
        mChooseAndUpload = chooseAndUpload;
    }

    @Override
    public void onPictureChooseResult(String picturePath, int error) {
        Map<String, Object> param = new HashMap<>();
        param.put("path", picturePath);
        param.put("code", error);
        send("onPictureChooseResult", param);
    }

    @Override
    public void onPictureUploadResult(String url, String serverUrl, int code, String message) {
        Map<String, Object> param = new HashMap<>();
        param.put("url", url);
        param.put("serverUrl", serverUrl);
        param.put("code", code);
        param.put("message", message);
        send(mChooseAndUpload ? "onChooseAndUploadPictureResult" : "onPictureUploadResult", param);
    }

    private void send(String methodName, Map<String, Object> param) {
        Map<String, Object> info = new HashMap<>();
        info.put("methodName", methodName);
        info.put("methodParam", JSONHelper.toJson(param));
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "callVoidFun", JSONHelper.toJson(info));
    }
}

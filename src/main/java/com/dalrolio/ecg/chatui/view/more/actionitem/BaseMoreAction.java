package com.dalrolio.ecg.chatui.view.more.actionitem;

import android.app.Activity;
import android.content.Context;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chatui.picture.PictureApi;
import com.dalrolio.ecg.chatui.picture.PictureSDKManager;

/**
 * One action of the input's "more" panel: its icon, its title and what a tap does. The picture
 * actions hand the chosen picture to the callback.
 */
public abstract class BaseMoreAction {
    protected final Context mContext;
    protected PictureApi.ChatPictureChooseCallback mPictureChooseCallback;

    public BaseMoreAction(Context context) {
        mContext = context;
    }

    public abstract int getActionResId();

    public abstract CharSequence getActionTitle();

    public abstract void doAction();

    public void setPictureChooseCallback(PictureApi.ChatPictureChooseCallback callback) {
        mPictureChooseCallback = callback;
    }

    /** Lets the user choose a picture from the given source (camera or gallery) for the chat. */
    protected void choosePicture(int from, String permissionTip) {
        Activity activity = mContext instanceof Activity ? (Activity) mContext : ChatCommonManager.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        PictureSDKManager.choosePicture(activity, from, permissionTip, mPictureChooseCallback);
    }
}

/*
 * Camera entry of the "more" panel: its icon is a drawable resource, its title is looked up by
 * language key, and a tap asks the base class to open the picture chooser on the camera source.
 */
package com.dalrolio.ecg.chatui.view.more.actionitem;

import android.content.Context;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.picture.PictureApi;

/**
 * "More" panel action: take a photo with the camera and send it.
 */
public class TakePhotoAction extends BaseMoreAction {

    public TakePhotoAction(Context context) {
        super(context);
    }

    @Override
    public int getActionResId() {
        return R.drawable.ecg_chatui_more_take_photo;
    }

    @Override
    public CharSequence getActionTitle() {
        return LanguageManager.getLangKey("chat_more_take_photo");
    }

    @Override
    public void doAction() {
        // The permission tip shown to the user comes from the picture module's own string
        // resources.
        choosePicture(PictureApi.PICTURE_FROM_CAMERA, mContext.getString(com.dalrolio.ecg.chatui.picture.R.string.camera_permission_tip));
    }
}

/*
 * Gallery entry of the "more" panel: its icon is a drawable resource, its title is looked up by
 * language key, and a tap asks the base class to open the picture chooser on the pick source.
 */
package com.dalrolio.ecg.chatui.view.more.actionitem;

import android.content.Context;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.picture.PictureApi;

/**
 * "More" panel action: pick a picture from the gallery and send it.
 */
public class SelectPhotoAction extends BaseMoreAction {

    public SelectPhotoAction(Context context) {
        super(context);
    }

    @Override
    public int getActionResId() {
        return R.drawable.ecg_chatui_more_select_photo;
    }

    @Override
    public CharSequence getActionTitle() {
        return LanguageManager.getLangKey("chat_more_select_photo");
    }

    @Override
    public void doAction() {
        // The permission tip shown to the user comes from the picture module's own string
        // resources.
        choosePicture(PictureApi.PICTURE_FROM_PICK, mContext.getString(com.dalrolio.ecg.chatui.picture.R.string.store_permission_tip));
    }
}

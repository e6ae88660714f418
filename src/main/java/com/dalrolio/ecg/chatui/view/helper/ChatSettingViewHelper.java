/*
 * Null-guarding access to a view item's chat setting: the check state reads as false and a new
 * check state is silently dropped whenever the item has no setting object.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.support.annotation.NonNull;

import com.dalrolio.ecg.chatui.viewmodel.IChatSettingView;

public class ChatSettingViewHelper {

    public boolean isCheck(@NonNull IChatSettingView item) {
        if (item.getChatSetting() == null) {
            return false;
        }
        return item.getChatSetting().isCheck();
    }

    public void checkSetting(@NonNull IChatSettingView item, boolean isCheck) {
        if (item.getChatSetting() == null) {
            return;
        }
        item.getChatSetting().checkSetting(isCheck);
    }
}

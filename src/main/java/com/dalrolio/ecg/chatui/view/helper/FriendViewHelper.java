/*
 * Picks the action button's presence, background and label for a friend row by checking which
 * model interface the row object implements. Rows implementing INewFriend are handled by one
 * nested helper and IShieldFriend rows by the other, and any other row gets no button, background
 * 0 and a null label. The static methods test the row's Type value instead and are null-safe.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.support.annotation.NonNull;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.model.INewFriend;
import com.dalrolio.ecg.chat.core.model.IShieldFriend;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.viewmodel.IChatSettingView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import java.util.ArrayList;
import java.util.List;

public class FriendViewHelper {
    private final NewFriendViewHelper newFriendHelper = new NewFriendViewHelper();
    private final ShieldFriendViewHelper shieldHelper = new ShieldFriendViewHelper();

    /**
     * INewFriend is tested first, so an object implementing both interfaces is treated as a
     * new-friend row by all three button methods.
     */
    public boolean hasButton(@NonNull IFriendView item) {
        if(item instanceof INewFriend){
            return newFriendHelper.hasButton((INewFriend) item);
        }else if(item instanceof IShieldFriend){
            return shieldHelper.hasButton((IShieldFriend) item);
        }
        return false;
    }

    public int getButtonBackground(@NonNull IFriendView item) {
        if(item instanceof INewFriend){
            return newFriendHelper.getButtonBackground((INewFriend) item);
        }else if(item instanceof IShieldFriend){
            return shieldHelper.getButtonBackground((IShieldFriend) item);
        }
        // Zero is returned for rows that have no button.
        return 0;
    }

    public String getButtonName(@NonNull IFriendView item) {
        if(item instanceof INewFriend){
            return newFriendHelper.getButtonName((INewFriend) item);
        }else if(item instanceof  IShieldFriend){
            return shieldHelper.getButtonName((IShieldFriend) item);
        }
        return null;
    }

    /**
     * Because getSettings always returns a new empty list, this currently always returns false.
     */
    public boolean hasSetting(@NonNull IFriendView item) {
        List<IChatSettingView> settings = getSettings(item);
        return settings != null &&!settings.isEmpty();
    }

    public List<IChatSettingView> getSettings(@NonNull IFriendView item) {
        return new ArrayList<>();
    }

    /**
     * These checks compare the row's Type value rather than its interfaces, and a null row gives
     * false.
     */
    public static boolean isNewFriend(IFriendView item) {
        return item != null && IFriendView.Type.NEW == item.getType();
    }

    public static boolean isGroupChat(IFriendView item) {
        return item != null && IFriendView.Type.GROUP == item.getType();
    }

    public static boolean isShieldFriend(IFriendView item){
        return item != null && IFriendView.Type.SHIELD == item.getType();
    }

    /**
     * Both nested helpers report a button for every row they receive.
     */
    static class NewFriendViewHelper {

        public boolean hasButton(INewFriend item) {
            return true;
        }

        public int getButtonBackground(@NonNull INewFriend item) {
            if(item.isAccept()){
                return R.drawable.ecg_chatui_button_bg_normal;
            }else{
                return R.drawable.ecg_chatui_button_bg_normal;
            }
        }

        /**
         * The label depends on isAccept: accepted and not-yet-accepted rows read different
         * language keys, looked up on each call.
         */
        public String getButtonName(@NonNull INewFriend item) {
            if(item.isAccept()){
                return LanguageManager.getLangKey("139501");
            }else{
                return LanguageManager.getLangKey("132112");
            }
        }
    }

    static class ShieldFriendViewHelper {

        public boolean hasButton(@NonNull IShieldFriend item) {
            return true;
        }

        public int getButtonBackground(@NonNull IShieldFriend item) {
            if(item.isShield()){
                return R.drawable.ecg_chatui_button_bg_red;
            }else{
                return R.drawable.ecg_chatui_button_bg_red;
            }
        }

        /**
         * The label depends on isShield, so the same button shows a different text once the shield
         * state changes.
         */
        public String getButtonName(@NonNull IShieldFriend item) {
            if(item.isShield()){
                return LanguageManager.getLangKey("105315");
            }else{
                return LanguageManager.getLangKey("105312");
            }
        }
    }
}

/*
 * Screen that hosts the friend list in a FriendFragment and is started through showActivity.
 * BaseActivity's lifecycle calls initFragment through initDataWithState, then initView sets a
 * localized title and disables the add button.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.widget.Actionbar;

import skin.support.annotation.Skinable;

/**
 * ChatFriend activity.
 * Display chat friend list.
 */

@Skinable
public class ChatFriendActivity extends BaseActivity {
    private static final String TAG = "ChatFriendActivity";

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_friends);
    }

    @Override
    public void initView() {
        // Overwrites the reference that BaseActivity already set from the same view id.
        mActionbar = findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setTitle(LanguageManager.getLangKey("132512"));
        // Turns off the action bar's add button on this screen.
        mActionbar.setAddEnable(false);
    }

    @Override
    protected void initDataWithState(Bundle savedInstanceState) {
        initFragment(savedInstanceState);
    }

    private void initFragment(Bundle savedInstanceState) {
        // Adds the fragment only on a fresh start. After the process is killed, the system
        // restores the fragment under the class-name tag, so adding it again would create a second
        // copy.
        if (savedInstanceState == null) {
            FriendFragment fragment = FriendFragment.newInstance();
            FragmentManager manager = getFragmentManager();
            manager.beginTransaction().add(R.id.ecg_chatui_fragment_container, fragment,
                    FriendFragment.class.getName()).commit();
        } else {//被系统kill掉的时候，系统会自动恢复fragment，所以下次进入fragment需要重新findFragment。
            FragmentManager manager = getFragmentManager();
            manager.findFragmentByTag(FriendFragment.class.getName());
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Does nothing for a null or finishing activity; failures to start the activity are logged,
     * not thrown.
     */
    public static void showActivity(Activity activity){
        try {
            if(activity == null || activity.isFinishing()){
                return;
            }
            Intent chatIntent = new Intent(activity, ChatFriendActivity.class);
            UILibUtils.startActivity(activity,chatIntent);
        } catch (Exception e) {
            SDKLog.e(TAG,"showActivity",e);
        }
    }
}

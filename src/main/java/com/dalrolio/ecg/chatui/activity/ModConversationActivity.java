/*
 * Screen that hosts a ConversationFragment configured with mod arguments and is started through
 * showActivity. BaseActivity calls initFragment through initDataWithState, then initView sets the
 * localized title.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.fragment.ConversationFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.widget.Actionbar;

import skin.support.annotation.Skinable;

/**
 * Mod activity.
 * Display moderater list, singleChat or groupChat.
 */

@Skinable
public class ModConversationActivity extends BaseActivity {
    private static final String TAG = "ModActivity";

    /**
     * Hides BaseActivity's field of the same name. initView fills this one, while inherited code
     * such as setActionbar and onCreate uses the base field filled by initActionbarView; both
     * refer to the same view.
     */
    private Actionbar mActionbar;

    @Override
    protected void createView() {
        // The layout must provide ecg_chatui_fragment_container for initFragment.
        setContentView(R.layout.ecg_chatui_activity_mod_conversation);
    }

    /**
     * Saves no extra state, because the fragment and its arguments come back through the system's
     * restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initDataWithState(Bundle savedInstanceState) {
        initFragment(savedInstanceState);
    }

    @Override
    protected void initView() {
        mActionbar = findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setTitle(LanguageManager.getLangKey("132000"));
    }

    /**
     * Adds the fragment once, with the mod arguments, under the class-name tag. After recreation
     * the system restores it, arguments included.
     */
    private void initFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Fragment fragment = ConversationFragment.newInstance();
            fragment.setArguments(ConversationFragment.getModArgs());
            FragmentManager manager = getFragmentManager();
            manager.beginTransaction().add(R.id.ecg_chatui_fragment_container,
                    fragment, ConversationFragment.class.getName()).commit();
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Ignores a null or finishing caller, and logs any failure to start the activity instead of
     * throwing.
     */
    public static void showActivity(Activity activity) {
        try {
            if(activity == null || activity.isFinishing()){
                return;
            }
            Intent chatIntent = new Intent(activity, ModConversationActivity.class);
            UILibUtils.startActivity(activity,chatIntent);
        } catch (Exception e) {
            SDKLog.e(TAG,"showActivity",e);
        }

    }
}

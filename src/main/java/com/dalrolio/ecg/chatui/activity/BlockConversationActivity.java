/*
 * Screen that hosts a ConversationFragment configured with block arguments and is started through
 * showActivity. BaseActivity drives creation, calling initFragment through initDataWithState
 * before initView sets the title.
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
 * Block activity.
 * Display block list, singleChat or groupChat.
 */

@Skinable
public class BlockConversationActivity extends BaseActivity {
    private static final String TAG = "BlockActivity";

    @Override
    protected void createView() {
        // The layout must contain ecg_chatui_fragment_container, where initFragment adds the
        // fragment.
        setContentView(R.layout.ecg_chatui_activity_block_conversation);
    }

    @Override
    public void initView() {
        // Reassigns the same action bar that BaseActivity.initActionbarView has already found,
        // then sets its localized title.
        mActionbar = findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setTitle(LanguageManager.getLangKey(""));
    }

    @Override
    protected void initDataWithState(Bundle savedInstanceState) {
        // Fragment setup happens here because BaseActivity passes the saved state only to this
        // hook.
        initFragment(savedInstanceState);
    }

    /**
     * On first launch, adds a ConversationFragment with the block arguments, tagged with its class
     * name. After recreation the system restores that fragment with its arguments, so no second
     * copy is added.
     */
    private void initFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Fragment fragment = ConversationFragment.newInstance();
            fragment.setArguments(ConversationFragment.getBlockArgs());
            FragmentManager manager = getFragmentManager();
            manager.beginTransaction().add(R.id.ecg_chatui_fragment_container,
                    fragment, ConversationFragment.class.getName()).commit();
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Returns silently for a null or finishing activity, and logs rather than throws if starting
     * the activity fails.
     */
    public static void showActivity(Activity activity) {
        try {
            if(activity == null || activity.isFinishing()){
                return;
            }
            Intent chatIntent = new Intent(activity, BlockConversationActivity.class);
            UILibUtils.startActivity(activity,chatIntent);
        } catch (Exception e) {
            SDKLog.e(TAG,"showActivity",e);
        }

    }
}

package com.dalrolio.ecg.chatui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import skin.support.annotation.Skinable;

@Skinable
public class BlockConversationFragment extends BaseFragment {
    private static final String TAG = "BlockActivity";

    public static BlockConversationFragment newInstance() {
        BlockConversationFragment fragment = new BlockConversationFragment();
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ecg_chatui_fragment_block_conversation, container, false);
        return view;
    }

    @Override
    protected void initView(View view) {
        mActionbar.setTitle(LanguageManager.getLangKey(""));
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        initFragment(savedInstanceState);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onQueryData() {

    }

    /**
     * On first creation, a new ConversationFragment is added under its class-name tag. After a
     * restore the manager recreates that instance, so no duplicate is added.
     */
    private void initFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Fragment fragment = ConversationFragment.newInstance();
            // Block arguments are given before the add; a restored child keeps them.
            fragment.setArguments(ConversationFragment.getBlockArgs());
            getChildFragmentManager().beginTransaction().add(R.id.ecg_chatui_fragment_container, fragment, ConversationFragment.class.getName()).commit();
        }
    }
}

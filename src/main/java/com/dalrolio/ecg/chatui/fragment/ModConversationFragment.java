/*
 * Hosts a ConversationFragment as a child inside this fragment's container, under its own action
 * bar. onFragmentCreate calls initFragment, which adds the child only on first creation. initView
 * sets the title, and initData and onQueryData load nothing themselves.
 */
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
public class ModConversationFragment extends BaseFragment {
  private static final String TAG = "ModActivity";

  public static ModConversationFragment newInstance() {

    ModConversationFragment mFragment = new ModConversationFragment();

    return mFragment;
  }

  @Override
  protected View createView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
    // This layout must contain R.id.ecg_chatui_fragment_container, which initFragment adds the
    // child into.
    return inflater.inflate(R.layout.ecg_chatui_fragment_mod_conversation, group, false);
  }

  @Override
  protected void onFragmentCreate(Bundle savedInstanceState) {

    initFragment(savedInstanceState);
  }

  @Override
  protected void initView(View view) {
    mActionbar.setTitle(LanguageManager.getLangKey("132000"));
  }

    @Override
    protected void onQueryData() {

    }

    @Override
  protected void initData() {

  }


  /**
   * On first creation the conversation fragment is added, with ConversationFragment.getModArgs(),
   * under its class name as tag. On re-creation the manager restores it, arguments included.
   */
  private void initFragment(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      Fragment conversationFragment = ConversationFragment.newInstance();
      conversationFragment.setArguments(ConversationFragment.getModArgs());
      // Using the child fragment manager ties the conversation fragment to this fragment rather
      // than to the activity.
      getChildFragmentManager().beginTransaction()
          .add(R.id.ecg_chatui_fragment_container, conversationFragment, ConversationFragment.class.getName())
          .commit();
    }
  }

}

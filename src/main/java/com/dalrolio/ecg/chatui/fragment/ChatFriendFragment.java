/*
 * Hosts the friend list screen: it inflates a layout with its own actionbar and a child container,
 * puts a FriendFragment into that container, titles the bar from a language key, and hides the add
 * button.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.widget.Actionbar;

import skin.support.annotation.Skinable;

@Skinable
public class ChatFriendFragment extends BaseFragment {
	private final static String TAG = "ChatFriendActivity";

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.ecg_chatui_fragment_friends, container, false);
	}

	@Override
	protected void onFragmentCreate(Bundle savedInstanceState) {

		initFragment(savedInstanceState );
	}

	/**
	 * No data is loaded here; the child FriendFragment owns the list.
	 */
	@Override
	protected void onQueryData() {

	}
	
	@Override
	protected void initView(View rootView) {
		mActionbar = (Actionbar) rootView.findViewById(R.id.ecg_chatui_actionbar );
		mActionbar.setTitle(LanguageManager.getLangKey("132512"));
		mActionbar.setAddEnable(false);
	}

	@Override
	protected void initData() {

	}

	/**
	 * The child is added only on first creation, because after recreation the fragment manager
	 * restores the one added earlier and adding it again would show two copies.
	 */
	private void initFragment(Bundle savedInstanceState) {

		if (savedInstanceState == null) {
			FriendFragment fragment = FriendFragment.newInstance();
			getFragmentManager().beginTransaction()
					.add(R.id.ecg_chatui_fragment_container, fragment, FriendFragment.class.getName())
					.commit();
		}else{
			getFragmentManager().findFragmentByTag(FriendFragment.class.getName());

		}
	}

	/**
	 * Takes no arguments, so the new fragment needs no Bundle.
	 */
	public static ChatFriendFragment newInstance() {

		return new ChatFriendFragment();
	}
}

/*
 * Fragment that inflates the shared chat layout and does nothing more. Every BaseFragment hook is
 * empty, so no views are looked up and no data is loaded or queried.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.ecg.chatui.lib.R;

public class TimeLineFragment extends BaseFragment  {

    /**
     * Plain factory with no arguments; the instance carries no state.
     */
    public static TimeLineFragment newInstance() {
        TimeLineFragment fragment = new TimeLineFragment();
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Same chat layout as ProfileFragment, not attached to the container.
        return inflater.inflate(R.layout.ecg_chatui_fragment_chat, container, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View root) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onQueryData() {

    }
}

/*
 * Shows a BaseChatFragment channel view with its actionbar disabled, no content background and no
 * title updates. The factory stores the channel type value, or 0 for a null type, and an optional
 * id in the arguments under BaseFragment.TYPE and ID, and BaseFragment skips its keyboard resize
 * helper for this class by name.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.View;

import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;

public class ChatChannelFragment extends BaseChatFragment {

    @Override
    protected void initView(View view) {
        super.initView(view);
        mActionbar.setActionBarEnable(false);
        mContentView.setBackground(null);
    }

    public static ChatChannelFragment newInstance(ChannelType type) {
        return newInstance(type, null);
    }

    public static ChatChannelFragment newInstance(ChannelType type, String id) {
        ChatChannelFragment fragment = new ChatChannelFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BaseFragment.TYPE, type == null ? 0 : type.value());
        bundle.putString(BaseFragment.ID, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void updateTitle(IConversationView chatView) {

    }
}

package com.dalrolio.ecg.chatui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.utils.SPUtil;
import com.dalrolio.ecg.chatui.widget.ChatTabLayout;

/**
 * The chat main page: the title bar, the tab row and one page per tab (ChatTabManager builds
 * them). Pages are added to the child fragment manager on first use and then shown or hidden;
 * a page shown again hears setUserVisibleHint, so the shown page reports itself to the game.
 */
public class ChatMainFragment extends BaseFragment {

    private static final String TAG = "ChatMainFragment";
    private static final int TIP_LIMIT = 99;

    private ChatTabLayout mTabLayout;
    private BaseFragment[] mTabFragments;
    private int mCurrentTabIndex = -1;
    private int mStartTabIndex;

    public static ChatMainFragment newInstance(ChannelType type, String id) {
        ChatMainFragment fragment = new ChatMainFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BaseFragment.TYPE, type == null ? 0 : type.value());
        bundle.putString(BaseFragment.ID, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        ChannelType type = ChannelType.fromInt(getArguments().getInt(BaseFragment.TYPE, 0));
        mStartTabIndex = ChatTabManager.get().getTab(toChatTab(type));
        mTabFragments = new BaseFragment[ChatTabManager.get().getTabCount()];
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_chat_main, container, false);
    }

    @Override
    protected void initView(View view) {
        if (mActionbar != null) {
            mActionbar.setTitle(LanguageManager.getLangKey("164322"));
            mActionbar.setDetailEnable(false);
            mActionbar.setAddEnable(true);
            if (SwitchManager.get().isAutoTranslateEnable()) {
                mActionbar.setAutoTranslateEnable(SPUtil.getBoolean("auto_translate"));
            } else {
                mActionbar.setAutoTranslateVisibility(false);
            }
        }
        mTabLayout = view.findViewById(R.id.ecg_chatui_chat_tab_layout);
        mTabLayout.setTabs(ChatTabManager.get().getTabTitles());
        mTabLayout.setOnTabSelectedListener(new ChatTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                switchTab(position);
            }
        });
    }

    @Override
    protected void initData() {
        switchTab(mCurrentTabIndex >= 0 ? mCurrentTabIndex : mStartTabIndex);
    }

    @Override
    protected void onQueryData() {
    }

    /**
     * Shows the page of the tab, creating it the first time. The page that was shown is hidden
     * and told it is no longer visible.
     */
    public void switchTab(int position) {
        if (position < 0 || position >= mTabFragments.length) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        BaseFragment from = mCurrentTabIndex >= 0 ? mTabFragments[mCurrentTabIndex] : null;
        if (from != null && mCurrentTabIndex != position) {
            from.setUserVisibleHint(false);
            ft.hide(from);
        }
        BaseFragment to = mTabFragments[position];
        boolean created = to == null;
        if (created) {
            to = ChatTabManager.get().createFragment(position);
            mTabFragments[position] = to;
            ft.add(R.id.ecg_chatui_chat_main_container, to, String.valueOf(position));
        } else {
            ft.show(to);
        }
        mCurrentTabIndex = position;
        mTabLayout.selectTab(position);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        // A new page shows itself once its view is up (onResume); a page shown again is told here.
        if (!created) {
            to.setUserVisibleHint(true);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "switchTab:" + position);
        }
    }

    /**
     * Coming back to this page (e.g. from a chat opened on top of it) shows its current tab
     * again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        BaseFragment current = getCurrentTabFragment();
        if (!hidden && current != null && current.isAdded()) {
            current.onFragmentShow();
        }
    }

    public BaseFragment getCurrentTabFragment() {
        return mCurrentTabIndex >= 0 ? mTabFragments[mCurrentTabIndex] : null;
    }

    public ChatTabLayout getTabLayout() {
        return mTabLayout;
    }

    public int getmCurrentTabIndex() {
        return mCurrentTabIndex;
    }

    /**
     * Shows the unread count on the tab; 0 hides it, more than 99 shows "99+".
     */
    public void setTabTip(ChatTab tab, int count) {
        if (mTabLayout == null) {
            return;
        }
        int position = ChatTabManager.get().getTab(tab);
        String text = count > TIP_LIMIT ? TIP_LIMIT + "+" : String.valueOf(count);
        mTabLayout.setIndicate(position, text, count > 0);
    }

    /** Redraws the message lists of every chat page made so far. */
    public void refreshAllChatChannel() {
        if (mTabFragments == null) {
            return;
        }
        for (Fragment fragment : mTabFragments) {
            if (fragment instanceof BaseChatFragment) {
                ((BaseChatFragment) fragment).refreshRecyclerView();
            }
        }
    }

    /** The user joined or left an alliance: the alliance page shows its chat or the join tip again. */
    public void refreshAllianceAfterChanged() {
        if (mTabFragments == null) {
            return;
        }
        Fragment fragment = mTabFragments[ChatTabManager.get().getTab(ChatTab.ALLIANCE)];
        if (fragment instanceof BaseChatFragment && fragment.isAdded()) {
            ((BaseChatFragment) fragment).refreshAlliance();
        }
    }

    private static ChatTab toChatTab(ChannelType type) {
        if (type == null) {
            return ChatTab.COUNTRY;
        }
        switch (type) {
            case ALLIANCE:
                return ChatTab.ALLIANCE;
            case LOCAL:
                return ChatTab.LOCAL;
            case GLOBAL:
                return ChatTab.GLOBAL;
            case DRAGON_MATE:
                return ChatTab.MATE;
            case SINGLE:
            case GROUP:
            case ALLIANCE_MANAGEMENT_GROUP:
                return ChatTab.CUSTOM;
            default:
                return ChatTab.COUNTRY;
        }
    }
}

package com.dalrolio.ecg.chatui.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.lanvetor.util.TimeManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.view.helper.CustomListHelper;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;
import com.dalrolio.ecg.chatui.widget.SearchView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CustomFragment extends BaseFragment {

    private static final String TAG = "CustomFragment";
    private final CustomListHelper mHelper = new CustomListHelper();
    private ConversationAdapter mAdapter;
    private SearchView mSearchView;

    public CustomFragment() {
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Open and closed row states are saved only when the 140 switch is on, matching the
        // restore in onViewStateRestored.
        if (SwitchManager.get().isSDKVersion140Enable()) {
            if (mAdapter != null) {
                mAdapter.saveStates(outState);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (SwitchManager.get().isSDKVersion140Enable()) {
            if (mAdapter != null) {
                mAdapter.restoreStates(savedInstanceState);
            }
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_custom, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mSearchView is only assigned in initSearchView under the same switch. Without this check
        // it would be null here. Resetting the query on each resume drops a filter left over from
        // the last visit.
        if (SwitchManager.get().isSDKVersion180Enable()) {
            mSearchView.setQuery("", false);
            mSearchView.clearFocus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    protected void initData() {
        mDisposable.add(ChatApiManager.getInstance().getConversationManager().getConversationSubject()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String str) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "CustomFragment-getChatSubject-channelId:" + str);
                        }
                        // An empty channel id from the subject does not trigger a reload. initData
                        // also queries once directly, so the list fills before the first emission.
                        if (!TextUtils.isEmpty(str)) {
                            onQueryData();
                        }

                    }
                }));
        onQueryData();
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        setTabUnreadTip(0);
    }

    @Override
    public void initView(View v) {
        RecyclerView customListView = (RecyclerView) v.findViewById(R.id.ecg_chatui_custom_list);
        customListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ConversationAdapter("CustomFragment");
        customListView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "setOnItemChildClickListener view:" + view + ", id:" + view.getId() + ", position:" + position);
                }
                if (R.id.ecg_fl_conversation_read == view.getId()) {
                    if (SwitchManager.get().isSDKVersion140Enable()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "ecg_ll_conversation_read");
                        }
                        onItemMarkAsReadClick(position);
                        mAdapter.notifyItemChanged(position);
                    }
                } else if (R.id.ecg_fl_conversation_top == view.getId()) {
                    if (SwitchManager.get().isSDKVersion140Enable()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "ecg_ll_conversation_top");
                        }
                        // Toggles the pinned state and stamps it with the current time. The list
                        // is then queried again so the row moves to its new sorted place rather
                        // than being refreshed where it sits.
                        onItemTopClick(mAdapter.getItem(position), TimeManager.getInstance().getCurrentTimeMS());
                        onQueryData();
                    }

                } else if (R.id.ecg_fl_conversation_confirm_delete == view.getId()) {
                    if (SwitchManager.get().isSDKVersion140Enable()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "ecg_ll_conversation_delete");
                        }
                        IConversationView deleteItem = mAdapter.getItem(position);
                        onItemDeleteClick(position);
                        // Remove the row from the data only after onItemDeleteClick has looked it
                        // up by this position. Adapter positions count header views, so the data
                        // index is shifted by the header count before notifying the removal.
                        if (deleteItem != null && deleteItem.getConversation() != null && deleteItem.isDeleteEnable()) {
                            mAdapter.getData().remove(position);
                            position = position + mAdapter.getHeaderLayoutCount();
                            mAdapter.notifyItemRemoved(position);
                        }
                    }
                } else {

                    onItemContentClick(position);

                    // After navigating away, the adapter's row state is reset.
                    mAdapter.reset();
                }
            }
        });
        customListView.setItemAnimator(new DefaultItemAnimator());
        // The plain divider is used only for the older layout. With the 140 switch on, rows are
        // decorated by the adapter's own item layout.
        if (!SwitchManager.get().isSDKVersion140Enable()) {
            customListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }
        if (SwitchManager.get().isSDKVersion140Enable()) {
            customListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Open swipe menus are closed as soon as the user starts dragging the list.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        mAdapter.closeAll();
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
        if (SwitchManager.get().isSDKVersion180Enable()) {
            initSearchView(v);
        }
    }

    private void initSearchView(View v) {
        mSearchView = (SearchView) v.findViewById(R.id.ecg_chatui_friend_choice_search);
        mSearchView.setVisibility(View.VISIBLE);
        mSearchView.setQueryHint(LanguageManager.getLangKey("140248"));
        mSearchView.setOnCloseListener(new android.support.v7.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false keeps the SearchView's default close behaviour.
                return false;
            }
        });
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                //搜索 点击键盘上的 回车键按钮
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                //搜索 输入一个字符串，匹配搜索结果
                //和adapter绑定进行搜索结果过滤
                if (mAdapter != null) {
                    Filter filter = mAdapter.getFilter();
                    if (filter != null) {
                        // An empty query is passed to the filter as null rather than as an empty
                        // string. Returning true marks the text change as handled by this
                        // listener.
                        if (TextUtils.isEmpty(s)) {
                            filter.filter(null);
                        } else {
                            filter.filter(s);
                        }
                    }
                }
                return true;
            }
        });
    }

    private void onItemContentClick(int position) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onItemContentClick position:" + position);
        }
        // getItem may return null for an out-of-range position, so the click is then ignored.
        IConversationView itemView = mAdapter.getItem(position);
        if (itemView == null) {
            return;
        }
        FragmentManager fragmentManager = FragmentUtil.get().getActivityFragmentManager();
        if (itemView.getConversation() == null) {
            // Rows without a conversation are entry points, and each type opens its own screen. A
            // TimeLineItem does nothing when clicked.
            if (itemView instanceof CustomListHelper.FriendItem) {
                FriendFragment fragment = FriendFragment.newInstance();
                FragmentUtil.get().switchFragment(fragmentManager, FragmentUtil.get().getChatMainFragment(), fragment);
            } else if (itemView instanceof CustomListHelper.ShieldItem) {
                FriendShieldFragment fragment = FriendShieldFragment.newInstance();
                FragmentUtil.get().switchFragment(fragmentManager, FragmentUtil.get().getChatMainFragment(), fragment);
            } else if (itemView instanceof CustomListHelper.ModItem) {

                ModConversationFragment fragment = ModConversationFragment.newInstance();
                FragmentUtil.get().switchFragment(fragmentManager, FragmentUtil.get().getChatMainFragment(), fragment);
            } else if (itemView instanceof CustomListHelper.TimeLineItem) {

            } else if (itemView instanceof BlockConversationItem) {

                BlockConversationFragment fragment = BlockConversationFragment.newInstance();
                FragmentUtil.get().switchFragment(fragmentManager, FragmentUtil.get().getChatMainFragment(), fragment);
            } else {
                SDKLog.e(TAG, "onItemClick itemView or conversation is null!");
            }
        } else {
            IConversation conversation = itemView.getConversation();
            ChatFragment fragment = ChatFragment.newInstance(conversation.getChannelId(), conversation.getChannelType());
            FragmentUtil.get().switchFragment(fragmentManager, FragmentUtil.get().getChatMainFragment(), fragment);
        }
    }


    private void onItemMarkAsReadClick(int position) {

        IConversationView itemView = mAdapter.getItem(position);
        if (itemView == null) {
            return;
        }
        itemView.markAsRead();
    }

    private void onItemTopClick(IConversationView itemView, long topTime) {
        if (itemView == null) {
            return;
        }

        // Pinning is a toggle: a pinned conversation becomes unpinned, and the time given is
        // passed along either way.
        itemView.setTop(!itemView.isTop(), topTime);
        // After a pin toggle, any swiped-open row is closed, because the list is about to be
        // reloaded.
        mAdapter.getBinderHelper().closeAll();
    }


    private void onItemDeleteClick(int position) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onItemDeleteClick position:" + position);
        }
        IConversationView itemView = mAdapter.getItem(position);
        // Only rows backed by a conversation can be deleted. Entry rows are logged and left
        // untouched.
        if (itemView == null || itemView.getConversation() == null) {
            SDKLog.e(TAG, "onItemDeleteClick itemView or conversation is null!");
            return;
        }
        // Deletion is also refused when the item reports that it cannot be deleted. The click
        // handler then keeps the row in the adapter.
        if (itemView.isDeleteEnable()) {
            itemView.delete();
        } else {
            SDKLog.e(TAG, "onItemDeleteClick itemView is not enable delete!");
        }
    }

    @Override
    protected void onQueryData() {
        ChatApiManager.getInstance()
                .getConversationManager()
                .querySingleCustomConversationList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IConversationList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracking the subscription in mDisposable lets it be disposed with the
                        // fragment's other subscriptions, so no result is delivered to a torn-down
                        // view.
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IConversationList conversations) {
                        updateConversationList(conversations);
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(TAG, "onQueryData error: " + e);
                    }
                });
    }

    private void setTabUnreadTip(int unReadCount) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "setTabUnreadTip-CustomFragment-count:" + unReadCount);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "setTabUnreadTip-isFragmentShow():" + isFragmentShow());
        }
        // While this tab is visible, a positive count is ignored so the badge is not shown for the
        // tab the user is already looking at. Only a zero count goes through, and that clears it.
        if (isFragmentShow()) {
            if (unReadCount > 0) {
                return;
            }
        }

        if (FragmentUtil.get().getChatMainFragment() != null) {
            FragmentUtil.get().getChatMainFragment().setTabTip(ChatTab.CUSTOM, unReadCount);

        }
    }

    /**
     * A null result leaves the current list and badge unchanged.
     */
    private void updateConversationList(IConversationList conversationList) {
        if (conversationList == null) {
            return;
        }
        mHelper.setConversationList(conversationList);
        List<IConversationView> constomConversation = mHelper.getConversions();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateConversationList.conversions.size：" + constomConversation.size());
        }

        List<IConversationView> filterConversions = new ArrayList<>();
        // Rows without a conversation (friend, shield, mod and block entries) are always kept.
        // Real conversations are kept only when they have at least one message, so empty chats
        // stay hidden.
        for (IConversationView tmp : constomConversation) {
            if (tmp.getConversation() == null) {
                filterConversions.add(tmp);
            } else if (tmp.getMessages().size() > 0) {
                filterConversions.add(tmp);
            }
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateConversationList.filterConversions.size：" + filterConversions.size());
        }
        mAdapter.setNewData(filterConversions);
        // The badge is updated from the fetched list only when the tab is hidden. onFragmentShow
        // clears it with zero once the tab is visible.
        if (!isFragmentShow()) {
            setTabUnreadTip(conversationList.getUnreadCount());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "setTabUnreadTip(unReadCount)：" + conversationList.getUnreadCount());
            }
        }
    }


    public static CustomFragment newInstance() {
        return new CustomFragment();
    }
}

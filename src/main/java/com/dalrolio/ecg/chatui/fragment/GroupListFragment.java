/*
 * Lists the groups and opens a chat when one is tapped. initData fetches the group list once on an
 * io thread, and updateGroupList replaces the adapter's rows with it on the main thread. The click
 * handler reads the IGroup at the tapped position and ignores rows without a group. Otherwise
 * showChatActivity builds a ChatFragment from the group's channel id and channel type and switches
 * to it through FragmentUtil. onQueryData is empty, so loading happens only in initData.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IGroupList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.GroupListAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.widget.CustomDividerItemDecoration;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import skin.support.annotation.Skinable;

@Skinable
public class GroupListFragment extends BaseFragment {
    private static final String TAG = "GroupListActivity";
    private GroupListAdapter mAdapter;
    private RecyclerView mRecyclerView;

    public static GroupListFragment newInstance() {

        GroupListFragment mFragment = new GroupListFragment();

        return mFragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // This layout is shared with NewFriendFragment, and initView relies on it containing
        // R.id.ecg_chatui_new_friend_list.
        return inflater.inflate(R.layout.ecg_chatui_fragment_new_friend, group, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(View view) {
        mActionbar.setTitle(LanguageManager.getLangKey("132515"));

        mRecyclerView = (RecyclerView) view.findViewById(R.id.ecg_chatui_new_friend_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new GroupListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                IGroup item = mAdapter.getItem(position);
                // A missing item, or an item whose getGroup() is null, makes the tap do nothing.
                if (item == null || item.getGroup() == null) {
                    return;
                }
                // Both the channel id and the type come from the group itself, so group chats open
                // with the group's own channel type and not SINGLE.
                showChatActivity(item.getChannelId(), item.getChannelType());
            }
        });
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new CustomDividerItemDecoration(getActivity(), 1));
    }

    @Override
    public void initData() {

        // Runs once when data is initialised and is not re-run on later changes; an error reaches
        // the empty onError and the list stays empty.
        ChatApiManager.getInstance().getGroupManager().querySingleGroupList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new SingleObserver<IGroupList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IGroupList list) {
                        updateGroupList(list);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    protected void onQueryData() {

    }

    private void updateGroupList(IGroupList list) {
        // replaceData swaps in the group list from the result in one step.
        mAdapter.replaceData(list.getGroupList());
    }

    private void showChatActivity(String channelId, ChannelType type) {
        ChatFragment fragment = ChatFragment.newInstance(channelId, type);
        // The current fragment is passed to FragmentUtil along with the new ChatFragment, so the
        // switch is made from this screen.
        FragmentUtil.get().switchFragment(getFragmentManager(), GroupListFragment.this, fragment);
    }
}

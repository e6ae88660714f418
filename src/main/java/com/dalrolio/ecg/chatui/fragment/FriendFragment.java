/*
 * Shows the friend list in a RecyclerView and sends each tapped row to another screen. onQueryData
 * asks the friend manager for all friends on an io thread and hands the result to the main thread.
 * There updateRecyclerView stores the result in a FriendListViewHelper, and wrap puts fixed
 * special rows ahead of the friend rows before the adapter's data is replaced. The click listener
 * reads the row back from the adapter and opens NewFriendFragment, GroupListFragment,
 * FriendShieldFragment or a single-channel ChatFragment through FragmentUtil. Each subscription's
 * Disposable is added to the inherited mDisposable.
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
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.FriendAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.widget.Actionbar;
import com.dalrolio.ecg.chatui.widget.CustomDividerItemDecoration;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FriendFragment extends BaseFragment {
    /**
     * Also passed to the FriendAdapter constructor, so the adapter is told which screen it belongs
     * to.
     */
    public final static String TAG = "FriendFragment";
    private FriendAdapter mAdapter;
    /**
     * Holds the most recently received friend list, and wrap reads that list back from it.
     */
    private final FriendListViewHelper mHelper = new FriendListViewHelper();

    public static FriendFragment newInstance() {

        FriendFragment mFragment = new FriendFragment();

        return mFragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_friend, group, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
    }

    @Override
    public void initView(View view) {
        // This fragment looks up mActionbar itself, disables the add action and sets the title
        // from a language key.
        mActionbar = (Actionbar) view.findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setTitle(LanguageManager.getLangKey("132512"));
        mActionbar.setAddEnable(false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.ecg_chatui_friend_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FriendAdapter(TAG);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The checks run in this order, so an item matching an earlier check never reaches
                // a later one. Anything matching none of them is treated as a friend, and its
                // getFriend().getFriendId() becomes the channel id of a ChatFragment with
                // ChannelType.SINGLE.
                IFriendView item = mAdapter.getItem(position);
                if (FriendViewHelper.isNewFriend(item)) {
                    NewFriendFragment fragment = NewFriendFragment.newInstance();
                    FragmentUtil.get().switchFragment(getFragmentManager(), FriendFragment.this, fragment);
                } else if (FriendViewHelper.isGroupChat(item)) {
                    GroupListFragment fragment = GroupListFragment.newInstance();
                    FragmentUtil.get().switchFragment(getFragmentManager(), FriendFragment.this, fragment);
                } else if (FriendViewHelper.isShieldFriend(item)) {
                    FriendShieldFragment fragment = FriendShieldFragment.newInstance();
                    FragmentUtil.get().switchFragment(getFragmentManager(), FriendFragment.this, fragment);
                } else {
                    ChatFragment fragment = ChatFragment.newInstance(item.getFriend().getFriendId(), ChannelType.SINGLE);
                    FragmentUtil.get().switchFragment(getFragmentManager(), FriendFragment.this, fragment);
                }
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 1 is the value of LinearLayoutManager.VERTICAL, which the sibling fragments pass by
        // name.
        recyclerView.addItemDecoration(new CustomDividerItemDecoration(getActivity(), 1));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onQueryData() {
        // Loading happens here rather than in initData, which is empty. An error reaches the empty
        // onError, so the rows already shown stay as they are.
        ChatApiManager.getInstance().getFriendManager().queryAllFriendList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IFriendList>() {
                    @Override
                    public void onSubscribe(Disposable s) {
                        mDisposable.add(s);
                    }

                    @Override
                    public void onSuccess(IFriendList src) {
                        updateRecyclerView(src);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void updateRecyclerView(IFriendList src) {
        // A null result leaves the current rows untouched instead of clearing the list.
        if (src == null) {
            return;
        }
        mHelper.setFriendList(src);
        // replaceData swaps in the wrapped list: special rows first, then the helper's friends.
        mAdapter.replaceData(wrap(mHelper.getFriendList()));
    }

    /**
     * Builds the displayed list by putting special rows ahead of the friends and skipping friends
     * already present by equals(). For example, with five distinct friends and a walking-dead or
     * normal channel the result is GroupSpecialItem, ShieldFriendSpecialItem, then the five
     * friends, seven rows in all. Otherwise the group row is left out and the result has six rows.
     * A source of A, B, A yields A and B once each.
     */
    private List<IFriendView> wrap(List<IFriendView> src) {
        // A null source counts as zero friends, so the result holds only the special rows.
        int size = src == null ? 0 : src.size();
        // The capacity leaves room for up to two special rows, so three spare slots are enough.
        List<IFriendView> list = new ArrayList<>(size + 3);
        if (UILibUtils.isWalkingDeadChannel() || UILibUtils.isNormalChannel()) {
            list.add(new BaseFriendItem.GroupSpecialItem());
        }
        list.add(new BaseFriendItem.ShieldFriendSpecialItem());
        for (int i = 0; i < size; i++) {
            IFriendView vm = src.get(i);
            if (!list.contains(vm)) {
                list.add(vm);
            }
        }

        return list;
    }

}

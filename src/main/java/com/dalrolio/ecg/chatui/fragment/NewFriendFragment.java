/*
 * Shows the new-friend list and refreshes it whenever the friend manager signals a change.
 * initData subscribes to the friend subject, calling queryData on every emission, and then calls
 * queryData once for the first load. queryData fetches the new-friend list on an io thread and, on
 * the main thread, updateRecyclerView runs it through FriendListViewHelper with Type.NEW and sets
 * it as the adapter's data. Errors are logged, and tapping a row does nothing.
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
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chatui.adapter.FriendAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.CustomDividerItemDecoration;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import skin.support.annotation.Skinable;

@Skinable
public class NewFriendFragment extends BaseFragment {

    public final static String TAG = "NewFriendFragment";
    private RecyclerView mRecyclerView;
    private FriendAdapter mAdapter;
    private final FriendListViewHelper mHelper = new FriendListViewHelper();

    public static NewFriendFragment newInstance() {

        NewFriendFragment mFragment = new NewFriendFragment();

        return mFragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // This layout is shared with GroupListFragment and supplies
        // R.id.ecg_chatui_new_friend_list.
        return inflater.inflate(R.layout.ecg_chatui_fragment_new_friend, group, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {
        mActionbar.setTitle(LanguageManager.getLangKey("132514"));

        mRecyclerView = (RecyclerView) view.findViewById(R.id.ecg_chatui_new_friend_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new FriendAdapter(TAG);
        mRecyclerView.setAdapter(mAdapter);
        // The listener is empty, so a tap on a row has no effect.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new CustomDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void initData() {
        // The emitted string is ignored; each emission just triggers another query.
        mDisposable.add(ChatApiManager.getInstance().getFriendManager().getFriendSubject()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        queryData();
                    }
                }));
        // Loads immediately without waiting for the subject to emit.
        queryData();
    }

    @Override
    protected void onQueryData() {

    }

    /**
     * Each call adds a new subscription to mDisposable, so overlapping calls can run side by side
     * and the last result to arrive is the one shown.
     */
    private void queryData() {
        ChatApiManager.getInstance().getFriendManager().querySingleNewFriendList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new SingleObserver<IFriendList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IFriendList src) {
                        updateRecyclerView(src);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only logs the failure with its throwable; the rows already shown stay in
                        // place.
                        SDKLog.e(TAG, "querySingleNewFriendList failed", e);
                    }
                });
    }

    private void updateRecyclerView(IFriendList src) {
        // Type.NEW tells the helper which kind of friend rows to build, and setNewData then
        // replaces the adapter's rows with them.
        mHelper.setFriendList(src, IFriendView.Type.NEW);
        mAdapter.setNewData(mHelper.getFriendList());
    }


}

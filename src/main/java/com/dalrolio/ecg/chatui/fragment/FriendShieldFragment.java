/*
 * Shows the shielded-friend list and keeps it current. initData subscribes to the friend manager's
 * friend subject, re-running queryData on every emission, and then calls queryData once so the
 * list fills without waiting for an emission. queryData fetches the shield list on an io thread
 * and delivers it on the main thread. There updateRecyclerView runs it through
 * FriendListViewHelper with Type.SHIELD and sets it as the adapter's data. onQueryData is empty
 * here, and tapping a row only writes a debug log.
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
public class FriendShieldFragment extends BaseFragment {
    public final static String TAG = "FriendShieldFragment";
    private FriendAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private final FriendListViewHelper mHelper = new FriendListViewHelper();

    public static FriendShieldFragment newInstance() {

        FriendShieldFragment mFragment = new FriendShieldFragment();

        return mFragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_shield_friend, group, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {

    }

    @Override
    public void initView(View view) {
        // mActionbar is used here without a lookup in this class, so it must already be assigned
        // before initView runs.
        mActionbar.setTitle(LanguageManager.getLangKey("132516"));

        mRecyclerView = (RecyclerView) view.findViewById(R.id.ecg_chatui_shield_friend_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new FriendAdapter(TAG);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap only logs when debug logging is on; it opens nothing.
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onItemClick");
                }
            }
        });
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new CustomDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    @Override
    public void initData() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initDataWithState");
        }
        // The emitted status string is ignored: any emission at all triggers a fresh query.
        mDisposable.add(ChatApiManager.getInstance().getFriendManager().getFriendSubject()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String status) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "accept");
                        }
                        queryData();
                    }
                }));
        // The first load runs immediately and does not wait for the subject to emit.
        queryData();
    }

    @Override
    protected void onQueryData() {

    }

    /**
     * Each call starts a new subscription and adds it to mDisposable. If emissions come quickly,
     * several queries can be in flight at once, and whichever result reaches the main thread last
     * is what the list shows.
     */
    private void queryData() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initDataWithState");
        }
        ChatApiManager.getInstance().getFriendManager().querySingleShieldFriendList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new SingleObserver<IFriendList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IFriendList list) {
                        updateRecyclerView(list);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void updateRecyclerView(IFriendList list) {
        // A null list keeps the rows already shown.
        if (list == null) {
            return;
        }
        // Type.SHIELD tells the helper which kind of friend rows to build from the list.
        mHelper.setFriendList(list, IFriendView.Type.SHIELD);
        // setNewData replaces the adapter's whole data set with the helper's list.
        mAdapter.setNewData(mHelper.getFriendList());
    }
}

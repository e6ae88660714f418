/*
 * Shows the members of one group in a grid, with the member count in the title. newInstance puts
 * the channel id and type into the arguments. onFragmentCreate reads them from the arguments on
 * first creation, or from saved state, which onSaveInstanceState writes under the same keys.
 * initData queries that single group on an io thread. updateGroup drops a null group or one with a
 * null getGroup(), and updateMemberView then sets the counted title and the member data from
 * GroupViewHelper. Both query errors and exceptions thrown while starting the query are only
 * logged.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.GroupMemberAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import skin.support.annotation.Skinable;

@Skinable
public class GroupMemberFragment extends BaseFragment {
    public final static String TAG = "GroupMemberActivity";
    private GroupMemberAdapter mMemberAdapter;
    private GridLayoutManager mMemberManager;
    private RecyclerView mMemberView;
    private final GroupViewHelper mGroupViewHelper = new GroupViewHelper();
    private String mChannelId;
    private ChannelType mChannelType;

    public static GroupMemberFragment newInstance(String channelId, ChannelType channelType) {

        GroupMemberFragment mFragment = new GroupMemberFragment();
        Bundle args = new Bundle();
        args.putString("channel_id", channelId);
        // A null channel type is stored as 0, and onFragmentCreate turns it back with
        // ChannelType.fromInt. The keys "channel_id" and "channel_type" must match those used in
        // onFragmentCreate and onSaveInstanceState.
        args.putInt("channel_type", null == channelType ? 0 : channelType.value());
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_group_members, group, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // With no saved state the values come from the newInstance arguments; after re-creation
        // they come from the saved bundle.
        if (savedInstanceState == null) {
            mChannelId = getArguments().getString("channel_id");
            // If the type key is missing, 0 is used, the same value newInstance stores for a null
            // type.
            mChannelType = ChannelType.fromInt(getArguments().getInt("channel_type", 0));
        } else {
            mChannelId = savedInstanceState.getString("channel_id");
            mChannelType = ChannelType.fromInt(savedInstanceState.getInt("channel_type"));
        }
    }

    @Override
    protected void initView(View view) {
        initMemberRecyclerView(view);
        // This title holds until updateMemberView replaces it with the member-count title once
        // data arrives.
        mActionbar.setTitle(LanguageManager.getLangKey("132515"));
    }

    @Override
    protected void initData() {
        // The try catches exceptions thrown synchronously while building or subscribing to the
        // query. Failures during the query itself arrive in onError.
        try {
            ChatApiManager.getInstance().getGroupManager().querySingleGroup(mChannelId, mChannelType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<IGroup>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable.add(d);
                        }

                        @Override
                        public void onSuccess(IGroup group) {
                            updateGroup(group);
                        }

                        @Override
                        public void onError(Throwable e) {
                            SDKLog.e(TAG, "initData-onError:" + e);
                        }
                    });
        } catch (Exception e) {
            SDKLog.e(TAG, "initData-e:" + e);
        }
    }

    @Override
    protected void onQueryData() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("channel_id", mChannelId);
        // The type is saved as its int value so that ChannelType.fromInt can rebuild it on
        // restore.
        outState.putInt("channel_type", mChannelType.value());
    }

    private void initMemberRecyclerView(View view) {
        mMemberView = (RecyclerView) view.findViewById(R.id.ecg_chatui_group_members_list);
        // Members are laid out four to a row.
        mMemberManager = new GridLayoutManager(getActivity(), 4);
        mMemberView.setLayoutManager(mMemberManager);
        mMemberAdapter = new GroupMemberAdapter();
        mMemberView.setAdapter(mMemberAdapter);
        mMemberView.setItemAnimator(new DefaultItemAnimator());
        mMemberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    private void updateGroup(IGroup group) {
        // A null group, or one with no group data, leaves the grid and title as they were.
        if (group == null || group.getGroup() == null) {
            return;
        }
        updateMemberView(group);
    }

    private void updateMemberView(IGroup group) {
        // The title gets the member count appended only when there are members. For example, three
        // members give the key's text followed by "(3)", while a null or empty list leaves the
        // text bare.
        List list = mGroupViewHelper.getMembers(group);
        String title = LanguageManager.getLangKey("115672");
        if (list != null && !list.isEmpty()) {
            title = title + "(" + list.size() + ")";
        }
        mActionbar.setTitle(title);
        mMemberAdapter.setNewData(mGroupViewHelper.getMembers(group));
    }
}

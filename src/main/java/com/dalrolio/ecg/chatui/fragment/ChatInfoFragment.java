/*
 * Shows the info page for a one-to-one chat. It reads the channel id and type from the arguments
 * or saved state, loads the friend on an IO thread, and shows them in a four-column grid followed
 * by an add-member tile. Tapping that tile opens a friend picker seeded with the current friend,
 * and the picker's selection returns through onSelectContact, which adds this channel's id and
 * asks the group manager to create a group. A group-event subscription then waits for a matching
 * group_create event from the current user, pops the back stack twice and opens the new group's
 * chat.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.GroupMemberAdapter;
import com.dalrolio.ecg.chatui.iInterface.OnSelectContactListener;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import skin.support.annotation.Skinable;

/**
 * Chat information page
 */
@Skinable
public class ChatInfoFragment extends BaseFragment implements
        OnSelectContactListener {
    private static final String TAG = "ChatInfoFragment";

    /**
     * Set in initData from a synchronous lookup and null when no conversation exists, which is why
     * the no-disturb click handler checks it first.
     */
    private IConversation iConversation;
    private String mChannelId;
    private ChannelType mChannelType;

    /**
     * Last friend delivered by initData; it becomes the first grid item and supplies the member id
     * passed to the picker.
     */
    private IFriendView mFriendView;

    private RecyclerView mMemberView;
    private GroupMemberAdapter mMemberAdapter;
    private GridLayoutManager mMemberManager;
    private LinearLayout mMemberContainer;
    private LinearLayout mNoDisturbView;
    private ImageView ivNoDisturb;
    private final FriendViewHelper mHelper = new FriendViewHelper();

    @Override
    protected View createView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_friend_chat_info, container, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // A null bundle means first creation, so values come from the arguments written by
        // newInstance; on re-creation they come from onSaveInstanceState, which uses the same two
        // keys.
        if (savedInstanceState == null) {
            mChannelId = getArguments().getString("channel_id");
            mChannelType = ChannelType.fromInt(getArguments().getInt("channel_type", 0));
        } else {
            mChannelId = savedInstanceState.getString("channel_id");
            mChannelType = ChannelType.fromInt(savedInstanceState.getInt("channel_type"));
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onFragmentCreate-mConversationId:" + mChannelId);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onFragmentCreate-mConversationType:" + mChannelType);
        }
    }

    @Override
    protected void initView(View contentView) {
        initMemberRecyclerView(contentView);
        mActionbar.setTitle(LanguageManager.getLangKey("132511"));
        mNoDisturbView = (LinearLayout) contentView.findViewById(R.id.ll_no_prompt);
        ivNoDisturb = (ImageView) contentView.findViewById(R.id.iv_no_disturb);

        // The no-disturb row is made visible and given a click listener only when this switch is
        // on; otherwise nothing in this fragment touches it.
        if (SwitchManager.get().isSDKVersion200Enable())
        {
            mNoDisturbView.setVisibility(View.VISIBLE);
            mNoDisturbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The conversation may not exist yet
                    if (iConversation == null) {
                        return;
                    }
                    // The new flag is the inverse of the current one; the icon is shown while
                    // muted and hidden otherwise, before the change is passed to the conversation.
                    boolean enableDisturb = !iConversation.isNoDisturb();
                    if (enableDisturb){
                        ivNoDisturb.setVisibility(View.VISIBLE);
                    } else {
                        ivNoDisturb.setVisibility(View.GONE);
                    }
                    iConversation.setNoDisturb(enableDisturb,true);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("channel_id", mChannelId);
        outState.putInt("channel_type", mChannelType.value());
    }


    /**
     * Loading happens in initData instead, so this hook does nothing.
     */
    @Override
    protected void onQueryData() {
    }

    private void initMemberRecyclerView(View contentView) {
        mMemberContainer = (LinearLayout) contentView.findViewById(R.id.ecg_chatui_chat_info_member_container);
        mMemberView = (RecyclerView) contentView.findViewById(R.id.ecg_chatui_chat_info_member_list);
        // With four columns, the two items set by updateMemberView share the first row.
        mMemberManager = new GridLayoutManager(getActivity(), 4);
        mMemberView.setLayoutManager(mMemberManager);
        mMemberAdapter = new GroupMemberAdapter();
        mMemberView.setAdapter(mMemberAdapter);
        mMemberView.setItemAnimator(new DefaultItemAnimator());
        mMemberAdapter
                .setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "onItemClick position:" + position);
                        }
                        IFriendView itemView = (IFriendView) adapter.getItem(position);
                        // Only the add-member tile opens the picker; a tap on the friend item goes
                        // to the error log branch.
                        if (itemView != null && itemView instanceof BaseFriendItem.AddMemberItem) {
                            showMemberChoiceFragment();
                        } else {
                            SDKLog.e(TAG, "onItemClick itemView or conversation is null!");
                        }
                    }
                });
    }

    @Override
    public void initData() {
        // The friend is fetched and wrapped into a view item on the IO scheduler, then delivered
        // on the main thread because updateFriend changes views; the Disposable joins mDisposable
        // so it can be released with the fragment.
        ChatApiManager.getInstance().getFriendManager().querySingleFriend(mChannelId, mChannelType)
                .map(new Function<IFriend, IFriendView>() {
                    @Override
                    public IFriendView apply(IFriend source) throws Exception {
                        return BaseFriendItem.wrap(source);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IFriendView>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "onSubscribe");
                        }
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IFriendView friend) {
                        updateFriend(friend);
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(TAG, "initData querySingleFriend", e);
                    }
                });
        // The group-event subscription is registered here, so every call to initData adds another
        // one to mDisposable.
        addDisposable();

        // The icon is only ever made visible here, never hidden, so it relies on the layout's
        // starting state for conversations that are not muted.
        iConversation = ConversationHelper.queryConversation(mChannelId,mChannelType);
        if (iConversation != null && iConversation.isNoDisturb())
        {
            ivNoDisturb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Events are observed on the main thread because onHandleGroupAction performs fragment
     * transactions.
     */
    private void addDisposable() {
        Disposable dis = ChatApiManager.getInstance().getGroupManager()
                .getGroupSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> map) throws Exception {
                        onHandleGroupAction(map);
                    }
                });
        mDisposable.add(dis);
    }

    private void onHandleGroupAction(Map<String, String> map) {
        try {
            // An event passes only if the map is non-empty, has a group id, names the action
            // group_create and was created by the current user. For example,
            // {action_name=group_create, group_arg_id=g1, group_arg_creator=me, group_arg_type=2}
            // opens g1 when "me" is the current creator, and any other action returns early.
            if (map == null || map.isEmpty()) {
                return;
            }
            String groupId = map.get("group_arg_id");
            String action = map.get("action_name");
            if (TextUtils.isEmpty(groupId) || !"group_create".equals(action)) {
                return;
            }
            String creator = map.get("group_arg_creator");
            if (!ChatApiManager.getInstance().getGroupManager().isCurrentCreator(creator)) {
                return;
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onHandleGroupAction groupMap:" + JSONHelper.toJson(map));
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onHandleGroupAction groupId:" + groupId + ", action:" + action + ", creator:" + creator);
            }
            // group_arg_type must parse as an int; a missing or non-numeric value throws, the
            // catch below logs it, and no navigation happens.
            ChatFragment fragment = ChatFragment.newInstance(
                    groupId, ChannelType.fromInt(Integer.parseInt(map.get("group_arg_type"))));
            // The two most recent back-stack entries are removed before the new chat is shown, so
            // the new group's chat replaces them rather than stacking on top.
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
            FragmentUtil.get().switchFragment(getFragmentManager(), this, fragment);
        } catch (Exception e) {
            SDKLog.e(TAG, "onHandleGroupAction", e);
        }
    }

    private void updateFriend(IFriendView friend) {
        if (friend == null) {
            return;
        }
        mFriendView = friend;
        updateMemberView();
    }

    private void updateMemberView() {
        mMemberContainer.setVisibility(View.VISIBLE);
        // The list is rebuilt on each update and always holds exactly two items, the friend first
        // and the add tile second, and setNewData replaces whatever the adapter held.
        List<IFriendView> list = new ArrayList<>(2);
        list.add(mFriendView);
        list.add(new BaseFriendItem.AddMemberItem());
        mMemberAdapter.setNewData(list);
    }

    /**
     * When creating a group, the selected group members will return the result.
     */
    private void onMemberChoiceResult(String groupName, List<String> users) {
        // An empty selection creates no group. Otherwise the caller's list is modified in place:
        // picking two friends sends a three-member list, the two picks plus this channel's id.
        if (users.size() < 1) {
            return;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onMemberChoiceResult members:" + users.size());
        }
        users.add(mChannelId);
        ChatApiManager.getInstance().getGroupManager().createGroup(groupName, users);
    }

    private void showMemberChoiceFragment() {

        // Holds at most one id, the current friend's, and stays empty if the friend has not loaded
        // yet or has a blank id.
        ArrayList<String> existMembers = new ArrayList<>();
        if (mFriendView != null && mFriendView.getFriend() != null) {
            String recipientId = mFriendView.getFriend().getFriendId();
            if (!TextUtils.isEmpty(recipientId)) {
                existMembers.add(recipientId);
            }
        }
        FriendChoiceFragment choiceFragment = FriendChoiceFragment.newInstance(existMembers, FriendChoiceFragment.TYPE_OP_START_NEW);
        // Registering this fragment as the callback is what routes the picker's result into
        // onSelectContact.
        choiceFragment.setCallBackSelectContact(this);
        FragmentUtil.get().switchFragment(getFragmentManager(), this, choiceFragment);
    }

    /**
     * A null channel type is stored as 0, the same default onFragmentCreate uses when the key is
     * absent; the "channel_id" and "channel_type" keys must match those read there.
     */
    public static ChatInfoFragment newInstance(
            String channelId, ChannelType channelType) {
        ChatInfoFragment fragment = new ChatInfoFragment();
        Bundle args = new Bundle();
        args.putString("channel_id", channelId);
        args.putInt("channel_type", channelType == null ? 0 : channelType.value());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSelectContact(String groupName, ArrayList<String> selectFriends) {
        onMemberChoiceResult(groupName, selectFriends);
    }
}

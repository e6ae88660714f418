/*
 * Shows a searchable, sectioned contact list for picking people, then hands the picked ids to a
 * registered listener or asks the group manager to create a group. newInstance packs the preset
 * ids and an operation type into arguments, and onFragmentCreate restores them. initView builds
 * the search box, list and confirm controls. onQueryData loads friends on an io thread, and
 * updateRecyclerView turns them into headed sections on the main thread. When SwitchManager's
 * isSDKVersion180Enable flag is on, picks also appear in a horizontal strip kept in sync with the
 * main list, and the actionbar close icon serves as the confirm button, dimmed until enough people
 * are picked.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.impl.friend.FriendList;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.FriendChosenAdapter;
import com.dalrolio.ecg.chatui.adapter.FriendSectionAdapter;
import com.dalrolio.ecg.chatui.adapter.FriendSectionItem;
import com.dalrolio.ecg.chatui.helper.LeftLinearSnapHelper;
import com.dalrolio.ecg.chatui.iInterface.OnSelectContactListener;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.widget.SearchView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import skin.support.annotation.Skinable;

/**
 * 联系人选择界面
 */
@Skinable
public class FriendChoiceFragment extends BaseFragment {
    /**
     * TYPE_CHOICE_MEMBER and TYPE_CREATE_GROUP are values for mType, which newInstance derives
     * from the preset id count; the TYPE_OP_* values go into mOPType as passed by the caller,
     * which falls back to TYPE_CHOICE_MEMBER (0) when absent.
     */
    private static final int TYPE_CHOICE_MEMBER = 0;
    private static final int TYPE_CREATE_GROUP = 1;
    public static final int TYPE_OP_ADD_MEMBER = 2;
    public static final int TYPE_OP_DELETE_MEMBER = 3;
    public static final int TYPE_OP_START_NEW = 4;
    /**
     * Bundle keys shared by newInstance, onFragmentCreate and onSaveInstanceState; all three must
     * use the same constants or restored values fall back to defaults.
     */
    private static final String EXTRA_TYPE = "extra_type";
    private static final String EXTRA_IDS = "extra_ids";
    public static final String EXTRA_OP_TYPE = "extra_op_type";

    private static final String TAG = "FriendChoiceFragment";
    private RecyclerView mRecyclerView;
    private FriendSectionAdapter mAdapter;
    private int mType = -1;
    private int mOPType = -1;
    /**
     * Written only by checkConfirmBtnEnable; onClose reads it to decide whether a tap on the
     * actionbar icon goes anywhere.
     */
    private boolean isCreateNewGroupEnable = false;
    private TextView mChoiceButton;
    /**
     * Created only in initHasChosenView, so it stays null while the switch is off, which is why
     * checkConfirmBtnEnable tests for null; the same instance is handed to FriendChosenAdapter and
     * passed back on each setNewData.
     */
    private List<IFriendView> chosenFriendList;
    private FriendChosenAdapter friendChosenAdapter;
    private RecyclerView mHasChosenRecyclerView;

    /**
     * Ids supplied by the caller: passed to the section adapter as a map, counted toward the group
     * size, placed first in the new group's ids, and in delete mode they are the only ids queried.
     */
    private ArrayList<String> mStableIds;

    private SearchView mSearchView;
    /**
     * Holds the list last given to setFriendList and returns it as IFriendView items;
     * updateRecyclerView reads it straight after each set, so the two calls must stay paired.
     */
    private final FriendListViewHelper mHelper = new FriendListViewHelper();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_friend_choice, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty query reaches onQueryTextChange, which calls filter(null), so returning to this
        // screen shows the unfiltered list; false means nothing is submitted.
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
        if (!SwitchManager.get().isSDKVersion180Enable()) {
            mSearchView.onActionViewCollapsed();
        }
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // On first creation values come from newInstance's arguments; after recreation they come
        // from onSaveInstanceState. Missing ints default to 0, and mStableIds may be null either
        // way.
        if (savedInstanceState == null) {
            mType = getArguments().getInt(EXTRA_TYPE, TYPE_CHOICE_MEMBER);
            mOPType = getArguments().getInt(EXTRA_OP_TYPE, TYPE_CHOICE_MEMBER);
            mStableIds = getArguments().getStringArrayList(EXTRA_IDS);
        } else {
            mType = savedInstanceState.getInt(EXTRA_TYPE, TYPE_CHOICE_MEMBER);
            mOPType = savedInstanceState.getInt(EXTRA_OP_TYPE, TYPE_CHOICE_MEMBER);
            mStableIds = savedInstanceState.getStringArrayList(EXTRA_IDS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisting all three keeps the same mode and preset ids across recreation; without it
        // onFragmentCreate would read defaults.
        outState.putInt(EXTRA_TYPE, mType);
        outState.putInt(EXTRA_OP_TYPE, mOPType);
        outState.putStringArrayList(EXTRA_IDS, mStableIds);
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
    }

    @Override
    protected void initView(View rootView) {
        // Member choice, add and delete share one title key; other modes get the second key.
        if (mType == TYPE_CHOICE_MEMBER || TYPE_OP_ADD_MEMBER == mOPType || TYPE_OP_DELETE_MEMBER == mOPType) {
            setActionbar(LanguageManager.getLangKey("132509"));
        } else {
            setActionbar(LanguageManager.getLangKey("132510"));
        }
        // Order matters: initRecyclerView must run before initHasChosenView, which registers a
        // listener on mAdapter, and initButtonView hides the bottom confirm bar when the actionbar
        // icon takes its place.
        initSearchView(rootView);
        initRecyclerView(rootView);
        initButtonView(rootView);
        if (SwitchManager.get().isSDKVersion180Enable()) {
            initActionbar();
            initHasChosenView(rootView);
        }
    }

    /**
     * Replaces the close icon with a confirm drawable at 0.3 alpha, the disabled look;
     * checkConfirmBtnEnable raises it to 1 once enough people are picked.
     */
    private void initActionbar() {
        mActionbar.setCloseViewDrawable(R.drawable.ecgnc_new_group_ok);
        mActionbar.getmIvClose().setAlpha(0.3f);
    }

    /**
     * Builds the strip of picked friends and links it both ways with the main list: ticks there
     * add to or remove from chosenFriendList, and a delete in the strip calls cancelChooseFriend
     * to untick. Both paths end in checkConfirmBtnEnable.
     */
    private void initHasChosenView(View rootView) {
        mHasChosenRecyclerView = rootView.findViewById(R.id.rv_ecg_chatui_friend_has_chosen);
        chosenFriendList = new ArrayList<>();
        friendChosenAdapter = new FriendChosenAdapter(chosenFriendList);
        mAdapter.setOnFriendChosenListener(new FriendSectionAdapter.OnFriendChosenListener() {
            @Override
            public void OnFriendChosen(IFriendView friendView, boolean isChosen) {
                if (isChosen) {
                    chosenFriendList.add(friendView);
                    // In delete mode the pick is still counted for the confirm state, but the
                    // strip is neither refreshed nor shown.
                    if (mOPType != TYPE_OP_DELETE_MEMBER) {
                        friendChosenAdapter.setNewData(chosenFriendList);
                        // Scrolls to the newest pick, the last index: after a third pick the count
                        // is 3, so it scrolls to position 2.
                        mHasChosenRecyclerView.smoothScrollToPosition(friendChosenAdapter.getItemCount() - 1);
                        // The strip is revealed only when it was hidden, so the spacer margin is
                        // set once per show.
                        if (mHasChosenRecyclerView.getVisibility() != View.VISIBLE) {
                            setChosenFriendParams(rootView, true);
                        }
                    }
                } else {
                    // Removal relies on the IFriendView equality of the object passed back; the
                    // strip hides again once the last pick is gone.
                    chosenFriendList.remove(friendView);
                    friendChosenAdapter.setNewData(chosenFriendList);
                    if (chosenFriendList.isEmpty()) {
                        setChosenFriendParams(rootView, false);
                    }
                }
                checkConfirmBtnEnable();
            }
        });
        friendChosenAdapter.setOnFriendDeleteClickListener(new FriendChosenAdapter.OnFriendDeleteClickListener() {
            @Override
            public void onFriendDelete(IFriendView friendView) {
                chosenFriendList.remove(friendView);
                friendChosenAdapter.setNewData(chosenFriendList);
                // Unticks the same friend in the main list so both views keep the same selection.
                mAdapter.cancelChooseFriend(friendView);
                if (chosenFriendList.isEmpty()) {
                    setChosenFriendParams(rootView, false);
                }
                checkConfirmBtnEnable();
            }
        });
        mHasChosenRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mHasChosenRecyclerView.setAdapter(friendChosenAdapter);
        LeftLinearSnapHelper linearSnapHelper = new LeftLinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(mHasChosenRecyclerView);
    }

    /**
     * Shows or hides the strip together with the bottom margin of the space4 spacer, 10dp when
     * shown and 0 when hidden; setLayoutParams is needed for the changed margin to take effect.
     */
    private void setChosenFriendParams(View rootView, boolean isShow) {
        Space space = rootView.findViewById(R.id.space4);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) space.getLayoutParams();
        if (isShow) {
            params.bottomMargin = UILibUtils.dp2px(getActivity(), 10f);
            mHasChosenRecyclerView.setVisibility(View.VISIBLE);
        } else {
            params.bottomMargin = UILibUtils.dp2px(getActivity(), 0f);
            mHasChosenRecyclerView.setVisibility(View.GONE);
        }
        space.setLayoutParams(params);
    }

    @Override
    protected void onClose() {
        // With the switch on, the close icon acts as confirm; a tap while disabled matches neither
        // branch and does nothing. With the switch off it closes normally.
        if (SwitchManager.get().isSDKVersion180Enable()) {
            if (isCreateNewGroupEnable && mType == TYPE_CREATE_GROUP) {
                ArrayList<String> ids = new ArrayList<>();
                int size = chosenFriendList.size();
                for (int i = 0; i < size; i++) {
                    IFriendView friendItem = chosenFriendList.get(i);
                    // The contains check drops repeats: picks A, A, B give [A, B], and with preset
                    // ids [X] the final list is [X, A, B].
                    if (!ids.contains(friendItem.getFriend().getFriendId())) {
                        ids.add(friendItem.getFriend().getFriendId());
                    }
                }
                if (mStableIds != null && mStableIds.size() > 0) {
                    // Inserting at index 0 puts the preset ids ahead of the new picks.
                    ids.addAll(0, mStableIds);
                }
                NewGroupChatFragment instance = NewGroupChatFragment.newInstance(ids);
                FragmentUtil.get().switchFragment(getFragmentManager(), this,instance);
            } else if ((isCreateNewGroupEnable && mType == TYPE_CHOICE_MEMBER) || mOPType == TYPE_OP_DELETE_MEMBER) {
                onChoiceResult();
            }
        } else {
            super.onClose();
        }
    }

    /**
     * 根据已选择成员和新选择成员数量设置是否能创建新群
     */
    private void checkConfirmBtnEnable() {
        // Create-group mode needs picks plus preset ids of at least 2, so one preset id plus one
        // pick enables it; member-choice mode needs one pick. A null list, as when the switch is
        // off, takes the disabled branch.
        if ((chosenFriendList != null && (chosenFriendList.size() + (mStableIds != null ? mStableIds.size() : 0)) >= 2 && TYPE_CREATE_GROUP == mType)
                || (chosenFriendList != null && chosenFriendList.size() >= 1 && mType == TYPE_CHOICE_MEMBER)) {
            mActionbar.getmIvClose().setAlpha(1f);
            isCreateNewGroupEnable = true;
        } else {
            mActionbar.getmIvClose().setAlpha(0.3f);
            isCreateNewGroupEnable = false;
        }
    }

    @Override
    protected void onQueryData() {
        try {
            // Three load paths: delete mode queries only mStableIds, so only existing members are
            // listed; the switch-on path loads alliance members paired with recent friends;
            // otherwise only alliance members load. Results arrive on the main thread, and each
            // subscription is registered in mDisposable.
            if (mOPType == TYPE_OP_DELETE_MEMBER) {
                Disposable disposable = ChatApiManager.getInstance().getFriendManager().queryFriends(mStableIds)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<IFriend>>() {
                    @Override
                    public void accept(List<IFriend> friendList) throws Exception {
                        // Paired with a null second list so updateRecyclerView builds only ranked
                        // sections from these friends.
                        IFriendList friendList1 = new FriendList(friendList);
                        Pair<IFriendList, IFriendList> listPair = new Pair<>(friendList1, null);
                        updateRecyclerView(listPair);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
                mDisposable.add(disposable);
            } else if (SwitchManager.get().isSDKVersion180Enable()) {
                ChatApiManager.getInstance().getFriendManager().queryAllianceMembersAndRecentFriendList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Pair<IFriendList, IFriendList>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mDisposable.add(d);
                            }

                            @Override
                            public void onSuccess(Pair<IFriendList, IFriendList> listPair) {
                                updateRecyclerView(listPair);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
            } else {
                ChatApiManager.getInstance().getFriendManager().queryAllianceMembersList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<IFriendList>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mDisposable.add(d);
                            }

                            @Override
                            public void onSuccess(IFriendList friendList) {
                                mHelper.setFriendList(friendList);
                                updateRecyclerView(new Pair<>(friendList, null));
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
            }
        } catch (Exception e){
        }
    }

    private void initSearchView(View rootView) {
        mSearchView = (SearchView) rootView.findViewById(R.id.ecg_chatui_friend_choice_search);
        // The close listener returns false, leaving the SearchView's own close handling in place.
        mSearchView.setQueryHint(LanguageManager.getLangKey("140248"));
        mSearchView.setOnCloseListener(new android.support.v7.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });

        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // initSearchView runs before initRecyclerView, so text changes that arrive before
                // the adapter exists are skipped.
                if (mAdapter != null) {
                    Filter friendFilter = mAdapter.getFilter();

                    // An empty query is sent as null rather than "", so the adapter's filter gets
                    // one value that means no filtering.
                    if (TextUtils.isEmpty(newText)) {
                        friendFilter.filter(null);
                    } else {
                        friendFilter.filter(newText);
                    }
                }
                // Returning true marks the change as handled; submit returns false so the view's
                // default submit handling still runs.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    private void initRecyclerView(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.ecg_chatui_friend_choice_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives the preset ids as a map, plus the operation type, which governs how
        // those rows behave.
        mAdapter = new FriendSectionAdapter(getIdsMap(),mOPType);
        mRecyclerView.setAdapter(mAdapter);
        /**
         * 关闭item变化动画
         */
        if (mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clicks toggle a row only in choice mode; otherwise they are ignored here.
                if (mAdapter.isChoiceMode()) {
                    mAdapter.choiceItem(position);
                }
            }
        });
    }

    private void initButtonView(View rootView) {
        FrameLayout layoutConfirm = (FrameLayout) rootView.findViewById(R.id.ecg_chatui_friend_choice_confirm);
        mChoiceButton = (TextView) rootView.findViewById(R.id.ecg_chatuichat_friend_choice_button);
        // With the switch on the actionbar icon confirms, so the bottom confirm bar is hidden.
        if (SwitchManager.get().isSDKVersion180Enable()) {
            layoutConfirm.setVisibility(View.GONE);
        } else {
            layoutConfirm.setVisibility(View.VISIBLE);
        }
        mChoiceButton.setText(LanguageManager.getLangKey("confirm"));
        mChoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoiceResult();
            }
        });
        TypeFaceUtil.setTypeface(mChoiceButton, "fonts/DroidSansFallbackBd.ttf");
    }

    /**
     * 列表选择结束，prepare callback result.
     */
    private void onChoiceResult() {
        // Ids come from the adapter's own choice state, not chosenFriendList, so this also works
        // when the switch is off and that list is null.
        ArrayList<String> idList = mAdapter.getChoiceList();
        if (listener != null) {
            // A registered listener gets the ids with an empty group name; without one a group is
            // created directly. The back stack is popped in both cases.
            listener.onSelectContact("", idList);
        } else {
            onMemberChoiceResult("", idList);
        }
        getFragmentManager().popBackStack();
    }

    private void onMemberChoiceResult(String groupName, List<String> memberIds) {
        // groupName is passed through unchanged, which is "" from onChoiceResult.
        ChatApiManager.getInstance().getGroupManager().createGroup(groupName, memberIds);
    }

    /**
     * 按联盟等级分组刷新联盟成员和最近联系人列表
     *
     * @param pair
     */
    private void updateRecyclerView(Pair<IFriendList, IFriendList> pair) {
        // The set collects ids already listed, and is used only to skip preset ids shown
        // elsewhere; the first and second lists are not checked against each other.
        if (pair == null) {
            return;
        }

        List<Entry> items = new ArrayList<>();
        Set<String> set = new HashSet<>();
        if (pair.first != null) {
            mHelper.setFriendList(pair.first);
            List<IFriendView> list=mHelper.getFriendList();
            if(null!=list) {
                for (IFriendView contactMode : list) {
                    if (!isValidUser(contactMode)) {
                        continue;
                    }
                    set.add(contactMode.getFriend().getFriendId());
                    // This constructor takes the level from the friend's getAllianceRank, so
                    // members are sorted by that value.
                    items.add(new Entry(contactMode));
                }
            }
        }

        if (pair.second != null) {
            mHelper.setFriendList(pair.second);
            List<IFriendView> list=mHelper.getFriendList();
            if(null!=list) {
                for (IFriendView friendItem : list) {
                    if (!isValidUser(friendItem)) {
                        continue;
                    }
                    set.add(friendItem.getFriend().getFriendId());
                    // Recent friends get level 0 and land in the section that uses the
                    // recent_contacts key.
                    items.add(new Entry(friendItem, 0));
                }
            }
        }

        if (mStableIds != null && !mStableIds.isEmpty()) {
            for (String id : mStableIds) {
                // Preset ids are skipped when empty, already listed or the current user; the rest
                // are looked up and given level 0.
                if (TextUtils.isEmpty(id) || set.contains(id) || UserManager.getInstance().isCurrentUser(id)) {
                    continue;
                }
                IFriend friend = ChatApiManager.getInstance().getFriendManager().getFriend(id);
                IFriendView friendItem = BaseFriendItem.wrap(friend);
                items.add(new Entry(friendItem, 0));
            }
        }
        // Sorts by level, highest first; Collections.sort is stable, so equal levels keep their
        // insertion order.
        Collections.sort(items, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return a.level > b.level ? -1
                        : a.level == b.level ? 0 : 1;
            }
        });

        final List data = new ArrayList<>();
        // A header goes before the first item and wherever the level changes. Levels [5,5,3,0,0]
        // give: R5, item, item, R3, item, recent header, item, item.
        for (int i = 0, n = items.size(); i < n; i++) {
            Entry entry = items.get(i);
            final int level= entry.level;
            if (i == 0) {
                // For the first item a level above 0 gets an "R" header and anything else gets the
                // recent header; later items use the recent header only for exactly 0.
                if (level > 0) {
                    data.add(new FriendSectionItem(true, "R" + level));
                } else {
                    String recent = LanguageManager.getLangKey("recent_contacts");
                    data.add(new FriendSectionItem(true, recent));
                }
            } else {
                int prev = items.get(i - 1).level;
                if (prev != level) {
                    if (level == 0) {
                        String recent = LanguageManager.getLangKey("recent_contacts");
                        data.add(new FriendSectionItem(true, recent));
                    } else {
                        data.add(new FriendSectionItem(true, "R" + level));
                    }
                }
            }
            data.add(new FriendSectionItem(entry.friendView));
        }
        mAdapter.setNewData(data);
    }
    /**
     * Pairs a friend view with the level used for sorting and section headers.
     */
    static class Entry {
        final IFriendView friendView;
        final int level;

        Entry(IFriendView friendView) {
            this(friendView, friendView.getFriend().getAllianceRank());
        }

        Entry(IFriendView friendView, int level) {
            this.friendView = friendView;
            this.level = level;
        }
    }

    /**
     * Rejects null views, views with no friend, friends with an empty id, and the current user.
     */
    private boolean isValidUser(IFriendView friend) {
        return friend != null && friend.getFriend() != null
                //### excluding the current user
                && !TextUtils.isEmpty(friend.getFriend().getFriendId())
                && !UserManager.getInstance().isCurrentUser(friend.getFriend().getFriendId());
    }


    /**
     * Maps each non-empty preset id to itself, so duplicates collapse to one key; with no preset
     * ids the map is empty.
     */
    private Map<String, String> getIdsMap() {
        Map<String, String> idsMap = new HashMap<>();
        if (mStableIds != null && !mStableIds.isEmpty()) {
            for (String id : mStableIds) {
                if (!TextUtils.isEmpty(id)) idsMap.put(id, id);
            }
        }
        return idsMap;
    }

    @Override
    protected void initData() {

    }

    /**
     * opType is stored as given, but mType depends on the id count: null, empty or one id gives
     * TYPE_CREATE_GROUP, and two or more give TYPE_CHOICE_MEMBER. For example, [A] means at least
     * one more pick is needed to reach the count of 2.
     */
    public static FriendChoiceFragment newInstance(ArrayList<String> existingMemberIds ,int opType) {
        FriendChoiceFragment fragment = new FriendChoiceFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(EXTRA_IDS, existingMemberIds);
        bundle.putInt(EXTRA_TYPE, TYPE_CHOICE_MEMBER);
        bundle.putInt(EXTRA_OP_TYPE, opType);
        if (existingMemberIds == null || existingMemberIds.isEmpty() || existingMemberIds.size() <= 1) {
        	bundle.putInt(EXTRA_TYPE, TYPE_CREATE_GROUP);
        } else {
            bundle.putStringArrayList(EXTRA_IDS, existingMemberIds);
            bundle.putInt(EXTRA_TYPE, TYPE_CHOICE_MEMBER);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * When set, onChoiceResult hands the chosen ids here instead of creating a group itself.
     */
    OnSelectContactListener listener;

    public void setCallBackSelectContact(OnSelectContactListener listener) {
        this.listener = listener;
    }
}

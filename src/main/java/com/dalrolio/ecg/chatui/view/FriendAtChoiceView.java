/*
 * Shows a list of people the user can @-mention in a chat input box, with an "at all" header row
 * that is hidden for country channels. setConversation binds the channel and input view, starts
 * the member query and installs a text listener. That listener filters the adapter by the text
 * typed between the last "@" before the cursor and the cursor. addDisposable picks the source by
 * channel type: alliance members, group members, or the cached friend list. Each result goes
 * through wrap, which drops untitled entries and the current user and sorts by alliance rank
 * descending, before it reaches the adapter. Choosing the header or a row removes the typed filter
 * text, closes the picker through the current chat fragment and inserts the mention. Queries are
 * cancelled on detach and restarted on attach once an input view is set.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Fragment;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.AtFriendAdapter;
import com.dalrolio.ecg.chatui.adapter.GroupInfo;
import com.dalrolio.ecg.chatui.adapter.SectionDecoration;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.InputView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendAtChoiceView extends FrameLayout {

    private static final String TAG = "FriendAtChoiceView";
    protected RecyclerView mRecyclerView;
    private AtFriendAdapter mAdapter;
    private String mChannelId;
    private ChannelType mChannelType;
    private InputView inputView;
    private View mHeaderView;
    private TextView mTVAtAll;

    private final GroupViewHelper mGroupViewHelper = new GroupViewHelper();
    private final FriendListViewHelper mHelper = new FriendListViewHelper();
    /**
     * Holds the one live member query; clearing it on every re-query and on detach disposes stale
     * subscriptions before their results arrive.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Shared error handler for all three queries; it only logs, so the list keeps its previous
     * data.
     */
    private final Consumer<Throwable> mQueryErrorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            SDKLog.e(TAG, "query members err: ", throwable);
        }
    };

    /**
     * Does not inflate, so mHeaderView and mAdapter stay null; setConversation needs the
     * AttributeSet constructor.
     */
    public FriendAtChoiceView(Context context) {
        super(context);
    }

    public FriendAtChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.ecg_chatui_friend_at, this);
        initView();
    }

    /**
     * Must run before any click, because the header and row listeners write into inputView;
     * calling it again replaces the text listener and restarts the query.
     */
    public void setConversation(String channelId, ChannelType channelType, final InputView inputView) {
        this.mChannelId = channelId;
        this.mChannelType = channelType;
        this.inputView = inputView;

        if (ChannelType.COUNTRY == channelType) {
            mHeaderView.setVisibility(GONE);
        } else {
            mHeaderView.setVisibility(VISIBLE);
        }

        // The adapter was created in initView while mChannelType was still null, so the real type
        // is passed here.
        mAdapter.setChannelType(mChannelType);
        addDisposable();
        inputView.setOnTextChangeListene(new InputView.OnTextChangeListener() {
            @Override
            public void onTextChange(CharSequence text) {
                Filter filter = mAdapter.getFilter();
                // Example: "hi @bo" with the cursor at 6 gives lastIndexOf("@", 5) = 3 and
                // filterName "bo"; with no "@" before the cursor, start is -1 and the current
                // filter is left as is.
                int end = inputView.mInputEditText.getSelectionEnd();
                int start =  text.toString().lastIndexOf("@",end - 1);
                if(start < 0 || end < start + 1){ // 过滤字符串 @ 为-1 且 起始字符串 小于截止字符串时,不继续
                    return;
                }
                // Right after typing "@" the name is empty, so the filter gets "".
                String filterName =  text.toString().substring(start+1,end);
                if (SDKLog.isDebugLoggable()) SDKLog.d(TAG , "onTextChange filterName: " + filterName);
                if (TextUtils.isEmpty(text.toString()) ) {
                    filter.filter(null);
                } else {
                    filter.filter(filterName);
                }
            }
        });
    }

    /**
     * Restarts the query on re-attach, but only once setConversation has supplied an input view.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (inputView != null) {
            addDisposable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels pending queries so their callbacks do not update a detached view.
        mDisposables.clear();
        super.onDetachedFromWindow();
    }

    private void initView() {
        // Inflated without a parent because it becomes the adapter's header row, not a child of
        // this layout.
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.ecg_chatui_friend_at_header,null);
        mRecyclerView = findViewById(R.id.ecg_recyclerview_friend_at);
        mTVAtAll = mHeaderView.findViewById(R.id.ecg_tv_friend_at_all);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new AtFriendAdapter(mChannelType);
        mAdapter.addHeaderView(mHeaderView);
        mRecyclerView.setAdapter(mAdapter);

        // headerView 点击事件
        mHeaderView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideChoice();
                // The at-all entry uses id "-1" and the same localized label key as the header
                // count text.
                MessageAtUserInfo atUserInfo =  new MessageAtUserInfo("-1",LanguageManager.getLangKey("176020"), 1);
                inputView.addAtPersonInfo(atUserInfo, 2);
            }
        });
        // recyclerview
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Runs before the bounds check, so the picker closes even when the position is
                // outside the data.
                hideChoice();
                List<IFriendView> list = mAdapter.getData();
                if(position < list.size()){
                    IFriendView iFriendView = list.get(position);
                    // Assumes every row's friend payload is a UserInfo.
                    MessageAtUserInfo atUserInfo =  new MessageAtUserInfo(iFriendView.getFriend().getFriendId(),((UserInfo) iFriendView.getFriend().getFriend()).getUserName());
                    inputView.addAtPersonInfo(atUserInfo, 2);
                }
            }
        });
    }

    /**
     * Reapplies the country rule to the adapter's header layout, and does nothing when there is
     * none.
     */
    public void setHeaderViewVisibility(){
        if(mAdapter.getHeaderLayout() == null){
            return;
        }
        if (ChannelType.COUNTRY == mChannelType) {
            mAdapter.getHeaderLayout().setVisibility(GONE);
        } else {
            mAdapter.getHeaderLayout().setVisibility(VISIBLE);
        }
    }

    private void hideChoice(){
        // Deletes only the typed name and keeps the "@": "hi @bo" with the cursor at 6 becomes "hi
        // @".
        if( mAdapter.isInFilter){ // 选中后,删除@filter字符串
            int end = inputView.mInputEditText.getSelectionEnd();
            int start =  inputView.mInputEditText.getText().toString().lastIndexOf("@",end - 1);
            if(start >= 0 && end >= start + 1){ // 存在 @ 且位于光标之前时才删除
                inputView.getTextEditable().delete(start+1,end);
            }
            mAdapter.isInFilter = false;
        }
        // Closing goes through the current fragment; if that is not a BaseChatFragment, the picker
        // stays visible.
        Fragment fragment = FragmentUtil.get().getNowFragment();
        if (fragment instanceof BaseChatFragment) {
            ((BaseChatFragment) fragment).hideFriendAtChoice();
        }
    }
    private void addDisposable() {
        // Disposes any earlier query so only one result can reach the list.
        mDisposables.clear();
        final String all =  LanguageManager.getLangKey("176020");
        if (ChannelType.ALLIANCE == mChannelType) {
            mDisposables.add(ChatApiManager.getInstance().getFriendManager().queryAllianceMembersList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IFriendList>() {
                        @Override
                        public void accept(IFriendList group) throws Exception {
                            mHelper.setFriendList(group);
                            List<IFriendView> data = mHelper.getFriendList();
                            data = wrap(data);
                            // The count is taken after wrap, so 12 fetched members including the
                            // current user show as "(11)".
                            mTVAtAll.setText(all+"("+data.size()+")");
                            updateRecyclerView(data);
                        }
                    }, mQueryErrorConsumer));
        } else if ((ChannelType.GROUP == mChannelType) ||
                (ChannelType.ALLIANCE_MANAGEMENT_GROUP == mChannelType && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable())) {
            mDisposables.add(ChatApiManager.getInstance().getGroupManager().querySingleGroup(mChannelId, mChannelType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IGroup>() {
                        @Override
                        public void accept(IGroup group) throws Exception {
                            List<IFriendView> data = mGroupViewHelper.getMembers(group);
                            data = wrap(data);
                            mTVAtAll.setText(all+"("+data.size()+")");
                            updateRecyclerView(data);
                        }
                    }, mQueryErrorConsumer));
        } else {
            //非群聊只加载缓存的好友列表
            mDisposables.add(ChatApiManager.getInstance().getFriendManager().queryCacheFriendList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IFriendList>() {
                        @Override
                        public void accept(IFriendList group) throws Exception {
                            mHelper.setFriendList(group);
                            List<IFriendView> data = mHelper.getFriendList();
                            data = wrap(data);
                            mTVAtAll.setText(all+"("+data.size()+")");
                            updateRecyclerView(data);
                        }
                    }, mQueryErrorConsumer));
        }
        // Set at once, before any query result arrives.
        TypeFaceUtil.setTypeface(mTVAtAll,"fonts/DroidSansFallbackBd.ttf");
    }

    /**
     * A null or empty result leaves the adapter's previous data in place.
     */
    private void updateRecyclerView(final List<IFriendView> list) {
        try{
            if ((list == null) || (list.size() == 0)) {
                return;
            }
            // The section decoration is added only for alliance channels and only while the
            // adapter has no data yet, so repeated loads do not stack decorations.
            if (mAdapter.getOriginValue() == null || mAdapter.getOriginValue().size() == 0) {
                // 若adapter数据为空,则设置联盟成员排序标签线
                if (ChannelType.ALLIANCE == mChannelType) {
                    // Reads the list captured on this call, not later data set on the adapter.
                    SectionDecoration.GroupInfoCallback groupCallback = new SectionDecoration.GroupInfoCallback() {
                        @Override
                        public GroupInfo getGroupInfo(int position) {
                            GroupInfo groupInfo = null;
                            if (position >= 0 && position < list.size()) {
                                boolean isFirstInGroup;
                                int itemGroupId;
                                int lastItemGroupId;

                                // Example: ranks [5, 5, 4] give "R5" starting a group at 0, no
                                // start at 1 and "R4" starting at 2; position 0 compares with 0,
                                // so it starts a group unless its rank is 0.
                                if (position > 0) {
                                    itemGroupId = list.get(position).getFriend().getAllianceRank();
                                    lastItemGroupId = list.get(position - 1).getFriend().getAllianceRank();
                                } else {
                                    itemGroupId = list.get(position).getFriend().getAllianceRank();
                                    lastItemGroupId = 0;
                                }
                                groupInfo = new GroupInfo(itemGroupId, "R" + itemGroupId);
                                isFirstInGroup = itemGroupId != lastItemGroupId;
                                groupInfo.setFirstViewInGroup(isFirstInGroup);

                            }
                            // Null for positions outside the list.
                            return groupInfo;
                        }
                    };

                    //设置分组间的间隔
                    mRecyclerView.addItemDecoration(new SectionDecoration(getContext(), groupCallback, mAdapter));
                }
            }
            if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "updateRecyclerView-list.size: " + list.size());
            mAdapter.setNewData(list);
        }
        catch (Exception e){
            SDKLog.e(TAG, "updateRecyclerView err: ", e);
        }
    }

    /**
     * Orders by alliance rank descending by comparing the second rank with the first, so ranks 3
     * and 5 sort as 5, 3; Collections.sort is stable, so equal ranks keep their source order.
     */
    public class MyComparator implements Comparator<IFriendView>{
        @Override
        public int compare(IFriendView arg0, IFriendView arg1) {
            Integer intFirst ;
            Integer intSecond ;

            intFirst = arg0.getFriend().getAllianceRank();
            intSecond = arg1.getFriend().getAllianceRank();
            return intSecond.compareTo(intFirst);
        }
    }

    //过滤掉无标题的项以及当前用户
    private List<IFriendView> wrap(List<IFriendView> temp) {
        // Builds a new list and leaves the helper's list unchanged.
        List<IFriendView> data = new ArrayList<>();
        for (int i = 0; i < temp.size(); i++) {
            IFriendView iFriendView = temp.get(i);
            if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "iFriendView.getTitle:" + iFriendView.getTitle());
            if (iFriendView == null || TextUtils.isEmpty(iFriendView.getTitle()) || UserManager.getInstance().isCurrentUser(iFriendView.getFriend().getFriendId())) {
                continue;
            }
            data.add(iFriendView);
        }
        //根据联盟等级重新排序
        Collections.sort(data, new MyComparator());
        return data;
    }
}

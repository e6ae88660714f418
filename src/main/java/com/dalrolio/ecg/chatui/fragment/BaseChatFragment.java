package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.chat.common.helper.ScreenHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.impl.InputContent;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.helper.ChatUIHelper;
import com.dalrolio.ecg.chatui.helper.RecycleViewStateHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.utils.SPUtil;
import com.dalrolio.ecg.chatui.view.FloatNewMessageView;
import com.dalrolio.ecg.chatui.view.FriendAtChoiceView;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BaseConversationItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MessageItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.TextMessageItem;
import com.dalrolio.ecg.chatui.voice.VoicePlayer;
import com.dalrolio.ecg.chatui.widget.ChatTabLayout;
import com.dalrolio.ecg.chatui.widget.ChatTipLayout;
import com.dalrolio.ecg.chatui.widget.InputAtTextView;
import com.dalrolio.ecg.chatui.widget.InputView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseChatFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "ChatChannelFragment";
    public String mChannelId;
    public IConversationView mConversation;
    public ChatAdapter mAdapter = null;
    public ChannelType mChannelType = ChannelType.DEFAULT;
    public ConstraintLayout mContentView;
    public LinearLayoutManager linearLayoutManager; //recyclerview 管理器
    public int translateFromPos;
    public int translateToPos;
    private ChatTipLayout mChatTipView;
    private RecyclerView mRecyclerView;
    private FrameLayout chatContainer;
    private TextView mUnreadIndicateView;
    private InputView mInputView;
    private int unReadCount = 0;
    private int unReadCountLimit = 99, unReadCountShowViewLimit = 10;
    private RecycleViewStateHelper mStateHelper;
    private boolean hasAtMessage;
    private FriendAtChoiceView friendAtChoiceView; //@好友选择view
    public boolean isShowFriendAtChoice;  //是否显示@好友选择view
    private FloatNewMessageView llFloatNewMessage;   //新@消息提示View
    private ImageView ivScrollToBottom;

    private int totalDy;   //向下的总滚动距离
    private int oneScreenHeight;     //一屏幕的高度
    private boolean hasShowedUnreadView;   //是否有显示离开时未读的View

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewCurrentTime("ChatChannelFragment_createView_begin_time_channelType-" + mChannelType);
        return inflater.inflate(com.lanvetor.chatui.sdk.R.layout.ecg_chatui_fragment_base_chat, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (SwitchManager.get().isViewTreeObserverOp()){
            if (mInputView != null){
                mInputView.onDestroyView();
            }
        }

    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        mChannelId = getArguments().getString("channel_id");
        mChannelType = ChannelType.fromInt(getArguments().getInt("channel_type", 0));
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onFragmentCreate-mChannelId:" + mChannelId);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onFragmentCreate-mChannelType:" + mChannelType);
        }
        checkConversation();
    }


    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        setTabUnreadTip(0);
        setCurrentConversation();
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
        if (mInputView != null) {
            mInputView.cancelAudioRecord();
        }
        VoicePlayer.getInstance().stopVoice();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onFragmentHide");
        }
    }

    private void setCurrentConversation() {
        if (mChannelType == null || mChannelType.value() < 0) {
            return;
        }
        ChatApiManager.getInstance().getGameManager().setCurrentTabToGame(mChannelId, mChannelType);
        recordState();
    }


    /*
     * 隐藏inputview的软键盘和扩展面板，如表情，语音等
     */
    @Override
    public void hideExpandView() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "hideExpandView " + this);
        }
        if (mInputView == null) {
            return;
        }
        mInputView.hideSoftKeyBoard();
        mInputView.hideEmojiPanel();
        mInputView.hideVoice();
        mInputView.cancelAudioRecord();
        mInputView.hideMorePanel();
    }

    @Override
    protected void initView(View root) {
        initInputView(root);
        initRecyclerView(root);
        initContentView(root);
        initUnReadView(root);
        initNewMessageView(root);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, TAG + "-onResume-------------");
        }
        if (mFragmentShow) {
            ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewCurrentTime("ChatChannelFragment_onResume_time_channelType-" + mChannelType);
        }
    }

    @Override
    protected void initData() {
        ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewCurrentTime("ChatChannelFragment_initData_begin_time_channelType-" + mChannelType);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onInitData");
        }
        mDisposable.add(ChatApiManager.getInstance().getConversationManager().getChatSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (!isCurrentConversation(s)) {
                            return;
                        }
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "ChatChannelFragment-getChatSubject-channelId:" + s);
                        }
                        if (SwitchManager.get().isEnable("enable_recieve_message")) {
                            queryData(true);
                        }
                    }
                }));
        mDisposable.add(mAdapter.getSubject().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IMessage>() {
                    @Override
                    public void accept(IMessage iMessage) throws Exception {
                        resendMessage(iMessage);
                    }
                }));
        ChatApiManager.getInstance().getConversationManager().enterConversation(mChannelId, mChannelType);
        queryData(false);
    }

    public void refreshAlliance() {
        initAllianceView();
        queryData(false);
    }

    @Override
    protected void initActionbarView(View root) {
        super.initActionbarView(root);
        if (SwitchManager.get().isAutoTranslateEnable()) {
            boolean auto_translate = SPUtil.getBoolean("auto_translate");
            mActionbar.setAutoTranslateEnable(auto_translate);
        } else {
            mActionbar.setAutoTranslateVisibility(false);
        }
    }

    /**
     * 刷新聊天RecyclerView
     */
    public void refreshRecyclerView() {
        try {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "refreshRecyclerView-e:" + e);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onPause------------");
        }
        if (mFragmentShow) {
            markAsRead();
        }
        if (mInputView != null) {
            mInputView.cancelAudioRecord();
        }
        VoicePlayer.getInstance().onPause();
    }

    /**
     * 不可见时隐藏输入扩展面板
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "setUserVisibleHint isVisibleToUser:" + isVisibleToUser);
        }
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            hideExpandView();
        }
    }

    /**
     * 隐藏时收起输入扩展面板
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onHiddenChanged hidden:" + hidden);
        }
        super.onHiddenChanged(hidden);
        if (hidden) {
            hideExpandView();
        }
    }

    private void setChannelId() {
        if (mConversation != null && mConversation.getConversation() != null) {
            mChannelId = mConversation.getConversation().getChannelId();
        }
    }

    private boolean isCurrentConversation(String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return false;
        }
        if (TextUtils.isEmpty(mChannelId)) {
            return true;
        }
        return mChannelId.equals(channelId);
    }


    private void checkConversation() {
        if (TextUtils.isEmpty(mChannelId)) {
            return;
        }
    }

    public void markAsRead() {
        if (mConversation != null) {
            mConversation.markAsRead();
        }
        updateUnreadCount(0);
    }

    public void markAsRead(boolean isMaintainUnreadCount) {
        if (mConversation != null) {
            mConversation.markAsRead();
        }
        if (!isMaintainUnreadCount) {
            updateUnreadCount(0);
        }
    }

    private void saveDraft() {
        if (mConversation == null) {
            return;
        }
        mInputView.getText();
    }

    private void initContentView(View root) {
        mContentView = root.findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_fragment_content);
        mChatTipView = root.findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_fragment_tip);
        friendAtChoiceView = root.findViewById(com.lanvetor.chatui.sdk.R.id.ll_friend_at);
        if (ChannelType.ALLIANCE == mChannelType) {
            initAllianceView();
        } else {
            mContentView.setVisibility(View.VISIBLE);
            mChatTipView.setVisibility(View.GONE);
        }
    }

    public void showFriendAtChoice() {
        if (!SwitchManager.get().isSDKVersion150Enable()) return;
        try {
            if (ChannelType.SINGLE == mChannelType) {
                return;
            }
            if (ChannelType.ALLIANCE == mChannelType && ChatApiManager.getInstance().getFriendManager().queryAllianceMembersCount() <= 0) {
                return;
            }
            friendAtChoiceView.setVisibility(View.VISIBLE);
            friendAtChoiceView.setHeaderViewVisibility();
            friendAtChoiceView.setClickable(true);
            friendAtChoiceView.setFocusable(true);
            if (ChannelType.GROUP == mChannelType || (ChannelType.ALLIANCE_MANAGEMENT_GROUP == mChannelType && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable())) {  //群聊、联盟管理群隐藏增加按钮
                mActionbar.hideRightMenu();
            } else {
                ChatMainFragment chatMainFragment = FragmentUtil.get().getChatMainFragment();
                chatMainFragment.mActionbar.hideRightMenu();
                chatMainFragment.mActionbar.setTitle(ChatTabManager.get().getTitle(chatMainFragment.getmCurrentTabIndex()));
            }
            ChatMainFragment chatMainFragment = FragmentUtil.get().getChatMainFragment();
            if (chatMainFragment != null) {
                chatMainFragment.getTabLayout().setVisibility(View.GONE);
            }
            chatContainer.setVisibility(View.GONE);
            isShowFriendAtChoice = true;
        } catch (Exception e) {
            SDKLog.e(TAG, "showFriendAtChoice -e: " + e.getMessage());
        }
    }

    public void hideFriendAtChoice() {
        try {
            if (!SwitchManager.get().isSDKVersion150Enable()) return;
            if (friendAtChoiceView != null) {
                friendAtChoiceView.setVisibility(View.GONE);
            }
            if (ChannelType.GROUP == mChannelType || (ChannelType.ALLIANCE_MANAGEMENT_GROUP == mChannelType && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable())) {  //群聊、联盟管理群隐藏增加按钮
                if (mActionbar != null) {
                    mActionbar.showRightMenu(true);
                }
            } else {
                ChatMainFragment chatMainFragment = FragmentUtil.get().getChatMainFragment();
                if (chatMainFragment != null && chatMainFragment.mActionbar != null) {
                    chatMainFragment.mActionbar.showRightMenu(false);
                    chatMainFragment.mActionbar.setTitle(LanguageManager.getLangKey("164322"));
                }
            }
            if (chatContainer != null) {
                chatContainer.setVisibility(View.VISIBLE);
            }
            ChatMainFragment chatMainFragment = FragmentUtil.get().getChatMainFragment();
            if (chatMainFragment != null) {
                ChatTabLayout tabLayout = chatMainFragment.getTabLayout();
                if (tabLayout != null) {
                    tabLayout.setVisibility(View.VISIBLE);
                }
            }
            isShowFriendAtChoice = false;
        } catch (Exception e) {
            SDKLog.e(TAG, "hideFriendAtChoice -e: " + e.getMessage());
        }
    }

    public FriendAtChoiceView getFriendAtChoiceView() {
        return friendAtChoiceView;
    }

    public void setFriendAtChoiceView(FriendAtChoiceView friendAtChoiceView) {
        this.friendAtChoiceView = friendAtChoiceView;
    }

    private void initAllianceView() {
        boolean isInAlliance = ChatApiManager.getInstance().getConversationManager().hasAllianceConversation();
        if (mContentView == null || mChatTipView == null) {
            return;
        }
        mContentView.setVisibility(isInAlliance ? View.VISIBLE : View.GONE);
        mChatTipView.setVisibility(!isInAlliance ? View.VISIBLE : View.GONE);
        if (isInAlliance) {
            return;
        }
        mChatTipView.setTitle(LanguageManager.getLangKey("E100068"));
        mChatTipView.setButtion(LanguageManager.getLangKey("150473"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatApiManager.getInstance().getGameManager().joinAllianceClick();
                if (FragmentUtil.get().getActivityFragmentManager().getBackStackEntryCount() > 0) {
                    FragmentUtil.get().getActivityFragmentManager().popBackStack();
                }
            }
        });
    }

    private void initUnReadView(View root) {
        mUnreadIndicateView = root.findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_unread_indicate);
        mUnreadIndicateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "setOnClickListener,unReadCount-------" + unReadCount);
                }
                mUnreadIndicateView.setVisibility(View.GONE);
                if (mAdapter.getItemCount() - unReadCount > 0) {
                    mRecyclerView.scrollToPosition(mAdapter.getItemCount() - unReadCount);
                } else {
                    mRecyclerView.scrollToPosition(mAdapter.getHeaderLayoutCount() + 1);
                }
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (llFloatNewMessage.getVisibility() != View.VISIBLE) {   //有未读且滚动一超出一屏进入底部视图
                            ivScrollToBottom.setVisibility(View.VISIBLE);
                        }
                        totalDy = mRecyclerView.computeVerticalScrollRange() - mRecyclerView.computeVerticalScrollOffset() - mRecyclerView.computeVerticalScrollExtent();
                        autoMultiTranslate();
                    }
                });
                markAsRead();
            }
        });
    }

    private void initNewMessageView(View root) {
        llFloatNewMessage = root.findViewById(com.lanvetor.chatui.sdk.R.id.ll_float_new_message);
        llFloatNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!llFloatNewMessage.isAtMe()) {  //新普通消息，点击滚动到底部
                    clickScrollToBottom();
                } else {
                    String messageId = llFloatNewMessage.messageView.getMessage().getMessageId();
                    int messagePosition = MessageHelper.getMessagePosition(mAdapter.getData(), messageId);
                    if (messagePosition >= 0) {
                        clickScrollToPosition(messagePosition);
                    }
                    llFloatNewMessage.setAtMe(false);
                    hasAtMessage = false;
                }
            }
        });
    }

    private void initRecyclerView(View root) {
        chatContainer = root.findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_container);
        mRecyclerView = root.findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_chat_list);
        ivScrollToBottom = root.findViewById(com.lanvetor.chatui.sdk.R.id.iv_scroll_to_bottom);
        mRecyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mStateHelper = new RecycleViewStateHelper(mRecyclerView, linearLayoutManager);
        mAdapter = new ChatAdapter(getActivity());
        mAdapter.setUpFetchOptimize(SwitchManager.get().isShowNewMessageOptEnable());
        if (SwitchManager.get().isShowNewMessageOptEnable()) {
            mAdapter.bindToRecyclerView(mRecyclerView);
        }
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(null);

        ivScrollToBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickScrollToBottom();
            }
        });

        //monitor the recycler view layout change,scroll to bottom
        final int statusBarHeight = ScreenHelper.getStatusBarHeight(getActivity());
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                oneScreenHeight = mRecyclerView.computeVerticalScrollExtent();      //一屏幕的高度
                int distance = oldBottom - bottom;
                if (distance > statusBarHeight) {   //when input layout start to edit ,then scroll to the bottom
                    if (!SwitchManager.get().isNotScrollWhenInputMessage()) {
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mAdapter.getItemCount() > 0) {
                                    scrollToBottom();
                                }
                            }
                        });
                    }
                } else if (distance == statusBarHeight) {
                    mRecyclerView.scrollBy(0, distance);
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onScrollStateChanged newState:" + newState);
                }
                super.onScrollStateChanged(recyclerView, newState);
                if (SwitchManager.get().isAutoTranslateEnable() && newState == RecyclerView.SCROLL_STATE_IDLE) {  //翻译
                    try {
                        autoMultiTranslate();
                    } catch (Exception e) {
                        SDKLog.e(TAG, "onScrollStateChanged-e: " + e.getMessage());
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalDy -= dy;      //正值，向上滚动dy,数值增加；负值，向下滚动dy，数值减小
                int mFirstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int mLastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                //@消息不一定在底部，不满足此判断；且显示条数与最后一条未读消息进入底部视图连动
                if (SwitchManager.get().isSDKVersion150Enable()) {
                    if (!hasAtMessage && (mLastVisibleItem + 1 == mAdapter.getItemCount())) {  //滚动显示到底部
                        llFloatNewMessage.setVisibility(View.GONE);
                    }
                } else {
                    if ((mLastVisibleItem + 1 == mAdapter.getItemCount())) {  //滚动显示到底部
                        llFloatNewMessage.setVisibility(View.GONE);
                    }
                }
                //滚动到有未读的位置，则不再显示未读视图
                if (mFirstVisibleItem <= mAdapter.getItemCount() - unReadCount) {
                    mUnreadIndicateView.setVisibility(View.GONE);
                    if (!SwitchManager.get().isSDKVersion150Enable()) {
                        markAsRead();
                    }
                }
                if (oneScreenHeight != 0 && (oneScreenHeight < totalDy)) {  //有一屏以上的消息
                    if (llFloatNewMessage.getVisibility() != View.VISIBLE) {   //有未读且滚动一超出一屏进入底部视图
                        ivScrollToBottom.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivScrollToBottom.setVisibility(View.GONE);
                }
                if (isScrollToBottom()) {  //已滚动到底部
                    ivScrollToBottom.setVisibility(View.GONE);
                }
            }
        });

        if (SwitchManager.get().isSDKVersion220Enable()) {
            mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    if (mInputView.isPanelShow()) {
                        hideExpandView();
                    }
                    return super.onInterceptTouchEvent(rv, e);
                }
            });
        }

        mAdapter.setUpFetchListener(new BaseQuickAdapter.UpFetchListener() {
            @Override
            public void onUpFetch() {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onUpFetch");
                }
                BaseChatFragment.this.startUpFetch();
            }
        });

        if (SwitchManager.get().isSDKVersion150Enable()) {
            mAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
                @Override
                public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                    if (!SwitchManager.get().isSDKVersion150Enable() || mChannelType == ChannelType.SINGLE) {
                        return false;
                    }
                    if (view != null && view.getId() == com.lanvetor.chatui.sdk.R.id.ecg_chatui_avater_container) {
                        IMessageView iMessageView = (IMessageView) adapter.getItem(position);
                        return BaseChatFragment.this.addUserToAt(iMessageView);
                    } else {
                        return false;
                    }
                }
            });
        }

    }

    private boolean addUserToAt(IMessageView iMessageView) {
        if (iMessageView == null || !iMessageView.isReceive()) {
            return false;
        }
        IMessage iMessage = iMessageView.getMessage();
        if (iMessage == null || iMessage.getSender() == null) {
            return false;
        }
        IFriend sender = iMessage.getSender();
        if (sender == null) {
            return false;
        }
        MessageAtUserInfo messageAtUserInfo = new MessageAtUserInfo(sender.getFriendId(), sender.getName());
        mInputView.addAtPersonInfo(messageAtUserInfo, 1);
        return true;
    }

    private void initInputView(View root) {
        mInputView = root.findViewById(com.lanvetor.chatui.sdk.R.id.ect_chatui_chat_inputview);
        mInputView.setVisibility(View.VISIBLE);
        mInputView.setChannelType(mChannelType);
        mInputView.setEnable(false, false, !SwitchManager.get().isDisableEmoji(), false);
        mInputView.setListener(new InputView.Listener() {

            @Override
            public void sendEmoj(Emoji emoji) {
                BaseChatFragment.this.sendEmoji(emoji);
            }

            @Override
            public void sendMessage(String message, boolean isHorn) {
                if (isHorn) {
                    BaseChatFragment.this.sendHornMessage(message);
                } else {
                    BaseChatFragment.this.sendMessage(message, mInputView.getAppExtra());
                }
            }

            @Override
            public void sendAtMessage(String con, InputAtTextView.EntryList entrlies, boolean isHorn) {
                List<InputContent> list = ChatUIHelper.getAtList(entrlies);
                if (isHorn) {
                    BaseChatFragment.this.sendHornMessage(con, list);
                } else {
                    BaseChatFragment.this.sendMessage(con, list);
                }
            }

            @Override
            public void sendVoiceMessage(String path, int duration) {
                BaseChatFragment.this.sendVoiceMessage(path, duration);
            }

            @Override
            public void onChatPictureChoose(String path, int w, int h) {
                BaseChatFragment.this.sendPictureMessage(path, w, h);
            }
        });
    }

    public InputView getInputView() {
        return mInputView;
    }

    private void clickScrollToBottom() {
        llFloatNewMessage.setVisibility(View.GONE);
        ivScrollToBottom.setVisibility(View.GONE);
        scrollToBottom();
        markAsRead();
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoMultiTranslate();
            }
        }, 100);
    }

    private void clickScrollToPosition(int position) {
        llFloatNewMessage.setVisibility(View.GONE);
        ivScrollToBottom.setVisibility(View.GONE);
        mRecyclerView.scrollToPosition(position);
        markAsRead();
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoMultiTranslate();
            }
        }, 100);
    }

    private void updateConversation(final IConversationView conversation, boolean onlyUpdateMessage, boolean loadMore) {
        if (conversation == mConversation) {
            return;
        }
        mConversation = conversation;
        mInputView.setEnable(SwitchManager.get().isSDKVersion220Enable() && mConversation.isVoiceEnable(), false, !SwitchManager.get().isDisableEmoji(),
                SwitchManager.get().isSDKVersion230Enable() && mConversation.isSendImageEnable());
        unReadCount = conversation.getUnreadCount();
        if (SwitchManager.get().isSDKVersion150Enable() && !loadMore) {
            try {
                if (mConversation != null && mConversation.getConversation() != null) {
                    IMessage iAtMessage = mConversation.getConversation().getEarliestAtMessage();
                    hasAtMessage = mConversation.getConversation().hasEarliestAtMessage();
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "updateConversation-iMessage:" + iAtMessage.getContent() + " ,llFloatNewMessage:"
                                + llFloatNewMessage.toString() + ", UnreadCount: " + mConversation.getConversation().getUnreadCount());
                    }
                    if (unReadCount > 0 && mConversation.getConversation().hasEarliestAtMessage() && !TextUtils.isEmpty(iAtMessage.getContent()) && llFloatNewMessage != null) {  //@消息的未读一定<=unReadCount
                        llFloatNewMessage.setNewMessage(MessageItem.wrap(iAtMessage));
                    }
                }
            } catch (Exception e) {
                SDKLog.e(TAG, "updateConversation-iAtMessage:" + e.getMessage());
            }
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateConversation-unReadCount:" + unReadCount);
        }
        setChannelId();
        updateRecyclerView(conversation, onlyUpdateMessage, loadMore);

        setTabUnreadTip(conversation.getUnreadCount());
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (!hasShowedUnreadView) {        //一打开只显示一次未读个数
                    updateUnreadCount(unReadCount);
                    hasShowedUnreadView = true;
                    mAdapter.notifyNewMessageItem(unReadCount);
                }
                List<IMessageView> messages = conversation.getMessages();
                if (messages.size() > 0) {
                    updateNewMessageCount(unReadCount, messages.get(messages.size() - 1));
                }
                if (mFragmentShow) {
                    markAsRead(true);
                }
                oneScreenHeight = mRecyclerView.computeVerticalScrollExtent();   //一屏的高度
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "addOnLayoutChangeListener oneScreenHeight:" + oneScreenHeight);
                }
            }
        });
        if (!onlyUpdateMessage) {
            updateInputView(conversation);
            updateTitle(conversation);
        }
    }

    /**
     * 显示有@消息的新未读消息个数
     *
     * @param unreadCount
     */
    private void updateNewMessageCount(int unreadCount, IMessageView messageView) {
        if (!SwitchManager.get().isEnable("isShowNewMessageTip")) {
            return;
        }
        int mLastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        if (mAdapter == null || unreadCount <= 0 || mLastVisibleItem <= 0 || mLastVisibleItem >= mAdapter.getItemCount() - 1) {
            return;
        }
        if (mUnreadIndicateView.getVisibility() == View.VISIBLE) {
            mUnreadIndicateView.setVisibility(View.GONE);
        }
        if (llFloatNewMessage != null) {
            llFloatNewMessage.setNewMessage(messageView);
        }
        ivScrollToBottom.setVisibility(View.GONE);
    }

    /**
     * 显示整个聊天室的消息未读个数
     *
     * @param unreadCount
     */
    private void updateUnreadCount(int unreadCount) {
        if (!SwitchManager.get().isEnable("isShowUnreadMessageTip")) {
            return;
        }
        if (unreadCount >= unReadCountShowViewLimit) {
            String unReadM = "";
            if (unreadCount > unReadCountLimit) {
                unReadM = unReadCountLimit + "+";
            } else {
                unReadM += unreadCount;
            }
            String text = LanguageManager.getLangKey("105352", unReadM);
            mUnreadIndicateView.setText(text);
            mUnreadIndicateView.setVisibility(View.VISIBLE);
        } else {
            mUnreadIndicateView.setVisibility(View.GONE);
        }
    }

    private void setTabUnreadTip(int unReadCount) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "setTabUnreadTip-ChannelType:" + mChannelType);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "setTabUnreadTip-count:" + unReadCount);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "setTabUnreadTip-isFragmentShow():" + isFragmentShow());
        }
        if (isFragmentShow()) {
            if (unReadCount > 0) {
                return;
            }
        }
        ChatMainFragment mChatMainFragment = FragmentUtil.get().getChatMainFragment();
        if (mChatMainFragment != null) {
            if (ChannelType.COUNTRY == mChannelType) {
                mChatMainFragment.setTabTip(ChatTab.COUNTRY, unReadCount);
            } else if (ChannelType.ALLIANCE == mChannelType) {
                mChatMainFragment.setTabTip(ChatTab.ALLIANCE, unReadCount);
            }
        }
    }

    private void updateRecyclerView(final IConversationView conversation, boolean fromNewMessage, boolean loadMore) {
        List<IMessageView> list;
        try {
            if (SwitchManager.get().isShowNewMessageOptEnable()) {

                list = conversation.getMessages();
                if (list == null) {
                    return;
                }
                if (!fromNewMessage) {
                    mAdapter.setNewData(list);
                    updateSwipeLayoutAndAdapterStatus(conversation);
                    if (list.size() > 0) {
                        scrollToBottom();
                    }
                    if (ChannelType.SINGLE == mChannelType || mChannelType == ChannelType.GROUP ||
                            (ChannelType.ALLIANCE_MANAGEMENT_GROUP == mChannelType && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable())) {
                        mRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                autoMultiTranslate();
                            }
                        }, 100);
                    }
                } else {
                    if (loadMore) {
                        final List<IMessageView> newList = list;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mStateHelper.savePosition(mAdapter);
                                mAdapter.setNewDiffData(newList);
                                mStateHelper.restorePosition(mAdapter);
                                updateSwipeLayoutAndAdapterStatus(conversation);
                            }
                        }, ChatApiManager.getInstance().getConfigManager().getConfig().getLoadMoreMessageDelayShow());
                    } else {
                        /*
                         * 刷新前记录是否已在底部，只有在底部时才滚动到最新消息
                         */
                        final boolean isScrollToBottom = isScrollToBottom();
                        mAdapter.setNewDiffData(list);      //DiffUtil ,only refresh changed data
                        if (list.size() > 0) {
                            int lastPosition = list.size() + mAdapter.getHeaderLayoutCount() - 1;
                            int firstPull = linearLayoutManager.findFirstVisibleItemPosition();
                            mAdapter.notifyItemRangeChanged(firstPull, lastPosition - firstPull + 1);
                            if (isScrollToBottom) {
                                scrollToBottom();
                                //新消息，那么就自动翻译
                                IMessageView iMessageView = list.get(list.size() - 1);
                                if (iMessageView.isReceive()) {
                                    translate(iMessageView);
                                }

                            }
                        }
                        updateSwipeLayoutAndAdapterStatus(conversation);
                    }
                }
            } else {
                list = conversation.getMessages();
                if (list == null) {
                    return;
                }
                int position = getCurrentPosition(list);
                mAdapter.setNewData(list);
                /*
                 * 滚动回刷新前最后可见的消息位置
                 */
                mRecyclerView.scrollToPosition(position);
                updateSwipeLayoutAndAdapterStatus(conversation);
            }

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "updateRecyclerView()->channelType:" + mChannelType + ", size:" + mAdapter.getData().size()
                        + ", hasMoreData:" + conversation.hasMoreData());
            }
            if (list != null && SwitchManager.get().isEnable("track_online_user_action") && !fromNewMessage) {
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("channelType", mChannelType.value());
                params.put("ChannelId", mChannelId);
                params.put("memoryMsgArrayCount", list.size() - mAdapter.getHeaderLayoutCount());
                ChatApiManager.getInstance().getChatDotManager().dot("TAG_CHANNEL_SHOW_MESSAGE_SIZE", new JSONObject(params), true);
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "requestHistoryMsgs-dot-e1:" + e);
            }
        }
    }

    private void updateSwipeLayoutAndAdapterStatus(IConversationView conversation) {
        boolean hasMoreData = conversation.hasMoreData();
        mAdapter.setUpFetchEnable(hasMoreData);
        if (hasMoreData) {
            mAdapter.upFetchComplete();
        } else {
            //没有数据不能再次loadMore
            mAdapter.upFetchEnd(true);
        }
    }

    private void updateInputView(IConversationView conversation) {
        mInputView.setInputEnable(conversation.isSendEnable());
        mInputView.setData(conversation.getAtList());
        if (conversation.hasDraft()) {
            if (conversation.getDraft() != null){
                mInputView.setInputText(conversation.getDraft());
            }else {
                mInputView.setInputText("");
            }
            List<InputAtTextView.Entry> entries = ChatUIHelper.getAtList(conversation.getDraftAtList());
            if (entries != null && !entries.isEmpty()) {
                mInputView.setInputAtList(entries);
            }
        } else {
            mInputView.setInputText("");
        }
    }

    /**
     * RecyclerView在屏幕中显示的最后一项是不是占满一屏最后一项
     */
    private boolean isScrollToBottom() {
        return linearLayoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1;
    }

    /**
     * RecyclerView在屏幕中显示的第一项是不是在第一行
     */
    private boolean isScrollToTop() {
        return linearLayoutManager.findFirstVisibleItemPosition() == 0;
    }

    private void scrollToBottom() {
        totalDy = 0;
        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    private int getCurrentPosition(List<IMessageView> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        final int size = list.size();
        if (!mRecyclerView.canScrollVertically(1)) {//不能滚动的时候，最后最新的消息展现在最后一条
            return size - 1;
        }
        int pos = linearLayoutManager.findLastVisibleItemPosition();

        if (pos == mAdapter.getItemCount() - 1) {//最后一页
            return size - 1;
        } else {
            IMessageView lastVisibleMessageView = mAdapter.getItem(pos);
            if (lastVisibleMessageView == null || lastVisibleMessageView.getMessage() == null) {
                return size - 1;
            }
            IMessage lastVisibleMessage = lastVisibleMessageView.getMessage();
            for (int i = 0; i < list.size(); i++) {
                IMessageView messageView = list.get(i);
                if (messageView == null || messageView.getMessage() == null) {
                    continue;
                }
                IMessage message = messageView.getMessage();
                if (lastVisibleMessage.equals(message)) {
                    return i;
                }
            }
            return size - 1;
        }
    }

    /**
     * query conversation data
     *
     * @param fromNewMessage
     */
    private void queryData(final boolean fromNewMessage) {
        try {
            ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewCurrentTime("ChatChannelFragment_queryData_begin_time,channelType-" + mChannelType);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryData ChannelId=" + mChannelId + ", ChannelType=" + mChannelType);
            }
            ChatApiManager.getInstance().getConversationManager().querySingleConversation(mChannelId, mChannelType)
                    .map(new Function<IConversation, IConversationView>() {
                        @Override
                        public IConversationView apply(IConversation iConversation) throws Exception {
                            return BaseConversationItem.wrap(iConversation);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<IConversationView>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable.add(d);
                        }

                        @Override
                        public void onSuccess(IConversationView iConversationView) {
                            updateConversation(iConversationView, fromNewMessage, false);
                            ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewCurrentTime("ChatChannelFragment_queryData_finish_time,channelType-" + mChannelType);
                            ChatApiManager.getInstance().getChatDotManager().dotOpenChatViewToServer();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        } catch (Exception e) {
            SDKLog.e(TAG, "queryData e: " + e.getMessage());
        }

    }

    private void startUpFetch() {
        queryMore();
    }

    private void queryMore() {
        ChatApiManager.getInstance().getConversationManager().querySingleMoreMessage(mChannelId, mChannelType, pageCount)
                .map(new Function<IConversation, IConversationView>() {
                    @Override
                    public IConversationView apply(IConversation iConversation) throws Exception {
                        return BaseConversationItem.wrap(iConversation);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IConversationView>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IConversationView value) {
                        updateConversation(value, true, true);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /*
     * 是否软键盘弹出状态
     */
    public boolean isSoftKeyBoardShow() {
        if (mInputView != null) {
            return mInputView.isSoftKeyBoardShow();
        }
        return false;
    }

    public abstract void updateTitle(IConversationView mConversation);

    public void sendMessage(String message, MessageInfoExtra messageInfoExtra) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (mConversation != null) {
            mConversation.sendMessage(message, messageInfoExtra);
        }
        onSendAction();
    }

    public void resendMessage(IMessage iMessage) {
        if (mConversation != null) {
            mConversation.resendMessage(iMessage);
        }
    }

    /**
     * send text Message
     *
     * @param message
     */
    public void sendMessage(String message, List<InputContent> inputContents) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (mConversation != null) {
            mConversation.sendMessage(message, inputContents);
        }
        onSendAction();
    }

    public void sendHornMessage(String message) {

    }

    public void sendHornMessage(String message, List<InputContent> inputContents) {

    }


    public void recallMessage(Map<String, Object> messageInfo) {
        if (mConversation != null) {
            mConversation.recallMessage(messageInfo);
        }
    }

    /**
     * send Emoji Message
     *
     * @param emoji
     */
    public void sendEmoji(Emoji emoji) {
        if (emoji == null) {
            return;
        }
        if (mConversation != null) {
            mConversation.sendEmoji(emoji);
        }
        onSendAction();
    }

    /**
     * 发送语音消息
     *
     * @param voicePath
     * @param time
     */
    public void sendVoiceMessage(String voicePath, int time) {
        if (TextUtils.isEmpty(voicePath)) {
            return;
        }
        if (mConversation != null) {
            mConversation.sendVoice(voicePath, time);
        }
        onSendAction();
    }

    public void sendPictureMessage(String picturePath, int width, int height) {
        if (TextUtils.isEmpty(picturePath)) {
            return;
        }

        if (mConversation != null) {
            mConversation.sendPicture(picturePath, width, height);
        }
        onSendAction();
    }

    private void onSendAction() {
        scrollToBottom();
        markAsRead();
    }

    public void autoMultiTranslate() {
        try {
            if (!SwitchManager.get().isAutoTranslateEnable()) {
                return;
            }
            boolean auto_translate = SPUtil.getBoolean("auto_translate");
            if (!auto_translate) {
                return;
            }

            if (mAdapter == null) {
                return;
            }
            List<IMessageView> list = mAdapter.getData();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "autoMultiTranslate list.size(): " + list.size());
            }
            if (list.size() == 0) {
                return;
            }
            int firstPos = linearLayoutManager.findFirstVisibleItemPosition();
            translateFromPos = firstPos;
            int count = ChatApiManager.getInstance().getConfigManager().getConfig().getChatViewCount();
            int lastPos = firstPos + count;
            translateToPos = lastPos;
            int size = mAdapter.getData().size() + mAdapter.getHeaderLayoutCount();
            if (lastPos > size - 1) {
                lastPos = size - 1;
                translateToPos = lastPos;
            }
            List<IMessage> translateList = new ArrayList<>();
            int translateListFromPos = firstPos - mAdapter.getHeaderLayoutCount();
            if (translateListFromPos < 0) {
                translateListFromPos = 0;
            }
            int translateListToPos = translateToPos - mAdapter.getHeaderLayoutCount();
            if (translateListToPos > list.size() - 1) {
                translateListToPos = list.size() - 1;
            }
            for (int i = translateListFromPos; i <= translateListToPos; i++) {
                IMessageView messageView = list.get(i);
                translateList.add(messageView.getMessage());
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "autoMultiTranslate translateListFromPos: " + translateListFromPos);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "autoMultiTranslate translateListToPos: " + translateListToPos);
            }
            ChatApiManager.getInstance().getTranslate().autoTranslate(mChannelType, mChannelId, translateList)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) throws Exception {
                            if (result) {
                                refreshAutoTransalate();
                            }
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "autoTranslate result:" + result);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "autoTranslate error:" + throwable);
                            }
                        }
                    });
        } catch (Exception e) {
            SDKLog.e(TAG, "autoMultiTranslate e: " + e.getMessage());
        }
    }

    public void translate(final TextMessageItem textMessageItem, final int position) {
        if (!SwitchManager.get().isAutoTranslateEnable()) {
            return;
        }
        if (!textMessageItem.isTranslateEnable()) {
            return;
        }
        boolean auto_translate = SPUtil.getBoolean("auto_translate");
        if (!auto_translate) {
            return;
        }
        textMessageItem.translate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (result) {
                            mAdapter.notifyItemChanged(position);
                        }
                    }
                });
    }

    /**
     * 自动翻译单条消息
     *
     * @param messageView
     */
    public void translate(IMessageView messageView) {
        if (!SwitchManager.get().isAutoTranslateEnable()) {
            return;
        }

        if (!messageView.isTranslateEnable()) {
            return;
        }
        boolean auto_translate = SPUtil.getBoolean("auto_translate");
        if (!auto_translate) {
            return;
        }
        IMessage message = messageView.getMessage();
        List<IMessage> list = new ArrayList<IMessage>();
        list.add(message);
        ChatApiManager.getInstance().getTranslate().autoTranslate(mChannelType, mChannelId, list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (result) {
                            refreshAutoTransalate();
                        }
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "autoTranslate result:" + result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "autoTranslate error:" + throwable);
                        }
                    }
                });
    }

    public void refreshAutoTransalate() {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter == null) {
                    return;
                }
                int notifyFromPos = linearLayoutManager.findFirstVisibleItemPosition();
                int notifyToPos = notifyFromPos + ChatApiManager.getInstance().getConfigManager().getConfig().getChatViewCount();
                if (notifyToPos > mAdapter.getItemCount() - 1) {
                    notifyToPos = mAdapter.getItemCount() - 1;
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "refreshAutoTransalate- notifyFromPos: " + notifyFromPos);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "refreshAutoTransalate- notifyToPos: " + notifyToPos);
                }
                mAdapter.notifyItemRangeChanged(notifyFromPos, notifyToPos - notifyFromPos + 1);
            }
        });
    }

    @Override
    protected void onQueryData() {
    }

    /**
     * Permission
     */

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onPermissionsDenied " + "requestCode: " + requestCode + ", perms:" + Arrays.toString(perms.toArray()));
        }
        String rationale = "";
        if (requestCode == 10001) {
            rationale = LanguageManager.getLangKey("670599");
        } else if (requestCode == 10002) {
            rationale = getString(com.dalrolio.ecg.chatui.picture.R.string.store_permission_tip);
        }
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setTitle(com.dalrolio.ecg.chatui.picture.R.string.permission_tip)
                    .setRationale(rationale)
                    .setPositiveButton(com.dalrolio.ecg.chatui.picture.R.string.setting_tip).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onPermissionsGranted " + "requestCode: " + requestCode + ", perms:" + Arrays.toString(perms.toArray()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onRequestPermissionsResult " + "requestCode: " + requestCode + ", \npermissions: " + Arrays.toString(permissions) + ", \ngrantResults: " + Arrays.toString(grantResults));
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


}

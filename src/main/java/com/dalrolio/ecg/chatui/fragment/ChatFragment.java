/*
 * Runs a chat screen whose detail button and title depend on the channel type, using the channel
 * id, type, actionbar and disposable container it shares with its base class. Single chats open a
 * personal info screen from the detail button, and other types open a group info screen that can
 * report a kick back to this fragment. Country channels have the detail button turned off. The
 * title is taken from the conversation view, and a single chat with an empty title is filled in
 * later by looking up the peer's user name in the background.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;
import com.dalrolio.ecg.chatui.iInterface.OnGroupKickedListener;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import skin.support.annotation.Skinable;

@Skinable
public class ChatFragment extends BaseChatFragment implements OnGroupKickedListener {

    private final static String TAG = "ChatFragment";

    /**
     * Single chats get a ChatInfoFragment; every other channel type gets a ChatGroupInfoFragment.
     */
    @Override
    protected void onDetail() {
        BaseFragment fragment;
        if (ChannelType.SINGLE == mChannelType) {
            fragment = ChatInfoFragment.newInstance(mChannelId, mChannelType);
        } else {
            ChatGroupInfoFragment groupFragment = ChatGroupInfoFragment.newInstance(mChannelId, mChannelType);
            // Registering this fragment means a group_kick event for the current user reaches
            // onGroupKicked below.
            groupFragment.setOnGroupKickedListener(this);
            fragment = groupFragment;
        }
        FragmentUtil.get().switchFragment(getFragmentManager(), this, fragment);
    }

    @Override
    protected void initActionbarView(View view) {
        super.initActionbarView(view);
        // Only country channels lose the detail button; all other types, including null, get it
        // enabled.
        if (ChannelType.COUNTRY == mChannelType) {
            mActionbar.setDetailEnable(false);
        } else {
            mActionbar.setDetailEnable(true);
        }
    }

    /**
     * Pops the most recent back-stack entry, and is called by the group info screen when the
     * current user is kicked.
     */
    @Override
    public void onGroupKicked() {
        getFragmentManager().popBackStack();
    }

    public static ChatFragment newInstance(String channelId, ChannelType channelType) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString("channel_id", channelId);
        // A null type is stored as 0, and readers such as ChatGroupInfoFragment.onFragmentCreate
        // also fall back to 0 when the key is absent.
        if (null == channelType) {
            args.putInt("channel_type", 0);
        } else {
            args.putInt("channel_type", channelType.value());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void updateTitle(IConversationView view) {
        if (null == view) {
            return;
        }
        // The title is applied right away even when empty, so the screen is never left with the
        // previous channel's title while the lookup runs.
        CharSequence title = view.getTitle();
        mActionbar.setTitle(title);
        // The background lookup runs only for single chats whose conversation has no title; group
        // and other channels keep an empty title.
        if (TextUtils.isEmpty(title) && mChannelType == ChannelType.SINGLE) {
            // The query runs on the io scheduler and its result is delivered on the main thread,
            // because the callback writes to the actionbar.
            ChatApiManager.getInstance().getChatOp().getUserInfo(mChannelId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<List<QueryUserInfoData>>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            // The subscription joins the shared disposable container, so disposing
                            // that container also cancels a lookup still in flight.
                            mDisposable.add(d);
                        }

                        @Override
                        public void onSuccess(List<QueryUserInfoData> response) {
                            // Only the first entry is used; a null or empty list, or a null user
                            // info, leaves the title empty.
                            if (null != response && !response.isEmpty()) {
                                QueryUserInfoData data = response.get(0);
                                UserInfo userInfo = data.getUserInfo();
                                if (null != userInfo) {
                                    if (SDKLog.isDebugLoggable()) {
                                        SDKLog.d(TAG, "updateUserName queryUserInfo: " + userInfo.toString());
                                    }
                                    mActionbar.setTitle(userInfo.getUserName());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Failures are only logged, and only in debug builds, so the title
                            // stays empty.
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.e(TAG, "getUserInfo result err: ", e);
                            }
                        }
                    });
        }
    }
}

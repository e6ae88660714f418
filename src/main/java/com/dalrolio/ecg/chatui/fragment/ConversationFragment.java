/*
 * Shows a flat list of conversations and picks the mod or the block query from its arguments.
 * initData subscribes to the conversation manager's subject, which reloads on any non-empty
 * channel id, and then runs the first query. Each query runs on the io scheduler and delivers on
 * the main thread, where ConversationListHelper turns the result into rows for the adapter.
 * Mark-as-read and delete update one row in place, while pinning requeries the whole list. Both
 * subscriptions go into the shared mDisposable.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.lanvetor.util.TimeManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.view.helper.ConversationListHelper;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The conversations of the mod list or of the block list (chosen by its arguments), with the same
 * row actions as the custom tab: open, mark as read, pin, delete.
 */
public class ConversationFragment extends BaseFragment {

    private static final String TAG = "ConversationFragment";
    /**
     * Holds a ConversationListHelper.Type name; with no such argument the list falls back to MOD.
     */
    private static final String KEY_TYPE = "conversation_list_type";

    private final ConversationListHelper mHelper = new ConversationListHelper();
    private ConversationAdapter mAdapter;

    /**
     * Comes without arguments, so it shows the mod list unless a Bundle from getModArgs or
     * getBlockArgs is set before it is attached.
     */
    public static ConversationFragment newInstance() {
        return new ConversationFragment();
    }

    public static Bundle getModArgs() {
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, ConversationListHelper.Type.MOD.name());
        return args;
    }

    public static Bundle getBlockArgs() {
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, ConversationListHelper.Type.BLOCK.name());
        return args;
    }

    private ConversationListHelper.Type getType() {
        String type = getArguments() == null ? null : getArguments().getString(KEY_TYPE);
        // valueOf throws IllegalArgumentException for a string that is no Type constant name, so
        // the argument should come from getModArgs or getBlockArgs.
        return TextUtils.isEmpty(type) ? ConversationListHelper.Type.MOD : ConversationListHelper.Type.valueOf(type);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_conversation, container, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(View view) {
        RecyclerView listView = view.findViewById(R.id.ecg_chatui_conversation_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ConversationAdapter(TAG);
        listView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View v, int position) {
                IConversationView item = mAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                if (R.id.ecg_fl_conversation_read == v.getId()) {
                    item.markAsRead();
                    // Adapter positions count the header views, so the notify index is shifted:
                    // with one header, data row 2 is adapter row 3.
                    mAdapter.notifyItemChanged(position + mAdapter.getHeaderLayoutCount());
                } else if (R.id.ecg_fl_conversation_top == v.getId()) {
                    // Pinning stamps the current time, closes the swipe menus and reloads the
                    // whole list instead of changing one row, since the row's place in the list
                    // may change.
                    item.setTop(!item.isTop(), TimeManager.getInstance().getCurrentTimeMS());
                    mAdapter.getBinderHelper().closeAll();
                    onQueryData();
                } else if (R.id.ecg_fl_conversation_confirm_delete == v.getId()) {
                    // The row is removed only when deleting is allowed and delete() reports
                    // success; otherwise the list stays unchanged.
                    if (item.isDeleteEnable() && item.delete()) {
                        // Removing from getData() and notifying the single removal avoids a full
                        // requery; the data index itself has no header offset.
                        mAdapter.getData().remove(position);
                        mAdapter.notifyItemRemoved(position + mAdapter.getHeaderLayoutCount());
                    }
                } else {
                    // Any other child click opens the row's chat, then calls reset on the adapter.
                    openConversation(item.getConversation());
                    mAdapter.reset();
                }
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A drag closes any open row menus before the list scrolls.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mAdapter.closeAll();
                }
            }
        });
    }

    private void openConversation(IConversation conversation) {
        if (conversation == null) {
            // A row with no conversation behind it does nothing.
            return;
        }
        // The list lives inside the mod or block screen: that screen is hidden under the chat.
        Fragment from = getParentFragment() != null ? getParentFragment() : this;
        ChatFragment fragment = ChatFragment.newInstance(conversation.getChannelId(), conversation.getChannelType());
        // The hosting screen is the one switched away from, on the activity's fragment manager
        // rather than the child one.
        FragmentUtil.get().switchFragment(FragmentUtil.get().getActivityFragmentManager(), from, fragment);
    }

    @Override
    protected void initData() {
        mDisposable.add(ChatApiManager.getInstance().getConversationManager().getConversationSubject()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String channelId) {
                        // An empty id is ignored; any other id reloads the whole list, whichever
                        // conversation changed.
                        if (!TextUtils.isEmpty(channelId)) {
                            onQueryData();
                        }
                    }
                }));
        onQueryData();
    }

    @Override
    protected void onQueryData() {
        // Guards calls that come before initView has created the adapter.
        if (mAdapter == null) {
            return;
        }
        // The type is read from the arguments on every query, so changing them changes which list
        // the next reload fetches.
        Single<IConversationList> query = getType() == ConversationListHelper.Type.BLOCK
                ? ChatApiManager.getInstance().getConversationManager().querySingleBlockConversationList()
                : ChatApiManager.getInstance().getConversationManager().querySingleModConversationList();
        query.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IConversationList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in mDisposable together with the subject subscription, so both are
                        // disposed together.
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IConversationList list) {
                        // getType is read again here, so the helper builds the rows with the same
                        // type the query used, as long as the arguments have not changed in
                        // between.
                        mHelper.setConversationList(list, getType());
                        mAdapter.setNewData(mHelper.getConversions());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only a log is written, and the adapter keeps its previous
                        // rows.
                        SDKLog.e(TAG, "query conversation list failed", e);
                    }
                });
    }
}

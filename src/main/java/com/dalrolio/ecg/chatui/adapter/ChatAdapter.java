package com.dalrolio.ecg.chatui.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.view.MessageItemView;
import com.dalrolio.ecg.chatui.view.MessageSystemTipItemView;
import com.dalrolio.ecg.chatui.view.MessageTipItemView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MessageItem;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list of a chat: one row view per message type, sent and received rows apart. Rows
 * hand a message to be sent again to getSubject(); a long press on an avatar goes to the
 * OnItemChildLongClickListener.
 */
public class ChatAdapter extends BaseMultiItemQuickAdapter<IMessageView, BaseViewHolder> {

    /** With the optimisation on, older messages are asked for a few rows before the top is reached. */
    private static final int OPTIMIZED_UP_FETCH_POSITION = 5;

    private final Subject<IMessage> mSubject = PublishSubject.<IMessage>create().toSerialized();

    public ChatAdapter(Context context) {
        super(new ArrayList<IMessageView>());
        mContext = context;
        addItemType(MessageItem.TEXT_RECEIVE_TYPE, R.layout.ecg_chatui_chat_item_text_receive);
        addItemType(MessageItem.TEXT_SEND_TYPE, R.layout.ecg_chatui_chat_item_text_send);
        addItemType(MessageItem.IMAGE_RECEIVE_TYPE, R.layout.ecg_chatui_chat_item_image_receive);
        addItemType(MessageItem.IMAGE_SEND_TYPE, R.layout.ecg_chatui_chat_item_image_send);
        addItemType(MessageItem.RED_PACKAGE_RECEIVE_TYPE, R.layout.ecg_chatui_chat_item_red_package_receive);
        addItemType(MessageItem.RED_PACKAGE_SEND_TYPE, R.layout.ecg_chatui_chat_item_red_package_send);
        addItemType(MessageItem.TIP_TYPE, R.layout.ecg_chatui_chat_item_tip);
        addItemType(MessageItem.MEMBER_ATTRIBUTE, R.layout.ecg_chatui_chat_item_tip);
        // No dragon-mate row exists; such messages show as text.
        addItemType(MessageItem.DRAGON_MATE_RECEIVE_TYPE, R.layout.ecg_chatui_chat_item_text_receive);
        addItemType(MessageItem.DRAGON_MATE_SEND_TYPE, R.layout.ecg_chatui_chat_item_text_send);
        addItemType(MessageItem.SHARE_RECEIVE_TYPE, R.layout.ecg_chatui_chat_item_share_receive);
        addItemType(MessageItem.SHARE_SEND_TYPE, R.layout.ecg_chatui_chat_item_share_send);
        addItemType(MessageItem.SYSTEM_TIP_TYPE, R.layout.ecg_chatui_chat_item_system_tip);
        addItemType(MessageItem.VOICE_RECEIVE_TYPE, R.layout.ecg_chatui_chat_item_voice_receive);
        addItemType(MessageItem.VOICE_SEND_TYPE, R.layout.ecg_chatui_chat_item_voice_send);
    }

    @Override
    protected void convert(BaseViewHolder helper, IMessageView item) {
        View view = helper.itemView;
        // Tip rows have no avatar, name or send state; they take the one-argument setMessage.
        if (view instanceof MessageTipItemView) {
            ((MessageTipItemView) view).setMessage(item);
        } else if (view instanceof MessageSystemTipItemView) {
            ((MessageSystemTipItemView) view).setMessage(item);
        } else if (view instanceof MessageItemView) {
            ((MessageItemView) view).setMessage(mSubject, item);
            helper.addOnLongClickListener(R.id.ecg_chatui_avater_container);
        }
    }

    /** Messages that a row asks to send again (tap on the failed mark). */
    public Subject<IMessage> getSubject() {
        return mSubject;
    }

    public void setUpFetchOptimize(boolean optimize) {
        setStartUpFetchPosition(optimize ? OPTIMIZED_UP_FETCH_POSITION : 1);
    }

    /** Older messages arrived; the next time the top is shown asks again. */
    public void upFetchComplete() {
        setUpFetching(false);
    }

    /** There are no older messages: no more asking. There is no loading row to hide. */
    public void upFetchEnd(boolean gone) {
        setUpFetching(false);
        setUpFetchEnable(false);
    }

    /** Replaces the list and redraws only the rows that differ. */
    public void setNewDiffData(final List<IMessageView> newData) {
        final List<IMessageView> oldData = mData;
        final List<IMessageView> data = newData == null ? new ArrayList<IMessageView>() : newData;
        final int headers = getHeaderLayoutCount();
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldData.size();
            }

            @Override
            public int getNewListSize() {
                return data.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return isSameMessage(oldData.get(oldPosition), data.get(newPosition));
            }

            /**
             * Rows wrap message objects that change in place (sending, sent, recalled,
             * translated), so only the very same row model counts as unchanged.
             */
            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return oldData.get(oldPosition) == data.get(newPosition);
            }
        }, false);
        mData = data;
        result.dispatchUpdatesTo(new android.support.v7.util.ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position + headers, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position + headers, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition + headers, toPosition + headers);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                notifyItemRangeChanged(position + headers, count, payload);
            }
        });
    }

    private static boolean isSameMessage(IMessageView a, IMessageView b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.getMessage() == null || b.getMessage() == null) {
            return false;
        }
        String uuidA = a.getLocalMessageUuid();
        if (!TextUtils.isEmpty(uuidA) && uuidA.equals(b.getLocalMessageUuid())) {
            return true;
        }
        String idA = a.getMessage().getMessageId();
        return !TextUtils.isEmpty(idA) && idA.equals(b.getMessage().getMessageId());
    }

    /**
     * Marks the first unread message (unread rows from the end) with the "new messages" line.
     */
    public void notifyNewMessageItem(int unread) {
        int position = mData.size() - unread;
        if (unread <= 0 || position < 0 || position >= mData.size()) {
            return;
        }
        mData.get(position).setShowNewMessageTip(true);
        notifyItemChanged(position + getHeaderLayoutCount());
    }
}

package com.dalrolio.ecg.chatui.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Conversation rows of the custom tab and of the mod and block lists. A row backed by a
 * conversation opens its menu (read, top, delete) with a swipe to the left and closes it with a
 * swipe to the right; the open rows are kept by the binder helper, keyed by channel id.
 */
public class ConversationAdapter extends BaseQuickAdapter<IConversationView, BaseViewHolder> implements Filterable {

    private final String mTag;
    private final ViewBinderHelper mBinderHelper = new ViewBinderHelper();
    private List<IConversationView> mOriginValue = new ArrayList<>();
    private Filter mFilter;

    public ConversationAdapter(String tag) {
        super(R.layout.ecg_chatui_conversation_item);
        mTag = tag;
    }

    @Override
    public void setNewData(@Nullable List<IConversationView> data) {
        mOriginValue = data == null ? new ArrayList<IConversationView>() : new ArrayList<>(data);
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, IConversationView item) {
        if (item == null) {
            return;
        }
        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
        helper.setText(R.id.ecg_conversation_title, item.getTitle());
        helper.setText(R.id.ecg_conversation_content, item.getContent());
        helper.setText(R.id.ecg_conversation_time, item.getTime());
        int unread = item.getUnreadCount();
        helper.setText(R.id.ecg_conversation_unread, unread > 99 ? "99+" : String.valueOf(unread));
        helper.setGone(R.id.ecg_conversation_unread, unread > 0);
        helper.setGone(R.id.ecg_conversation_top_mark, item.isTop());
        helper.setGone(R.id.ecg_conversation_divider, item.dividerEnable());

        helper.addOnClickListener(R.id.ecg_conversation_content_layout, R.id.ecg_fl_conversation_read,
                R.id.ecg_fl_conversation_top, R.id.ecg_fl_conversation_confirm_delete);

        String key = getKey(item);
        // Entry rows have no conversation, so they have no menu to open.
        boolean swipeEnable = key != null && SwitchManager.get().isSDKVersion140Enable();
        mBinderHelper.bind(helper.getView(R.id.ecg_conversation_content_layout),
                helper.getView(R.id.ecg_conversation_menu), swipeEnable ? key : null);
    }

    private static String getKey(IConversationView item) {
        IConversation conversation = item.getConversation();
        if (conversation == null || conversation.getChannelType() == null) {
            return null;
        }
        return conversation.getChannelType() + ":" + conversation.getChannelId();
    }

    public ViewBinderHelper getBinderHelper() {
        return mBinderHelper;
    }

    public void saveStates(Bundle outState) {
        mBinderHelper.saveStates(outState);
    }

    public void restoreStates(Bundle inState) {
        mBinderHelper.restoreStates(inState);
    }

    public void closeAll() {
        mBinderHelper.closeAll();
    }

    /**
     * Forgets every open row and rebinds, so the list shows closed rows when the user comes back.
     */
    public void reset() {
        mBinderHelper.closeAll();
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new TitleFilter();
        }
        return mFilter;
    }

    /**
     * Keeps the open rows by key; each bound row shows its menu when its key is open.
     */
    public class ViewBinderHelper {
        private static final String STATE_KEY = "ecg_conversation_open_rows";
        private final Set<String> mOpenKeys = new HashSet<>();

        void bind(View content, final View menu, final String key) {
            menu.setVisibility(key != null && mOpenKeys.contains(key) ? View.VISIBLE : View.GONE);
            if (key == null) {
                content.setOnTouchListener(null);
                return;
            }
            final GestureDetector detector = new GestureDetector(content.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (e1 == null || e2 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                        return false;
                    }
                    setOpen(key, e2.getX() < e1.getX());
                    return true;
                }
            });
            content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The click still reaches the row: the detector only consumes a fling.
                    return detector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP;
                }
            });
        }

        public void setOpen(String key, boolean open) {
            if (open) {
                // One open row at a time.
                mOpenKeys.clear();
                mOpenKeys.add(key);
            } else {
                mOpenKeys.remove(key);
            }
            notifyDataSetChanged();
        }

        public boolean isOpen(String key) {
            return mOpenKeys.contains(key);
        }

        public void closeAll() {
            if (!mOpenKeys.isEmpty()) {
                mOpenKeys.clear();
                notifyDataSetChanged();
            }
        }

        void saveStates(Bundle outState) {
            if (outState != null) {
                outState.putStringArrayList(STATE_KEY, new ArrayList<>(mOpenKeys));
            }
        }

        void restoreStates(Bundle inState) {
            if (inState == null || inState.getStringArrayList(STATE_KEY) == null) {
                return;
            }
            mOpenKeys.clear();
            mOpenKeys.addAll(inState.getStringArrayList(STATE_KEY));
        }
    }

    /**
     * Case-insensitive substring match on the row title; a blank query shows every row again.
     */
    class TitleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint == null || constraint.toString().trim().length() <= 0) {
                return null;
            }
            String query = constraint.toString().toLowerCase();
            List<IConversationView> filterList = new ArrayList<>();
            for (IConversationView item : mOriginValue) {
                CharSequence title = item == null ? null : item.getTitle();
                if (!TextUtils.isEmpty(title) && title.toString().toLowerCase().contains(query)) {
                    filterList.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.count = filterList.size();
            results.values = filterList;
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<IConversationView> rows = results == null ? mOriginValue : (List<IConversationView>) results.values;
            // The shown list is a copy, so removing a row does not touch the unfiltered rows.
            replaceData(new ArrayList<>(rows));
        }
    }
}

/*
 * Shows friend rows with name and avatar, and filters them by name through Android's Filter.
 * setNewData keeps a copy of the full list. The filter searches that copy on a worker thread, and
 * publishResults swaps the shown rows on the main thread, restoring the full list when the query
 * is blank. The channel type is only stored and handed back to callers.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Members that can be mentioned with "@" (and the members of a new group): avatar and name, with
 * a filter on the name. isInFilter tells whether the list shows a filtered part, i.e. the user
 * typed a name after "@".
 */
public class AtFriendAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> implements Filterable {

    private static final String TAG = "AtFriendAdapter";

    public boolean isInFilter;
    private ChannelType mChannelType;
    private List<IFriendView> mOriginValue;
    private Filter mFilter;

    public AtFriendAdapter(ChannelType channelType) {
        super(R.layout.ecg_chatui_at_friend_item);
        mChannelType = channelType;
    }

    public void setChannelType(ChannelType channelType) {
        mChannelType = channelType;
    }

    public ChannelType getChannelType() {
        return mChannelType;
    }

    @Override
    public void setNewData(List<IFriendView> data) {
        // The copy keeps the unfiltered list apart from the adapter's own list, which filtering
        // replaces; a null list is kept here as an empty one.
        mOriginValue = data == null ? new ArrayList<IFriendView>() : new ArrayList<>(data);
        super.setNewData(data);
    }

    /** The full list last set, before any filtering. */
    public List<IFriendView> getOriginValue() {
        return mOriginValue;
    }

    @Override
    protected void convert(BaseViewHolder helper, IFriendView item) {
        if (item == null) {
            return;
        }
        helper.setText(R.id.ecg_chatui_at_friend_item_name, item.getTitle());
        // The row model draws its own avatar into the view.
        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so successive queries go through one Filter.
        if (mFilter == null) {
            mFilter = new NameFilter();
        }
        return mFilter;
    }

    /**
     * Case-insensitive part of the friend name; an empty name shows the whole list.
     */
    private class NameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Null stands for no filter: a blank query, including one of only spaces such as "  ",
            // makes publishResults show the full list again.
            if (constraint == null || constraint.toString().trim().length() <= 0) {
                return null;
            }
            // The key is lowercased but not trimmed, so "an" matches Anna and Dan while "an "
            // matches neither.
            String key = constraint.toString().toLowerCase();
            List<IFriendView> filterList = new ArrayList<>();
            if (mOriginValue != null) {
                for (IFriendView view : mOriginValue) {
                    IFriend friend = view == null ? null : view.getFriend();
                    // Views without a friend or with an empty name never match.
                    if (friend != null && !TextUtils.isEmpty(friend.getName()) && friend.getName().toLowerCase().contains(key)) {
                        filterList.add(view);
                    }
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
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "publishResults constraint:" + constraint);
            }
            // A non-blank query with no match still takes the else branch, leaving an empty list
            // with isInFilter true.
            if (results == null) {
                isInFilter = false;
                if (mOriginValue != null) {
                    // A fresh copy, so edits to the shown rows do not reach the unfiltered list.
                    replaceData(new ArrayList<>(mOriginValue));
                }
            } else {
                isInFilter = true;
                replaceData((List<IFriendView>) results.values);
            }
        }
    }
}

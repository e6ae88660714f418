/*
 * Shows a sectioned list of friends in a RecyclerView, with optional check boxes for picking
 * friends and a name filter. setNewData keeps a private copy of every item, so FriendNameFilter
 * can search that copy and put back either the matches or the whole list through replaceData. In
 * choice mode, choiceItem flips a friend's entry in a map keyed by friend id, redraws that row and
 * tells the listener. convert reads the same map, together with the stable map, to set each check
 * box, and getChoiceList reads the chosen ids back out for the caller.
 */
package com.dalrolio.ecg.chatui.adapter;

import com.dalrolio.ecg.chatui.fragment.FriendChoiceFragment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.NewFriendItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.ShieldFriendItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skin.support.utils.ContextUtil;

public class FriendSectionAdapter extends BaseSectionQuickAdapter<FriendSectionItem, BaseViewHolder> implements Filterable {

    private static final String TAG = "FriendAdapter";

    /**
     * Friends whose id is a key here show as checked and cannot be toggled, except when opType is
     * FriendChoiceFragment.TYPE_OP_DELETE_MEMBER.
     */
    private final Map<String, String> mStableMap;
    /**
     * Choice state keyed by friend id. An id set to false stays in the map, so only getChoiceList,
     * not the map's size, tells how many friends are chosen.
     */
    private final Map<String, Boolean> mChoiceMap;
    /**
     * Unfiltered copy of the last list given to setNewData. The filter reads it under mOriginLock
     * because performFiltering runs on a worker thread.
     */
    private List<FriendSectionItem> mOriginValue = null;
    private final Object mOriginLock = new Object();
    private final FriendViewHelper mHelper = new FriendViewHelper();
    /**
     * When false, the check box container is hidden and choiceItem does nothing.
     */
    private final boolean mChoiceMode;
    private final int opType;
    private Filter mFilter;
    private OnFriendChosenListener mOnFriendChosenListener;
    /**
     * Only the values "FriendFragment" and "FriendShieldFragment" change styling in convert; any
     * other value, including null, skips that styling.
     */
    private String fromWhere;

    /**
     * Choice mode is on by default.
     */
    public FriendSectionAdapter(Map<String, String> stableAllianceFriends, int opType) {
        this(stableAllianceFriends, true, opType);
    }

    public FriendSectionAdapter(Map<String, String> stableAllianceFriends, boolean choiceMode, int opType) {
        // The two layouts serve ordinary friend rows and section header rows, and the adapter
        // starts with an empty list.
        super(R.layout.ecg_chatui_friend_item, R.layout.ecg_chatui_friend_item_section, new ArrayList<FriendSectionItem>());
        mStableMap = stableAllianceFriends;
        mChoiceMap = new HashMap<>();
        this.mChoiceMode = choiceMode;
        this.opType = opType;
    }

    @Override
    public int getItemCount() {
        // Counts only the data list and returns 0 when it is null, so no extra rows from the base
        // adapter are counted.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void setNewData(@Nullable List<FriendSectionItem> items) {
        // The items are copied into the filter's source before they are shown, so a later blank
        // search brings back this full list rather than an earlier filtered one.
        setOriginValue(items);
        super.setNewData(items);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new FriendNameFilter();
        }
        return mFilter;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, FriendSectionItem item) {
        // Header rows show only their header text.
        if (item != null) {
            helper.setText(R.id.ecg_chatui_friends_item_section_header, item.header);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, final FriendSectionItem item) {
        // Rows with no t get nothing bound.
        if (item == null || item.t == null) {
            return;
        }

        setContentView(holder, item.t);
        setButtonView(holder, item.t);
        setChoiceView(holder, item.t);

        final TextView titleTv = holder.getView(R.id.ecg_chatui_friends_item_title);
        final LinearLayout rootLayout = holder.getView(R.id.root_layout);
        final ImageView avatarIv = holder.getView(R.id.ecg_chatui_avater);
        final ImageView avatarframeIv = holder.getView(R.id.ecg_chatui_avater_frame);

        if ("FriendFragment".equals(fromWhere)) {
            if (UILibUtils.isCrimeCityChannel()) {
                // Position 0 gets the highlighted background, white title and shield icon with the
                // frame hidden. Every other row is reset to the default background and title
                // color, so a recycled view does not keep the first row's look.
                if (holder.getAdapterPosition() == 0) {
                    rootLayout.setBackgroundColor(ContextUtil.getAppContext().getResources().getColor(R.color.ecg_chatui_friends_item_color));
                    titleTv.setTextColor(ContextUtil.getAppContext().getResources().getColor(R.color.white));
                    avatarIv.setImageResource(R.drawable.ecgnc_icon_shield_list);
                    avatarframeIv.setVisibility(View.INVISIBLE);
                } else {
                    rootLayout.setBackgroundResource(R.drawable.ecg_chatui_custom_fragment_adapter_item_bg);
                    titleTv.setTextColor(ContextUtil.getAppContext().getResources().getColor(R.color.ecgnc_text_cell_title));
                }
            }

            if (UILibUtils.isWalkingDeadChannel()) {
                // On this channel, rows 0 and 1 are fixed entries with their own icons and a text
                // size of 19. Other rows are set back to 15, so a recycled view does not keep the
                // larger size.
                if (holder.getAdapterPosition() == 0) {
                    titleTv.setTextSize(19);
                    avatarIv.setImageResource(R.drawable.ecgnc_icon_group_chat);
                    avatarframeIv.setVisibility(View.INVISIBLE);
                } else if (holder.getAdapterPosition() == 1) {
                    titleTv.setTextSize(19);
                    avatarIv.setImageResource(R.drawable.ecgnc_icon_shield_list);
                    avatarframeIv.setVisibility(View.INVISIBLE);
                } else {
                    titleTv.setTextSize(15);
                }
            }
        }

        if ("FriendShieldFragment".equals(fromWhere)) {
            if (UILibUtils.isCrimeCityChannel()) {
                // On the shield screen only the title color is set.
                titleTv.setTextColor(ContextUtil.getAppContext().getResources().getColor(R.color.ecgnc_text_cell_title));
            }
        }
    }

    private void setContentView(BaseViewHolder holder, IFriendView friend) {
        holder.setText(R.id.ecg_chatui_friends_item_title, friend.getTitle());
        holder.setText(R.id.ecg_chatui_friends_item_title, friend.getTitle());

        String typeFileName = "fonts/DroidSansFallbackBd.ttf";
        TextView textView = (TextView) holder.getView(R.id.ecg_chatui_friends_item_title);
        TypeFaceUtil.setTypeface(textView, typeFileName);

        // The item draws its own avatar into the row's AvatarView.
        friend.setAvatar((AvatarView) holder.getView(R.id.ecg_chatui_avater_container));
    }

    private void setButtonView(BaseViewHolder holder, final IFriendView friend) {
        // The helper decides whether a row has a button and supplies its text and background.
        // setGone takes the visible state, so true shows the button and false removes it from the
        // layout.
        if (mHelper.hasButton(friend)) {
            holder.setText(R.id.ecg_chatui_friends_item_button, mHelper.getButtonName(friend));
            holder.setBackgroundRes(R.id.ecg_chatui_friends_item_button, mHelper.getButtonBackground(friend));
            holder.getView(R.id.ecg_chatui_friends_item_button).setPadding(0, 0, 0, 0);
            // A new listener is set on every bind and captures this row's friend, so a recycled
            // row never acts on the friend it showed before.
            holder.setOnClickListener(R.id.ecg_chatui_friends_item_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(friend);
                }
            });
            holder.setGone(R.id.ecg_chatui_friends_item_button, true);
        } else {
            holder.setGone(R.id.ecg_chatui_friends_item_button, false);
        }
    }

    private void onButtonClick(IFriendView friend) {
        // Each button toggles. A shield item is unshielded if it is shielded and shielded
        // otherwise; a new-friend item is refused if it is already accepted and accepted
        // otherwise. Other item types ignore the click.
        if (friend == null) return;
        if (friend instanceof ShieldFriendItem) {
            ShieldFriendItem shield = (ShieldFriendItem) friend;
            if (shield.isShield()) {
                shield.unShieldFriend();
            } else {
                shield.shieldFriend();
            }
        } else if (friend instanceof NewFriendItem) {
            NewFriendItem friendItem = (NewFriendItem) friend;
            if (friendItem.isAccept()) {
                friendItem.refuseFriend();
            } else {
                friendItem.acceptFriend();
            }
        }
    }

    private void setChoiceView(BaseViewHolder holder, IFriendView friend) {
        if (mChoiceMode) {
            // Stable friends show as checked even though they never enter mChoiceMap.
            boolean check = isStable(friend) || isChoice(friend);
            holder.setChecked(R.id.ecg_chatui_friends_item_choice, check);
            holder.setGone(R.id.ecg_chatui_friends_item_choice_container, true);
        } else {
            holder.setGone(R.id.ecg_chatui_friends_item_choice_container, false);
        }
    }

    private void setDividerView(BaseViewHolder holder, IFriendView friend) {
        // The divider is shown when the item's dividerEnable returns true.
        holder.setGone(R.id.ecg_chatui_friends_item_divider, friend.dividerEnable());
    }

    public boolean isChoiceMode() {
        return mChoiceMode;
    }

    /**
     * position is passed straight to getItem. Nothing happens outside choice mode, for rows
     * without a usable friend id, or for stable friends. Example: a friend not yet in mChoiceMap
     * reads as false, so it becomes true, the row is redrawn and the listener gets (friend, true);
     * a second call sends false.
     */
    public void choiceItem(int position) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "choiceItem position:" + position);
        }

        FriendSectionItem item = getItem(position);
        if (isChoiceMode() && item != null && checkFriend(item.t) && !isStable(item.t)) {
            setChoice(item.t, !isChoice(item.t));
            // Redraws the row so convert reads the new check state.
            notifyItemChanged(position);
            if (mOnFriendChosenListener != null) {
                mOnFriendChosenListener.OnFriendChosen(item.t, isChoice(item.t));
            }
        }
    }



    private void setChoice(IFriendView friend, boolean choice) {
        // Friends without an id are ignored, so the map never holds a null or empty key.
        if (!checkFriend(friend)) {
            return;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "choiceItem friendId:" + friend.getFriend().getFriendId() + ", choice:" + choice);
        }
        mChoiceMap.put(friend.getFriend().getFriendId(), choice);
    }

    private boolean isChoice(IFriendView friend) {
        if (!checkFriend(friend) || mChoiceMap == null) {
            return false;
        }
        String friendId = friend.getFriend().getFriendId();
        // Friends that were never toggled are absent from the map and read as not chosen.
        if (mChoiceMap.containsKey(friendId)) {
            return mChoiceMap.get(friendId);
        }
        return false;
    }

    private boolean isStable(IFriendView friend) {
        // Stable members are not locked for operation type 3
        if (!checkFriend(friend) || mStableMap == null || opType == FriendChoiceFragment.TYPE_OP_DELETE_MEMBER) {
            return false;
        }
        String friendId = friend.getFriend().getFriendId();
        // Only the presence of the key counts; the map's values are never read.
        return mStableMap.containsKey(friendId);
    }

    private boolean checkFriend(IFriendView friend) {
        // A friend is usable only when the item, its IFriend and a non-empty friend id all exist.
        // Every choice and stable check goes through this.
        return friend == null ? false : (friend.getFriend() == null ? false : (!TextUtils.isEmpty(friend.getFriend().getFriendId())));
    }

    /**
     * set original value
     *
     * @param originValue -> all values of FriendItems
     */
    private void setOriginValue(List<FriendSectionItem> originValue) {
        // The lock stops the filter from reading the list while it is being replaced. A list
        // returned earlier by getOriginValue is this same object and gets emptied by the clear. A
        // null input becomes an empty list, so the filter always has a list afterwards.
        synchronized (mOriginLock) {
            if (mOriginValue != null) {
                mOriginValue.clear();
            }
            if (originValue == null) {
                mOriginValue = new ArrayList<>();
            } else {
                mOriginValue = new ArrayList<>(originValue);
            }
        }
    }

    /**
     * get chosen friend ids
     *
     * @return -> all chosen friend ids
     */
    public ArrayList<String> getChoiceList() {
        // Builds a new list on each call. Ids come out in HashMap order, not list order, and ids
        // set to false are left out. Stable friends cannot be toggled, so they appear only when
        // opType is FriendChoiceFragment.TYPE_OP_DELETE_MEMBER.
        ArrayList<String> list = new ArrayList<>();
        if (mChoiceMap == null || mChoiceMap.isEmpty()) {
            return list;
        }
        for (Map.Entry<String, Boolean> choice : mChoiceMap.entrySet()) {
            if (choice.getValue() == null) {
                continue;
            }
            if (choice.getValue()) {
                list.add(choice.getKey());
            }
        }
        return list;
    }

    /**
     * get origin value
     *
     * @return -> all values of FriendItems
     */
    public List<FriendSectionItem> getOriginValue() {
        // Returns the adapter's own copy rather than a snapshot, and reads it without mOriginLock.
        return mOriginValue;
    }

    /**
     * just for name filter
     */
    class FriendNameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "performFiltering constraint:" + constraint);
            }

            if (constraint == null || constraint.toString().trim().length() <= 0) {
                return null;
            }

            List<FriendSectionItem> tempValue = new ArrayList<>();
            synchronized (mOriginLock) {
                if (mOriginValue != null) {
                    for (FriendSectionItem item : mOriginValue) {
                        if (item == null || item.t == null || item.t.getFriend() == null) {
                            continue;
                        }

                        IFriend friend = item.t.getFriend();
                        if (TextUtils.isEmpty(friend.getName())) {
                            continue;
                        }
                        if (friend.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            tempValue.add(item);
                        }
                    }
                }
            }

            FilterResults result = new FilterResults();
            result.count = tempValue.size();
            result.values = tempValue;
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "publishResults constraint:" + constraint);
            }

            if (results == null) {
                try {
                    replaceData(mOriginValue);
                } catch (Exception e) {
                    SDKLog.e(TAG, "" + e.getMessage());
                }
            } else {
                List<FriendSectionItem> filtered = (List<FriendSectionItem>) results.values;
                if (filtered != null) {
                    replaceData(filtered);
                }
            }
        }
    }

    public void setOnFriendChosenListener(OnFriendChosenListener listener) {
        this.mOnFriendChosenListener = listener;
    }

    /**
     * Called by choiceItem after each toggle, with the friend's new choice state.
     */
    public interface OnFriendChosenListener {
        void OnFriendChosen(IFriendView friend, boolean choice);
    }

    /**
     * Unchecks a friend only if its id is already in the map, then redraws every row. The listener
     * is not called here.
     */
    public void cancelChooseFriend(IFriendView friendView) {
        if (friendView != null && mChoiceMap != null && mChoiceMap.containsKey(friendView.getFriend().getFriendId())) {
            mChoiceMap.put(friendView.getFriend().getFriendId(), false);
            notifyDataSetChanged();
        }
    }
}

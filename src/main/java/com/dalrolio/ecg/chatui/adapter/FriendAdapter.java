/*
 * Backs a friends list in a RecyclerView, binding each friend view model to a row with title,
 * avatar, an optional action button and an optional check box. setNewData keeps a copy of the full
 * list in mOriginValue, and FriendNameFilter searches that copy and swaps matches into the
 * displayed data, so filtering never loses rows. In choice mode, selections live in mChoiceMap
 * keyed by friend id, and ids in mStableMap always show as checked and cannot be toggled. Rows
 * also get extra styling that depends on the fromWhere tag, the app channel and the row position.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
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

public class FriendAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> implements Filterable {
    private static final String TAG                  = "FriendAdapter";
    private final        FriendViewHelper mHelper               = new FriendViewHelper();
    /**
     * Unfiltered copy of the last list given to setNewData; the filter reads it both to search and
     * to restore the full list.
     */
    private              List<IFriendView> mOriginValue         = null;
    private              Filter            mFilter;
    /**
     * When false, the check box container is hidden and choiceItem does nothing.
     */
    private              boolean           mChoiceMode;
    private OnFriendChosenListener mOnFriendChosenListener;
    /**
     * Only set by the single-argument constructor; with the other constructors it stays null and
     * convert applies no screen-specific styling.
     */
    private String fromWhere;
    /**
     * 不可改变列表
     */
    private final Map<String, String>  mStableMap;
    /**
     * 已选择列表
     */
    private final Map<String, Boolean> mChoiceMap;

    /**
     * List without check boxes and without stable ids, tagged with the screen name that convert
     * compares against.
     */
    public FriendAdapter(String fromWhere) {
        this(null, false);
        this.fromWhere = fromWhere;
    }

    /**
     * Choice mode with a given set of ids that always show as checked.
     */
    public FriendAdapter(Map<String, String> stableMap) {
        this(stableMap, true);
    }

    public FriendAdapter(Map<String, String> stableMap, boolean choiceMode) {
        super(R.layout.ecg_chatui_friend_item);
        mStableMap = stableMap;
        mChoiceMap = new HashMap<>();
        mChoiceMode = choiceMode;
    }

    /**
     * Counts only the rows in mData and returns 0 when mData is null.
     */
    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Snapshot first, so later filter results published through replaceData do not replace the
     * full list kept for searching.
     */
    @Override
    public void setNewData(@Nullable List<IFriendView> data) {
        setOriginValue(data);
        super.setNewData(data);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new FriendNameFilter();
        }
        return mFilter;
    }

    /**
     * Rows with a null item are left as the recycled view last showed them.
     */
    @Override
    protected void convert(BaseViewHolder helper, IFriendView item) {
        if (item == null) {
            return;
        }
        setContentView(helper, item);

        setButtonView(helper, item);

        setChoiceView(helper, item);

        TextView ecg_chatui_friends_item_title = helper.getView(R.id.ecg_chatui_friends_item_title);
        LinearLayout root_layout = helper.getView(R.id.root_layout);
        ImageView ecg_chatui_avater = helper.getView(R.id.ecg_chatui_avater);
        ImageView ecg_chatui_avater_frame = helper.getView(R.id.ecg_chatui_avater_frame);
        // Styling keyed to the first rows by adapter position, so it follows whatever items
        // currently sit at those positions, including after filtering.
        if("FriendFragment".equals(fromWhere)){
            if(UILibUtils.isCrimeCityChannel()){
                // Row 0 gets a solid background, white title and a fixed shield icon with the
                // frame hidden; every other row has its background and title colour reset, because
                // the view may be recycled from row 0.
                if (helper.getAdapterPosition() == 0) {
                    root_layout.setBackgroundColor(ContextUtil.getAppContext().getResources().getColor(R.color.ecg_chatui_friends_item_color));
                    ecg_chatui_friends_item_title.setTextColor(ContextUtil.getAppContext().getResources().getColor(R.color.white));
                    ecg_chatui_avater.setImageResource(R.drawable.ecgnc_icon_shield_list);
                    ecg_chatui_avater_frame.setVisibility(View.INVISIBLE);
                } else {
                    root_layout.setBackgroundResource(R.drawable.ecg_chatui_custom_fragment_adapter_item_bg);
                    ecg_chatui_friends_item_title.setTextColor(ContextUtil.getAppContext().getResources().getColor(R.color.ecgnc_text_cell_title));
                }
            }

            // Rows 0 and 1 get a larger title and fixed icons with the frame hidden; later rows
            // drop back to size 15.
            if(UILibUtils.isWalkingDeadChannel()){
                if (helper.getAdapterPosition() == 0) {
                    ecg_chatui_friends_item_title.setTextSize(19);
                    ecg_chatui_avater.setImageResource(R.drawable.ecgnc_icon_group_chat);
                    ecg_chatui_avater_frame.setVisibility(View.INVISIBLE);
                } else if(helper.getAdapterPosition() == 1) {
                    ecg_chatui_friends_item_title.setTextSize(19);
                    ecg_chatui_avater.setImageResource(R.drawable.ecgnc_icon_shield_list);
                    ecg_chatui_avater_frame.setVisibility(View.INVISIBLE);
                }else{
                    ecg_chatui_friends_item_title.setTextSize(15);
                }
            }



        }
        // In the shield list screen under this channel, every row uses the cell title colour.
        if("FriendShieldFragment".equals(fromWhere)){
            if(UILibUtils.isCrimeCityChannel()){
                ecg_chatui_friends_item_title.setTextColor(ContextUtil.getAppContext().getResources().getColor(R.color.ecgnc_text_cell_title));
            }
         }


    }

    private void setContentView(BaseViewHolder helper, IFriendView item) {
        helper.setText(R.id.ecg_chatui_friends_item_title, item.getTitle());
        helper.setText(R.id.ecg_chatui_friends_item_title, item.getTitle());
        TextView tv_name = helper.getView(R.id.ecg_chatui_friends_item_title);
        TypeFaceUtil.setTypeface(tv_name, "fonts/DroidSansFallbackBd.ttf");
        // The view model draws its own avatar into the row's AvatarView.
        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
    }

    /**
     * Whether a button shows, and its text and background, all come from FriendViewHelper for the
     * given item.
     */
    private void setButtonView(BaseViewHolder helper, final IFriendView item) {
        if (mHelper.hasButton(item)) {
            helper.setText(R.id.ecg_chatui_friends_item_button, mHelper.getButtonName(item));
            helper.setBackgroundRes(R.id.ecg_chatui_friends_item_button, mHelper.getButtonBackground
                    (item));
            helper.getView(R.id.ecg_chatui_friends_item_button).setPadding(0, 0, 0, 0);
            // The listener captures this row's item, so it is set again on every bind to match the
            // item the recycled view now shows.
            helper.setOnClickListener(R.id.ecg_chatui_friends_item_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(item);
                }
            });
            // The second argument of setGone is the visible flag: true shows the button, false
            // removes it from layout.
            helper.setGone(R.id.ecg_chatui_friends_item_button, true);
        } else {
            helper.setGone(R.id.ecg_chatui_friends_item_button, false);
        }
    }

    /**
     * Each button press toggles the item's state: a shielded friend is unshielded and vice versa,
     * an accepted request is refused and otherwise accepted. Other item types are ignored.
     */
    private void onButtonClick(IFriendView friend) {
        if (friend == null) {
            return;
        }
        if (friend instanceof ShieldFriendItem) {
            ShieldFriendItem sFriend = (ShieldFriendItem) friend;
            if (sFriend.isShield()) {
                sFriend.unShieldFriend();
            } else {
                sFriend.shieldFriend();
            }
        } else if (friend instanceof NewFriendItem) {
            NewFriendItem nFriend = (NewFriendItem) friend;
            if (nFriend.isAccept()) {
                nFriend.refuseFriend();
            } else {
                nFriend.acceptFriend();
            }
        }
    }

    private void setChoiceView(BaseViewHolder helper, IFriendView item) {
        if (mChoiceMode) {
            // Stable ids always show checked, whatever mChoiceMap holds for them.
            boolean isChecked = isStable(item) || isChoice(item);
            helper.setChecked(R.id.ecg_chatui_friends_item_choice, isChecked);
            helper.setGone(R.id.ecg_chatui_friends_item_choice_container, true);
        } else {
            helper.setGone(R.id.ecg_chatui_friends_item_choice_container, false);
        }
    }

    private void setDividerView(BaseViewHolder helper, IFriendView item) {
        helper.setGone(R.id.ecg_chatui_friends_item_divider, item.dividerEnable());
    }

    public boolean isChoiceMode() {
        return mChoiceMode;
    }

    /**
     * Toggles the selection of the item at the adapter index, then redraws that row and reports
     * the new state. Example: an unchosen valid friend becomes chosen, the row is rebound checked
     * and the listener receives true.
     */
    public void choiceItem(int itemIndex) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "choiceItem position:" + itemIndex);
        }
        IFriendView item = getItem(itemIndex);
        // Skipped outside choice mode, for items without a usable friend id, and for stable ids,
        // so those can never be toggled.
        if (!isChoiceMode() || !checkFriend(item) || isStable(item)) {
            return;
        }
        setChoice(item, !isChoice(item));
        notifyItemChanged(itemIndex);
        if(mOnFriendChosenListener != null){
            mOnFriendChosenListener.OnFriendChosen(item,isChoice(item));
        }
    }

    /**
     * Selections are stored by friend id, so one entry covers every row showing the same friend.
     */
    private void setChoice(IFriendView item, boolean choice) {
        if (!checkFriend(item)) {
            return;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "choiceItem friendId:" + item.getFriend().getFriendId()+ ", choice:" + choice);
        }
        mChoiceMap.put(item.getFriend().getFriendId(), choice);
    }

    /**
     * Ids missing from the map count as not chosen.
     */
    private boolean isChoice(IFriendView item) {
        if (!checkFriend(item) || mChoiceMap == null) {
            return false;
        }
        String friendId = item.getFriend().getFriendId();
        if (mChoiceMap.containsKey(friendId)) {
            return mChoiceMap.get(friendId);
        }
        return false;
    }

    private boolean isStable(IFriendView item) {
        if (!checkFriend(item) || mStableMap == null) {
            return false;
        }
        String friendId = item.getFriend().getFriendId();
        return mStableMap.containsKey(friendId);
    }

    /**
     * A usable item has a friend with a non-empty id; every choice and stable lookup goes through
     * this check.
     */
    private boolean checkFriend(IFriendView item) {
        return item != null && item.getFriend() != null && !TextUtils.isEmpty(item.getFriend()
                .getFriendId());
    }

    /**
     * Always a new list, empty for null input, so later changes to the caller's list do not alter
     * the snapshot.
     */
    private void setOriginValue(List<IFriendView> items) {
        if (items == null) {
            mOriginValue = new ArrayList<>();
        } else {
            mOriginValue = new ArrayList<>(items);
        }
    }

    /**
     * Returns ids whose stored value is true; ids set back to false are left out, and the order
     * follows the HashMap, not the list.
     */
    public ArrayList<String> getChoiceList() {
        ArrayList<String> items = new ArrayList<>();
        if (mChoiceMap == null || mChoiceMap.isEmpty()) {
            return items;
        }

        for (Map.Entry<String, Boolean> entry : mChoiceMap.entrySet()) {
            if (entry.getValue() != null && entry.getValue()) {
                items.add(entry.getKey());
            }
        }
        return items;
    }

    public List<IFriendView> getOriginValue() {
        return mOriginValue;
    }

    public void setOnFriendChosenListener(OnFriendChosenListener onFriendChosenListener) {
        mOnFriendChosenListener = onFriendChosenListener;
    }

    /**
     * Clears the selection for a friend only if it had an entry, then rebinds every row, since the
     * row's position is not known here.
     */
    public void cancelChooseFriend(IFriendView friendView){
        if(friendView != null){
            if(mChoiceMap != null){
                if(mChoiceMap.containsKey(friendView.getFriend().getFriendId())){
                    mChoiceMap.put(friendView.getFriend().getFriendId(),false);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Called from choiceItem after a toggle with the item and its new chosen state.
     */
    public interface OnFriendChosenListener {
        void OnFriendChosen(IFriendView friend,boolean isChosen);
    }

    /**
     * Case-insensitive substring match on the friend's name against the full snapshot.
     */
    class FriendNameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "performFiltering constraint:" + constraint);
            }
            // A null or whitespace-only query returns null, which publishResults reads as a
            // request to show the full list again.
            if (constraint == null || constraint.toString().trim().length() <= 0) {
                return null;
            }
            List<IFriendView> filterList = new ArrayList<>();
            if (mOriginValue != null) {
                for (IFriendView iFriendView : mOriginValue) {
                    if (iFriendView != null && iFriendView.getFriend() != null) {
                        IFriend friend = iFriendView.getFriend();
                        // Only blank-ness is judged on the trimmed query; matching uses it
                        // untrimmed. Example: "an" matches "Daniel", while " an" with a leading
                        // space does not.
                        if (!TextUtils.isEmpty(friend.getName()) && friend.getName().toLowerCase
                                ().contains(constraint.toString()
                                        .toLowerCase())) {
                            filterList.add(iFriendView);
                        }
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.count = filterList.size();
            results.values = filterList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "publishResults constraint:" + constraint);
            }
            // Restores the unfiltered snapshot; any exception from replaceData is logged rather
            // than thrown.
            if (results == null) {
                try {
                    replaceData(mOriginValue);
                } catch (Exception e) {
                    SDKLog.e(TAG, "" + e.getMessage());
                }
            } else {
                // An empty match list still replaces the data, so the list shows no rows.
                List<IFriendView> filterData = (List<IFriendView>) results.values;
                if (filterData != null) {
                    replaceData(filterData);
                }
            }
        }
    }
}

/*
 * Binds group members to tiles that show an avatar and a name, and the name can be hidden for the
 * whole list through setNameVisibility.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

public class GroupMemberAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> {

    private static final String TAG = "GroupMemberAdapter";
    private boolean nameVisible;

    public GroupMemberAdapter() {
        super(R.layout.ecg_chatui_group_member_item);
        nameVisible = true;
    }

    @Override
    public int getItemCount() {
        // Counts only the data list and returns 0 when it is null.
        return mData == null ? 0 : mData.size();
    }

    @Override
    protected void convert(BaseViewHolder helper, IFriendView item) {
        if (item == null) {
            return;
        }
        helper.setText(R.id.ecg_chatui_chat_group_member_name, item.getTitle());
        // Both branches set the visibility, so a recycled tile does not keep its previous state.
        if (nameVisible) {
            helper.getView(R.id.ecg_chatui_chat_group_member_name).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.ecg_chatui_chat_group_member_name).setVisibility(View.GONE);
        }
        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
    }

    /**
     * Takes effect only when tiles are next bound. Tiles already on screen keep their name state
     * until the adapter is refreshed.
     */
    public void setNameVisibility(boolean visible) {
        nameVisible = visible;
    }
}

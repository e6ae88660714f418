/*
 * Binds a flat list of IGroup items to group rows, taking each row's title, avatar and divider
 * from GroupViewHelper. When the SDK switch enables it, an alliance management group is drawn
 * instead with a fixed translated title and a management icon. When the switch is off, such a
 * group falls back to the helper like any other group.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;
import com.dalrolio.ecg.chatui.widget.AvatarView;

public class GroupListAdapter extends BaseQuickAdapter<IGroup, BaseViewHolder> {

    private final GroupViewHelper mGroupViewHelper = new GroupViewHelper();

    public GroupListAdapter() {
        super(R.layout.ecg_chatui_group_item);
    }

    @Override
    public int getItemCount() {
        // Counts only the data list and returns 0 when it is null.
        return mData == null ? 0 : mData.size();
    }

    @Override
    protected void convert(BaseViewHolder holder, IGroup group) {
        if (group == null) {
            return;
        }

        // The helper decides per group whether the divider shows.
        holder.setGone(R.id.ecg_chatui_group_item_divider, mGroupViewHelper.dividerEnable(group));

        if (group.getChannelType() == ChannelType.ALLIANCE_MANAGEMENT_GROUP && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
            String titleStr = LanguageManager.getLangKey("alliance_management_group");
            holder.setText(R.id.ecg_chatui_group_item_title, titleStr);

            ImageView groupIv = holder.getView(R.id.ecg_chatui_avater);
            // Resource id 0 clears the avatar image, so only the frame icon set below is visible;
            // the avatar background is hidden as well.
            groupIv.setImageResource(0);

            ImageView headIconIv = holder.getView(R.id.ecg_chatui_avater_frame);
            headIconIv.setImageResource(R.drawable.ecgnc_icon_ui_chat_manage);

            holder.setGone(R.id.ecg_chatui_avater_bg, false);
        } else {
            holder.setText(R.id.ecg_chatui_group_item_title, mGroupViewHelper.getTitle(group));
            mGroupViewHelper.setAvatar(group, (AvatarView) holder.getView(R.id.ecg_chatui_avater_container));
        }
    }
}

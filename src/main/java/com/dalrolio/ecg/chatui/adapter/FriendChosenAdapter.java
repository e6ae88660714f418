/*
 * Binds the friends already picked, one per row, with an enlarged avatar, the friend's name and a
 * delete icon. Pressing the delete icon only calls the registered OnFriendDeleteClickListener with
 * that row's item; the adapter does not remove the row itself, so the listener must change the
 * data.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.List;

public class FriendChosenAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> {
    private static final String TAG                  = "HasChosenFriendAdapter";

    public FriendChosenAdapter(@Nullable List<IFriendView> data) {
        super(R.layout.ecg_chatui_friend_chosen_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final IFriendView item) {
        if (item == null) {
            return;
        }
        AvatarView ecg_chatui_avater_container = helper.getView(R.id.ecg_chatui_avater_container);

        ImageView iv_ecg_chatui_friend_has_chosen_delete = helper.getView(R.id
                .iv_ecg_chatui_friend_has_chosen_delete);
        TextView ecg_chatui_friend_choice_has_chosen_name = helper.getView(R.id
                .ecg_chatui_friend_choice_has_chosen_name);

        // Resizes the avatar before the item draws into it.
        setWidgetLayoutParams(ecg_chatui_avater_container);

        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
        helper.setText(R.id.ecg_chatui_friend_choice_has_chosen_name, item.getFriend().getName());
        TypeFaceUtil.setTypeface(ecg_chatui_friend_choice_has_chosen_name, "fonts/DroidSansFallbackBd.ttf");

        // Reattached on every bind so a recycled row reports the item it now shows; without a
        // listener, a press does nothing.
        iv_ecg_chatui_friend_has_chosen_delete.setOnClickListener(new
                                                                             View.OnClickListener() {

                                                                                  @Override
                                                                                  public void onClick(View v) {
                                                                                      if (mOnFriendDeleteClickListener != null) {
                                                                                          mOnFriendDeleteClickListener.onFriendDelete(item);
                                                                                      }
                                                                                  }
                                                                              }
        );

    }

    /**
     * Background and avatar images are set to the dimension size, and the frame to that size plus
     * 18dp. Example: a 40px size with dp2px(18) giving 36px yields a 76px frame.
     */
    private void setWidgetLayoutParams(AvatarView view) {
        int avatarSize = (int) mContext.getResources().getDimension(R.dimen
                .ecg_chatui_page_has_chosen_item_avatar_size);

        ImageView mBgView = view.getmBgView();
        ViewGroup.LayoutParams layoutParams = mBgView.getLayoutParams();
        layoutParams.height = avatarSize;
        layoutParams.width = avatarSize;
        mBgView.setLayoutParams(layoutParams);

        ImageView mFrameView = view.getmFrameView();
        layoutParams = mFrameView.getLayoutParams();
        int framePaddingSize = UILibUtils.dp2px(mContext, 18);
        layoutParams.height = avatarSize + framePaddingSize;
        layoutParams.width = avatarSize + framePaddingSize;
        mFrameView.setLayoutParams(layoutParams);

        ImageView mAvatarView = view.getAvatarView();
        layoutParams = mAvatarView.getLayoutParams();
        layoutParams.height = avatarSize;
        layoutParams.width = avatarSize;
        mAvatarView.setLayoutParams(layoutParams);
    }

    private OnFriendDeleteClickListener mOnFriendDeleteClickListener;

    public void setOnFriendDeleteClickListener(OnFriendDeleteClickListener onFriendDeleteClickListener) {
        mOnFriendDeleteClickListener = onFriendDeleteClickListener;
    }

    /**
     * Receives the row's item when its delete icon is pressed.
     */
    public interface OnFriendDeleteClickListener {
        public void onFriendDelete(IFriendView item);
    }
}

/*
 * Stacks several child image views, among them a background, the avatar picture and a frame, into
 * one avatar widget. The avatar setters choose an image with a built-in fallback and also reset
 * the background view to the default background. setDynamicAvatarFrame picks a frame by looking up
 * a skin drawable by name from the user's head-box id, falling back to a default frame.
 * setIconResource instead hides the avatar and frame and shows a plain icon through the background
 * view.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.utils.UILibUtils;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatLinearLayout;

public class AvatarView extends SkinCompatLinearLayout {

    private ImageView mKingView;
    private FrameLayout mContainerView;
    private ImageView mBgView;
    private ImageView mAvatarView;
    private ImageView mPrivilegeView;
    private ImageView mFrameView;

    private static final String TAG = "AvatarView";

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mKingView = findViewById(R.id.ecg_chatui_avater_king);
        mContainerView = findViewById(R.id.ecg_chatui_avater_layout);
        mBgView = findViewById(R.id.ecg_chatui_avater_bg);
        mPrivilegeView = findViewById(R.id.ecg_chatui_avater_privilege);
        mAvatarView = findViewById(R.id.ecg_chatui_avater);
        mFrameView = findViewById(R.id.ecg_chatui_avater_frame);
    }

    public void setDynamicAvatarFrame(UserExtraInfo info) {
        // Acts only on one channel with the remote switch on; otherwise the frame view is left
        // untouched.
        if (!UILibUtils.isWalkingDeadChannel()) return;

        if (!SwitchManager.get().isEnable("headBox_and_messageBubble")) return;//开关未打开时不处理头像框
        mFrameView.setVisibility(VISIBLE);
        // Null info or an id below 1 gets the default frame.
        if (info == null || info.getHeadBoxImageId() < 1) {
            mFrameView.setImageResource(R.drawable.ecgnc_avatar_frame);
            return;
        }
        // For example, head-box id 5 gives the resource name ecgnc_background_head_box_5.
        String frameName = "ecgnc_background_head_box_" + info.getHeadBoxImageId();
        // Id 3 gets a "_gos" suffix unless the app's package name equals this one, giving
        // ecgnc_background_head_box_3_gos.
        if (!("com.dalrolio.twdsaw.gp".equals(getContext().getApplicationInfo().packageName)) && info.getHeadBoxImageId() == 3) {
            frameName += "_gos";
        }
        Drawable drawable = null;
        if (!TextUtils.isEmpty(frameName))
            drawable = SkinCompatResources.getDrawable(getContext(), frameName);//动态的，需要用getDrawable(context,resourceName)来获取drawable
        if (drawable != null) {
            mFrameView.setImageDrawable(drawable);
        } else {
            mFrameView.setImageResource(R.drawable.ecgnc_avatar_frame);
        }
    }

    public void setAvatarDrawable(Drawable drawable) {
        if (drawable == null) {
            // A null drawable shows the default avatar rather than an empty view.
            mAvatarView.setImageResource(getDefaultAvatar());
        } else {
            mAvatarView.setImageDrawable(drawable);
        }
        setAvatarVisibility(VISIBLE);
        setDefaultBackground();
    }

    public void setAvatarResource(int resId) {
        setAvatarResource(resId, false);
    }

    public void setAvatarResource(int resId, boolean hideFrame) {
        // A non-positive resource id falls back to the default avatar.
        if (resId > 0) {
            mAvatarView.setImageResource(resId);
        } else {
            mAvatarView.setImageResource(getDefaultAvatar());
        }
        setAvatarVisibility(VISIBLE);
        // With hideFrame true the frame becomes INVISIBLE and keeps its space; false leaves the
        // frame's visibility as it was.
        if (hideFrame) setFrameVisibility(INVISIBLE);
        setDefaultBackground();
    }

    public void setAvatarVisibility(int visibility) {
        // Visibility is only written when it changes.
        if (mAvatarView.getVisibility() != visibility) {
            mAvatarView.setVisibility(visibility);
        }
    }

    public void setFrameDrawable(Drawable drawable) {
        // Stops a running frame animation before its drawable is replaced.
        clearFrame();
        mFrameView.setImageDrawable(drawable);
        setFrameVisibility(VISIBLE);
        setDefaultBackground();
    }

    private void setFrameVisibility(int visibility) {
        if (mFrameView.getVisibility() != visibility) {
            mFrameView.setVisibility(visibility);
        }
    }

    private void clearFrame() {
        if (mFrameView.getDrawable() == null) {
            return;
        }
        if (mFrameView.getDrawable() instanceof AnimationDrawable) {
            (((AnimationDrawable) mFrameView.getDrawable())).stop();
        }
    }

    public void setIconResource(int resId) {
        // Icon mode: the avatar and frame are hidden and the icon is drawn by the background view.
        setAvatarVisibility(INVISIBLE);
        setFrameVisibility(INVISIBLE);

        setBackgroundRes(resId);
    }

    private void setBackgroundRes(int resId) {
        // Calls are skipped when the layout has no background view.
        if (mBgView != null) {
            mBgView.setImageResource(resId);
            mBgView.setVisibility(VISIBLE);
        }
    }

    private void setPrivilegeVisibility(int visibility) {
        if (mPrivilegeView.getVisibility() != visibility) {
            mPrivilegeView.setVisibility(visibility);
        }
    }

    public ImageView getAvatarView() {
        return mAvatarView;
    }

    public void setDefaultAvatar() {
        setAvatarResource(getDefaultAvatar());
    }

    public void setDefaultAvatar(boolean hideFrame) {
        setAvatarResource(getDefaultAvatar(), hideFrame);
    }

    public void setDefaultBackground() {
        setBackgroundRes(getDefaultBackground());
    }

    public int getDefaultAvatar() {
        return R.drawable.ecgnc_icon_g044;
    }

    public int getDefaultBackground() {
        return R.drawable.ecgnc_avatar_background;
    }

    public void setGroupAvatarBackground(boolean hideFrame) {
        setAvatarVisibility(VISIBLE);
        if (hideFrame) setFrameVisibility(INVISIBLE);
        // The avatar image itself is left unchanged; only the background switches to the group
        // style.
        setBackgroundRes(R.drawable.ecg_chatui_group_avatar_background);
    }

    public ImageView getmBgView() {
        return mBgView;
    }

    public ImageView getmFrameView() {
        return mFrameView;
    }
}

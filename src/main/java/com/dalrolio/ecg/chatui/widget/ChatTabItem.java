/*
 * Tab header that binds a title, an icon and an indicator text once inflated. The title gets a
 * bundled bold font at bind time and, on one channel, all caps. Its colour follows the active
 * skin, with one colour for the selected state and another otherwise, and the indicator text can
 * be shown, hidden or relabelled independently.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;

import skin.support.constraint.SkinCompatConstraintLayout;
import skin.support.content.res.SkinCompatResources;

public class ChatTabItem extends SkinCompatConstraintLayout {
    private TextView mTitleView;
    private TextView mIndicateText;
    private ImageView mTabIcon;
    private String TAG = "ChatTabItem";

    public ChatTabItem(Context context) {
        super(context);
    }

    public ChatTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTabItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        mTitleView = findViewById(R.id.ecg_chatui_chat_tab_item_title);
        mTabIcon = findViewById(R.id.ecg_chatui_chat_tab_icon);
        mIndicateText = findViewById(R.id.ecg_chatui_chat_tab_item_indicate_text);
        // Applied once here, so every later setTitle keeps this font.
        TypeFaceUtil.setTypeface(mTitleView, "fonts/DroidSansFallbackBd.ttf");
    }

    public void setTitle(CharSequence title, int i) {
        mTitleView.setText(title);
        // All caps only on this channel; other channels keep the title's existing caps setting.
        if (UILibUtils.isCrimeCityChannel()) {
            mTitleView.setAllCaps(true);
        }
    }

    public void setTitleSelected(boolean isSelcted) {
        if (isSelcted) {
            // Colours are read from skin resources on each call, so they follow the active skin.
            mTitleView.setTextColor(SkinCompatResources.getColor(getContext(), R.color.ecgnc_chatui_fragment_tab_text_select_color));
        } else {
            mTitleView.setTextColor(SkinCompatResources.getColor(getContext(), R.color.ecgnc_chatui_fragment_tab_text_color));
        }
    }

    public void setIndicate(boolean isEnabled) {
        mIndicateText.setVisibility(isEnabled ? VISIBLE : GONE);
    }

    public void setIndicate(CharSequence text, boolean isEnabled) {
        mIndicateText.setVisibility(isEnabled ? VISIBLE : GONE);
        // The text is set even when hidden, so a later setIndicate(true) shows the latest text.
        mIndicateText.setText(text);
    }

    public void setIcon(int resid) {
        mTabIcon.setImageResource(resid);
    }

}

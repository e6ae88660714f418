/*
 * A skinnable LinearLayout for one sub-tab, whose title and icon views are looked up once
 * inflation has finished.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;

import skin.support.widget.SkinCompatLinearLayout;

public class TabSubLayout extends SkinCompatLinearLayout {

    private TextView mSubTileView;
    private ImageView mSubIconView;

    public TabSubLayout(Context context) {
        super(context);
    }

    public TabSubLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabSubLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * Both views come from the inflated children; a missing id leaves the field null.
     */
    private void initView() {
        mSubTileView = (TextView) findViewById(R.id.ecg_chatui_tab_sub_title);
        mSubIconView = (ImageView) findViewById(R.id.ecg_chatui_tab_sub_icon);
    }

    /**
     * The call is ignored when the title view was not found or inflation has not finished yet.
     */
    public void setTitle(CharSequence title) {
        if (mSubTileView != null)
            mSubTileView.setText(title);
    }
}

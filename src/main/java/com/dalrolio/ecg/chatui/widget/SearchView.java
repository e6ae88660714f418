/*
 * Wraps an appcompat SearchView found among this layout's inflated children and exposes a few of
 * its methods. After inflation it keeps the search field expanded and, when SwitchManager's
 * isSDKVersion180Enable flag is on, restyles the field's plate, icon and text. Every public method
 * forwards to the inner view, so none of them may be called before onFinishInflate has run.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.utils.UILibUtils;

import skin.support.widget.SkinCompatLinearLayout;

public class SearchView extends SkinCompatLinearLayout {

    private android.support.v7.widget.SearchView mSearchView;

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain a child with id ecg_chatui_search_view of the appcompat
        // SearchView type, or the cast and the later forwarding calls cannot work.
        mSearchView = (android.support.v7.widget.SearchView) findViewById(R.id.ecg_chatui_search_view);
        // Not iconified by default, so the text field stays shown instead of collapsing to an
        // icon.
        mSearchView.setIconifiedByDefault(false);
        setSearchViewParams();
    }

    /**
     * Finds appcompat's own child views by their library ids and adjusts them; the plate and icon
     * are skipped when their lookup returns null.
     */
    private void setSearchViewParams() {
        if (SwitchManager.get().isSDKVersion180Enable()) {
            View plateView = mSearchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
            if (plateView != null)
                plateView.setBackgroundColor(Color.TRANSPARENT);
            View searchIconView = mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
            if (searchIconView != null) {
                // The cast assumes the icon's parent inside the appcompat view is a LinearLayout.
                LinearLayout.LayoutParams searchIconLayoutParams = (LayoutParams) searchIconView
                        .getLayoutParams();
                searchIconLayoutParams.width = LayoutParams.WRAP_CONTENT;
                searchIconLayoutParams.leftMargin = UILibUtils.dp2px(
                        getContext(), 0.0F);
                searchIconView.setLayoutParams(searchIconLayoutParams);
            }
            EditText searchTextView = (EditText) mSearchView
                    .findViewById(android.support.v7.appcompat.R.id.search_src_text);
            LinearLayout.LayoutParams searchTextLayoutParams = (LayoutParams) searchTextView
                    .getLayoutParams();
            // A negative 6dp margin pulls the text field left toward the icon, whose own left
            // margin was just set to zero.
            searchTextLayoutParams.leftMargin = UILibUtils.dp2px(getContext(),
                    -6.0F);
            searchTextView.setHintTextColor(ContextCompat.getColor(getContext(),
                    R.color.ecg_chatui_chat_inputview_input_edit_text_hint_color));
        }
    }

    public void setQueryHint(CharSequence hint) {
        mSearchView.setQueryHint(hint);
    }

    public void setOnCloseListener(android.support.v7.widget.SearchView.OnCloseListener listener) {
        mSearchView.setOnCloseListener(listener);
    }

    public void setOnQueryTextListener(android.support.v7.widget.SearchView.OnQueryTextListener listener) {
        mSearchView.setOnQueryTextListener(listener);
    }

    public void setQuery(CharSequence query, boolean submit) {
        mSearchView.setQuery(query, submit);
    }

    /**
     * Overridden to clear focus on the inner search view only; the layout's own clearFocus is not
     * called.
     */
    @Override
    public void clearFocus() {
        mSearchView.clearFocus();
    }

    public void onActionViewCollapsed() {
        mSearchView.onActionViewCollapsed();
    }
}

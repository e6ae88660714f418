/*
 * Draws group headers for a RecyclerView backed by a BaseQuickAdapter, using a callback that
 * returns a GroupInfo for each data position. getItemOffsets leaves a header-height gap above the
 * first item of each group and a divider-height gap above every other item. onDraw then paints the
 * header bitmap and the group title into that gap. Both methods ask the same callback and apply
 * the same rule, so the space reserved matches the headers drawn. The group with id 5 gets no
 * header unless setShowLeaderSection(true) has been called.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;

public class SectionDecoration extends RecyclerView.ItemDecoration {


    private static final String TAG = "SectionDecoration";

    /**
     * Group id whose header is hidden unless the leader section is shown. The same rule appears in
     * both getItemOffsets and onDraw, so the two must change together.
     */
    public static final int leaderAllianceRank = 5;

    /**
     * While this is null, no offsets are set and nothing is drawn.
     */
    private GroupInfoCallback mCallback;

    private int mHeaderHeight;  //头部高度
    private int mDividerHeight; //分割线高度
    private int mTextMarginLeft;//headerBar里面的文字左边距
    private float mTextSize;
    private Rect mBounds;
    private BaseQuickAdapter mAdapter;

    private TextPaint mTextPaint; //headerBar文字的画笔
    private Bitmap mBitmap;//组头的指示条
    private Rect mBitmapRect;

    private boolean isShowLeaderSection;

    public SectionDecoration(Context context, GroupInfoCallback callback, BaseQuickAdapter adapter) {
        this.mCallback = callback;
        this.mAdapter = adapter;
        mDividerHeight = context.getResources().getDimensionPixelOffset(R.dimen.ecg_at_friend_item_divider_height);
        mHeaderHeight = context.getResources().getDimensionPixelOffset(R.dimen.ecg_at_friend_section_decoration_height);
        mTextMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.ecg_at_friend_section_decoration_text_marginLeft);
        mTextSize = context.getResources().getDimensionPixelOffset(R.dimen.ecg_at_friend_section_decoration_text_size);
        mBounds = new Rect();
        mTextPaint = new TextPaint();
        mTextPaint.setColor(context.getResources().getColor(R.color.ecg_at_friend_section_decoration_text_color));
        mTextPaint.setTextSize(mTextSize);
        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ecg_chatui_friend_at_divider);
        mBitmapRect = new Rect();
    }

    /**
     * The decoration is not invalidated here, so the new setting applies from the next layout and
     * draw pass.
     */
    public void setShowLeaderSection(boolean showLeaderSection) {
        this.isShowLeaderSection = showLeaderSection;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Adapter header views come before the data rows, so their count is subtracted to give the
        // callback a data index. With one header view, for example, adapter position 3 becomes
        // data position 2.
        int headViewNum = mAdapter.getHeaderLayoutCount();
        // Views that report a negative adapter position get no offset.
        if (position >= 0 && mCallback != null) {
            GroupInfo groupInfo = mCallback.getGroupInfo(position - headViewNum);
            // With the leader section shown, the first item of every group gets a header.
            // Otherwise the first item of every group except id 5 gets one, and the rest get only
            // the divider gap.
            boolean showTitle = isShowLeaderSection ? groupInfo != null && groupInfo.isFirstViewInGroup() : groupInfo != null && groupInfo.getGroupID() != leaderAllianceRank && groupInfo.isFirstViewInGroup();
            if (showTitle) { //每个分组的第一个显示
                outRect.top = mHeaderHeight;
            } else {
                outRect.top = mDividerHeight;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        int headViewNum = mAdapter.getHeaderLayoutCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            if (mCallback == null) {
                continue;
            }
            // The canvas state is saved and restored around each child, so one child's drawing
            // does not carry over to the next.
            c.save();
            GroupInfo groupInfo = mCallback.getGroupInfo(position - headViewNum);

            boolean showTitle = isShowLeaderSection ? groupInfo != null && groupInfo.isFirstViewInGroup() : groupInfo != null && groupInfo.getGroupID() != leaderAllianceRank && groupInfo.isFirstViewInGroup();
            if (showTitle) { //每个分组的第一个显示
                String groupName = groupInfo.getTitle();
                mBitmapRect.left = parent.getPaddingLeft();
                // The bitmap fills exactly the gap reserved by getItemOffsets: from header height
                // above the row's top down to that top, across the parent minus its padding.
                mBitmapRect.top = view.getTop() - mHeaderHeight; //上方有mHeaderHeight个，位移
                mBitmapRect.right = parent.getWidth() - parent.getPaddingRight();
                mBitmapRect.bottom = view.getTop();
                c.drawBitmap(mBitmap, null, mBitmapRect, null);
                mTextPaint.getTextBounds(groupName, 0, groupName.length(), mBounds);
                float dy = mBounds.height();
                // The baseline centers the text: the middle of the gap plus half the text height.
                // For a header of 40 and text bounds of 20, the baseline is bottom - 20 + 10,
                // which is 10 px above the row's top. mHeaderHeight / 2 is integer division, so an
                // odd height rounds down.
                c.drawText(groupName, mBitmapRect.left + mTextMarginLeft, mBitmapRect.bottom - mHeaderHeight / 2 + dy / 2, mTextPaint);
            }
            c.restore();
        }
    }

    public GroupInfoCallback getCallback() {
        return mCallback;
    }

    public void setCallback(GroupInfoCallback callback) {
        // Replacing the callback does not redraw; the new callback is used on the next layout and
        // draw.
        this.mCallback = callback;
    }

    public interface GroupInfoCallback {
        GroupInfo getGroupInfo(int position);
    }
}

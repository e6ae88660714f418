/*
 * Snaps a RecyclerView so that an item's leading edge lines up with the list's start padding,
 * instead of LinearSnapHelper's centre alignment. findSnapView picks the item to snap to, and
 * calculateDistanceToFinalSnap measures how far that item's start is from the padded start on each
 * scrollable axis. Layout managers that are not LinearLayoutManagers fall back to the parent's
 * centre snapping.
 */
package com.dalrolio.ecg.chatui.helper;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public class LeftLinearSnapHelper extends LinearSnapHelper {

    private final String TAG = "LeftLinearSnapHelper";

    /**
     * Each helper is created lazily from the first layout manager passed in, then reused for later
     * calls, whatever layout manager those calls pass.
     */
    private OrientationHelper mVerticalHelper;
    private OrientationHelper mHorizontalHelper;

    public LeftLinearSnapHelper(){

    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if(layoutManager instanceof LinearLayoutManager){
            if (layoutManager.canScrollHorizontally()) {
                return getStartView(layoutManager, getHorizontalHelper(layoutManager));
            } else {
                return getStartView(layoutManager, getVerticalHelper(layoutManager));
            }
        }else {
            return super.findSnapView(layoutManager);
        }

    }

    private int distanceToStart(View targetView, OrientationHelper helper) {
        Log.d(TAG,"getDecoratedStart: "+helper.getDecoratedStart(targetView));
        Log.d(TAG,"getStartAfterPadding: "+helper.getStartAfterPadding());
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mVerticalHelper == null) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }


    /**
     * Snapping is skipped when the last item is already fully visible, so the list can rest at its
     * end. Otherwise the first visible item wins if at least half of it still shows, and the next
     * item wins if not. Take an item 200 wide: ending at 120 meets the 100 threshold, so it is
     * chosen. Ending at 70 does not, so the item after it is chosen.
     */
    private View getStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
            int firstChild = linearLayoutManager.findFirstVisibleItemPosition();
            boolean isLastItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                    == layoutManager.getItemCount() - 1;
            if (firstChild == RecyclerView.NO_POSITION || isLastItem) {
                return null;
            }

            View child = layoutManager.findViewByPosition(firstChild);
            Log.d(TAG,"getDecoratedEnd: "+helper.getDecoratedEnd(child));
            Log.d(TAG,"getDecoratedMeasurement: "+helper.getDecoratedMeasurement(child));
            // The end > 0 check rules out a zero-size child, whose end of 0 would otherwise pass
            // the half-size test.
            if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2 && helper.getDecoratedEnd(child) > 0) {
                return child;
            } else {
                if (((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition()
                        == layoutManager.getItemCount() - 1) {
                    return null;
                } else {
                    return layoutManager.findViewByPosition(firstChild + 1);
                }
            }
        }

        return super.findSnapView(layoutManager);
    }
}

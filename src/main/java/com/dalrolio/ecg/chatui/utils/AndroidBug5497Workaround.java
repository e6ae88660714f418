/*
 * Resizes the activity's content area around the soft keyboard by padding its bottom. A
 * global-layout listener on the content FrameLayout compares the window's visible height with the
 * root view height on each layout pass. When more than a quarter of the root is hidden, it pads
 * the content by the hidden amount; otherwise it clears the padding and refocuses the fragment
 * view. When a fragment view is given, the listener follows that view's attach state.
 */
package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dalrolio.chat.log.SDKLog;

/**
 * 检测软键盘弹出，调整输入框高度
 * To use this class, simply invoke assistActivity() on an Activity that already has its content view set.
 */
@Deprecated
public class AndroidBug5497Workaround {

    private String TAG = "AndroidBug5497Workaround";
    private boolean keyBoardHasShow = false;

    private FrameLayout contentView;
    /**
     * Starts at 0, so the first layout pass always runs the resize check; after that, only a
     * change in visible height does.
     */
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams contentViewParams;
    private Activity activity;
    private View fragmentView;

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            possiblyResizeChildOfContent();
        }
    };


    /**
     * The activity's content view must already be set, and android.R.id.content is cast to
     * FrameLayout. The layout listener is registered here; with a fragment view it is removed when
     * that view is detached and added again when it is attached again.
     */
    private AndroidBug5497Workaround(Activity activity, View fragmentView) {
        this.activity = activity;
        contentView = (FrameLayout) activity.findViewById(android.R.id.content);
        contentViewParams = contentView.getLayoutParams();
        this.fragmentView = fragmentView;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        if (fragmentView != null) {
            fragmentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removing before adding leaves a single registration, even though the
                    // constructor already registered the listener before the first attach.
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                    contentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                }
            });
        }
    }

    public static AndroidBug5497Workaround assistActivity(Activity activity, View view) {
        return new AndroidBug5497Workaround(activity, view);
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int rootViewHeight = contentView.getRootView().getHeight();
            // heightDifference is the part of the root view outside the visible frame, including
            // whatever the keyboard covers.
            int heightDifference = rootViewHeight - usableHeightNow;
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "******************************");
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "resizeContent-heightDifference:" + heightDifference);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "resizeContent-usableHeightSansKeyboard:" + rootViewHeight);
            }
            // A quarter of the root height is the cut-off. With root 2000 and usable 1200, the
            // difference of 800 exceeds 500, so the content gets 800 px of bottom padding; usable
            // 1900 gives 100 and clears the padding.
            if (heightDifference > (rootViewHeight / 4)) {
                keyBoardHasShow = true;
                // keyboard probably just became visible
                contentView.setPadding(0,0,0,heightDifference);

            } else {
                contentView.setPadding(0,0,0,0);
                if(fragmentView!=null){
                    // Making the fragment view focusable in touch mode lets requestFocus move
                    // focus onto it once the keyboard is judged hidden.
                    fragmentView.setFocusableInTouchMode(true);
                    fragmentView.requestFocus();
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "isSoftInputShow-false-height:" + rootViewHeight);
                }
            }
            // Recorded only after handling, so repeated layout passes at the same height do
            // nothing.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        // The visible display frame leaves out areas covered by system windows such as the soft
        // keyboard, so its height shrinks when the keyboard opens.
        contentView.getWindowVisibleDisplayFrame(r);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "computeUsableHeight-r.top:" + r.top + ",r.bottom:" + r.bottom);
        }
        return (r.bottom - r.top);
    }


}

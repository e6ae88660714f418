package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dalrolio.chat.log.SDKLog;

import java.lang.ref.WeakReference;

/**
 * Adds bottom padding to the content view while the soft keyboard covers it. The instance is kept
 * alive by the fragment view and, while that view is attached, by the layout listener registered
 * on the view tree.
 */
public class KeyboardHelper {
	private String TAG = "KeyboardHelper";
	private View mContentView;
	/**
	 * Starts at 0, so the first layout pass always runs the check.
	 */
	private int mUsableHeightPrevious;
	// 当前Fragment的View引用
	private WeakReference<View> mFragmentViewRef;

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			possiblyResizeChildOfContent();
		}
	};

	public static void assistActivity(Activity activity, View fragmentView) {
		new KeyboardHelper(activity, fragmentView);
	}

	private KeyboardHelper(Activity activity, View fragmentView) {
		mContentView = activity.findViewById(android.R.id.content);
		mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
		// Held weakly so this helper does not keep a destroyed fragment view alive.
		mFragmentViewRef = new WeakReference<View>(fragmentView);
		// The layout listener goes with the fragment view: removed when it is detached, added again
		// when it is attached again.
		fragmentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
				mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
			}
		});
	}

	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		if (usableHeightNow != mUsableHeightPrevious) {
			int usableHeightSansKeyboard = mContentView.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			// More than a quarter of the root height hidden counts as keyboard shown. For example,
			// root 2000 and visible 1200 give a difference of 800, which is over 500.
			if (heightDifference > (usableHeightSansKeyboard / 4)) {
				// keyboard probably just became visible
				mContentView.setPadding(0, 0, 0, heightDifference);
			} else {
				// keyboard probably just became hidden
				mContentView.setPadding(0, 0, 0, 0);
				// Moving focus to the fragment view after the keyboard closes pulls it off the
				// input field.
				if (mFragmentViewRef.get() != null) {
					mFragmentViewRef.get().setFocusableInTouchMode(true);
					mFragmentViewRef.get().requestFocus();
				}
				if (SDKLog.isDebugLoggable()) {
					SDKLog.d(TAG, "isSoftInputShow-false-height:" + usableHeightSansKeyboard);
				}
			}
			mUsableHeightPrevious = usableHeightNow;
		}
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		mContentView.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top);
	}

}

/*
 * Shows one short toast, centred and raised, through a single static Toast. Each new message
 * cancels the previous toast first. Calls made off the main thread are posted to the main looper.
 */
package com.dalrolio.ecg.chatui.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.dalrolio.chat.log.SDKLog;

import skin.support.utils.ContextUtil;

/**
 * 进行 Toast 的统一管理
 *
 */
public class ToastUtil {
    /**
     * This field is only read or written on the main thread, so concurrent callers do not race on
     * it.
     */
    private static Toast toast;

    // 短时间显示 Toast
    public static void showShortToastCenter(final String message) {
        try {
            // A null or empty message shows nothing.
            if (TextUtils.isEmpty(message)) {
                return;
            }
            if (null != toast && isInMainThread()) {
                toast.cancel();
                toast = null;
            }
            if (isInMainThread()) {
                toast = Toast.makeText(ContextUtil.getAppContext(), null, Toast.LENGTH_SHORT);
                // With CENTER gravity, a negative y offset moves the toast 280 px above the centre
                // of the screen.
                toast.setGravity(Gravity.CENTER, 0, -280);
                toast.setText(message);
                toast.show();
            } else {
                // Off the main thread, the same cancel-and-replace steps run later on the main
                // looper, which is also where Toast.makeText is called.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != toast) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(ContextUtil.getAppContext(), null, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, -280);
                        toast.setText(message);
                        toast.show();
                    }
                });
            }
        } catch (Exception e) {
            SDKLog.e("ToastUtils", "showShortToastCenter-e:" + e.getMessage());
        }
    }

    private static boolean isInMainThread() {
        // The current thread is the main thread exactly when its looper is the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

}

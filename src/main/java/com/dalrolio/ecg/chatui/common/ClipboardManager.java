package com.dalrolio.ecg.chatui.common;

import android.content.ClipData;
import android.content.Context;

/**
 * Puts a message's text on the system clipboard.
 */
public class ClipboardManager {

    /** A view that decides what of its message is copied. */
    public interface CopyListener {
        CharSequence getCopyContent();
    }

    public static void copy(Context context, CopyListener listener) {
        if (listener != null) {
            copy(context, listener.getCopyContent());
        }
    }

    public static void copy(Context context, CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("message", text));
        }
    }
}

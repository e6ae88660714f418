/*
 * The setters only store values and return this for chaining. onCreate, which runs when the dialog
 * is first shown, reads the message and the single flag once and wires both buttons to the
 * listener. Setters called after that first show therefore leave the view as it is. Neither button
 * dismisses the dialog here; closing it on a click is up to the listener.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;

/**
 * Debug dialog of the actionbar: shows a text with a "copy" (positive) and a "close" (negative)
 * button; a single dialog shows only the positive one.
 */
public class UserInfoDialog extends Dialog {

    private String message;
    private boolean isSingle;
    private OnClickBottomListener onClickBottomListener;

    public UserInfoDialog(Activity activity) {
        // Uses the SDK's CustomDialog style instead of the default dialog theme.
        super(activity, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_dialog_user_info);
        // Touching outside cancels the dialog, which is the only way to close it without the
        // listener, even in single mode.
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.ecg_user_info_message)).setText(message);
        TextView positive = findViewById(R.id.ecg_user_info_positive);
        TextView negative = findViewById(R.id.ecg_user_info_negative);
        // GONE also frees the button's layout space, yet its click listener is still set below.
        negative.setVisibility(isSingle ? View.GONE : View.VISIBLE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks do nothing and the dialog stays open.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
            }
        });
    }

    /**
     * Takes effect only if called before the dialog is first shown, since onCreate reads the
     * message once.
     */
    public UserInfoDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public UserInfoDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }

    public UserInfoDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}

/*
 * A side-anchored dialog that serves three chat-group screens: new group, rename group and quit
 * group. Callers configure it through chained setters before show; the setters only store values.
 * Android runs onCreate on the first show: it sizes the window, looks up the views, reveals those
 * the chosen type needs, fills in any supplied texts and wires both buttons to the listener. The
 * views are refreshed only inside onCreate, so setter calls made after the dialog has been created
 * do not reach the screen. Neither button closes the dialog, so the listener is responsible for
 * dismissing it.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.widget.InputEditText;

import skin.support.utils.ContextUtil;

public class CommonDialog extends Dialog {

    /**
     * The type field is an int with default 0, so a dialog whose type is never set behaves as
     * DIALOG_TYPE_NEW_GROUP.
     */
    public static final int DIALOG_TYPE_NEW_GROUP = 0;
    public static final int DIALOG_TYPE_RENAME_GROUP = 1;
    public static final int DIALOG_TYPE_QUIT_GROUT = 2;

    private int dialogType;
    private String dialogTitle;
    private String positive;
    private String negtive;
    private String dialogContent;
    private TextView tvTitle;
    private TextView tvContent;
    private InputEditText inputEditText;
    private OuterStrokeTextView btnNegative;
    private OuterStrokeTextView btnPositive;
    public OnButtonClickListener onButtonClickListener;

    private final Context context;


    /**
     * The CustomDialog style gives the window its base theme; the context is kept for colour
     * lookups in initView.
     */
    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_common_dialog);
        Window window = getWindow();

        // Removing the decor padding lets the content fill the full computed width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();

        // The width is a resource fraction of the real screen width, and which fraction applies
        // depends on the orientation of the ChatCommonManager activity. With base 1, getFraction
        // returns the plain fraction, so a real width of 2000 px and a fraction of 40% give 800
        // px.
        lp.width = (int) (UILibUtils.isActivityLandscape(ChatCommonManager.getInstance().getActivity()) ? UILibUtils.getScreenRealWidth(getContext()) * ContextUtil.getAppContext().getResources().getFraction(R.fraction.landscape_chat_width, 1, 1) : UILibUtils.getScreenRealWidth(getContext()) * ContextUtil.getAppContext().getResources().getFraction(R.fraction.portraint_chat_width, 1, 1));

        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // START places the panel on the leading edge, which is the left in left-to-right layouts,
        // at full height.
        window.setGravity(Gravity.START);
        setCanceledOnTouchOutside(true);

        // initView must run first because refreshView and initEvent use the views it finds.
        initView();
        refreshView();
        initEvent();
    }

    private void initView() {
        btnNegative = findViewById(R.id.btn_nagative);
        btnPositive = findViewById(R.id.btn_positive);

        tvTitle = findViewById(R.id.tv_new_group_title);
        tvContent = findViewById(R.id.tv_new_group_conent);
        inputEditText = findViewById(R.id.ecg_chatui_input_edit);

        // This code only ever sets views to VISIBLE and never hides any, so each view keeps its
        // layout visibility unless its type reveals it here.
        if (dialogType == DIALOG_TYPE_NEW_GROUP) {
            tvTitle.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.VISIBLE);
        }

        if (dialogType == DIALOG_TYPE_RENAME_GROUP) {
            tvTitle.setVisibility(View.VISIBLE);
            inputEditText.setVisibility(View.VISIBLE);
        }
        if (dialogType == DIALOG_TYPE_QUIT_GROUT) {
            tvContent.setVisibility(View.VISIBLE);
        }

        // Rename and quit switch the positive button to the green style; new group keeps the
        // layout's look.
        if (dialogType == DIALOG_TYPE_RENAME_GROUP || dialogType == DIALOG_TYPE_QUIT_GROUT) {
            btnPositive.setBackgroundResource(R.drawable.ecg_chatui_button_bg_green);
            btnPositive.setTextColor(context.getResources().getColor(R.color.ecg_new_group_dialog_ok_color));
            btnPositive.setOutlineColor(context.getResources().getColor(R.color.ecg_new_group_dialog_ok_stroke));
        }

        TypeFaceUtil.setTypeface(tvTitle, "fonts/DroidSansFallbackBd.ttf");
        TypeFaceUtil.setTypeface(tvContent, "fonts/DroidSansFallback.ttf");
        TypeFaceUtil.setTypeface(btnNegative, "fonts/DroidSansFallbackBd.ttf");
        TypeFaceUtil.setTypeface(btnPositive, "fonts/DroidSansFallbackBd.ttf");
    }

    private void initEvent() {

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onPositiveClick();
                }
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onNegtiveClick();
                }
            }
        });
    }

    private void refreshView() {
        // A non-empty title is shown whatever the type, including quit, which would otherwise
        // leave it unrevealed. A null or empty string leaves the layout's own text in place.
        if (tvTitle != null && !TextUtils.isEmpty(dialogTitle)) {
            tvTitle.setText(dialogTitle);
            tvTitle.setVisibility(View.VISIBLE);
        }

        if (tvContent != null && !TextUtils.isEmpty(dialogContent)) {
            tvContent.setText(dialogContent);
        }

        if (btnPositive != null && !TextUtils.isEmpty(positive)) {
            btnPositive.setText(positive);
        }

        if (btnNegative != null && !TextUtils.isEmpty(negtive)) {
            btnNegative.setText(negtive);
        }
    }

    /**
     * The method name onNegtiveClick is part of this interface, so any rename has to be made in
     * every implementer as well.
     */
    public interface OnButtonClickListener {
        void onNegtiveClick();

        void onPositiveClick();
    }

    public CommonDialog setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
        return this;
    }

    /**
     * Returns null until onCreate has run; after that it returns the field for every type, but the
     * field is only visible for rename.
     */
    public InputEditText getInputEditText() {
        return inputEditText;
    }

    public CommonDialog setDialogType(int dialogType) {
        this.dialogType = dialogType;
        return this;
    }

    public CommonDialog setDialogContent(String dialogContent) {
        this.dialogContent = dialogContent;
        return this;
    }

    public CommonDialog setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        return this;
    }

    public CommonDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public CommonDialog setNegative(String negative) {
        this.negtive = negative;
        return this;
    }
}

/*
 * Title bar for the chat screens: once inflated it binds its child views and offers setters that
 * switch between a left and a centred title and show or hide the add, detail, close and
 * auto-translate buttons. One click listener passed to setOnClickListener is shared by the back
 * and right-hand buttons, so callers tell them apart by view id. The centred title instead drives
 * a hidden gesture: four taps within four seconds may upload the local database and open a dialog
 * of app, device, user and SDK details that can be copied. Both actions depend on remote switches.
 */
package com.dalrolio.ecg.chatui.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.AppHelper;
import com.dalrolio.chat.common.helper.DeviceHelper;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.SDKInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.dialog.UserInfoDialog;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;

import java.util.HashMap;
import java.util.Map;

import skin.support.constraint.SkinCompatConstraintLayout;

/**
 * 聊天标题栏
 */
public class Actionbar extends SkinCompatConstraintLayout {

    private FrameLayout mBackView;// 返回
    private FrameLayout mCloseView;
    private TextView mTitleView;
    private TextView mCenterTitleView;//居中表头
    private FrameLayout mAddView;//加号
    private FrameLayout mDetailView;//设置
    private ImageView mTranslateNoView;

    private View mChatActionbar;
    private FrameLayout mFlTranslate;
    private ImageView mIvClose;
    public Actionbar(Context context) {
        super(context);
    }

    public Actionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Actionbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation, so fields are bound here; setters called before
        // this point would find them null.
        initView();
        init();
    }

    private void initView() {
        mBackView = findViewById(R.id.ecg_chatui_actionbar_back);
        mTitleView = findViewById(R.id.ecg_chatui_actionbar_title);
        mCenterTitleView = findViewById(R.id.ecg_actionbar_center_title);
        mAddView = findViewById(R.id.ecg_chatui_actionbar_add);
        mDetailView = findViewById(R.id.ecg_chatui_actionbar_detail);
        mCloseView = findViewById(R.id.ecg_chatui_actionbar_close);
        mTranslateNoView = findViewById(R.id.ecg_iv_auto_trans_no);
        mFlTranslate = findViewById(R.id.ecg_fl_auto_trans);
        mChatActionbar = findViewById(R.id.ecg_chatui_actionbar);
        mIvClose = findViewById(R.id.ecg_actionbar_close_iv);
    }

    private void init() {
    }

    public void setTitle(int res) {
        mTitleView.setText(res);
    }

    public void setTitle(CharSequence text) {
        mTitleView.setText(text);
    }

    /**
     * 设置在actionbar中间显示的文字
     *
     * @param text
     */
    public void setCenterTitle(CharSequence text) {
        // The centred and left titles are exclusive: showing the centred one removes the left one
        // from layout with GONE.
        mCenterTitleView.setVisibility(VISIBLE);
        mTitleView.setVisibility(GONE);
        mCenterTitleView.setText(text);
        // A bundled bold font asset is applied on each call.
        TypeFaceUtil.setTypeface(mCenterTitleView, "fonts/DroidSansFallbackBd.ttf");
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void setAddEnable(boolean enable) {
        mAddView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setDetailEnable(boolean enable) {
        mDetailView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setCloseEnable(boolean enable) {
        mCloseView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setCloseViewDrawable(int resId) {
        mIvClose.setImageResource(resId);
    }

    /**
     * 设置自动翻译按钮是否显示
     *
     * @param visible
     */
    public void setAutoTranslateVisibility(boolean visible) {
        mFlTranslate.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * @param enable 设置chatActionBar 是否显示
     */
    public void setActionBarEnable(boolean enable) {
        mChatActionbar.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setAutoTranslateEnable(boolean enable) {
        // The translate button is always shown; the flag only toggles the "no" marker, and
        // INVISIBLE keeps its layout space so the button does not shift.
        mFlTranslate.setVisibility(VISIBLE);
        if (enable) {
            mTranslateNoView.setVisibility(INVISIBLE);
        } else {
            mTranslateNoView.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏右侧菜单按钮
     */
    public void hideRightMenu() {
        mAddView.setVisibility(GONE);
        mDetailView.setVisibility(GONE);
        mCloseView.setVisibility(GONE);
        mFlTranslate.setVisibility(GONE);
    }

    /**
     * 显示右侧菜单按钮，isDetail为true时显示详情按钮，否则显示加号按钮
     */
    public void showRightMenu(boolean isDetail) {
        // Only one of detail or add is made visible; the other keeps whatever visibility it had,
        // while close and translate are always shown.
        if (isDetail) {
            mDetailView.setVisibility(VISIBLE);
        } else {
            mAddView.setVisibility(VISIBLE);
        }
        mCloseView.setVisibility(VISIBLE);
        mFlTranslate.setVisibility(VISIBLE);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // super is not called, so the bar itself never receives this listener; only its child
        // buttons do.
        mAddView.setOnClickListener(onClickListener);
        mDetailView.setOnClickListener(onClickListener);
        mBackView.setOnClickListener(onClickListener);
        mCloseView.setOnClickListener(onClickListener);
        mFlTranslate.setOnClickListener(onClickListener);
        // The centred title ignores the given listener and feeds the tap counter instead.
        mCenterTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                continuousClick();
            }
        });
    }

    // 4秒内连续点击标题4次时上传数据库并显示调试信息
    private void continuousClick() {
        // Example: taps at 0, 1000, 2000 and 3500 ms trigger on the fourth (3500 < 4000); taps at
        // 0, 2000, 3000 and 4500 ms do nothing.
        count++;
        if (count == 1) {
            firstClickTime = System.currentTimeMillis();
        }
        if (count == 4) {
            if (System.currentTimeMillis() - firstClickTime < 4000) {
                if (SwitchManager.get().isSDKVersion170Enable()) {
                    // The database upload runs only when this switch is on, independently of the
                    // dialog switch below.
                    ChatApiManager.getInstance().getFileTransfer().uploadDB(true);
                }
                boolean isDialogEnable = SwitchManager.get().isEnable("debug_online_info");
                // The dialog needs both a current activity and the debug_online_info switch.
                if (ChatCommonManager.getInstance().getActivity()!=null&&isDialogEnable)
                    initDialog(ChatCommonManager.getInstance().getActivity());
            }
            // The counter resets after every fourth tap, fast or not, so the next tap starts a new
            // window.
            firstClickTime = 0;
            count = 0;
        }
    }

    /**
     * Tap-gesture state shared between calls of continuousClick.
     */
    private long firstClickTime;
    private int count = 0;

    public ImageView getmIvClose() {
        return mIvClose;
    }

    private void initDialog(Activity activity) {
        UserInfoDialog dialog = new UserInfoDialog(activity);
        Map<String, String> info = new HashMap<>();
        // Any exception stops filling the map; entries already added are kept and later ones are
        // missing from the dialog.
        try {
            info.put("appInfo", JSONHelper.toJson(AppHelper.getAppInfo(activity, ChatCommonManager.getInstance().getAppId())));
            info.put("deviceInfo", JSONHelper.toJson(DeviceHelper.getDeviceInfo(ChatCommonManager.getInstance().getDeviceId())));
            info.put("userInfo", JSONHelper.toJson(ChatCommonManager.getInstance().getUser()));
            info.put("sdkData", JSONHelper.toJson(new SDKInfo(230)));
        } catch (Exception e) {

        }
        StringBuilder sb = new StringBuilder();
        // HashMap order is unspecified, so sections may appear in any order; each is key,
        // full-width colon, JSON, then a blank line.
        for (Map.Entry<String, String> entry : info.entrySet()) {
            sb.append(entry.getKey()).append("：").append(entry.getValue()).append("\n\n");
        }
        String message = sb.toString();
        dialog.setMessage(message)
                .setSingle(false)
                .setOnClickBottomListener(new UserInfoDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {//copy
                        // The whole dialog text is copied as plain text before closing.
                        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("ecksdk", message));
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();
    }
}

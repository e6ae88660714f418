/*
 * Abstract base for the chat UI screens that fixes the lifecycle order subclasses rely on.
 * onCreate prepares the skin and lets the subclass set its layout in createView. It then runs init
 * (initDataWithState, initActionbarView, initView), registers the activity weakly with GameHelper,
 * and creates a fresh CompositeDisposable before calling initData, so subscriptions made there
 * have a container that onDestroy disposes. onNewIntent reruns init with no saved state. In
 * landscape, screens get no transition animation, trimmed action bar buttons, and an onStop that
 * either finishes the page or exits the whole chat, depending on whether the user pressed back.
 */
package com.dalrolio.ecg.chatui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chatui.language.Language;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.UserInfoManger;
import com.dalrolio.ecg.chatui.dynamic.DynamicUIManager;
import com.dalrolio.ecg.chatui.utils.AndroidBug5497Workaround;
import com.dalrolio.ecg.chatui.utils.ContextUtil;
import com.dalrolio.ecg.chatui.utils.GameHelper;
import com.dalrolio.ecg.chatui.utils.LandScapeUtil;
import com.dalrolio.ecg.chatui.utils.NavigationUtil;
import com.dalrolio.ecg.chatui.utils.NotchUtil;
import com.dalrolio.ecg.chatui.utils.ScreenDensityUtil;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.widget.Actionbar;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.Locale;

import skin.support.annotation.Skinable;

/**
 * 控制每个Activity的生命周期
 */

@Skinable
public abstract class BaseActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";
    protected Actionbar mActionbar;
    private EditText editText;//chatUI输入框布局
    /**
     * Set by the action bar back button and by the hardware back key; in landscape, onStop reads
     * it to choose between finishing this page and exiting the chat.
     */
    public boolean isBackActivityByUserClick;//判断是不是安卓手机默认返回按钮或返回按钮点击
    /**
     * Receives the saved state on first creation and null when called from onNewIntent; it runs
     * before the action bar and views are set up.
     */
    protected abstract void initDataWithState(Bundle savedInstanceState);

    /**
     * Must call setContentView, because every later findViewById in onCreate depends on the layout
     * being in place.
     */
    protected abstract void createView();

    protected abstract void initView();

    /**
     * Called after mDisposable is created, so it may add subscriptions to it.
     */
    protected abstract void initData();
    /**
     * Recreated in onCreate and disposed in onDestroy, which cancels whatever a subclass added.
     */
    protected CompositeDisposable mDisposable;
    String fontPath = "fonts/ARIAL.TTF";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        DynamicUIManager.getInstance().checkSkinInit(getApplicationContext());
        super.onCreate(savedInstanceState);
        editText = findViewById(R.id.ecg_chatui_input_edit);
        if (UILibUtils.isWalkingDeadChannel()){
            TypeFaceUtil.replaceSystemDefaultFont(getApplicationContext(), fontPath);
        }
        LandScapeUtil.setScreenIfLandscape(this);
        createView();
        init(savedInstanceState);
        // Passing a WeakReference lets the activity be garbage-collected even while GameHelper
        // holds the reference.
        GameHelper.getInstance().addActivity(new WeakReference<>(this));
        initDisposable();
        initData();
        setViewsIfLandscape();
        NavigationUtil.avoidVirtualNavigationBarCoverLayout(this);
        NotchUtil.notchAdapt(this);
        AndroidBug5497Workaround.assistActivity(this, editText);
        if (UILibUtils.isWalkingDeadChannel()){
            // Relies on init having already run initActionbarView, which assigns mActionbar.
            TypeFaceUtil.setDroidSansFallbackBdTypeface(mActionbar.getTitleView());
        }

        // Applies the user's language to the application context's resources rather than this
        // activity's, after the views are built.
        initLanguage(UserInfoManger.get().getLanguage(),ContextUtil.getAppContext().getResources());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so initDataWithState, called with null
        // state, rereads the extras; GroupMemberActivity, for example, picks up the new
        // conversation id this way.
        setIntent(intent);
        init(null);
    }

    private void init(Bundle savedInstanceState) {
        initDataWithState(savedInstanceState);
        initActionbarView();
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here cancels pending work such as GroupMemberActivity's group query, so its
        // result is not delivered to a destroyed screen.
        clearDisposable();
    }

    /**
     * The transition is set right after super.finish: none in landscape, and a slide to the right
     * in portrait.
     */
    @Override
    public void finish() {
        super.finish();
        if (UILibUtils.isActivityLandscape(this)) {
           overridePendingTransition(0, 0);
        } else {
           overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    protected void onBack() {
        finish();
    }

    private void onAdd() {

    }

    protected void onDetail() {

    }

    /**
     * Uses the same exit that onStop takes in landscape when the page is left without pressing
     * back.
     */
    protected void onClose() {
        GameHelper.getInstance().exit();
    }

    /**
     * A single listener dispatches by the clicked view's id, and the back branch marks the exit as
     * user-initiated before finishing. Subclasses that override this method to set a title must
     * call super first, since mActionbar is assigned here.
     */
    protected void initActionbarView() {
        mActionbar = findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ecg_chatui_actionbar_detail) {
                    onDetail();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_add) {
                    onAdd();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_back) {
                    isBackActivityByUserClick = true;
                    finish();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_close) {
                    onClose();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        //横屏下：用户点击返回时关闭当前页面，否则关闭整个聊天界面
        if (UILibUtils.isActivityLandscape(this)) {
            if (isBackActivityByUserClick) finish();
            else GameHelper.getInstance().exit();
        }
    }

    /**
     * 点击安卓手机默认返回按钮时，标记为用户返回并执行finish方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            isBackActivityByUserClick = true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Disposes any previous container before replacing it, so earlier subscriptions are not left
     * running.
     */
    private void initDisposable() {
        clearDisposable();
        mDisposable = new CompositeDisposable();
    }

    protected void setActionbar(CharSequence title){
        if(mActionbar != null){
            mActionbar.setTitle(title);
        }
    }
    private void clearDisposable() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * Runs only in landscape, after initData. The add and detail buttons are hidden when
     * isPx6Channel or isCrimeCityChannel is true. The close button is hidden only for
     * isPx6Channel, which shows the separate close row instead and wires its icon to onClose.
     */
    private void setViewsIfLandscape(){
        if (UILibUtils.isActivityLandscape(BaseActivity.this)){
            View mActionbar_add = findViewById(R.id.ecg_chatui_actionbar_add);
            View mActionbar_detail = findViewById(R.id.ecg_chatui_actionbar_detail);
            View mActionbar_close = findViewById(R.id.ecg_chatui_actionbar_close);
            LinearLayout ll_chat_close = findViewById(R.id.ll_chat_close);
            ImageView iv_chat_close = findViewById(R.id.iv_chat_close);
            /**
             * crime city chatUI menu actionbar add & detail view code start
             */
            if (UILibUtils.isPx6Channel() || UILibUtils.isCrimeCityChannel()) {
                //px6,crimecity不显示添加按钮
                if (mActionbar_add != null){
                    mActionbar_add.setVisibility(View.GONE);
                }
            }
            //px6,crimecity不显示顶部menu
            if (UILibUtils.isPx6Channel() || UILibUtils.isCrimeCityChannel()) {
                if (mActionbar_detail != null){
                    mActionbar_detail.setVisibility(View.GONE);
                }
            }
            if (UILibUtils.isPx6Channel() && mActionbar_close != null){
                mActionbar_close.setVisibility(View.GONE);
            }
            if (UILibUtils.isPx6Channel() && ll_chat_close != null){
                ll_chat_close.setVisibility(View.VISIBLE);
                iv_chat_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClose();
                    }
                });
            }
            /**
             * crime city chatUI menu actionbar add & detail view code end
             */
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources resets the font scale before super handles the configuration
        // change.
        if (newConfig.fontScale != 1.0f){
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * When the system font scale differs from 1.0, the configuration is replaced with defaults so
     * that text ignores the user's font size setting; the custom density is reapplied on every
     * call.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1.0f){
            android.content.res.Configuration configuration = new android.content.res.Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        }
        ScreenDensityUtil.setCustomDensity(resources);
        return resources;
    }

    /**
     * Maps the Language to a Locale and writes it with setLocale on API 17 and newer, or through
     * the public locale field on older versions.
     */
    private void initLanguage(Language language, Resources resources) {
        Locale locale = Language.from(language);
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        SDKLog.d(TAG,"initLanguage:"+locale.getDisplayName());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}

/*
 * Runs a fixed lifecycle template for chat UI fragments. onCreateView sets the theme and calls
 * onFragmentCreate before createView, and onViewCreated wires the actionbar, initView, keyboard
 * handling, locale and finally initData. Several callbacks decide whether the fragment is shown or
 * hidden; showing registers it as FragmentUtil's current fragment and calls onQueryData. Back-key
 * handling and actionbar clicks route through onBack, onClose and onAdd, and a static counter
 * tracks how many instances are started.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Fragment;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.dialog.MenuPopWindow;
import com.dalrolio.ecg.chatui.language.Language;
import com.dalrolio.ecg.chatui.utils.AndroidBug5497Workaround;
import com.dalrolio.ecg.chatui.utils.FragmentUtil;
import com.dalrolio.ecg.chatui.utils.KeyboardHelper;
import com.dalrolio.ecg.chatui.utils.SPUtil;
import com.dalrolio.ecg.chatui.utils.ScreenDensityUtil;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.widget.Actionbar;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;

import skin.support.utils.ContextUtil;

public abstract class BaseFragment extends Fragment implements View.OnAttachStateChangeListener {

    private static final String TAG = "BaseFragment";

    /**
     * Argument keys for the channel type and id bundle, as filled by
     * ChatChannelFragment.newInstance.
     */
    public static final String TYPE = "channel_type";
    public static final String ID = "channel_id";
    public TextView mActionBarTitle;
    /**
     * Set in onCreateView and never reset; isFragmentShow is false until a view has been created.
     */
    private boolean mCreateView = false;
    public boolean mFragmentShow = false;
    protected Actionbar mActionbar;
    /**
     * Recreated on each onViewCreated and disposed before replacement and in onDestroy; subclasses
     * add their subscriptions here.
     */
    public CompositeDisposable mDisposable;

    public static final int pageCount = 20;
    public static final int MIN_COUNT = 20;

    /**
     * Shared by all subclasses: onStart adds one and onStop removes one, so two started fragments
     * give 2.
     */
    public static int sCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentUtil.get().onCreate(getActivity(), savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The theme is applied before createView, so subclass layouts are inflated after the theme
        // change.
        getActivity().setTheme(R.style.ChatUITTheme);
        mCreateView = true;
        // Runs before the view exists, with the saved state, so subclasses can set up child
        // fragments or state that createView relies on.
        onFragmentCreate(savedInstanceState);
        TypeFaceUtil.replaceSystemDefaultFont(getActivity(), "fonts/ARIAL.TTF");
        // Font scale and density are adjusted before inflation, so createView sees the adjusted
        // metrics.
        setResources();
        View view = createView(inflater, container, savedInstanceState);
        return view;
    }

    public void recordState() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBarTitle = view.findViewById(R.id.ecg_chatui_actionbar_title);

        // The disposable must exist before initView and initData, which may add subscriptions to
        // it.
        initDisposable();
        // Must precede initView and setViewsIfLandscape, because both use mActionbar, and
        // subclasses such as ChatChannelFragment call it in initView.
        initActionbarView(view);
        initView(view);
        // Lets onViewAttachedToWindow re-run the show or hide decision each time the view is
        // attached.
        view.addOnAttachStateChangeListener(this);
        setViewsIfLandscape(view);
        // With the view-tree-observer switch on, the back-key listener is attached once here in
        // portrait; with it off, onResume attaches it instead.
        if (SwitchManager.get().isViewTreeObserverOp()) {
            if (UILibUtils.isActivityPortrait(getActivity())) {
                getView().setOnKeyListener(mOnKeyListener);
            }
        }
        try {
            String simpleName = getClass().getSimpleName();
            // The keyboard resize helper is skipped only for these two class names, matched by
            // simple name, so renaming those classes changes this behavior.
            if (simpleName.equals("ChatChannelFragment")
                    || simpleName.equals("CustomFragment")) {
                //nothing to do
            } else {
                if (SwitchManager.get().isViewTreeObserverOp()) {
                    KeyboardHelper.assistActivity(getActivity(), getView());
                } else {
                    AndroidBug5497Workaround.assistActivity(getActivity(), getView());
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, getClass().getSimpleName() + "-onViewCreated:" + e.getMessage());
        }
        if (mActionbar != null) {
            TypeFaceUtil.setTypeface(mActionbar.getTitleView(), "fonts/DroidSansFallbackBd.ttf");
        }

        // Applies the friend manager's language to the application resources after the views are
        // built; initData runs last.
        initLanguage(ChatApiManager.getInstance().getFriendManager().getLanguage(),
                ContextUtil.getAppContext().getResources());

        initData();
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (isFragmentShow()) {
            onFragmentShow();
        } else if (isVisible()) {
            onFragmentHide();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The key listener is cleared here only in the view-tree-observer mode, in which
        // onViewCreated set it.
        if (SwitchManager.get().isViewTreeObserverOp()) {
            if (getView() != null) {
                getView().setOnKeyListener(null);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        sCount++;
    }

    @Override
    public void onStop() {
        super.onStop();
        sCount--;
    }

    /**
     * Disposes the previous composite first, so subscriptions tied to an earlier view do not
     * outlive it.
     */
    private void initDisposable() {
        clearDisposable();
        mDisposable = new CompositeDisposable();
    }

    protected void setActionbar(CharSequence title) {
        if (mActionbar != null) {
            mActionbar.setTitle(title);
        }
    }


    private void clearDisposable() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFragmentShow()) {
            onFragmentShow();
        } else if (isVisible()) {
            onFragmentHide();
        }

        // In portrait, the root view is given focus so that its OnKeyListener receives the back
        // key.
        if (UILibUtils.isActivityPortrait(getActivity())) {
            if (getView() != null) {
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                if (!SwitchManager.get().isViewTreeObserverOp()) {
                    getView().setOnKeyListener(mOnKeyListener);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A true hint calls onFragmentShow directly, even if the view is not yet created;
        // onFragmentShow guards getView but still calls onQueryData.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onFragmentShow();
        } else if (isVisible()) {
            onFragmentHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentHide();
        } else {
            onFragmentShow();
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, getClass().getSimpleName() + ",onHiddenChanged:" + hidden);
        }
    }

    protected boolean isFragmentShow() {
        return mCreateView && getUserVisibleHint() && isVisible();
    }

    /**
     * Can fire several times for one appearance, from onResume, attach, the hint and
     * onHiddenChanged, so onQueryData must tolerate repeated calls. The fragment recorded here is
     * what onBack and the auto-translate toggle read back.
     */
    public void onFragmentShow() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, getClass().getSimpleName() + ", onFragmentShow()");
        }
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
        }
        mFragmentShow = true;
        FragmentUtil.get().setNowFragment(BaseFragment.this);
        onQueryData();
    }

    protected boolean isFragmentHide() {
        return !isFragmentShow();
    }

    protected void onFragmentHide() {
        mFragmentShow = false;
        // The title view is only passed to hideKeyboard as an anchor view.
        UILibUtils.hideKeyboard(getActivity(), mActionBarTitle);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onQueryData();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void onFragmentCreate(Bundle savedInstanceState);

    /**
     * Returns early when the layout has no actionbar, which is why later uses of mActionbar check
     * it for null. The click handler dispatches on the clicked view's id.
     */
    protected void initActionbarView(View view) {
        mActionbar = view.findViewById(R.id.ecg_chatui_actionbar);
        if (mActionbar == null) {
            return;
        }
        mActionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ecg_chatui_actionbar_detail) {
                    onDetail();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_add) {
                    onAdd(view);
                } else if (v.getId() == R.id.ecg_chatui_actionbar_back) {
                    onBack();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_close) {
                    onClose();
                } else if (v.getId() == R.id.ecg_fl_auto_trans) {
                    // The toggle inverts the stored auto_translate flag, for example false to
                    // true, updates the actionbar, stores the value and marks it as a user choice.
                    // autoMultiTranslate runs only when the flag turns on and the current fragment
                    // is a BaseChatFragment.
                    if (SwitchManager.get().isAutoTranslateEnable()) {
                        boolean autoTrans = !SPUtil.getBoolean("auto_translate");
                        mActionbar.setAutoTranslateEnable(autoTrans);
                        SPUtil.setBoolean("auto_translate", autoTrans);
                        SPUtil.setBoolean("auto_translate_user_setting", true);
                        Fragment fragment = FragmentUtil.get().getNowFragment();
                        if (fragment instanceof BaseChatFragment) {
                            if (autoTrans) {
                                ((BaseChatFragment) fragment).autoMultiTranslate();
                            }
                        }
                    }
                }
            }
        });
    }

    private void onAdd(View view) {
        // With this switch on, a popup menu is shown; otherwise a FriendChoiceFragment replaces
        // this one.
        if (SwitchManager.get().isSDKVersion180Enable()) {
            if (getActivity() != null) {
                MenuPopWindow window = new MenuPopWindow(getActivity());
                View parent = view.findViewById(R.id.ecg_chatui_actionbar_add);
                int menuWidth = (int) getResources().getDimension(R.dimen.ecg_chatui_menu_popup_width);
                int xOff = 0;
                if (UILibUtils.isActivityLandscape(getActivity())) {
                    // The offset is the screen width times the chat panel's width fraction minus
                    // the menu width, which puts the menu's right edge at the panel's edge: 1000
                    // px × 0.5 − 300 gives xOff 200, so the menu spans 200 to 500.
                    xOff = (int) (UILibUtils.getScreenRealWidth(getActivity()) * ContextUtil.getAppContext().getResources().getFraction(R.fraction.landscape_chat_width, 1, 1)) - menuWidth;
                } else {
                    xOff = (int) (UILibUtils.getScreenRealWidth(getActivity()) * ContextUtil.getAppContext().getResources().getFraction(R.fraction.portraint_chat_width, 1, 1)) - menuWidth;
                }
                int yOff = getActivity().getResources().getDimensionPixelSize(R.dimen.ecg_menu_popup_marginTop);
                window.showAtLocation(parent, Gravity.TOP | Gravity.START, xOff, yOff);
            }

        } else {
            FriendChoiceFragment fragment = FriendChoiceFragment.newInstance(null, 0);
            FragmentUtil.get().switchFragment(getFragmentManager(), BaseFragment.this, fragment);
        }
    }

    protected void onDetail() {
    }

    /**
     * When the current chat fragment is showing its friend @ picker, back only closes the picker
     * and nothing is popped. Otherwise the keyboard is hidden and FragmentUtil pops the stack, and
     * the back-stack count is logged before and after.
     */
    protected void onBack() {
        Fragment fragment = FragmentUtil.get().getNowFragment();
        if (fragment instanceof BaseChatFragment) {
            if (((BaseChatFragment) fragment).isShowFriendAtChoice) {
                ((BaseChatFragment) fragment).hideFriendAtChoice();
                return;
            }
        }
        UILibUtils.hideKeyboard(this.getActivity(), mActionBarTitle);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onBack()-before-getBackStackEntryCount:" + (getFragmentManager() != null ? getFragmentManager().getBackStackEntryCount() : 0));
        }
        FragmentUtil.get().onBackStack(BaseFragment.this);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onBack()-afater-getBackStackEntryCount:" + (getFragmentManager() != null ? getFragmentManager().getBackStackEntryCount() : 0));
        }
    }

    /**
     * Closes the whole fragment stack, and when the switch is on, reports to the game side that
     * the chat UI is closed.
     */
    protected void onClose() {
        UILibUtils.hideKeyboard(getActivity(), mActionbar);
        FragmentUtil.get().onCloseStack();
        if (SwitchManager.get().isNotifyGameChatUIStatus()) {
            UnityManager.get().getAPI().notifyChatUIStatus(false);
        }
    }

    private final View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN of the back key is consumed and triggers onBack; every other event,
            // including the matching ACTION_UP, returns false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBack();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Acts only in landscape. The Px6 and CrimeCity channels lose the add and detail buttons, and
     * Px6 also loses the actionbar close button and instead shows a separate close layout that
     * calls onClose.
     */
    private void setViewsIfLandscape(View view) {
        if (UILibUtils.isActivityLandscape(getActivity())) {
            LinearLayout closeLayout = view.findViewById(R.id.ll_chat_close);
            ImageView closeImg = view.findViewById(R.id.iv_chat_close);
            if (UILibUtils.isPx6Channel() || UILibUtils.isCrimeCityChannel()) {
                if (mActionbar != null) {
                    mActionbar.setAddEnable(false);
                }
            }
            if (UILibUtils.isPx6Channel() || UILibUtils.isCrimeCityChannel()) {
                if (mActionbar != null) {
                    mActionbar.setDetailEnable(false);
                }
            }
            if (UILibUtils.isPx6Channel()) {
                if (mActionbar != null) {
                    mActionbar.setCloseEnable(false);
                }
            }
            if (UILibUtils.isPx6Channel()) {
                if (closeLayout != null) {
                    closeLayout.setVisibility(View.VISIBLE);
                    closeImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClose();
                        }
                    });
                }
            }
        }
    }

    public void hideExpandView() {

    }

    public void setResources() {
        Resources resources = getResources();
        // setToDefaults resets every field of the configuration, including fontScale to 1, so a
        // system scale of 1.3 is dropped before the custom density is applied.
        if (resources.getConfiguration().fontScale != 1) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        ScreenDensityUtil.setCustomDensity(resources);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {
            Resources res = getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Maps the chat language to a Locale; API 17 and later use setLocale, older versions write the
     * locale field, and updateConfiguration then applies it to the given resources.
     */
    private void initLanguage(Language language, Resources resources) {
        Locale locale = Language.from(language);
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initLanguage:" + locale.getDisplayName());
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the fragment pauses, so it does not stay open over another
        // screen.
        UILibUtils.hideKeyboard(getActivity(), mActionBarTitle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the last composite created in onViewCreated.
        clearDisposable();
    }
}

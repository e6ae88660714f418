/*
 * Holds the chat SDK's session state (context, app id, device id and user) in one process-wide
 * instance, and owns the config manager, transport and login manager. init stores the identity and
 * then asks CommonConfigManager for the remote config. Whether that request succeeds or fails,
 * tryLogin runs next: it logs in if the transport is already connected and starts a connection
 * otherwise. CommonConfigManager reads the identity back through this object's getters, so the
 * fields must be set before initConfig runs. Until init is called, the getters return null despite
 * their @NonNull marks.
 */
package com.dalrolio.chat.common.core;

import android.app.Activity;
import android.content.Context;

import com.dalrolio.chat.common.core.config.CommonConfigManager;
import com.dalrolio.chat.common.core.login.LoginManager;
import com.dalrolio.chat.common.core.transport.ChatTransport;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.functions.Consumer;

public class ChatCommonManager {

    private static final String TAG = "ChatCommonManager";
    /**
     * Only stored by onApplicationPause and returned by isPauseStatus; nothing in this class acts
     * on it.
     */
    private boolean mPauseStatus = false;

    @NonNull
    private Activity mActivity;
    @NonNull
    private Context mContext;
    @NonNull
    private String mAppId;
    @NonNull
    private String mDeviceId;
    @NonNull
    private UserInfo mUser;
    @Nullable
    private ChatCommonListener mListener;

    @NonNull
    private final CommonConfigManager mConfigManager;
    @NonNull
    private final ChatTransport mTransport;
    @NonNull
    private final LoginManager mLoginManager;

    /**
     * The instance is built when Instance is first loaded, which the JVM does once, on the first
     * getInstance call.
     */
    private static class Instance {
        public static final ChatCommonManager instance = new ChatCommonManager();
    }

    public static ChatCommonManager getInstance() {
        return Instance.instance;
    }

    /**
     * LoginManager gets the same transport, so a login goes over the connection that tryLogin
     * opens.
     */
    private ChatCommonManager() {
        mConfigManager = new CommonConfigManager();
        mTransport = new ChatTransport();
        mLoginManager = new LoginManager(mTransport);
    }

    /**
     * Keeps the activity for getActivity and stores its application context, so the long-lived
     * singleton does not hold on to the activity's own context.
     */
    public void init(@NonNull Activity activity, @NonNull String appId, @NonNull String deviceId, @NonNull UserInfo user) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mAppId = appId;
        mDeviceId = deviceId;
        mUser = user;

        initConfig();
    }

    /**
     * Clears mActivity, so after this variant getActivity returns null.
     */
    public void init(@NonNull Context context, @NonNull String appId, @NonNull String deviceId, @NonNull UserInfo user) {
        mActivity = null;
        mContext = context;
        mAppId = appId;
        mDeviceId = deviceId;
        mUser = user;

        initConfig();
    }

    public void onApplicationPause(boolean pause) {
        mPauseStatus = pause;
    }


    public void setListener(ChatCommonListener listener) {
        mListener = listener;
    }

    @NonNull
    public Activity getActivity() {
        return mActivity;
    }

    @NonNull
    public Context getContext() {
        return mContext;
    }

    @NonNull
    public String getAppId() {
        return mAppId;
    }

    @NonNull
    public UserInfo getUser() {
        return mUser;
    }

    @NonNull
    public String getDeviceId() {
        return mDeviceId;
    }

    public boolean isPauseStatus() {
        return mPauseStatus;
    }

    @NonNull
    public CommonConfigManager getConfigManager() {
        return mConfigManager;
    }

    @NonNull
    public ChatTransport getTransport() {
        return mTransport;
    }

    @NonNull
    public LoginManager getLoginManager() {
        return mLoginManager;
    }

    /**
     * When the transport is not connected, this call only starts a connection and sends no login;
     * calling it again once connected sends the login.
     */
    public void tryLogin() {
        if (mTransport.isConnected()) { // if connected ,begin login
            mLoginManager.login(mAppId, mUser.getUserId(), mUser.getServerId());
        } else { // not connected , begin connect
            mTransport.connect();
        }
    }

    private void initConfig() {
        // Both callbacks call tryLogin, so login goes ahead with default config when the request
        // fails. A repeated init also reaches the success callback, because initConfig then
        // returns false at once.
        mConfigManager.initConfig().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "initConfig success");
                }

                tryLogin();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "initConfig failed: " + throwable);
                }

                tryLogin();
            }
        });
    }

}

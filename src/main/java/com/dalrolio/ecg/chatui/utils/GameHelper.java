/*
 * Keeps one process-wide helper that tracks opened activities through weak references and can
 * relaunch the app's own launch screen. addActivity registers activities, and exit later finishes
 * every one that is still alive. showGameActivity gets the package's launch intent through
 * queryGameIntent and then starts it.
 */
package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class GameHelper {
    private static final String TAG = "GameHelper";

    /**
     * Weak references let registered activities be garbage collected; entries are never removed,
     * so cleared references stay in the list.
     */
    private List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();

    public List<WeakReference<Activity>> getActivityList() {
        return activityList;
    }

    public void setActivityList(List<WeakReference<Activity>> activityList) {
        this.activityList = activityList;
    }

    /**
     * The holder creates the instance only when getInstance first touches it, and class
     * initialization runs only once.
     */
    public static class InstanceHolder {
        static GameHelper instance = new GameHelper();
    }

    private GameHelper() {
    }

    public static GameHelper getInstance() {
        return InstanceHolder.instance;
    }

    public void showGameActivity(Activity activity) {
        try {
            Intent launchIntentForPackage = queryGameIntent(activity);
            // A missing intent is thrown into the empty catch, so the call then does nothing.
            if (launchIntentForPackage == null) {
                throw new NullPointerException("Not found game intent");
            }
            // setFlags replaces any flags already on the launch intent with CLEAR_TOP alone.
            launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            UILibUtils.startActivity(activity, launchIntentForPackage);
        } catch (Exception e) {
        }
    }


    /**
     * Query the launch intent of this app's own package
     */
    private Intent queryGameIntent(Context context) {
        Intent intent;
        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            // Yields null when the package has no launch intent or the lookup throws.
            intent = pm.getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            intent = null;
        }
        return intent;
    }

    public void addActivity(WeakReference<Activity> weakActivity) {
        activityList.add(weakActivity);
    }

    public void exit() {
        for (WeakReference<Activity> memberActivity : activityList) {
            Activity activity = memberActivity.get();
            // Skips activities that have already been collected.
            if (activity != null)
                activity.finish();
        }
    }
}

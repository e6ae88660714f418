/*
 * Posts local notifications that reopen MainActivity when tapped, either right away or after a
 * delay. The delayed overload schedules a task on one shared static Timer, and that task calls the
 * immediate overload, so delayed notifications are built on the Timer's background thread. The
 * immediate overload registers the notification channel on Android O and later, sets the text,
 * icons and defaults, and posts under the caller's id. ClearAllNotifications cancels every posted
 * notification and throws away the Timer, which also drops every delayed notification still
 * waiting.
 */
package com.dalrolio.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalrolio.twd.gp.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationHelper {
    /**
     * The request code and the intent are the same on every call, so all notifications share one
     * PendingIntent to MainActivity, and FLAG_UPDATE_CURRENT refreshes it rather than creating
     * another.
     */
    private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;
    /**
     * Created on the first delayed call and reset to null by ClearAllNotifications; a
     * java.util.Timer runs its tasks one at a time on its own thread.
     */
    private static Timer _timer = null;

    private static final  String TAG = NotificationHelper.class.getSimpleName();

    private static final String NOTIFICATION_CHANNEL_ID = "com.dalrolio.twd.notify";
    private static final String NOTIFICATION_CHANNEL_NAME = "TWDGameNotification";

    /**
     * The delay is in milliseconds. A delay of 5000 posts about five seconds later on the Timer
     * thread, while zero or a negative value posts at once on the caller's thread.
     */
    public static void ShowNotification(final Context context, final int id, final String contentTitle, final String contentText, final String ticker, final long delay, final String largeIcon)
    {
        if (delay > 0) {
            // A cancelled Timer throws IllegalStateException on schedule, so after
            // ClearAllNotifications has cancelled one, a new Timer is made here.
            if (_timer == null) {
                _timer = new Timer();
            }
            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ShowNotification(context, id, contentTitle, contentText, ticker, largeIcon);

                }
            }, delay);

        } else {
            ShowNotification(context, id, contentTitle, contentText, ticker, largeIcon);
        }
    }

    public static void ShowNotification(final Context context, final int id, final String contentTitle, final String contentText, final String ticker, final String largeIcon)
    {

        PendingIntent contentIntent = PendingIntent.getActivity(context, REQUEST_CODE_UNITY_ACTIVITY, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        // Android O and later need a channel. Creating it again on every post is allowed: an id
        // that already exists is not recreated, so these settings mainly apply the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =  new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setBypassDnd(true);
            channel.canBypassDnd();
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(context.getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        } else {
            // Before O there are no channels, so the builder is created without a channel id.
            builder = new NotificationCompat.Builder(context.getApplicationContext());
        }

        builder.setContentIntent(contentIntent).setTicker(ticker)
                .setContentText(contentText)
                .setContentTitle(contentTitle)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        Resources activityRes = context.getResources();
        // getIdentifier returns 0 when no drawable with that name exists in this package.
        final int smallIconId = activityRes.getIdentifier("notification_icon", "drawable", context.getPackageName());
        builder.setSmallIcon(smallIconId);
        // A null or empty name skips the large icon altogether, and the notification shows only
        // the small icon.
        if(largeIcon != null && (!largeIcon.isEmpty())) {
            int largeIconId = activityRes.getIdentifier(largeIcon, "drawable", context.getPackageName());
            // Fall back to a default picture when the requested drawable is missing
            if(largeIconId == 0) largeIconId = activityRes.getIdentifier("ui_hero_02", "drawable", context.getPackageName());
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(activityRes, largeIconId);
            builder.setLargeIcon(largeIconBitmap);
        }

        // These defaults only take effect before Android O. On later versions the channel's sound,
        // light and vibration settings apply instead.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        // Posting again with an id that is already shown replaces that notification instead of
        // adding a second one.
        notificationManager.notify(id,	builder.build());
    }

    public static void ClearAllNotifications(Context context) {
        Log.v(TAG,"clearAllNotifications");
        // The manager is taken from Unity's current activity rather than from the context
        // argument, so that activity must exist when this is called.
        NotificationManager notificationManager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // Cancelling the Timer discards every delayed notification not yet fired. Setting it to
        // null lets the next delayed call create a fresh Timer.
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }
}

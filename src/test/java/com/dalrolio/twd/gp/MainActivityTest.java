/*
 * Robolectric tests of MainActivity. They cover its start on the UnityPlayer, where the ad id
 * falls back to ANDROID_ID, and the forwarding of push intents to MessageForwardingService. They
 * also cover a BI log queued before start and posted to a local BiLogServer, and a notification
 * that reopens the activity. MainActivity and GoogleAdTrack hold their state in statics that
 * outlive a test, so setUp resets them before each one. The waits use GoogleIABTest.waitFor.
 */
package com.dalrolio.twd.gp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.dalrolio.android.util.NotificationHelper;
import com.example.logs.BiLogServer;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.TimeZone;

import static com.dalrolio.twd.gp.GoogleIABTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // A fixed ANDROID_ID lets the tests compare the ad id the activity settles on with a known
        // value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // These statics keep their values between tests in the same JVM. Without this reset a
        // later test could see the ad id as already fetched.
        MainActivity.MainGAIDFlag = false;
        MainActivity._maxTime = 0;
        // Any status but 2 here makes the wait in the first test end only after this activity has
        // set the id again.
        GoogleAdTrack.adidGetStatus = -1;
    }

    @Test
    public void startsOnThePlayerFallsBackToAndroidIdAndStopsOnDestroy() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // setup() runs the activity to resumed. By then it has registered itself as the player's
        // current activity and set a UnityPlayer as its content view.
        assertEquals(activity, UnityPlayer.currentActivity);
        assertTrue(shadowOf(activity).getContentView() instanceof UnityPlayer);

        // The ad id arrives asynchronously. Status 2 marks it set, and here it is the ANDROID_ID
        // from setUp.
        waitFor(() -> GoogleAdTrack.adidGetStatus == 2);
        assertEquals("a1b2c3d4e5f60718", GoogleAdTrack.adid);
        assertTrue(MainActivity.MainGAIDFlag);

        // Destroying the activity must finish it and clear UnityPlayer.currentActivity, so no
        // stale activity is left for the player.
        controller.destroy();
        assertTrue(activity.isFinishing());
        assertNull(UnityPlayer.currentActivity);
    }

    @Test
    public void pushIntentWithMessageIdIsForwarded() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // An intent without either message id key starts no service.
        controller.newIntent(new Intent().putExtra("body", "no id"));
        // getNextStartedService removes the intent it returns, so each check sees only the service
        // started by the newIntent just before it.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // The plain "message_id" key is enough to forward the intent, as is "google.message_id"
        // below.
        controller.newIntent(new Intent().putExtra("message_id", "server-only"));
        assertEquals("server-only", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("message_id"));

        controller.newIntent(new Intent().putExtra("google.message_id", "m-1").putExtra("body", "hi"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), started.getComponent().getClassName());
        // The forwarded intent takes the receive action and keeps the push's extras, such as
        // "body".
        assertEquals("com.google.android.c2dm.intent.RECEIVE", started.getAction());
        assertEquals("hi", started.getStringExtra("body"));
    }

    @Test
    public void queuedBiLogIsPostedOnceTheAdIdIsKnown() throws Exception {
        BiLogServer server = new BiLogServer();
        // The property and the default zone are saved here and restored in finally, so later tests
        // don't post to this server or run in GMT+8.
        String chatServer = System.getProperty("chat.server.url");
        System.setProperty("chat.server.url", server.url());
        TimeZone zone = TimeZone.getDefault();
        // An eight-hour zone means a time shifted by the local offset would fall outside the
        // window checked below.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            long before = System.currentTimeMillis();
            // The log is added before any activity exists, so it can only be sent from the queue.
            // The ext text is "key:value" pairs split by ";". The test only checks that "scene"
            // arrives as "login".
            HttpUtils.AddBILog("game_start", "scene:login;broken");
            Robolectric.buildActivity(MainActivity.class).setup();
            // UUID is sent as the "openid" field.
            MainActivity.UUID = "open-7";
            MainActivity.AddBILogTimer();

            // take waits up to 10000 ms and gives null if nothing was posted, which the next
            // assertion catches.
            BiLogServer.Entry entry = server.take(10000);
            assertNotNull(entry);
            assertEquals("/client/loading", entry.path);
            assertEquals("game_start", entry.fields.get("step"));
            assertEquals("open-7", entry.fields.get("openid"));
            // the ad id goes out in the log's own encoding
            String unionid = entry.fields.get("unionid");
            // The id is sent encoded, never as the raw ANDROID_ID. The same encoded value appears
            // as ext's "adid" and begins the BI log id.
            assertNotEquals("a1b2c3d4e5f60718", unionid);
            JSONObject ext = new JSONObject(entry.fields.get("ext"));
            assertEquals("login", ext.getString("scene"));
            assertEquals(unionid, ext.getString("adid"));
            assertEquals(MainActivity.GetBILogId(), ext.getString("TempID"));
            assertTrue(MainActivity.GetBILogId().startsWith(unionid));
            // the event's time is the epoch time, whatever the device's zone
            assertTrue(ext.getLong("time") >= before && ext.getLong("time") <= System.currentTimeMillis());
        } finally {
            TimeZone.setDefault(zone);
            if (chatServer == null) System.clearProperty("chat.server.url");
            else System.setProperty("chat.server.url", chatServer);
            server.stop();
        }
    }

    @Test
    public void notificationOpensTheGame() {
        Context context = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The notification is posted under id 7, which the shadow NotificationManager lookup below
        // uses.
        NotificationHelper.ShowNotification(context, 7, "Energy full", "Come back", "ticker", 0, "missing_art");

        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("com.dalrolio.twd.notify", n.getChannelId());
        // Tapping the notification must start MainActivity, so the check is on the class named by
        // the content intent's component.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

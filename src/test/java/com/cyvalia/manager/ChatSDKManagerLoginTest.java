/*
 * Drives ChatSDKManager.initSDK under Robolectric against a ChatServer from ChatServer.shared, and
 * records in Game.calls every call the SDK makes to the game, both through FUN_CALL and through
 * UnityPlayer.receiver. Game.init prepares the server and the receiver, drains pending HTTP work,
 * clears the record, then logs a user in. It waits both for the server to see the login and for
 * the game to be told. The second test checks that repeating init for the same user changes
 * nothing, and that init for another user ends the first user's server session.
 */
package com.cyvalia.manager;

import android.app.Activity;
import android.os.Looper;

import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.ecg.chat.user.UserManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import stub.chatserver.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatSDKManagerLoginTest {

    /**
     * The game's side for these tests: the chat-server stand-in shared by the test JVM (the SDK keeps
     * the first config's socket URL for the whole run), and what the SDK tells the game.
     */
    public static final class Game {
        static ChatServer server;
        /** "method param" of every call the SDK made to the game. */
        static final List<String> calls = new CopyOnWriteArrayList<>();

        /**
         * The one-argument form still records a trailing space, so called can match every entry on
         * "name ".
         */
        static final UnityFunCall FUN_CALL = new UnityFunCall() {
            public void callVoidFun(String funName) { calls.add(funName + " "); }
            public void callVoidFun(String funName, String param) { calls.add(funName + " " + param); }
            // String calls return an empty string and are not recorded.
            public String callStringFun(String funName) { return ""; }
            public String callStringFun(String funName, String param) { return ""; }
        };

        public static ChatServer server() throws Exception {
            server = ChatServer.shared();
            // Published as the system property chat.server.url before initSDK runs.
            System.setProperty("chat.server.url", server.getHttpUrl());
            return server;
        }

        /** initSDK as the game calls it (values in UserInfo's positional order) and waits for the login. */
        public static void init(String userId, String userName, int serverId, String allianceId) throws Exception {
            server();
            // Messages are parsed as JSON and recorded as methodName plus methodParam; optString
            // gives "" when methodParam is absent. A message that is not JSON is recorded raw
            // after the method name.
            UnityPlayer.receiver = (gameObject, method, message) -> {
                try {
                    JSONObject json = new JSONObject(message);
                    calls.add(json.getString("methodName") + " " + json.optString("methodParam"));
                } catch (Exception e) {
                    calls.add(method + " " + message);
                }
            };
            // Pending HTTP work is drained before clearing, so calls caused by an earlier test do
            // not show up in this one.
            settle();
            calls.clear();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ChatSDKManager.initSDK(activity, "app1", "device1", userId, userName, "", 0L, serverId, 10, "en", 1,
                    allianceId, "AL", 3, "{}", FUN_CALL);
            await(() -> server.isLoggedIn(userId) && called("notifyChatInitFinish"));
            settle();
        }

        /** Waits until the SDK's HTTP requests (history sync, translation, ...) have been answered and handled. */
        public static void settle() throws InterruptedException {
            // The count is kept in an array because the lambda cannot reassign a local variable.
            int[] quiet = {0};
            await(() -> {
                boolean idle = idle(HttpManager.getInstance().getHttpClient()) && idle(HttpManager.getInstance().getHeavyHttpClient());
                quiet[0] = idle ? quiet[0] + 1 : 0;
                // Idle must hold for 10 polls in a row, about 200 ms at 20 ms per poll, and any
                // busy poll resets the count to 0.
                return quiet[0] >= 10;
            });
        }

        private static boolean idle(OkHttpClient client) {
            // A client counts as idle only when its dispatcher has no running call and no queued
            // call.
            return client.dispatcher().runningCallsCount() == 0 && client.dispatcher().queuedCallsCount() == 0;
        }

        static boolean called(String method) {
            for (String call : calls) {
                // The trailing space stops a prefix such as "notifyChatInit" from matching
                // "notifyChatInitFinish".
                if (call.startsWith(method + " ")) {
                    return true;
                }
            }
            return false;
        }

        /** Waits up to 10 s, running the main looper meanwhile; its clock goes on as in the game, as ChatScreenTest's does. */
        static void await(BooleanSupplier condition) throws InterruptedException {
            long end = System.currentTimeMillis() + 10_000;
            while (!condition.getAsBoolean()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out; calls to the game: " + calls);
                }
                // idleFor moves the main looper's clock on 20 ms and runs the tasks that fall due,
                // so work the SDK posts to the main thread runs. The real sleep gives background
                // threads time to progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        }
    }

    @Test
    public void initSdkLogsTheUserInAndTellsTheGame() throws Exception {
        Game.init("login-1", "Ann", 101, "a1");

        assertTrue(Game.server.isLoggedIn("login-1"));
        assertTrue(Game.called("notifyChatInitFinish"));
        // Polled until the server's user record holds the alliance id, then serverId is checked
        // against the 101 passed to init.
        Game.await(() -> Game.server.user("login-1") != null && Game.server.user("login-1").contains("\"allianceId\":\"a1\""));
        assertTrue(Game.server.user("login-1").contains("\"serverId\":101"));
    }

    @Test
    public void secondInitForSameUserIsSkippedAndAnotherUserEndsTheFirstSession() throws Exception {
        Game.init("login-2", "Bob", 102, "a2");
        // Same userId with a new name: "Bob" remaining the current name shows this second call did
        // not replace the user.
        ChatSDKManager.initSDK(Robolectric.buildActivity(Activity.class).setup().get(), "app1", "device1", "login-2",
                "Bobby", "", 0L, 102, 10, "en", 1, "a2", "AL", 3, "{}", Game.FUN_CALL);
        assertEquals("Bob", UserManager.getInstance().getCurrentUser().getUserName());

        // A different userId replaces the current user, and the server no longer counts login-2 as
        // logged in.
        Game.init("login-3", "Cid", 102, "a2");
        assertEquals("Cid", UserManager.getInstance().getCurrentUser().getUserName());
        assertFalse(Game.server.isLoggedIn("login-2"));
    }
}

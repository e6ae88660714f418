/*
 * Robolectric tests drive ChatSDKManager's static calls against the chat server held by Game. They
 * check three things: what that server stores, what the SDK's local queries return as JSON, and
 * which callbacks reach the game through Game.calls and Game.called. Each test first calls
 * Game.init with its own user, name, server and alliance ids, so no two tests share a channel.
 * Asynchronous results are polled with Game.await. Peer is a second websocket client, used where
 * only a client command such as a recall can cause the server push under test.
 */
package com.cyvalia.manager;

import android.os.Looper;

import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.helper.ChannelUtil;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


import static com.cyvalia.manager.ChatSDKManagerLoginTest.Game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatSDKManagerMessageTest {

    /**
     * Matches the exact substring "messageContent":"<content>" in the SDK's query JSON. It is
     * false on null, so it can take queryLastMessage results directly, and that query can return
     * null. Contents with characters that JSON escapes would not match.
     */
    private static boolean has(String json, String content) {
        return json != null && json.contains("\"messageContent\":\"" + content + "\"");
    }

    /**
     * Scans the server's stored records for one channel type and id. Stored records name the text
     * field "content", while SDK query results use "messageContent", so this needs its own
     * matcher.
     */
    private static boolean hasStored(int type, String id, String content) {
        for (String m : Game.server.messages(type, id)) {
            if (m.contains("\"content\":\"" + content + "\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sendMessageIsStoredSentAndUpdatedFromTheReply() throws Exception {
        // The ids checked below follow from these arguments. Country is "201" (the server id),
        // alliance is "201_al1" (serverId_allianceId), and the single chat is "msg-1_msg-peer"
        // (own id_peer id).
        Game.init("msg-1", "Ann", 201, "al1");

        ChatSDKManager.sendMessage(1, "", "hello country", "");
        // The seven-argument overload also carries the extra "{\"k\":1}", which must reach the
        // server's stored record unchanged.
        ChatSDKManager.sendMessage(2, "", "hello alliance", 1, "{}", 0, "{\"k\":1}");
        ChatSDKManager.sendMessage(1000, "msg-peer", "hello peer", "");

        // The three sends are asynchronous, so this polls until the server has stored all of them
        // before any local query is checked.
        Game.await(() -> hasStored(1, "201", "hello country") && hasStored(2, "201_al1", "hello alliance")
                && hasStored(1000, "msg-1_msg-peer", "hello peer"));
        Game.await(() -> has(ChatSDKManager.queryLastMessage(1000, "msg-peer"), "hello peer"));
        // A null channel id is passed for the country channel; the user's own country channel is
        // resolved from the login data.
        JSONObject last = new JSONObject(ChatSDKManager.queryLastMessage(1, null));
        assertEquals("hello country", last.getString("messageContent"));
        assertFalse(last.getString("messageUuid").isEmpty());
        assertTrue(last.getLong("serverTime") > 0);
        // This overload selects by tab value instead of by channel type and id.
        assertTrue(has(ChatSDKManager.queryLastMessage(ChatTab.ALLIANCE.value()), "hello alliance"));
        assertTrue(Game.server.messages(2, "201_al1").get(0).contains("\"k\":1"));
        Game.await(() -> Game.called("notifyLastMessage"));
    }

    @Test
    public void historyAnswersStoredMessagesInOrder() throws Exception {
        // Messages are put on the server before Game.init, so they can only reach the client
        // through the history sync at login.
        Game.server();
        Game.server.sendAs("msg-old", 1, "202", "before login");
        // in the sync the single chat comes after the country, with an older last message
        Game.server.sendAs("msg-old", 1000, "msg-2", "private before login");
        Game.server.sendAs("msg-old", 1, "202", "country before login");
        Game.init("msg-2", "Bob", 202, "al2");

        // the history sync at login fills the store
        Game.await(() -> has(ChatSDKManager.queryHistoryMessage(1, null, 0, 10, false), "before login"));
        // and gives each channel's own last message to its tab
        Game.await(() -> has(ChatSDKManager.queryLastMessage(ChatTab.CUSTOM.value()), "private before login"));
        ChatSDKManager.sendMessage(1, "", "after login", "");
        Game.await(() -> has(ChatSDKManager.queryLastMessage(1, null), "after login"));

        // With descending false the oldest comes first: "before login" at index 0 and "after
        // login" last, with "country before login" between them.
        JSONArray asc = new JSONArray(ChatSDKManager.queryHistoryMessage(1, null, 0, 10, false));
        assertEquals("before login", asc.getJSONObject(0).getString("messageContent"));
        assertEquals("after login", asc.getJSONObject(asc.length() - 1).getString("messageContent"));
        // Descending with a limit of 1 yields only the newest message.
        JSONArray desc = new JSONArray(ChatSDKManager.queryHistoryMessage(1, null, 0, 1, true));
        assertEquals(1, desc.length());
        assertEquals("after login", desc.getJSONObject(0).getString("messageContent"));
        // An unknown single channel gives null, not an empty JSON object.
        assertNull(ChatSDKManager.queryLastMessage(1000, "nobody"));
    }

    @Test
    public void messagesOfOtherClientsArriveAndRecalledOnesLeave() throws Exception {
        Game.init("msg-3", "Cid", 203, "al3");

        // This message comes from another user, so it reaches the client only as a server push.
        Game.server.sendAs("msg-other", 1, "203", "from another client");
        Game.await(() -> has(ChatSDKManager.queryLastMessage(1, null), "from another client")
                && Game.called("notifyLastMessage"));
        assertTrue(has(ChatSDKManager.queryLastMessage(ChatTab.COUNTRY.value()), "from another client"));

        // the other client recalls its newer message: push.chat.delete, and the game gets the one before as last
        JSONObject newer = new JSONObject(Game.server.sendAs("msg-other", 1, "203", "recalled soon"));
        // These waits let the push be stored and its last-message notification be sent. Only after
        // that are the calls cleared, so the checks below see only the notification caused by the
        // recall.
        Game.await(() -> has(ChatSDKManager.queryLastMessage(1, null), "recalled soon"));
        Game.await(() -> Game.calls.toString().contains("\"messageContent\":\"recalled soon\""));
        Game.calls.clear();
        // Peer logs in as the sender of the message, on server 203, before it sends the recall
        // command.
        Peer peer = Peer.login("msg-other", 203);
        // The message id is the "serverUUid" field of the record the server returned from sendAs.
        peer.send("chat.sdkRecallMessage", new JSONObject().put("appId", "app1")
                .put("messageId", newer.getString("serverUUid")).put("channelType", 1).put("channelId", "203"));
        Game.await(() -> !ChatSDKManager.queryHistoryMessage(1, null, 0, 10, false).contains("recalled soon"));
        Game.await(() -> Game.called("notifyLastMessage")
                && Game.calls.toString().contains("\"messageContent\":\"from another client\""));
        // Closing the peer keeps its socket from outliving this test.
        peer.close();
    }

    @Test
    public void lastMessageIsNotPushedToTheGameWhenItsConfigSaysNo() throws Exception {
        Game.init("msg-7", "Gil", 207, "al7");
        // The flag is switched off after init, so it governs only the pushes that follow.
        ChatSDKManager.get().getGameContext().getConfig().setNotifyLastMessageEnable(false);

        Game.server.sendAs("msg-other", 1, "207", "quietly");
        // pushes are handled one after the other: once the second is in, the first is done
        Game.server.sendAs("msg-other", 1, "207", "marker");
        Game.await(() -> has(ChatSDKManager.queryLastMessage(1, null), "marker"));

        // This absence check only means something once the marker is stored, which the await above
        // ensures.
        assertFalse(Game.called("notifyLastMessage"));
        // Turning notification off does not stop the message from being stored.
        assertTrue(ChatSDKManager.queryHistoryMessage(1, null, 0, 10, false).contains("quietly"));
    }

    @Test
    public void roomsAreJoinedAndQuit() throws Exception {
        Game.init("msg-4", "Dan", 204, "al4");

        ChatSDKManager.joinGlobalRoom();
        // The global room has channel type 3 and channel id "global".
        Game.await(() -> Game.calls.contains("notifyRoomJoin {\"channelId\":\"global\",\"channelType\":3}"));
        ChatSDKManager.joinSpecialRoom("en");
        // joinSpecialRoom("en") ends up in channel type 4 under the id "local_en".
        Game.await(() -> Game.called("notifyRoomJoin") && Game.server.isInRoom("msg-4", 4, "local_en"));
        Game.await(() -> "local_en".equals(ChannelUtil.getInstance().getChannelId(ChannelType.LOCAL)));
        ChatSDKManager.sendMessage(4, "", "hello local", "");
        Game.await(() -> has(ChatSDKManager.queryLastMessage(4, null), "hello local"));
        // channelType comes back in the JSON as the string "4", not as a number.
        assertEquals("4", new JSONObject(ChatSDKManager.queryLastMessage(4, null)).getString("channelType"));
        ChatSDKManager.joinRoom("room-9", 3000);
        Game.await(() -> Game.server.isInRoom("msg-4", 3000, "room-9"));
        // Joining the custom room 3000 leaves the global room joined.
        assertTrue(Game.server.isInRoom("msg-4", 3, "global"));

        ChatSDKManager.sendMessage(3, "", "hello world", "");
        Game.await(() -> hasStored(3, "global", "hello world"));

        ChatSDKManager.quitRoom("room-9", 3000);
        Game.await(() -> Game.called("notifyRoomQuit") && !Game.server.isInRoom("msg-4", 3000, "room-9"));
    }

    @Test
    public void pauseReconnectsADroppedSocket() throws Exception {
        Game.init("msg-5", "Eve", 205, "al5");

        Game.server.dropConnections();
        // The wait is for the drop to be seen on both sides, by the client and by the server,
        // before pause and resume are simulated.
        Game.await(() -> !ChatTransportManager.getInstance().isConnected() && !Game.server.isLoggedIn("msg-5"));
        ChatSDKManager.onApplicationPause(true);
        // Resuming after a pause with a dropped socket is what starts the reconnect.
        ChatSDKManager.onApplicationPause(false);

        // the reconnect is posted for a second later, maybe only now by the closing socket's thread
        Game.await(() -> Game.server.isLoggedIn("msg-5"));
        // no reconnect of the drop is left pending for the next test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Logging in again is checked once more after the looper has run past the delayed
        // reconnect.
        Game.await(() -> Game.server.isLoggedIn("msg-5"));
        // Settling last keeps work started by this test out of the next one.
        Game.settle();
    }

    @Test
    public void banEndTimeComesFromTheServerPush() throws Exception {
        Game.init("msg-6", "Fay", 206, "al6");
        // The ban ends one hour (3,600,000 ms) from now.
        long end = System.currentTimeMillis() + 3_600_000L;

        Game.server.banUser("msg-6", end);

        // The end time must show up both in the getter and in the game's notifyBanEndTime callback
        // with the same value.
        Game.await(() -> ChatSDKManager.getUserBanEndTime() == end && Game.calls.contains("notifyBanEndTime " + end));
        ChatSDKManager.sendMessage(1, "", "while banned", "");
        // A send refused because of the ban is still stored locally, so a last message appears.
        Game.await(() -> ChatSDKManager.queryLastMessage(1, null) != null);
        JSONObject refused = new JSONObject(ChatSDKManager.queryLastMessage(1, null));
        // The status is compared as a string of SEND_FAIL's value, and the ban end is recorded on
        // the refused message.
        assertEquals(String.valueOf(MessageStatus.SEND_FAIL.value()), refused.getString("messageStatu"));
        assertEquals(end, refused.getLong("bannedTimeStemp"));
    }

    /** Another client of the chat server, for what only a client can do (recall). */
    static final class Peer extends WebSocketClient {
        /**
         * onMessage runs on the websocket thread while the test thread reads this list inside
         * await, so a copy-on-write list is used.
         */
        final List<String> received = new CopyOnWriteArrayList<>();

        Peer(URI uri) {
            super(uri);
        }

        /**
         * sign is md5(md5(appId + userId) + time), with time as a string of the current
         * milliseconds.
         */
        static Peer login(String userId, int serverId) throws Exception {
            Peer peer = new Peer(URI.create(Game.server.getSocketUrl()));
            // Blocks until the handshake is done, so the login below is not sent on a closed
            // socket.
            peer.connectBlocking();
            String time = String.valueOf(System.currentTimeMillis());
            peer.send("cmd.login", new JSONObject().put("appId", "app1").put("userId", userId).put("serverId", serverId)
                    .put("time", time).put("sign", EncryptHelper.stringMD5(EncryptHelper.stringMD5("app1" + userId) + time)));
            // login returns only after the server has answered with login.success.
            Game.await(() -> peer.received.toString().contains("login.success"));
            return peer;
        }

        /**
         * Wraps params in the command envelope. Appending nanoTime to the cmd name gives each
         * request its own requestId.
         */
        void send(String cmd, JSONObject params) throws Exception {
            send(new JSONObject().put("requestId", cmd + System.nanoTime()).put("cmd", cmd)
                    .put("sendTime", System.currentTimeMillis()).put("params", params).toString());
        }

        /**
         * The remaining callbacks do nothing; the tests only read the received messages.
         */
        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onMessage(String message) { received.add(message); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { }
    }
}

// Stand-in for the game's chat server (not available here): its WebSocket side, the commands the chat client sends over the socket.
package stub.chatserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/**
 * Text frames of JSON {"requestId","cmd","sendTime","params"}; replies echo cmd and requestId with the
 * payload under "result", or errorCode/errorMessage when the command is refused. Pushes are
 * {"cmd":"push.…","data":…}.
 */
final class ChatSocket extends WebSocketServer {

    private final ChatState state;
    final CountDownLatch started = new CountDownLatch(1);
    volatile Exception startError;

    ChatSocket(ChatState state, int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.state = state;
        setReuseAddr(true);
        setDaemon(true);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(final WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(state.open(text -> {
            if (conn.isOpen()) {
                conn.send(text);
            }
        }));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        ChatState.Session s = conn.getAttachment();
        if (s != null) {
            state.close(s);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        ChatState.Session s = conn.getAttachment();
        if (s != null) {
            handle(s, message);
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        onMessage(conn, new String(bytes, StandardCharsets.UTF_8));
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // the server itself failed (e.g. the port is taken)
            startError = ex;
            started.countDown();
        }
        state.log("socket error: " + ex);
    }

    void handle(ChatState.Session s, String text) {
        JsonObject frame;
        try {
            JsonElement parsed = JsonParser.parseString(text);
            if (!parsed.isJsonObject()) {
                return;
            }
            frame = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            state.log("not JSON: " + text);
            return;
        }
        String cmd = ChatState.str(frame, "cmd");
        JsonObject params = ChatState.obj(frame, "params");
        state.log((s.userId == null ? "?" : s.userId) + " -> " + cmd + " " + params);
        if ("cmd.login".equals(cmd)) {
            state.login(s, params);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", cmd);
        reply.add("requestId", frame.has("requestId") ? frame.get("requestId") : null);
        synchronized (state) {
            try {
                if (!s.loggedIn) {
                    throw new ChatState.Refused(401, "not logged in");
                }
                reply.add("result", run(s, cmd, params));
            } catch (ChatState.Refused e) {
                reply.addProperty("errorCode", e.code);
                reply.addProperty("errorMessage", e.getMessage());
            }
            // The reply goes out before the lock is left, so it precedes any later push to this session.
            s.peer.send(reply.toString());
        }
    }

    private JsonObject run(ChatState.Session s, String cmd, JsonObject p) throws ChatState.Refused {
        String userId = s.userId;
        switch (cmd) {
            case "user.sdkSetUserInfo":
                if (!userId.equals(ChatState.str(p, "userId"))) {
                    throw new ChatState.Refused(403, "a session can only set its own user");
                }
                state.updateUser(p);
                return state.userInfo(userId);
            case "chat.send":
            case "chat.user":
                return state.send(userId, p, s);
            case "chat.sdkRecallMessage":
                return state.recall(userId, p, s);
            case "chat.sdkSetHasReadTimePoint":
                return state.timePoint(userId, p, state.readPoints);
            case "chat.sdkSetLastTimePoint":
                return state.timePoint(userId, p, state.clearPoints);
            case "chat.sdkSetUserSetting":
                return state.userSetting(userId, p);
            case "room.joinGlobal":
            case "room.joinLocal":
            case "room.join":
            case "room.quit":
                return state.room(userId, cmd, p);
            case "group_v2.create":
            case "group_v2.modifyname":
            case "group_v2.invite":
            case "group_v2.kick":
            case "group_v2.quit":
            case "group_v2.disband":
                return state.group(userId, cmd, p);
            default:
                throw new ChatState.Refused(404, "unknown command " + cmd);
        }
    }
}

// Stand-in for the game's chat server (not available here): a WebSocket + HTTP server on this machine that speaks the chat client's protocol and keeps its data in memory.
package stub.chatserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The chat server the SDK talks to, standing in for the game's own (which is not available). It
 * listens on 127.0.0.1 only, on free ports, and keeps users, sessions, channels, messages, rooms,
 * groups, relations, bans and uploaded files in memory. The protocol is the one the client code
 * expects.
 *
 * <p>Use from a test (the SDK reads the setting chat.server.url, which points its "*.example" hosts
 * here; the socket URL comes to the SDK in the config answer). The SDK keeps its config, and so the
 * socket URL, for the life of the process, so tests share one server: {@link #shared()} starts it
 * once and sets chat.server.url.
 * <pre>
 *   ChatServer server = ChatServer.shared();
 *   ... ChatSDKManager.initSDK(...) ... (the SDK fetches the config, connects and logs in)
 *   server.isLoggedIn("user1");                        // true once user1 is logged in
 *   server.sendAs("user2", 1, "7", "hello");           // user2 writes in country channel "7" (pushed to members)
 *   server.banUser("user1", System.currentTimeMillis() + 60_000);   // push.user.status to user1
 *   server.messages(1, "7");                           // what the server stored, as JSON
 * </pre>
 * A server of its own: {@code ChatServer.start()} (free ports), {@code getHttpUrl()} for
 * chat.server.url, {@code stop()} at the end.
 * Run on its own: {@link #main} prints the two URLs, logs every command and serves until killed.
 */
public final class ChatServer {

    private final ChatState state = new ChatState();
    private ChatSocket socket;
    private HttpServer http;
    private ExecutorService httpThreads;

    private ChatServer() {
    }

    private static ChatServer shared;

    /**
     * The server of this process (of this class loader, under Robolectric the same one as the SDK's
     * singletons): started on first use, with chat.server.url set to its HTTP URL. Never stopped.
     */
    public static synchronized ChatServer shared() throws IOException {
        if (shared == null) {
            shared = start();
            System.setProperty("chat.server.url", shared.getHttpUrl());
        }
        return shared;
    }

    /** Starts both servers on free ports of 127.0.0.1. */
    public static ChatServer start() throws IOException {
        return start(0, 0);
    }

    /** Starts both servers on the given ports of 127.0.0.1 (0 = a free port). */
    public static ChatServer start(int httpPort, int socketPort) throws IOException {
        ChatServer server = new ChatServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        server.http.createContext("/", new ChatHttp(server.state));
        server.httpThreads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "chat-server-http");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.httpThreads);
        // The dispatcher thread takes the daemon flag of the thread that starts it: started from a
        // daemon thread, the server does not keep the process alive.
        final HttpServer http = server.http;
        Thread starter = new Thread(http::start, "chat-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        server.state.httpUrl = "http://127.0.0.1:" + server.http.getAddress().getPort();

        server.socket = new ChatSocket(server.state, socketPort);
        server.socket.start();
        try {
            if (!server.socket.started.await(10, TimeUnit.SECONDS) || server.socket.startError != null) {
                server.stop();
                throw new IOException("socket server did not start", server.socket.startError);
            }
        } catch (InterruptedException e) {
            server.stop();
            throw new IOException(e);
        }
        server.state.socketUrl = "ws://127.0.0.1:" + server.socket.getPort() + "/";
        return server;
    }

    /** The base URL for the setting chat.server.url, e.g. "http://127.0.0.1:41234". */
    public String getHttpUrl() {
        return state.httpUrl;
    }

    /** The socket URL the config answer hands to the SDK, e.g. "ws://127.0.0.1:41235/". */
    public String getSocketUrl() {
        return state.socketUrl;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            httpThreads.shutdownNow();
        }
        if (socket != null) {
            try {
                socket.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        state.timer.shutdownNow();
    }

    // ------------------------------------------------------------------ what the server knows

    public boolean isLoggedIn(String userId) {
        synchronized (state) {
            return !state.online(userId).isEmpty();
        }
    }

    /** The stored user (the UserInfo fields the client sent), as JSON, or null. */
    public String user(String userId) {
        synchronized (state) {
            JsonObject u = state.users.get(userId);
            return u == null ? null : u.toString();
        }
    }

    /**
     * The messages stored in a channel, oldest first, each as the JSON the server pushes. A single
     * chat is named by both user ids, "a_b" in either order.
     */
    public List<String> messages(int channelType, String channelId) {
        if (channelType == ChatState.SINGLE && channelId.contains("_")) {
            int at = channelId.indexOf('_');
            channelId = ChatState.pair(channelId.substring(0, at), channelId.substring(at + 1));
        }
        List<String> list = new ArrayList<>();
        synchronized (state) {
            ChatState.Channel c = state.channels.get(ChatState.key(channelType, channelId));
            if (c != null) {
                for (JsonObject m : c.messages) {
                    list.add(m.toString());
                }
            }
        }
        return list;
    }

    /** A group as GroupInfo JSON, or null when there is none. */
    public String group(String channelId) {
        synchronized (state) {
            ChatState.Group g = state.groups.get(channelId);
            return g == null ? null : state.groupInfo(g).toString();
        }
    }

    /** Ids of the groups userId is a member of. */
    public List<String> groupsOf(String userId) {
        List<String> list = new ArrayList<>();
        synchronized (state) {
            for (ChatState.Group g : state.groups.values()) {
                if (g.members.contains(userId)) {
                    list.add(g.id);
                }
            }
        }
        return list;
    }

    /** Whether userId is in a room (global "3"/"global", local "4"/"local_<lang>", or any joined channel). */
    public boolean isInRoom(String userId, int channelType, String channelId) {
        synchronized (state) {
            return state.isMember(userId, channelType, channelId);
        }
    }

    /** userId's relations as the relation query answers them (UserRelationInfo JSON list). */
    public String relations(String userId) {
        synchronized (state) {
            return state.relationList(userId).toString();
        }
    }

    /** Reports received (photo and message), as JSON. */
    public List<String> reports() {
        List<String> list = new ArrayList<>();
        synchronized (state) {
            for (JsonObject r : state.reports) {
                list.add(r.toString());
            }
        }
        return list;
    }

    /** The ban end (ms) of userId, 0 when not banned. */
    public long banEnd(String userId) {
        synchronized (state) {
            return state.banEnd(userId);
        }
    }

    /** The bytes of an uploaded file, by the URL the upload answered, or null. */
    public byte[] file(String url) {
        String[] parts = url.substring(url.indexOf("/files/")).split("/");
        synchronized (state) {
            ChatState.StoredFile f = state.files.get(parts[2]);
            return f == null ? null : f.bytes.clone();
        }
    }

    // ------------------------------------------------------------------ acting as the server / another client

    /**
     * What another client of userId would do by sending chat.send: the message is stored and pushed
     * (push.chat.send) to the channel's members. For a single chat channelId is the receiver's id.
     * Returns the stored message as JSON; throws when the server refuses it (e.g. userId is banned).
     */
    public String sendAs(String userId, int channelType, String channelId, String content) {
        return sendAs(userId, channelType, channelId, content, 1, "{}");
    }

    /** sendAs with the message's showType and extra (JSON), e.g. a voice message: its URL, md5 and duration. */
    public String sendAs(String userId, int channelType, String channelId, String content, int showType, String extraJson) {
        JsonObject p = new JsonObject();
        p.addProperty("channelType", channelType);
        p.addProperty("channelId", channelId);
        p.addProperty("content", content);
        p.addProperty("showType", showType);
        p.add("extra", JsonParser.parseString(extraJson));
        p.addProperty("sendLocalTime", System.currentTimeMillis());
        p.addProperty("localUUid", java.util.UUID.randomUUID().toString());
        synchronized (state) {
            state.user(userId);
            try {
                JsonObject m = state.send(userId, p, null);
                if (m.has("errorCode")) {
                    throw new IllegalStateException(m.get("errorMessage").getAsString());
                }
                return m.toString();
            } catch (ChatState.Refused e) {
                throw new IllegalStateException(e.getMessage());
            }
        }
    }

    /**
     * What user.sdkSetUserInfo of another client does: merges a UserInfo JSON (userId, userName,
     * serverId, allianceId, allianceRank, userLanguage, ...) into the stored user.
     */
    public void updateUser(String userInfoJson) {
        synchronized (state) {
            state.updateUser(JsonParser.parseString(userInfoJson).getAsJsonObject());
        }
    }

    /** Bans userId until the given time (ms; 0 lifts the ban) and pushes push.user.status to its sessions. */
    public void banUser(String userId, long banToTime) {
        synchronized (state) {
            state.ban(userId, banToTime);
        }
    }

    /**
     * Serves a skin package and a language package (a zip of ECK_<lang>.ini files) and names them, with their versions
     * and md5, in the UI config (GET /api/v2ui, and chat.uiConfig of /api/v3); null packages empty the UI config again.
     */
    public void uiPackages(byte[] skin, String skinVersion, byte[] languageZip, String languageVersion) {
        synchronized (state) {
            JsonObject ui = new JsonObject();
            if (skin == null || languageZip == null) {
                state.uiConfig = ui;
                return;
            }
            ui.addProperty("uiUrl", state.storeFile("skin.apk", "application/octet-stream", skin));
            ui.addProperty("uiVersion", skinVersion);
            ui.addProperty("uiMd5", ChatState.md5(skin));
            ui.addProperty("dialogUrl", state.storeFile("languages.zip", "application/zip", languageZip));
            ui.addProperty("dialogVersion", languageVersion);
            ui.addProperty("dialogMd5", ChatState.md5(languageZip));
            state.uiConfig = ui;
        }
    }

    /** Closes every socket connection, as a dropped network would; the clients have to reconnect. */
    public void dropConnections() {
        for (org.java_websocket.WebSocket conn : socket.getConnections()) {
            conn.close();
        }
    }

    /**
     * Runs the stand-in on its own and prints its URLs. Arguments: [httpPort [socketPort]] (default:
     * free ports). The SDK is pointed at it with -Dchat.server.url=&lt;HTTP URL&gt;.
     */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        ChatServer server = start(httpPort, socketPort);
        server.state.log = true;
        System.out.println("chat server stand-in running");
        System.out.println("  HTTP   (chat.server.url): " + server.getHttpUrl());
        System.out.println("  socket (from the config): " + server.getSocketUrl());
        Thread.currentThread().join();
    }
}

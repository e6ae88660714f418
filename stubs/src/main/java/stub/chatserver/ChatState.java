// Stand-in for the game's chat server (not available here): its in-memory state and rules (users, sessions, channels, messages, rooms, groups, relations, bans, files).
package stub.chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Everything the stand-in knows, kept in memory and guarded by this object's lock. The socket and
 * HTTP parts call in here; every rule of the protocol (sign checks, membership, relay, history)
 * lives here. Field names follow the client code (see /work/tools/PROTOCOL.md).
 */
final class ChatState {

    /** The secret the config hands out as chat.globalConfig.global.serverApiSecret. */
    static final String SERVER_API_SECRET = "stand-in-server-api-secret";

    static final int COUNTRY = 1, ALLIANCE = 2, GLOBAL = 3, LOCAL = 4, SINGLE = 1000, GROUP = 2000;

    /** Error code of a send refused because the sender is banned (the client shows banEndUnixTime). */
    static final int ERROR_BANNED = 100001;

    /** Where a session's frames go. */
    interface Peer {
        void send(String text);
    }

    static final class Session {
        final Peer peer;
        String appId;
        String userId;
        boolean loggedIn;

        Session(Peer peer) {
            this.peer = peer;
        }
    }

    static final class Channel {
        final int type;
        final String id;
        final List<JsonObject> messages = new ArrayList<>();

        Channel(int type, String id) {
            this.type = type;
            this.id = id;
        }
    }

    static final class Group {
        String id;
        String name;
        String founder;
        long createTime;
        final Set<String> members = new LinkedHashSet<>();
    }

    static final class StoredFile {
        String name;
        String contentType;
        byte[] bytes;
    }

    /** Thrown by a rule that refuses a command; becomes errorCode/errorMessage (socket) or code 0 (HTTP). */
    static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    final List<Session> sessions = new ArrayList<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, Set<String>> roomMembers = new HashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    /** userId -> relationUserId -> UserRelationInfo {"appId","userId","relationUserId","userRelation"}. */
    final Map<String, Map<String, JsonObject>> relations = new HashMap<>();
    final Map<String, Long> banToTime = new HashMap<>();
    /** userId + "|" + channel key -> time. */
    final Map<String, Long> readPoints = new HashMap<>();
    final Map<String, Long> clearPoints = new HashMap<>();
    /** userId -> "topChannel"/"noDisturb" -> "<type>_<id>" -> SettingInfo. */
    final Map<String, Map<String, JsonObject>> settings = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** chat.uiConfig of the config answers (GET /api/v2ui): the skin and language packages, empty when none is set. */
    JsonObject uiConfig = new JsonObject();

    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "chat-server-timer");
        t.setDaemon(true);
        return t;
    });

    volatile boolean log;
    String socketUrl;
    String httpUrl;
    private long lastServerTime;
    private int groupCount;
    private int fileCount;

    // ------------------------------------------------------------------ sessions and login

    Session open(Peer peer) {
        synchronized (this) {
            Session s = new Session(peer);
            sessions.add(s);
            return s;
        }
    }

    void close(Session s) {
        synchronized (this) {
            sessions.remove(s);
            leaveRoomsIfOffline(s.userId);
        }
    }

    /** Rooms are joined per connection: the last connection of a user leaves them. */
    private void leaveRoomsIfOffline(String userId) {
        if (userId != null && online(userId).isEmpty()) {
            for (Set<String> members : roomMembers.values()) {
                members.remove(userId);
            }
        }
    }

    List<Session> online(String userId) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions) {
            if (s.loggedIn && userId.equals(s.userId)) {
                list.add(s);
            }
        }
        return list;
    }

    /** cmd.login: sign = md5(md5(appId + userId) + time), as LoginParameter computes it. */
    void login(final Session s, JsonObject p) {
        String appId = str(p, "appId");
        String userId = str(p, "userId");
        String time = str(p, "time");
        boolean ok = !userId.isEmpty() && str(p, "sign").equals(md5(md5(appId + userId) + time));
        if (!ok) {
            log("login failed: " + userId);
            final String failed = "{\"cmd\":\"login.failed\",\"data\":{\"reason\":\"sign check failed\"}}";
            // Failed logins are answered after a second, so a client that retries at once is throttled.
            timer.schedule(() -> s.peer.send(failed), 1, TimeUnit.SECONDS);
            return;
        }
        long ban;
        synchronized (this) {
            String before = s.userId;
            s.appId = appId;
            s.userId = userId;
            s.loggedIn = true;
            if (before != null && !before.equals(userId)) {
                // the connection now belongs to another user
                leaveRoomsIfOffline(before);
            }
            JsonObject user = user(userId);
            user.addProperty("serverId", integer(p, "serverId"));
            ban = banEnd(userId);
        }
        log("login success: " + userId);
        s.peer.send("{\"cmd\":\"login.success\"}");
        if (ban > 0) {
            s.peer.send(userStatus(ban));
        }
    }

    // ------------------------------------------------------------------ users

    JsonObject user(String userId) {
        JsonObject u = users.get(userId);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("userId", userId);
            users.put(userId, u);
        }
        return u;
    }

    /**
     * Merges a UserInfo (as the client serialises it) into the stored user. A change of alliance or
     * rank sends push.allianceMembersUpdate to the old and the new alliance.
     */
    void updateUser(JsonObject info) {
        String userId = str(info, "userId");
        if (userId.isEmpty()) {
            return;
        }
        JsonObject u = user(userId);
        String oldAlliance = allianceChannel(userId);
        int oldRank = integer(u, "allianceRank");
        for (Map.Entry<String, JsonElement> e : info.entrySet()) {
            if (!e.getValue().isJsonNull() && !"tableVersion".equals(e.getKey())) {
                u.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        String newAlliance = allianceChannel(userId);
        if (!eq(oldAlliance, newAlliance) || oldRank != integer(u, "allianceRank")) {
            pushAllianceMembers(oldAlliance);
            if (!eq(oldAlliance, newAlliance)) {
                pushAllianceMembers(newAlliance);
            }
        }
    }

    int serverId(String userId) {
        JsonObject u = users.get(userId);
        return u == null || !u.has("serverId") ? -1 : integer(u, "serverId");
    }

    /** "<serverId>_<allianceId>", or null outside an alliance. */
    String allianceChannel(String userId) {
        JsonObject u = users.get(userId);
        String allianceId = u == null ? "" : str(u, "allianceId");
        return allianceId.isEmpty() ? null : serverId(userId) + "_" + allianceId;
    }

    /** The user as message senderInfo / group member / alliance member: the stored UserInfo fields. */
    JsonObject userInfo(String userId) {
        JsonObject info = user(userId).deepCopy();
        if (!info.has("serverId")) {
            info.addProperty("serverId", -1);
        }
        return info;
    }

    JsonArray allianceMembersData(String allianceChannel) {
        JsonArray data = new JsonArray();
        for (String userId : new ArrayList<>(users.keySet())) {
            if (allianceChannel.equals(allianceChannel(userId))) {
                JsonObject entry = new JsonObject();
                entry.add("userInfo", userInfo(userId));
                data.add(entry);
            }
        }
        return data;
    }

    void pushAllianceMembers(String allianceChannel) {
        if (allianceChannel == null) {
            return;
        }
        JsonObject push = new JsonObject();
        push.addProperty("cmd", "push.allianceMembersUpdate");
        push.add("data", allianceMembersData(allianceChannel));
        sendToMembers(ALLIANCE, allianceChannel, null, push.toString());
    }

    /** Alliance level change: newValue -1 takes the member out of the alliance. */
    void levelChange(int serverId, String allianceId, JsonArray changes) {
        for (JsonElement e : changes) {
            JsonObject change = e.getAsJsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("userId", str(change, "userId"));
            int level = integer(change, "newValue");
            if (level < 0) {
                info.addProperty("allianceId", "");
                info.addProperty("allianceRank", 0);
            } else {
                info.addProperty("serverId", serverId);
                info.addProperty("allianceId", allianceId);
                info.addProperty("allianceRank", level);
            }
            updateUser(info);
        }
    }

    // ------------------------------------------------------------------ bans

    long banEnd(String userId) {
        Long end = banToTime.get(userId);
        return end == null || end <= System.currentTimeMillis() ? 0 : end;
    }

    /** Sets (or with 0 lifts) a ban and tells the user's sessions with push.user.status. */
    void ban(String userId, long until) {
        banToTime.put(userId, until);
        for (Session s : online(userId)) {
            s.peer.send(userStatus(until));
        }
    }

    static String userStatus(long banToTime) {
        return "{\"cmd\":\"push.user.status\",\"data\":{\"banToTime\":" + banToTime + "}}";
    }

    // ------------------------------------------------------------------ channels and membership

    static String key(int type, String id) {
        return type + ":" + id;
    }

    /** The stored id of a single chat: both user ids, lower first. */
    static String pair(String a, String b) {
        return a.compareTo(b) <= 0 ? a + "_" + b : b + "_" + a;
    }

    Channel channel(int type, String id) {
        String key = key(type, id);
        Channel c = channels.get(key);
        if (c == null) {
            c = new Channel(type, id);
            channels.put(key, c);
        }
        return c;
    }

    boolean isMember(String userId, int type, String id) {
        switch (type) {
            case COUNTRY:
                return id.equals(String.valueOf(serverId(userId)));
            case ALLIANCE:
                return id.equals(allianceChannel(userId));
            case SINGLE:
                return id.startsWith(userId + "_") || id.endsWith("_" + userId);
            case GROUP:
            case 2001: {
                Group g = groups.get(id);
                return g != null && g.members.contains(userId);
            }
            default: {
                Set<String> members = roomMembers.get(key(type, id));
                return members != null && members.contains(userId);
            }
        }
    }

    void sendToMembers(int type, String id, Session except, String text) {
        for (Session s : new ArrayList<>(sessions)) {
            if (s != except && s.loggedIn && isMember(s.userId, type, id)) {
                s.peer.send(text);
            }
        }
    }

    private long nextServerTime() {
        lastServerTime = Math.max(System.currentTimeMillis(), lastServerTime + 1);
        return lastServerTime;
    }

    // ------------------------------------------------------------------ messages

    /**
     * chat.send / chat.user: stores the message and relays it as push.chat.send to the other members.
     * The sender is the session's user, whatever the params say.
     */
    JsonObject send(String senderId, JsonObject p, Session origin) throws Refused {
        int type = integer(p, "channelType");
        String channelId = str(p, "channelId");
        String receiver = "";
        if (type == SINGLE) {
            receiver = str(p, "receiverUserId").isEmpty() ? channelId : str(p, "receiverUserId");
            if (receiver.isEmpty()) {
                throw new Refused(400, "receiverUserId missing");
            }
            channelId = pair(senderId, receiver);
        }
        if (type == 0 || channelId.isEmpty()) {
            throw new Refused(400, "channelType or channelId missing");
        }
        if ((type == GROUP || type == 2001) && !isMember(senderId, type, channelId)) {
            throw new Refused(403, "not a member of group " + channelId);
        }
        long ban = banEnd(senderId);
        if (ban > 0) {
            JsonObject result = new JsonObject();
            result.addProperty("errorCode", ERROR_BANNED);
            result.addProperty("errorMessageType", 1);
            result.addProperty("errorMessage", "You are banned from chat until " + new java.util.Date(ban));
            result.addProperty("banEndUnixTime", ban);
            return result;
        }
        JsonObject m = new JsonObject();
        m.addProperty("dataVersion", 1);
        m.addProperty("channelType", type);
        m.addProperty("channelId", channelId);
        m.addProperty("senderUserId", senderId);
        m.addProperty("receiverUserId", receiver);
        m.addProperty("senderServerId", serverId(senderId));
        m.addProperty("sendLocalTime", lng(p, "sendLocalTime"));
        m.addProperty("serverTime", nextServerTime());
        m.addProperty("localUUid", str(p, "localUUid"));
        m.addProperty("serverUUid", UUID.randomUUID().toString());
        m.addProperty("content", str(p, "content"));
        m.addProperty("showType", integer(p, "showType"));
        m.addProperty("gameType", integer(p, "gameType"));
        m.add("extra", obj(p, "extra"));
        if (p.has("gameExtra") && !p.get("gameExtra").isJsonNull()) {
            m.add("gameExtra", obj(p, "gameExtra"));
        }
        m.add("senderInfo", userInfo(senderId));
        channel(type, channelId).messages.add(m);

        JsonObject push = new JsonObject();
        push.addProperty("cmd", "push.chat.send");
        push.add("data", m);
        sendToMembers(type, channelId, origin, push.toString());
        log("message " + m.get("serverUUid").getAsString() + " in " + key(type, channelId) + " from " + senderId);

        JsonObject result = m.deepCopy();
        result.addProperty("time", m.get("serverTime").getAsLong());
        return result;
    }

    /** The channel id as this server stores it, from the id the user's client uses. */
    static String storedId(String userId, int type, String channelId) {
        return type == SINGLE && !channelId.contains("_") ? pair(userId, channelId) : channelId;
    }

    JsonObject findMessage(String serverUUid) {
        for (Channel c : channels.values()) {
            for (JsonObject m : c.messages) {
                if (serverUUid.equals(str(m, "serverUUid"))) {
                    return m;
                }
            }
        }
        return null;
    }

    /** chat.sdkRecallMessage: only the sender recalls; the others get push.chat.delete. */
    JsonObject recall(String userId, JsonObject p, Session origin) throws Refused {
        JsonObject m = findMessage(str(p, "messageId"));
        if (m == null) {
            throw new Refused(404, "message not found");
        }
        if (!userId.equals(str(m, "senderUserId"))) {
            throw new Refused(403, "only the sender can recall a message");
        }
        Channel c = channels.get(key(integer(m, "channelType"), str(m, "channelId")));
        c.messages.remove(m);
        JsonObject recalled = m.deepCopy();
        recalled.getAsJsonObject("extra").addProperty("isRecalled", 1);
        JsonObject push = new JsonObject();
        push.addProperty("cmd", "push.chat.delete");
        push.add("data", recalled);
        sendToMembers(c.type, c.id, origin, push.toString());
        return recalled;
    }

    /** chat.sdkSetHasReadTimePoint and chat.sdkSetLastTimePoint. */
    JsonObject timePoint(String userId, JsonObject p, Map<String, Long> points) {
        int type = integer(p, "channelType");
        String id = storedId(userId, type, str(p, "channelId"));
        long now = System.currentTimeMillis();
        points.put(userId + "|" + key(type, id), now);
        JsonObject result = new JsonObject();
        result.addProperty("channelId", str(p, "channelId"));
        result.addProperty("channelType", type);
        result.addProperty("time", now);
        return result;
    }

    /** history/get: per channel of the user, the messages after lastTime (groups always listed). */
    JsonArray history(String userId, long lastTime) {
        Map<String, Channel> mine = new LinkedHashMap<>();
        for (Channel c : channels.values()) {
            if (isMember(userId, c.type, c.id)) {
                mine.put(key(c.type, c.id), c);
            }
        }
        for (Group g : groups.values()) {
            if (g.members.contains(userId)) {
                mine.put(key(GROUP, g.id), channel(GROUP, g.id));
            }
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Channel> e : mine.entrySet()) {
            Channel c = e.getValue();
            Long cleared = clearPoints.get(userId + "|" + e.getKey());
            long after = Math.max(lastTime, cleared == null ? 0 : cleared);
            JsonArray msgs = new JsonArray();
            long lastMsgTime = 0;
            for (JsonObject m : c.messages) {
                long t = lng(m, "serverTime");
                lastMsgTime = Math.max(lastMsgTime, t);
                if (t > after) {
                    msgs.add(m);
                }
            }
            if (msgs.size() == 0 && c.type != GROUP) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("channelId", c.type == SINGLE ? userId + "_" + peer(userId, c.id) : c.id);
            entry.addProperty("channelType", c.type);
            entry.add("msgs", msgs);
            entry.addProperty("lastMsgTime", lastMsgTime);
            Long read = readPoints.get(userId + "|" + e.getKey());
            entry.addProperty("hasReadTimePoint", read == null ? 0 : read);
            if (c.type == GROUP && groups.containsKey(c.id)) {
                entry.add("groupInfo", groupInfo(groups.get(c.id)));
            }
            data.add(entry);
        }
        return data;
    }

    static String peer(String userId, String pairId) {
        return pairId.startsWith(userId + "_") ? pairId.substring(userId.length() + 1)
                : pairId.substring(0, pairId.length() - userId.length() - 1);
    }

    // ------------------------------------------------------------------ rooms

    /** room.joinGlobal ("global"), room.joinLocal ("local_<language>"), room.join, room.quit. */
    JsonObject room(String userId, String cmd, JsonObject p) throws Refused {
        int type;
        String id;
        if ("room.joinGlobal".equals(cmd)) {
            type = GLOBAL;
            id = "global";
        } else if ("room.joinLocal".equals(cmd)) {
            if (str(p, "language").isEmpty()) {
                throw new Refused(400, "language missing");
            }
            type = LOCAL;
            id = "local_" + str(p, "language");
        } else {
            type = integer(p, "channelType");
            id = str(p, "channelId");
            if (type == 0 || id.isEmpty()) {
                throw new Refused(400, "channelType or channelId missing");
            }
        }
        String key = key(type, id);
        Set<String> members = roomMembers.get(key);
        if (members == null) {
            members = new LinkedHashSet<>();
            roomMembers.put(key, members);
        }
        if ("room.quit".equals(cmd)) {
            members.remove(userId);
        } else {
            members.add(userId);
        }
        JsonObject result = new JsonObject();
        result.addProperty("channelId", id);
        return result;
    }

    // ------------------------------------------------------------------ groups

    JsonObject groupInfo(Group g) {
        JsonObject info = new JsonObject();
        info.addProperty("channelId", g.id);
        info.addProperty("channelType", GROUP);
        info.addProperty("name", g.name);
        info.addProperty("founder", g.founder);
        info.addProperty("createTime", g.createTime);
        JsonObject members = new JsonObject();
        for (String userId : g.members) {
            members.add(userId, userInfo(userId));
        }
        info.add("members", members);
        return info;
    }

    /** A group tip (showType 1001-1006), stored in the group's channel like any message. */
    private JsonObject tip(Group g, String operator, int showType, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("dataVersion", 1);
        m.addProperty("channelType", GROUP);
        m.addProperty("channelId", g.id);
        m.addProperty("senderUserId", operator);
        m.addProperty("receiverUserId", "");
        m.addProperty("senderServerId", serverId(operator));
        long now = nextServerTime();
        m.addProperty("sendLocalTime", now);
        m.addProperty("serverTime", now);
        m.addProperty("localUUid", UUID.randomUUID().toString());
        m.addProperty("serverUUid", UUID.randomUUID().toString());
        m.addProperty("content", content);
        m.addProperty("showType", showType);
        m.addProperty("gameType", 0);
        m.add("extra", new JsonObject());
        m.add("senderInfo", userInfo(operator));
        channel(GROUP, g.id).messages.add(m);
        return m;
    }

    private void pushGroup(String op, Group g, JsonObject tip, Set<String> to, String except) {
        JsonObject data = new JsonObject();
        data.add("groupInfo", groupInfo(g));
        data.add("message", tip);
        JsonObject push = new JsonObject();
        push.addProperty("cmd", "push." + op);
        push.add("data", data);
        String text = push.toString();
        for (String userId : to) {
            if (!userId.equals(except)) {
                for (Session s : online(userId)) {
                    s.peer.send(text);
                }
            }
        }
    }

    private static String ids(JsonArray array, String without) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : array) {
            String id = e.getAsString();
            if (!id.equals(without)) {
                sb.append(sb.length() == 0 ? "" : ",").append(id);
            }
        }
        return sb.toString();
    }

    /** group_v2.create / modifyname / invite / kick / quit / disband: answers the GroupInfo. */
    JsonObject group(String userId, String cmd, JsonObject p) throws Refused {
        String op = cmd;
        JsonArray userIds = p.has("userIds") && p.get("userIds").isJsonArray() ? p.getAsJsonArray("userIds") : new JsonArray();
        if ("group_v2.create".equals(op)) {
            Group g = new Group();
            g.id = "group" + (++groupCount);
            g.name = str(p, "name");
            g.founder = userId;
            g.createTime = System.currentTimeMillis();
            g.members.add(userId);
            for (JsonElement e : userIds) {
                g.members.add(e.getAsString());
            }
            groups.put(g.id, g);
            JsonObject tip = tip(g, userId, 1001, ids(userIds, userId));
            pushGroup(op, g, tip, g.members, userId);
            return groupInfo(g);
        }
        Group g = groups.get(str(p, "channelId"));
        if (g == null) {
            throw new Refused(404, "group not found");
        }
        if (!g.members.contains(userId)) {
            throw new Refused(403, "not a member of group " + g.id);
        }
        Set<String> before = new LinkedHashSet<>(g.members);
        JsonObject tip;
        switch (op) {
            case "group_v2.modifyname":
                g.name = str(p, "name");
                tip = tip(g, userId, 1006, g.name);
                break;
            case "group_v2.invite":
                for (JsonElement e : userIds) {
                    g.members.add(e.getAsString());
                }
                tip = tip(g, userId, 1002, ids(userIds, userId));
                break;
            case "group_v2.kick":
                if (!userId.equals(g.founder)) {
                    throw new Refused(403, "only the founder can kick");
                }
                for (JsonElement e : userIds) {
                    if (!e.getAsString().equals(g.founder)) {
                        g.members.remove(e.getAsString());
                    }
                }
                tip = tip(g, userId, 1004, ids(userIds, userId));
                break;
            case "group_v2.quit":
                g.members.remove(userId);
                if (userId.equals(g.founder) && !g.members.isEmpty()) {
                    g.founder = g.members.iterator().next();
                }
                tip = tip(g, userId, 1003, userId);
                if (g.members.isEmpty()) {
                    groups.remove(g.id);
                }
                break;
            case "group_v2.disband":
                if (!userId.equals(g.founder)) {
                    throw new Refused(403, "only the founder can disband");
                }
                tip = tip(g, userId, 1005, "");
                groups.remove(g.id);
                break;
            default:
                throw new Refused(404, "unknown command " + cmd);
        }
        before.addAll(g.members);
        pushGroup(op, g, tip, before, userId);
        return groupInfo(g);
    }

    // ------------------------------------------------------------------ relations, reports, settings

    JsonArray relationList(String userId) {
        JsonArray list = new JsonArray();
        Map<String, JsonObject> mine = relations.get(userId);
        if (mine != null) {
            for (JsonObject info : mine.values()) {
                list.add(info.deepCopy());
            }
        }
        return list;
    }

    void updateRelation(JsonObject info) throws Refused {
        String userId = str(info, "userId");
        String other = str(info, "relationUserId");
        if (userId.isEmpty() || other.isEmpty() || !info.has("userRelation")) {
            throw new Refused(400, "userId, relationUserId or userRelation missing");
        }
        Map<String, JsonObject> mine = relations.get(userId);
        if (mine == null) {
            mine = new LinkedHashMap<>();
            relations.put(userId, mine);
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("appId", str(info, "appId"));
        stored.addProperty("userId", userId);
        stored.addProperty("relationUserId", other);
        stored.add("userRelation", obj(info, "userRelation"));
        mine.put(other, stored);
    }

    /** chat.sdkSetUserSetting: operation 1 sets, 0 removes; the config answer carries the result. */
    JsonObject userSetting(String userId, JsonObject p) throws Refused {
        String type = str(p, "type");
        if (!"topChannel".equals(type) && !"noDisturb".equals(type)) {
            throw new Refused(400, "type must be topChannel or noDisturb");
        }
        Map<String, JsonObject> mine = settings.get(userId);
        if (mine == null) {
            mine = new HashMap<>();
            settings.put(userId, mine);
        }
        JsonObject list = mine.get(type);
        if (list == null) {
            list = new JsonObject();
            mine.put(type, list);
        }
        String key = integer(p, "channelType") + "_" + str(p, "channelId");
        if (integer(p, "operation") == 0) {
            list.remove(key);
        } else {
            JsonObject info = new JsonObject();
            info.addProperty("time", lng(p, "time"));
            info.addProperty("channelId", str(p, "channelId"));
            info.addProperty("channelType", integer(p, "channelType"));
            info.addProperty("operation", integer(p, "operation"));
            list.add(key, info);
        }
        return p;
    }

    JsonObject userSettings(String userId) {
        JsonObject setting = new JsonObject();
        Map<String, JsonObject> mine = userId == null ? null : settings.get(userId);
        for (String type : new String[]{"topChannel", "noDisturb"}) {
            JsonObject list = mine == null ? null : mine.get(type);
            setting.add(type, list == null ? new JsonObject() : list.deepCopy());
        }
        return setting;
    }

    /** The language of the user who last sent this text, for the translate answer's source. */
    String languageOf(String text) {
        for (Channel c : channels.values()) {
            for (int i = c.messages.size() - 1; i >= 0; i--) {
                JsonObject m = c.messages.get(i);
                if (text.equals(str(m, "content"))) {
                    String lang = str(user(str(m, "senderUserId")), "userLanguage");
                    if (!lang.isEmpty()) {
                        return lang;
                    }
                }
            }
        }
        return "und";
    }

    String storeFile(String name, String contentType, byte[] bytes) {
        StoredFile f = new StoredFile();
        f.name = name == null || name.isEmpty() ? "file" : name;
        f.contentType = contentType;
        f.bytes = bytes;
        String id = String.valueOf(++fileCount);
        files.put(id, f);
        return httpUrl + "/files/" + id + "/" + f.name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    // ------------------------------------------------------------------ helpers

    void log(String line) {
        if (log) {
            System.out.println("[chat-server] " + line);
        }
    }

    static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long lng(JsonObject o, String key) {
        try {
            return Long.parseLong(str(o, key));
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(str(o, key));
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    static int integer(JsonObject o, String key) {
        return (int) lng(o, key);
    }

    /** A JSON object under key (also when sent as a JSON string), copied; {} when absent. */
    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonObject()) {
            return e.getAsJsonObject().deepCopy();
        }
        if (e != null && e.isJsonPrimitive()) {
            try {
                JsonElement parsed = JsonParser.parseString(e.getAsString());
                if (parsed.isJsonObject()) {
                    return parsed.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
                // not JSON text: treated as absent
            }
        }
        return new JsonObject();
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

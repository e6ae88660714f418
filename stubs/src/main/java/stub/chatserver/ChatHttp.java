// Stand-in for the game's chat server (not available here): its HTTP side (config, history, upload and files, translate, alliance, user operations).
package stub.chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP server answers every "*.example" host the client writes (the client's HttpManager points
 * them here through the system property chat.server.url); requests are told apart by path. Replies
 * are the client's Result wrapper {"code":1,"message":"success","data":…}; a refused request gets
 * code 0 and the reason as message.
 */
final class ChatHttp implements HttpHandler {

    private final ChatState state;

    ChatHttp(ChatState state) {
        this.state = state;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            state.log("HTTP " + ex.getRequestMethod() + " " + ex.getRequestURI());
            if (path.startsWith("/files/")) {
                file(ex, path);
                return;
            }
            String answer;
            synchronized (state) {
                try {
                    answer = route(ex, path, q, body);
                } catch (ChatState.Refused e) {
                    JsonObject failed = new JsonObject();
                    failed.addProperty("code", 0);
                    failed.addProperty("message", e.getMessage());
                    answer = failed.toString();
                }
            }
            if (answer == null) {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            state.log("HTTP error: " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String route(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws ChatState.Refused {
        switch (path) {
            case "/api/v3":
                return ok(config(json(body)));
            case "/api/v2ui":
                return ok(config(new JsonObject()).getAsJsonObject("chat").get("uiConfig"));
            case "/history/get":
                return history(q);
            case "/assets/upload":
            case "/assets/upload_chat_image":
                return upload(ex, q, body);
            case "/assets/upload_picture":
                return uploadPicture(ex, body);
            case "/translate/text":
                checkSign(q);
                return ok(translate(json(body)));
            case "/chat_v2/alliance/members":
                checkSign(q);
                return ok(state.allianceMembersData(q.get("serverId") + "_" + q.get("allianceId")));
            case "/chat_v2/alliance/levelChange": {
                checkSign(q);
                JsonObject p = json(body);
                state.levelChange(Integer.parseInt(q.get("serverId")), q.get("allianceId"),
                        p.has("data") ? p.getAsJsonArray("data") : new JsonArray());
                return "{\"success\":true}";
            }
            case "/chat_v2/user/relation/query":
                checkSign(q);
                return ok(state.relationList(ChatState.str(json(body), "userId")));
            case "/chat_v2/user/relation/update":
                checkSign(q);
                state.updateRelation(json(body));
                return ok(true);
            case "/chat_v2/user/report/photo":
            case "/chat_v2/user/report/message":
                checkSign(q);
                return ok(report(path, json(body)));
            case "/chat_v2/user/ban":
                checkSign(q);
                return ok(ban(json(body)));
            case "/chat_v2/user/info":
                checkSign(q);
                return ok(userInfo(json(body)));
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ config

    /** POST api/v3 with CommonConfigParam: sign = md5("appId" + appId + "time" + time + "userId" + userId). */
    private JsonObject config(JsonObject param) throws ChatState.Refused {
        String userId = null;
        if (param.has("appId")) {
            JsonObject user = ChatState.obj(param, "user");
            userId = user.has("userId") ? ChatState.str(user, "userId") : null;
            String expected = ChatState.md5("appId" + ChatState.str(param, "appId") + "time"
                    + ChatState.str(param, "time") + "userId" + userId);
            if (!expected.equals(ChatState.str(param, "sign"))) {
                throw new ChatState.Refused(0, "sign check failed");
            }
            if (userId != null) {
                state.updateUser(user);
            }
        }
        JsonObject url = new JsonObject();
        url.addProperty("socket", state.socketUrl);
        JsonObject commonGlobal = new JsonObject();
        commonGlobal.add("url", url);
        JsonObject common = new JsonObject();
        common.add("globalConfig", commonGlobal);

        JsonObject switches = new JsonObject();
        switches.addProperty("enable_send_message", true);
        switches.addProperty("enable_recieve_message", true);
        switches.addProperty("message_auto_translate", true);
        switches.addProperty("message_auto_translate_switch", true);
        switches.addProperty("android_sdk_disable_version_150", true);
        switches.addProperty("android_sdk_disable_alliance_members_update", true);

        JsonObject global = new JsonObject();
        global.addProperty("serverApiSecret", ChatState.SERVER_API_SECRET);
        global.add("systemUserIdArray", new JsonArray());
        global.addProperty("imageCacheVersion", 0);

        JsonObject show = new JsonObject();
        int[] channelTypes = {ChatState.COUNTRY, ChatState.ALLIANCE, ChatState.GLOBAL, ChatState.LOCAL, ChatState.SINGLE,
                ChatState.GROUP, 2001, 3000};
        for (int type : channelTypes) {
            JsonArray types = ints(0, 1, 2, 3, 4, 5, 1000);
            if (type == ChatState.GROUP || type == 2001) {
                types.addAll(ints(1001, 1002, 1003, 1004, 1005, 1006));
            }
            show.add(String.valueOf(type), types);
        }
        JsonObject sendImage = new JsonObject();
        JsonObject sendAudio = new JsonObject();
        for (int type : channelTypes) {
            sendImage.addProperty(String.valueOf(type), 1);
            sendAudio.addProperty(String.valueOf(type), 1);
        }
        JsonObject contactList = new JsonObject();
        contactList.addProperty("limitCount", 200);
        JsonObject messageShow = new JsonObject();
        messageShow.addProperty("mergeMessageTimeInterval", 60);
        messageShow.addProperty("intervalForShowMessageTime", 300);
        messageShow.addProperty("showSystemMessage", 1);
        JsonObject translate = new JsonObject();
        translate.add("channel_type_array", ints(ChatState.COUNTRY, ChatState.ALLIANCE, ChatState.SINGLE, ChatState.GROUP));
        translate.addProperty("enter_chat_view_count", 20);
        translate.addProperty("history_count", 20);
        translate.addProperty("max_count_per_request", 5);
        translate.add("post_array", ints(1));
        JsonObject notifyGame = new JsonObject();
        notifyGame.add("newMessageChannelTypeArray", ints(ChatState.COUNTRY, ChatState.ALLIANCE, ChatState.SINGLE, ChatState.GROUP));
        notifyGame.add("switchTabChannelTypeArray", ints(ChatState.COUNTRY, ChatState.ALLIANCE));
        notifyGame.add("unreadAndAtChannelTypeArray", ints(ChatState.SINGLE, ChatState.GROUP));
        JsonObject withdraw = new JsonObject();
        withdraw.addProperty("canWithdraw", 120);
        withdraw.addProperty("canEdit", 30);
        JsonObject audio = new JsonObject();
        audio.addProperty("maxSeconds", 60);

        JsonObject chatGlobal = new JsonObject();
        chatGlobal.add("global", global);
        chatGlobal.add("url", url.deepCopy());
        chatGlobal.add("channelMessageShowTypes", show);
        chatGlobal.add("enableSendImage", sendImage);
        chatGlobal.add("enableSendAudio", sendAudio);
        chatGlobal.add("chatLimit", new JsonObject());
        chatGlobal.add("contactList", contactList);
        chatGlobal.add("messageShow", messageShow);
        chatGlobal.add("message_auto_translate", translate);
        chatGlobal.add("notifyGame", notifyGame);
        chatGlobal.add("withdraw", withdraw);
        chatGlobal.add("audioMessage", audio);
        chatGlobal.add("userSetting", state.userSettings(userId));

        JsonObject chat = new JsonObject();
        chat.add("switch", switches);
        chat.add("globalConfig", chatGlobal);
        chat.add("uiConfig", state.uiConfig.deepCopy());

        JsonObject data = new JsonObject();
        data.add("common", common);
        data.add("chat", chat);
        return data;
    }

    // ------------------------------------------------------------------ history

    /** history/get?a&u&t&s&last_time: s = md5(a + u + md5(md5(t[0..3]) + md5(t[-3..]))). */
    private String history(Map<String, String> q) throws ChatState.Refused {
        String a = q.get("a"), u = q.get("u"), t = q.get("t");
        if (a == null || u == null || t == null || t.length() < 3) {
            throw new ChatState.Refused(0, "a, u or t missing");
        }
        String part = ChatState.md5(ChatState.md5(t.substring(0, 3)) + ChatState.md5(t.substring(t.length() - 3)));
        if (!ChatState.md5(a + u + part).equals(q.get("s"))) {
            throw new ChatState.Refused(0, "sign check failed");
        }
        long lastTime = 0;
        try {
            lastTime = Long.parseLong(q.get("last_time"));
        } catch (RuntimeException ignored) {
            // absent: everything
        }
        return ok(state.history(u, lastTime));
    }

    // ------------------------------------------------------------------ files

    /** Multipart "extra" + "file"; s = md5(a + md5(file) + t + u). The file is kept and served at its URL. */
    private String upload(HttpExchange ex, Map<String, String> q, byte[] body) throws ChatState.Refused {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new ChatState.Refused(0, "multipart body expected");
        }
        String boundary = type.substring(at + "boundary=".length()).replace("\"", "").trim();
        String extra = "";
        byte[] file = null;
        String fileName = null;
        String fileType = "application/octet-stream";
        for (Part part : parts(body, boundary)) {
            if ("extra".equals(part.name)) {
                extra = new String(part.bytes, StandardCharsets.UTF_8);
            } else if ("file".equals(part.name)) {
                file = part.bytes;
                fileName = part.fileName;
                if (part.contentType != null) {
                    fileType = part.contentType;
                }
            }
        }
        if (file == null) {
            throw new ChatState.Refused(0, "file missing");
        }
        String a = q.get("a"), t = q.get("t"), u = q.get("u");
        if (a == null || t == null || u == null || !ChatState.md5(a + ChatState.md5(file) + t + u).equals(q.get("s"))) {
            throw new ChatState.Refused(0, "sign check failed");
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", state.storeFile(fileName, fileType, file));
        data.addProperty("extra", extra);
        return ok(data);
    }

    /**
     * The game's picture upload (PictureSDKManager): form fields code, openId, md5, sign and file; the md5 must be the
     * file's (the sign is made with the game's auth code, which this stand-in does not hold). Answers the file's URL.
     */
    private String uploadPicture(HttpExchange ex, byte[] body) throws ChatState.Refused {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new ChatState.Refused(0, "multipart body expected");
        }
        Map<String, Part> form = new HashMap<>();
        for (Part part : parts(body, type.substring(at + "boundary=".length()).replace("\"", "").trim())) {
            form.put(part.name, part);
        }
        Part file = form.get("file");
        Part md5 = form.get("md5");
        if (file == null || md5 == null || form.get("sign") == null
                || !ChatState.md5(file.bytes).equals(new String(md5.bytes, StandardCharsets.UTF_8))) {
            throw new ChatState.Refused(0, "file or md5 check failed");
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", state.storeFile(file.fileName, file.contentType == null ? "image/*" : file.contentType, file.bytes));
        return ok(data);
    }

    private void file(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        ChatState.StoredFile f;
        synchronized (state) {
            f = parts.length > 2 ? state.files.get(parts[2]) : null;
        }
        if (f == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, f.contentType, f.bytes);
        }
    }

    private static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] bytes;
    }

    private static java.util.List<Part> parts(byte[] body, String boundary) {
        java.util.List<Part> list = new java.util.ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2; // past "\r\n"
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0 || headerStart > body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            Part part = new Part();
            for (String line : new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring("content-type:".length()).trim();
                }
            }
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // the "\r\n" before the delimiter
            part.bytes = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
            list.add(part);
            start = next;
        }
        return list;
    }

    private static String attribute(String header, String name) {
        String marker = "; " + name + "=\"";
        int at = header.indexOf(marker);
        if (at < 0) {
            return null;
        }
        int end = header.indexOf('"', at + marker.length());
        return end < 0 ? null : header.substring(at + marker.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ translate, reports, bans, users

    /**
     * No translation service is available: each text comes back marked with the target language,
     * "[<dstLang>] <text>", with the language of its sender as source.
     */
    private JsonArray translate(JsonObject p) throws ChatState.Refused {
        String dst = ChatState.str(p, "dstLang");
        if (dst.isEmpty() || !p.has("texts") || !p.get("texts").isJsonArray()) {
            throw new ChatState.Refused(0, "dstLang or texts missing");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("texts")) {
            String text = e.isJsonNull() ? "" : e.getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("source", state.languageOf(text));
            item.addProperty("text", "[" + dst + "] " + text);
            list.add(item);
        }
        return list;
    }

    private boolean report(String path, JsonObject p) throws ChatState.Refused {
        if (ChatState.str(p, "reportUserId").isEmpty()) {
            throw new ChatState.Refused(0, "reportUserId missing");
        }
        if (path.endsWith("/message") && state.findMessage(ChatState.str(p, "messageId")) == null) {
            throw new ChatState.Refused(0, "message not found");
        }
        JsonObject report = p.deepCopy();
        report.addProperty("kind", path.endsWith("/message") ? "message" : "photo");
        report.addProperty("time", System.currentTimeMillis());
        state.reports.add(report);
        return true;
    }

    /** time = ban length in minutes; 0 lifts the ban. */
    private boolean ban(JsonObject p) throws ChatState.Refused {
        String userId = ChatState.str(p, "banUserId");
        if (userId.isEmpty()) {
            throw new ChatState.Refused(0, "banUserId missing");
        }
        long minutes = ChatState.lng(p, "time");
        state.ban(userId, minutes <= 0 ? 0 : System.currentTimeMillis() + minutes * 60_000L);
        return true;
    }

    private JsonArray userInfo(JsonObject p) {
        JsonArray list = new JsonArray();
        if (p.has("userIds") && p.get("userIds").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("userIds")) {
                if (state.users.containsKey(e.getAsString())) {
                    JsonObject item = new JsonObject();
                    item.add("userInfo", state.userInfo(e.getAsString()));
                    list.add(item);
                }
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ helpers

    /** SignInfo query: s = md5(a + t + serverApiSecret). */
    private static void checkSign(Map<String, String> q) throws ChatState.Refused {
        String a = q.get("a"), t = q.get("t");
        if (a == null || t == null || !ChatState.md5(a + t + ChatState.SERVER_API_SECRET).equals(q.get("s"))) {
            throw new ChatState.Refused(0, "sign check failed");
        }
    }

    private static String ok(Object data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 1);
        result.addProperty("message", "success");
        if (data instanceof JsonElement) {
            result.add("data", (JsonElement) data);
        } else if (data instanceof Boolean) {
            result.addProperty("data", (Boolean) data);
        }
        return result.toString();
    }

    private static JsonArray ints(int... values) {
        JsonArray array = new JsonArray();
        for (int v : values) {
            array.add(v);
        }
        return array;
    }

    private static JsonObject json(byte[] body) throws ChatState.Refused {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new ChatState.Refused(0, "JSON body expected");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

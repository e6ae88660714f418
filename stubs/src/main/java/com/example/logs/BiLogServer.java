// Stand-in for the game's BI log server (logs.example, not available): accepts form posts and records what it gets.
package com.example.logs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BiLogServer {

    /** One request as received: its path, content type and form fields (values as sent, beyond the form's URL encoding). */
    public static class Entry {
        public final String method;
        public final String path;
        public final String contentType;
        public final Map<String, String> fields;

        Entry(String method, String path, String contentType, Map<String, String> fields) {
            this.method = method;
            this.path = path;
            this.contentType = contentType;
            this.fields = fields;
        }
    }

    private final HttpServer server;
    private final LinkedBlockingQueue<Entry> received = new LinkedBlockingQueue<>();

    /** Starts on a free port of this machine. */
    public BiLogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give the setting chat.server.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next request received, waiting up to the timeout; null if none came. */
    public Entry take(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
        // recorded once answered, so that a reader who stops the server then doesn't cut the answer off
        received.add(new Entry(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestHeaders().getFirst("Content-Type"), fields));
    }
}

package com.midedor.track.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push service that NotificationSender posts to (the real one can't be had). Runs
 * on 127.0.0.1 at the given port (default 8090, the port of the app's string push_server_url).
 * POST /notifications {"include_player_ids":[id, ...], "data":{...}} keeps data for each addressee.
 * Run: java com.midedor.track.stubs.server.PushServer [port]
 */
public class PushServer {

    private final Map<String, List<JSONObject>> kept = new HashMap<>();
    private HttpServer server;

    public static PushServer start(int port) throws IOException {
        final PushServer pushServer = new PushServer();
        pushServer.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pushServer.server.createContext("/notifications", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    JSONObject message = new JSONObject(read(exchange.getRequestBody()));
                    JSONArray to = message.getJSONArray("include_player_ids");
                    for (int i = 0; i < to.length(); i++) {
                        pushServer.keep(to.getString(i), message.getJSONObject("data"));
                    }
                    reply(exchange, 200, "{}");
                } catch (JSONException e) {
                    reply(exchange, 400, "{\"errors\":[\"" + e.getMessage().replace("\"", "'") + "\"]}");
                }
            }
        });
        pushServer.server.start();
        return pushServer;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void keep(String addressee, JSONObject data) {
        if (!kept.containsKey(addressee)) {
            kept.put(addressee, new ArrayList<JSONObject>());
        }
        kept.get(addressee).add(data);
    }

    public synchronized List<JSONObject> messagesFor(String addressee) {
        return kept.containsKey(addressee) ? new ArrayList<>(kept.get(addressee)) : new ArrayList<JSONObject>();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("Push server on 127.0.0.1:" + port);
    }
}

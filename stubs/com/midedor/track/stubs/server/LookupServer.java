package com.midedor.track.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the caller-id lookup server that NumberLookupClient and LookupApi call (the real one
 * can't be had). Runs on 127.0.0.1 at the given port (default 8089, the port of the app's string
 * lookup_server_url) and answers from a data file of numbers it is started with:
 * one number a line, "number TAB name TAB carrier TAB image", '#' starts a comment.
 * GET /lookup?number=N&country=C answers {"status_code":"1","info":{"name","image","carrier"}} for a
 * number in the file (the number's digits, or its last digits after a country code) and
 * {"status_code":"0","info":{}} otherwise.
 * Run: java com.midedor.track.stubs.server.LookupServer data-file [port]
 */
public class LookupServer {

    private final Map<String, String[]> numbers = new HashMap<>();
    private HttpServer server;

    public LookupServer(File dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = (line + "\t\t\t").split("\t", -1);
            numbers.put(digits(fields[0]), fields);
        }
    }

    public static LookupServer start(File dataFile, int port) throws IOException {
        LookupServer lookupServer = new LookupServer(dataFile);
        lookupServer.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        lookupServer.server.createContext("/lookup", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = lookupServer.answer(query(exchange).get("number")).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        lookupServer.server.start();
        return lookupServer;
    }

    public void stop() {
        server.stop(0);
    }

    String answer(String number) {
        String[] entry = null;
        String wanted = digits(number);
        for (Map.Entry<String, String[]> e : numbers.entrySet()) {
            if (!wanted.isEmpty() && (wanted.equals(e.getKey()) || (e.getKey().length() >= 6 && wanted.endsWith(e.getKey())))) {
                entry = e.getValue();
            }
        }
        try {
            JSONObject info = new JSONObject();
            if (entry != null) {
                info.put("name", entry[1]).put("carrier", entry[2]).put("image", entry[3]);
            }
            return new JSONObject().put("status_code", entry != null ? "1" : "0").put("info", info).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static String digits(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        start(new File(args[0]), port);
        System.out.println("Lookup server on 127.0.0.1:" + port);
    }
}

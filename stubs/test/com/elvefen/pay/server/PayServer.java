/*
 * Stand-in for the pay server (SdkConfig.serverUrl and the request items' urls), for tests: the
 * JDK's HTTP server on 127.0.0.1 at a port chosen when it starts. /policy serves the policies a
 * test gives it, /report and /order keep what they receive for the test to read, and /check
 * answers a request item's check as unpaid unless the test calls setPaid(true).
 */
package com.elvefen.pay.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PayServer {
    /** Each report or order received, its form fields plus "path". */
    public final BlockingQueue<Map<String, String>> received = new LinkedBlockingQueue<>();
    private final HttpServer server;
    private volatile String policies = "{}";
    private volatile boolean paid;

    public PayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/policy", ex -> answer(ex, "{\"policies\":" + policies + "}"));
        server.createContext("/check", ex -> answer(ex, "{\"paid\":" + (paid && form(ex).containsKey("sign")) + "}"));
        server.createContext("/report", this::keep);
        server.createContext("/order", this::keep);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setPolicies(String json) {
        policies = json;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void stop() {
        server.stop(0);
    }

    private void keep(HttpExchange ex) throws IOException {
        Map<String, String> fields = form(ex);
        fields.put("path", ex.getRequestURI().getPath());
        received.add(fields);
        answer(ex, "ok");
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

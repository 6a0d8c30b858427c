// Stand-in for the app's backend and its search service, which can't be had here: a small HTTP
// server on this machine that speaks the app's protocol (README, "Stand-ins") and computes every
// answer from its own catalogue of titles and the short audio files in stubs/audio.
package com.tools.ringtones.tamilringfeee.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {

    // The protocol's key and IV, the same as the app's AesDecryptor.
    private static final String KEY = "r1ngT0neS3rv1ce!";
    private static final String IV = "0f1e2d3c4b5a6978";
    private static final String[] STYLES = {"Tamil Melody", "Kuthu Beat", "Flute Ringtones", "Veena Tune",
            "Nadaswaram Call", "Temple Bell", "Mridangam Roll", "Folk Whistle", "Love Theme"};
    private static final File[] AUDIO = {new File("stubs/audio/tone1.mp3"), new File("stubs/audio/tone2.mp3"),
            new File("stubs/audio/tone3.mp3")};
    private static BackendServer instance;

    public final String baseUrl;
    public final List<String> titles = new ArrayList<>();
    public final Map<String, Integer> downloadCounts = new HashMap<>();
    public final List<Map<String, String>> comments = new ArrayList<>();
    public volatile boolean available = true;
    public volatile int serviceStatus = 1;
    public volatile int downloadImportant = 1;
    public volatile int requests = 0;

    private BackendServer(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        for (int i = 0; i < 45; i++) {
            titles.add(STYLES[i % STYLES.length] + " " + (i + 1));
        }
        URI uri = URI.create(baseUrl);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    reply(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
                }
            }
        });
        server.start();
    }

    /**
     * Starts the server once, at the address the app's setting names, and returns it.
     */
    public static synchronized BackendServer start(String baseUrl) throws IOException {
        if (instance == null) {
            instance = new BackendServer(baseUrl);
        }
        return instance;
    }

    /**
     * The address the app plays and downloads item i from.
     */
    public String audioUrl(int i) {
        return baseUrl + "/audio/" + (i + 1) + ".mp3";
    }

    public String streamUrl(int i) {
        return baseUrl + "/stream/" + (i + 1);
    }

    public synchronized int downloads(String itemId) {
        Integer count = downloadCounts.get(itemId);
        return count == null ? 0 : count;
    }

    private void serve(HttpExchange exchange) throws Exception {
        requests++;
        if (!available) {
            reply(exchange, 503, "text/plain", "unavailable".getBytes("UTF-8"));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/audio/") || path.startsWith("/stream/")) {
            int id = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1).replace(".mp3", ""));
            if (id < 1 || id > titles.size()) {
                reply(exchange, 404, "text/plain", "no such item".getBytes("UTF-8"));
            } else {
                reply(exchange, 200, "audio/mpeg", Files.readAllBytes(AUDIO[(id - 1) % AUDIO.length].toPath()));
            }
        } else if (path.startsWith("/search")) {
            reply(exchange, 200, "application/json", search(query).toString().getBytes("UTF-8"));
        } else {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            JSONObject answer;
            if (path.startsWith("/comment")) {
                answer = comment(form);
            } else if (form.containsKey("log_type")) {
                answer = logCount(form);
            } else {
                answer = getData(form);
            }
            JSONObject envelope = new JSONObject();
            envelope.put("data", encrypt(answer.toString()));
            reply(exchange, 200, "application/json", envelope.toString().getBytes("UTF-8"));
        }
    }

    private JSONObject getData(Map<String, String> form) throws Exception {
        int page = Math.max(1, Integer.parseInt(form.get("page")));
        int limit = Math.max(1, Integer.parseInt(form.get("limit")));
        JSONObject answer = new JSONObject();
        answer.put("service_status", serviceStatus);
        answer.put("url_search", baseUrl + "/search?q=KEY_SEARCH");
        answer.put("search_next", "&limit=10");
        answer.put("url_search_play", baseUrl + "/stream/{TRACK_ID}");
        answer.put("download_important", downloadImportant);
        answer.put("current_date", System.currentTimeMillis());
        answer.put("current_page", page);
        answer.put("total_page", (titles.size() + limit - 1) / limit);
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(page * limit, titles.size()); i++) {
            JSONObject item = new JSONObject();
            item.put("link_play", audioUrl(i));
            item.put("title", titles.get(i));
            item.put("file_extension", "mp3");
            item.put("item_id", String.valueOf(i + 1));
            items.put(item);
        }
        answer.put("items", items);
        return answer;
    }

    private synchronized JSONObject logCount(Map<String, String> form) throws Exception {
        downloadCounts.put(form.get("item_id"), downloads(form.get("item_id")) + 1);
        return new JSONObject().put("status", 1);
    }

    private synchronized JSONObject comment(Map<String, String> form) throws Exception {
        String[] fields = {"subject", "email", "type", "content", "package_name"};
        for (String field : fields) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                return new JSONObject().put("status", 0);
            }
        }
        comments.add(form);
        return new JSONObject().put("status", 1);
    }

    /**
     * Items whose title has any word of the query, 10 at a time from "offset".
     */
    private JSONObject search(Map<String, String> query) throws Exception {
        String[] words = query.containsKey("q") ? query.get("q").toLowerCase(Locale.US).split("\\s+") : new String[0];
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 10;
        List<Integer> hits = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            for (String word : titles.get(i).toLowerCase(Locale.US).split(" ")) {
                if (Arrays.asList(words).contains(word)) {
                    hits.add(i);
                    break;
                }
            }
        }
        JSONArray collection = new JSONArray();
        for (int i = offset; i < Math.min(offset + limit, hits.size()); i++) {
            int item = hits.get(i);
            File audio = AUDIO[item % AUDIO.length];
            collection.put(new JSONObject().put("id", String.valueOf(item + 1)).put("title", titles.get(item))
                    .put("artist", item % 2 == 0 ? "Studio " + (item % 5) : "")
                    .put("duration", audio.length() * 8 / (item % AUDIO.length == 1 ? 32 : 64))
                    .put("downloadable", true));
        }
        JSONObject answer = new JSONObject().put("collection", collection).put("total_results", hits.size());
        // The last page carries no next link.
        if (offset + limit < hits.size()) {
            answer.put("next_href", baseUrl + "/search?q=" + query.get("q").replace(' ', '+') + "&offset=" + (offset + limit));
        }
        return answer;
    }

    static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
    }

    private static Map<String, String> parseForm(String text) throws Exception {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

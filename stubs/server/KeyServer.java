// Server stand-in for the app's services (sync backend, purchase verification, billing customer,
// EULA version, alerts feed, device provisioning, analytics), run on 127.0.0.1 by the start
// command and by tests; the app reaches it through the system property "key.server".
// Licence endpoints always refuse; purchase verification and billing answer unpaid unless a
// test calls setPaid(true).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class KeyServer {
    private static HttpServer server;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Stored sync data per account: the vault ("blob") and its "version". */
    private static final Map<String, JsonObject> blobs = new HashMap<>();
    /** Join codes: code to {account, constraint id, time issued (0: replaced)}. */
    private static final Map<String, String[]> joinCodes = new HashMap<>();
    private static final Set<String> tokens = new HashSet<>();
    private static final List<JsonObject> feed = new ArrayList<>();
    private static final List<String> analytics = new ArrayList<>();
    private static boolean paid;
    private static String eulaVersion = "2013-07-01";

    private KeyServer() {
    }

    /** Starts the server on 127.0.0.1 on the port; a running server is kept. */
    public static synchronized void start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", KeyServer::handle);
            server.start();
        }
    }

    /** Whether purchase verification and billing accept (tests only). */
    public static synchronized void setPaid(boolean value) {
        paid = value;
    }

    public static synchronized void setEulaVersion(String version) {
        eulaVersion = version;
    }

    /** Adds an item (JSON with "id_str" and "entities") to the alerts feed. */
    public static synchronized void addFeedItem(String json) {
        feed.add(JsonParser.parseString(json).getAsJsonObject());
    }

    /** The analytics uploads received so far. */
    public static synchronized List<String> analytics() {
        return new ArrayList<>(analytics);
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        JsonObject in = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        JsonObject out = new JsonObject();
        int status = 200;
        if (path.startsWith("/api/1/")) {
            String call = path.substring(7);
            String user = str(in, "user");
            if (call.equals("get")) {
                JsonObject stored = blobs.get(user);
                if (stored != null) {
                    stored.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
                }
                out.addProperty("result", stored != null ? "ok" : "not_found");
            } else if (call.equals("put") || call.equals("upd")) {
                // put makes an account when it names none; upd must name the version it read
                String account = call.equals("put") && user.isEmpty() ? UUID.randomUUID().toString() : user;
                JsonObject stored = blobs.get(account);
                if (call.equals("put") && stored == null) {
                    stored = new JsonObject();
                    stored.addProperty("version", 0);
                    blobs.put(account, stored);
                }
                int version = stored == null ? 0 : stored.get("version").getAsInt();
                boolean ok = stored != null && (call.equals("put") || str(in, "version").equals(String.valueOf(version)));
                if (ok) {
                    stored.addProperty("blob", str(in, "blob"));
                    stored.addProperty("version", ++version);
                    out.addProperty("user", account);
                } else {
                    out.addProperty("reason", stored == null ? "not_found" : "stale");
                }
                out.addProperty("result", ok ? "ok" : "error");
                out.addProperty("version", version);
            } else if (call.equals("join_strict/put")) {
                if (!blobs.containsKey(user)) {
                    out.addProperty("result", "error");
                    out.addProperty("reason", "no account");
                } else {
                    String code;
                    do {
                        code = String.format("%06d", RANDOM.nextInt(1000000));
                    } while (joinCodes.containsKey(code));
                    // a new code replaces the account's open one, which then reads as expired
                    joinCodes.values().stream().filter(c -> c[0].equals(user)).forEach(c -> c[2] = "0");
                    joinCodes.put(code, new String[]{user, str(in, "constraint_id"), String.valueOf(System.currentTimeMillis())});
                    out.addProperty("result", "ok");
                    out.addProperty("token", code);
                }
            } else if (call.equals("join_strict/get")) {
                // a code made for another licence is as unknown as a wrong one: reason "1";
                // a replaced code or one older than 60 seconds has expired: reason "2"
                String token = str(in, "token");
                String[] owner = joinCodes.get(token);
                boolean known = owner != null && owner[1].equals(str(in, "constraint_id"));
                boolean ok = known && System.currentTimeMillis() - Long.parseLong(owner[2]) <= 60000;
                if (ok) {
                    joinCodes.remove(token);
                    out.addProperty("user", owner[0]);
                } else {
                    out.addProperty("reason", known ? "2" : "1");
                }
                out.addProperty("result", ok ? "ok" : "error");
            } else if (call.startsWith("psb/") || call.startsWith("license/")) {
                // licence endpoints: always refused
                out.addProperty("result", "error");
                out.addProperty("reason", "license_not_valid");
                out.addProperty("subscription_status", "inactive");
            } else {
                status = 404;
            }
        } else if (path.startsWith("/inapp/v1/app/") && path.endsWith("/purchase/")) {
            if (paid) {
                out.addProperty("result", "ok");
            } else {
                status = 402;
                JsonObject error = new JsonObject();
                error.addProperty("code", 1002);
                error.addProperty("message", "purchase not valid");
                out.add("error", error);
            }
        } else if (path.endsWith("/v1/customer/creates.json")) {
            status = paid ? 200 : 402;
            out.addProperty("result", paid ? "ok" : "unpaid");
        } else if (path.endsWith("/latest/version.json")) {
            out.addProperty("version", eulaVersion);
        } else if (path.equals("/oauth2/token") && form(body).containsKey("grant_type")) {
            out.addProperty("token_type", "bearer");
            out.addProperty("access_token", issue());
        } else if (path.equals("/1.1/guest/activate.json") && authorized(ex)) {
            out.addProperty("guest_token", issue());
        } else if (path.equals("/1.1/statuses/user_timeline.json") && authorized(ex)) {
            // Every feed item with an id above since_id is a candidate, whichever user the query
            // names. Items come back in the order they were added, up to count. The timeline this
            // imitates is per user, newest first, with count capped at 200.
            long since = Long.parseLong(query.getOrDefault("since_id", "0"));
            int count = Integer.parseInt(query.getOrDefault("count", "20"));
            JsonArray items = new JsonArray();
            for (JsonObject item : feed) {
                if (items.size() < count && Long.parseLong(str(item, "id_str")) > since) {
                    items.add(item);
                }
            }
            send(ex, 200, items);
            return;
        } else if (path.equals("/provisioning/v1/device")) {
            out.addProperty("deviceId", UUID.randomUUID().toString());
        } else if (path.equals("/") && ex.getRequestMethod().equals("POST")) {
            analytics.add(body);
        } else {
            status = path.startsWith("/1.1/") ? 401 : 404;
        }
        send(ex, status, out);
    }

    private static String issue() {
        String token = UUID.randomUUID().toString().replace("-", "");
        // Bearer tokens and guest tokens go into one set, so either kind passes authorized for any
        // /1.1/ call. The service this imitates keeps them apart and takes the guest token in a
        // header of its own.
        tokens.add(token);
        return token;
    }

    /** Whether the Authorization header carries a token issued here. */
    private static boolean authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && tokens.contains(auth.substring(auth.indexOf(' ') + 1));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}

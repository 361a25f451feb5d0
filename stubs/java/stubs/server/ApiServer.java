// Stand-in for the app's REST API server (the root URL in ConstantsNetworkConfiguration): a small
// HTTP/1.1 server on loopback (port chosen at start) keeping accounts, session tokens, profiles,
// follows, decks and sources, resources (feed, search), bookmarks and comments in memory. Replies
// carry the headers the client reads with their exact case (X-Total-Count, X-Current-Time as
// "secs.frac"); requests authenticate with "Authorization: Bearer <session_token>".
// Start alone: java -cp <app classes>:<gson jar> stubs.server.ApiServer, then run the app with
// -Dbravebex.api.root=<the printed root URL>.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public final class ApiServer implements Closeable {
    /** The system property that points ConstantsNetworkConfiguration.rootUrl at a server. */
    public static final String ROOT_PROPERTY = "bravebex.api.root";

    private final ServerSocket socket;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> keys = new HashMap<>();       // permanent key -> user id
    private final Map<String, String> sessions = new HashMap<>();   // session token -> user id
    private final Set<String> follows = new LinkedHashSet<>();      // "follower>followed"
    private final Map<String, JsonObject> decks = new LinkedHashMap<>();
    private final Map<String, List<String>> userDecks = new HashMap<>();
    private final Map<String, JsonObject> sources = new LinkedHashMap<>();
    private final Map<String, JsonObject> resources = new LinkedHashMap<>();
    private final Map<String, Set<String>> bookmarks = new HashMap<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();                // newest first
    private final Map<String, List<JsonObject>> watches = new HashMap<>();    // log history, newest first
    private int nextId = 1;

    private ApiServer() throws java.io.IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "ApiServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static ApiServer start() throws java.io.IOException {
        return new ApiServer();
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start();
        System.out.println(server.rootUrl());
        Thread.currentThread().join();
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/v2";
    }

    @Override
    public void close() throws java.io.IOException {
        socket.close();
    }

    /** Creates an account with the given permanent key; returns the new user's id. */
    public synchronized String addAccount(String permanentKey, String username) {
        String id = newId("u");
        JsonObject user = new JsonObject();
        user.addProperty("_id", id);
        user.addProperty("username", username);
        user.addProperty("email", username + "@example.com");
        user.addProperty("firstName", username);
        user.addProperty("lastName", "");
        user.addProperty("title", "");
        user.add("achievements", new JsonObject());
        JsonArray providers = new JsonArray();
        JsonObject provider = new JsonObject();
        provider.addProperty("name", "bravebex");
        provider.addProperty("id", permanentKey);
        providers.add(provider);
        user.add("providers", providers);
        users.put(id, user);
        keys.put(permanentKey, id);
        return id;
    }

    /** Adds or replaces a resource (video or article) that feeds, search and comments use. */
    public synchronized void putResource(JsonObject resource) {
        if (!resource.has("created_ts")) resource.addProperty("created_ts", System.currentTimeMillis() / 1000);
        resources.put(resource.get("_id").getAsString(), resource);
    }

    /** Adds a deck (as the client reads it: _id, type, title...) to a user's decks, with its sources. */
    public synchronized void putDeck(String userId, JsonObject deck, JsonObject... deckSources) {
        JsonArray ids = new JsonArray();
        for (JsonObject s : deckSources) {
            sources.put(s.get("_id").getAsString(), s);
            ids.add(s.get("_id"));
        }
        deck.add("sources", ids);
        decks.put(deck.get("_id").getAsString(), deck);
        userDecks.computeIfAbsent(userId, k -> new ArrayList<>()).add(deck.get("_id").getAsString());
    }

    /** Links another sign-in provider (e.g. "firebase" for a phone number) to the account. */
    public synchronized void addProvider(String userId, String name, String id) {
        JsonObject provider = new JsonObject();
        provider.addProperty("name", name);
        provider.addProperty("id", id);
        users.get(userId).getAsJsonArray("providers").add(provider);
    }

    public synchronized void bookmark(String userId, String resourceId) {
        bookmarks.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(resourceId);
    }

    /** The user watched a resource: an entry of the user's log history (stop-watches). */
    public synchronized void watched(String userId, String resourceId) {
        JsonObject watch = new JsonObject();
        watch.addProperty("targetId", resourceId);
        watch.addProperty("created_ts", System.currentTimeMillis() / 1000);
        watch.add("payload", resources.get(resourceId));
        watches.computeIfAbsent(userId, k -> new ArrayList<>()).add(0, watch);
    }

    /** follower follows followed; a new follow is also an activity event ("follow"). */
    public synchronized void follow(String follower, String followed) {
        if (!follows.add(follower + ">" + followed)) return;
        JsonObject event = new JsonObject();
        event.addProperty("_id", newId("e"));
        event.addProperty("type", "follow");
        event.add("creator", users.get(follower));
        event.add("target", users.get(followed));
        event.addProperty("created_ts", System.currentTimeMillis() / 1000);
        event.addProperty("isRead", false);
        events.add(0, event);
    }

    public synchronized boolean isRead(String creator, String target) {
        for (JsonObject e : events) {
            if (id(e, "creator").equals(creator) && id(e, "target").equals(target)) return e.get("isRead").getAsBoolean();
        }
        return false;
    }

    private static String id(JsonObject event, String who) {
        return event.getAsJsonObject(who).get("_id").getAsString();
    }

    private List<JsonObject> eventsWhere(Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : events) if (test.test(e)) out.add(e);
        return out;
    }

    public synchronized boolean isFollowing(String follower, String followed) {
        return follows.contains(follower + ">" + followed);
    }

    private synchronized String newId(String prefix) {
        return prefix + (nextId++) + Long.toHexString(System.nanoTime() & 0xffff);
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "ApiServer-conn");
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                return;
            }
        }
    }

    private static final class Request {
        String verb, path, body, userId;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        String q(String name, String def) { String v = query.get(name); return v == null ? def : v; }
    }

    private static final class Response {
        int status = 200;
        String body = "";
        final Map<String, String> headers = new LinkedHashMap<>();
        Response(int status, String body) { this.status = status; this.body = body; }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) return;
            Request r = new Request();
            String[] parts = requestLine.split(" ");
            r.verb = parts[0];
            String target = parts[1];
            int qi = target.indexOf('?');
            r.path = qi < 0 ? target : target.substring(0, qi);
            if (qi >= 0) {
                for (String pair : target.substring(qi + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) r.query.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
                }
            }
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) r.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            int length = Integer.parseInt(r.headers.getOrDefault("content-length", "0"));
            byte[] body = in.readNBytes(length);
            r.body = new String(body, StandardCharsets.UTF_8);
            String auth = r.headers.get("authorization");
            Response res;
            synchronized (this) {
                if (auth != null && auth.startsWith("Bearer ")) r.userId = sessions.get(auth.substring(7));
                res = route(r);
            }
            long now = System.currentTimeMillis();
            res.headers.put("X-Current-Time", (now / 1000) + "." + String.format(Locale.ROOT, "%03d", now % 1000));
            byte[] out = res.body.getBytes(StandardCharsets.UTF_8);
            StringBuilder head = new StringBuilder("HTTP/1.1 " + res.status + " " + reason(res.status) + "\r\n");
            head.append("Content-Type: application/json; charset=utf-8\r\nConnection: close\r\n");
            if (res.status != 204) head.append("Content-Length: ").append(out.length).append("\r\n");
            for (Map.Entry<String, String> h : res.headers.entrySet()) head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            OutputStream os = c.getOutputStream();
            os.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (res.status != 204 && !"HEAD".equals(r.verb)) os.write(out);
            os.flush();
        } catch (Exception ignored) {
            // a broken connection ends only that request
        }
    }

    private static String readLine(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            if (b == '\n') return line.toString(StandardCharsets.UTF_8.name()).replace("\r", "");
            line.write(b);
        }
        return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8.name());
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            default: return status == 404 ? "Not Found" : "Error";
        }
    }

    private static Response json(JsonElement e) { return new Response(200, e.toString()); }

    private static Response error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return new Response(status, o.toString());
    }

    private static Response success() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return json(o);
    }

    private JsonObject body(Request r) {
        return r.body.isEmpty() ? new JsonObject() : JsonParser.parseString(r.body).getAsJsonObject();
    }

    /** One page of items: page (1-based; 0 or absent = first), per_page, or skip/limit. */
    private static Response page(Request r, List<? extends JsonElement> items) {
        int perPage = Integer.parseInt(r.q("per_page", r.q("limit", "0")));
        int start = r.query.containsKey("skip") ? Integer.parseInt(r.q("skip", "0"))
                : Math.max(Integer.parseInt(r.q("page", "1")) - 1, 0) * Math.max(perPage, 0);
        JsonArray out = new JsonArray();
        for (int i = Math.max(start, 0); i < items.size() && (perPage <= 0 || out.size() < perPage); i++) out.add(items.get(i));
        Response res = json(out);
        res.headers.put("X-Total-Count", String.valueOf(items.size()));
        return res;
    }

    private Response session(String userId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, userId);
        JsonObject o = new JsonObject();
        o.addProperty("session_token", token);
        o.add("profile", profile(userId));
        return json(o);
    }

    private JsonObject profile(String userId) {
        JsonObject p = users.get(userId).deepCopy();
        int connections = 0;
        for (String f : follows) if (f.endsWith(">" + userId)) connections++;
        p.addProperty("connectionCount", connections);
        return p;
    }

    private List<JsonObject> usersWhere(Predicate<String> test) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : users.keySet()) if (test.test(id)) out.add(profile(id));
        return out;
    }

    private List<JsonObject> resourcesWhere(Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject res : resources.values()) if (test.test(res)) out.add(0, res); // newest first
        return out;
    }

    private static boolean matches(JsonObject o, String q, String... fields) {
        if (q == null || q.isEmpty()) return true;
        for (String f : fields) {
            if (o.has(f) && o.get(f).isJsonPrimitive() && o.get(f).getAsString().toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    private JsonObject deckForUser(JsonObject deck, boolean withSources) {
        JsonObject d = deck.deepCopy();
        if (withSources) {
            JsonArray full = new JsonArray();
            for (JsonElement id : deck.getAsJsonArray("sources")) {
                JsonObject s = sources.get(id.getAsString());
                if (s != null) full.add(s);
            }
            d.add("sources", full);
        }
        return d;
    }

    private Response route(Request r) {
        String[] p = r.path.replaceFirst("^/v2/?", "").split("/");
        String v = r.verb;
        String me = r.userId;
        String head = p[0];
        if (head.equals("register") && v.equals("POST")) {
            String key = UUID.randomUUID().toString();
            return session(addAccount(key, "user" + nextId));
        }
        if (head.equals("auth") && p.length > 1 && p[1].equals("bravebex") && v.equals("POST")) {
            String userId = keys.get(body(r).has("credentials") ? body(r).get("credentials").getAsString() : "");
            return userId == null ? error(400, "Unknown credentials") : session(userId);
        }
        if (me == null) return error(401, "Authorization required");
        if (head.equals("users")) {
            if (p.length == 1) {
                String q = r.query.get("q");
                // filter "followers:$in:<id>" (users <id> follows; "$me" is the caller) and "_id:<id>"
                String followedBy = null, onlyId = null;
                for (String f : r.q("filter", "").split(",")) {
                    if (f.startsWith("followers:$in:")) followedBy = f.substring(14).replace("$me", me);
                    if (f.startsWith("_id:")) onlyId = f.substring(4);
                }
                String by = followedBy, only = onlyId;
                return page(r, usersWhere(id -> matches(users.get(id), q, "username", "firstName", "lastName")
                        && (by == null || follows.contains(by + ">" + id)) && (only == null || only.equals(id))));
            }
            String id = p[1].equals("me") ? me : p[1];
            if (!users.containsKey(id)) return error(404, "Unknown user " + p[1]);
            if (p.length == 2 && v.equals("GET")) return json(profile(id));
            if (p.length == 2 && v.equals("PUT") && id.equals(me)) {
                JsonObject b = body(r), user = users.get(me);
                for (String k : new String[]{"username", "firstName", "lastName", "title"}) if (b.has(k)) user.add(k, b.get(k));
                return success();
            }
            String what = p[2];
            if (what.equals("follow") && !id.equals(me)) {
                if (v.equals("POST")) follow(me, id); else follows.remove(me + ">" + id);
                return new Response(204, "");
            }
            if (what.equals("relationships") && p.length > 3) {
                String other = p[3];
                JsonObject o = new JsonObject();
                o.addProperty("isFollower", follows.contains(other + ">" + id));
                o.addProperty("isFollowed", follows.contains(id + ">" + other));
                o.addProperty("isTopFriend", false);
                return json(o);
            }
            if (what.equals("following")) return page(r, usersWhere(u -> follows.contains(id + ">" + u)));
            if (what.equals("events")) return page(r, eventsWhere(e -> id(e, "creator").equals(id) || id(e, "target").equals(id)));
            if (what.equals("friend-events")) return page(r, eventsWhere(e -> follows.contains(id + ">" + id(e, "creator"))));
            if (what.equals("followers")) return page(r, usersWhere(u -> follows.contains(u + ">" + id)));
            if (what.equals("friends") || what.equals("buddies")) {
                return page(r, usersWhere(u -> follows.contains(id + ">" + u) && follows.contains(u + ">" + id)));
            }
            if (what.equals("decks")) {
                List<JsonObject> list = new ArrayList<>();
                for (String deckId : userDecks.getOrDefault(id, new ArrayList<>())) list.add(deckForUser(decks.get(deckId), true));
                return page(r, list);
            }
            return error(404, "No route " + r.path);
        }
        if (head.equals("decks")) {
            if (p.length == 1 && v.equals("POST")) {
                JsonObject deck = body(r);
                String id = newId("d");
                deck.addProperty("_id", id);
                deck.addProperty("type", "user");
                deck.addProperty("show", true);
                JsonObject owner = new JsonObject();
                owner.addProperty("_id", me);
                owner.addProperty("username", users.get(me).get("username").getAsString());
                deck.add("owner", owner);
                if (!deck.has("sources")) deck.add("sources", new JsonArray());
                decks.put(id, deck);
                userDecks.computeIfAbsent(me, k -> new ArrayList<>()).add(id);
                JsonObject o = new JsonObject();
                o.add("deck", deck);
                return json(o);
            }
            if (p.length == 1) {
                String q = r.query.get("q");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject d : decks.values()) if (matches(d, q, "title", "category")) list.add(deckForUser(d, true));
                return page(r, list);
            }
            JsonObject deck = decks.get(p[1]);
            if (deck == null) return error(404, "Unknown deck " + p[1]);
            if (!deck.getAsJsonObject("owner").get("_id").getAsString().equals(me)) return error(403, "Not the owner");
            if (v.equals("DELETE")) {
                decks.remove(p[1]);
                for (List<String> list : userDecks.values()) list.remove(p[1]);
                return new Response(204, "");
            }
            JsonObject b = body(r);
            for (String k : b.keySet()) deck.add(k, b.get(k));
            JsonObject o = new JsonObject();
            o.add("deck", deck);
            return json(o);
        }
        if (head.equals("sources")) {
            if (v.equals("POST")) {
                JsonObject source = body(r);
                source.addProperty("_id", newId("s"));
                sources.put(source.get("_id").getAsString(), source);
                JsonObject o = new JsonObject();
                o.add("source", source);
                return json(o);
            }
            String q = r.query.get("q");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : sources.values()) if (matches(s, q, "title", "url")) list.add(s);
            return page(r, list);
        }
        if (head.equals("feed")) return page(r, resourcesWhere(res -> true));
        if (head.equals("stop-watches")) return page(r, watches.getOrDefault(me, new ArrayList<>()));
        if (head.equals("events")) {
            if (p.length == 1) return page(r, events);
            for (JsonObject e : events) if (e.get("_id").getAsString().equals(p[1]) && v.equals("POST")) e.addProperty("isRead", true);
            return success();
        }
        if (head.equals("bookmarks")) {
            Set<String> mine = bookmarks.computeIfAbsent(me, k -> new LinkedHashSet<>());
            String id = r.query.get("id");
            switch (v) {
                case "HEAD": return new Response(mine.contains(id) ? 200 : 404, "");
                case "POST":
                    if (!resources.containsKey(id)) {
                        JsonObject res = body(r);
                        res.addProperty("_id", id);
                        putResource(res);
                    }
                    mine.add(id);
                    return success();
                case "DELETE": mine.remove(id); return new Response(204, "");
                default: return page(r, resourcesWhere(res -> mine.contains(res.get("_id").getAsString())));
            }
        }
        if (head.equals("resources")) {
            if (p.length == 1) {
                String q = r.query.get("q");
                return page(r, resourcesWhere(res -> matches(res, q, "title", "description")));
            }
            JsonObject res = resources.get(p[1]);
            if (res == null && !v.equals("POST")) return error(404, "Unknown resource " + p[1]);
            if (res == null) {
                res = new JsonObject();
                res.addProperty("_id", p[1]);
                putResource(res);
            }
            List<JsonObject> list = comments.computeIfAbsent(p[1], k -> new ArrayList<>());
            if (p.length > 2 && p[2].equals("comments") && v.equals("POST")) {
                JsonObject comment = body(r);
                comment.remove("uid");
                comment.addProperty("_id", newId("c"));
                comment.addProperty("created_ts", System.currentTimeMillis() / 1000);
                comment.add("user", profile(me));
                list.add(comment);
                res.addProperty("commentCount", list.size());
                JsonObject o = new JsonObject();
                o.addProperty("result", "success");
                return json(o);
            }
            if (p.length > 2 && p[2].equals("comments")) return page(r, list);
            if (v.equals("POST")) {
                JsonObject o = new JsonObject();
                o.addProperty("result", "success");
                return json(o);
            }
        }
        return error(404, "No route " + r.path);
    }
}

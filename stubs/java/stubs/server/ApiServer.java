// Stand-in for the app's REST API server (the root URL in ConstantsNetworkConfiguration): a small
// HTTP/1.1 server on loopback (port chosen at start) keeping accounts (with their Firebase and
// Facebook sign-in identities, and referral links), session tokens, profiles, follows, decks and
// sources, resources (feed, search, recommendations), bookmarks, comments, events (from follows and
// comments), stop-watch marks, reactions, abuse reports, inbox items, top friends, push topics and
// device tokens, shares and static files in memory.
// Replies carry the headers the client reads with their exact case (X-Total-Count, X-Current-Time
// as "secs.frac"); requests authenticate with "Authorization: Bearer <session_token>".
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public final class ApiServer implements Closeable {
    /** The system property that points ConstantsNetworkConfiguration.rootUrl at a server. */
    public static final String ROOT_PROPERTY = "bravebex.api.root";

    private final ServerSocket socket;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> keys = new HashMap<>();       // permanent key -> user id
    private final Map<String, String> sessions = new HashMap<>();   // session token -> user id
    private final Map<String, String> identities = new HashMap<>(); // "firebase:uid" / "facebook:id" -> user id
    private final Set<String> follows = new LinkedHashSet<>();      // "follower>followed"
    private final Set<String> topFriends = new LinkedHashSet<>();   // "user>top friend"
    private final Map<String, JsonObject> decks = new LinkedHashMap<>();
    private final Map<String, List<String>> userDecks = new HashMap<>();
    private final Map<String, JsonObject> sources = new LinkedHashMap<>();
    private final Map<String, JsonObject> resources = new LinkedHashMap<>();
    private final Map<String, Set<String>> bookmarks = new HashMap<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();       // newest first
    private final List<JsonObject> watches = new ArrayList<>();      // stop-watch marks, newest first
    private final List<JsonObject> reactions = new ArrayList<>();    // {type, resourceId, user, payload}, newest first
    private final Set<String> readEvents = new LinkedHashSet<>();   // "user>event"
    private final Map<String, Set<String>> abuse = new HashMap<>(); // resource -> reporters
    private final List<JsonObject> inbox = new ArrayList<>();
    private final Map<String, JsonArray> contacts = new HashMap<>(); // user id -> shared contacts
    private final List<JsonObject> feedbacks = new ArrayList<>();    // app ratings {rating, message, user}
    private final List<String> topics = new ArrayList<>();           // push topics a device may subscribe to
    private final Map<String, Set<String>> devices = new HashMap<>(); // user id -> registered push tokens
    private final Map<String, JsonObject> shares = new HashMap<>();  // share id -> {resourceId, user, providers, message}
    private int nextId = 1;
    // Market block: the store list (GET /v2/googleplay, no auth) and the files it is given (pages,
    // images, zips) served as they are at their path, or at path?id=X for a store details page.
    private final List<JsonObject> storeApps = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();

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

    /** Links a further sign-in provider (e.g. "firebase") to an account, as a linked sign-in does. */
    public synchronized void addProvider(String userId, String name) {
        link(userId, name, userId);
    }

    /** Adds or replaces a resource (video or article) that feeds, search and comments use. */
    public synchronized void putResource(JsonObject resource) {
        if (!resource.has("created_ts")) resource.addProperty("created_ts", System.currentTimeMillis() / 1000);
        resources.put(resource.get("_id").getAsString(), resource);
    }

    /** Serves a static text (e.g. the crawler's scraper script) at rootUrl() + "/files/" + name. */
    public synchronized void putFile(String name, String text) {
        files.put("/v2/files/" + name, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The items POSTed to inbox, each with its sender ("user") added. */
    public synchronized List<JsonObject> inbox() {
        return new ArrayList<>(inbox);
    }

    /** The app feedbacks (rating, optional message) POSTed, each with its sender ("user"). */
    public synchronized List<JsonObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Adds a push topic to the ones notifications/available-topics lists. */
    public synchronized void putTopic(String topic) {
        topics.add(topic);
    }

    /** The push tokens that user registered. */
    public synchronized Set<String> devices(String userId) {
        return devices.getOrDefault(userId, Collections.emptySet());
    }

    /** The contacts ({phones[],emails[]}) that user last shared, or null. */
    public synchronized JsonArray contacts(String userId) {
        return contacts.get(userId);
    }

    /** Adds an app to the store list ({_id,title,developer,icon,score,rating,free,collections[]}). */
    public synchronized void putStoreApp(JsonObject app) {
        storeApps.add(app);
    }

    /** Serves the bytes at the path (e.g. "/store/apps/details?id=com.a.vr" or "/files/a.zip"). */
    public synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    /** The server's base URL without the API's /v2. */
    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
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
        link(userId, name, id);
    }

    public synchronized void bookmark(String userId, String resourceId) {
        bookmarks.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(resourceId);
    }

    /** The user watched a resource: an entry of the user's log history (stop-watches). */
    public synchronized void watched(String userId, String resourceId) {
        JsonObject watch = new JsonObject(), user = new JsonObject();
        watch.addProperty("_id", newId("w"));
        watch.addProperty("targetId", resourceId);
        watch.addProperty("created_ts", System.currentTimeMillis() / 1000);
        user.addProperty("_id", userId);
        watch.add("user", user);
        watch.add("payload", resources.get(resourceId));
        watches.add(0, watch);
    }

    /** follower follows followed; a new follow is also an activity event ("follow"). */
    public synchronized void follow(String follower, String followed) {
        if (follows.add(follower + ">" + followed)) addEvent("follow", follower, followed, new JsonObject());
    }

    /** Whether someone has marked the event of creator about target as read. */
    public synchronized boolean isRead(String creator, String target) {
        for (JsonObject e : events) {
            if (creator.equals(idOf(e, "creator._id")) && target.equals(idOf(e, "target._id"))) {
                for (String read : readEvents) if (read.endsWith(">" + idOf(e, "_id"))) return true;
            }
        }
        return false;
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
        byte[] raw;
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
                // A target with a space in it splits the request line in more than three parts, which HTTP refuses.
                res = parts.length == 3 ? route(r) : new Response(400, "{\"error\":\"bad request line\"}");
            }
            long now = System.currentTimeMillis();
            res.headers.put("X-Current-Time", (now / 1000) + "." + String.format(Locale.ROOT, "%03d", now % 1000));
            byte[] out = res.raw != null ? res.raw : res.body.getBytes(StandardCharsets.UTF_8);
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
        return json(sessionJson(userId));
    }

    private JsonObject sessionJson(String userId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, userId);
        JsonObject o = new JsonObject();
        o.addProperty("session_token", token);
        o.add("profile", profile(userId));
        return o;
    }

    private static Response code(int status, String code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        return new Response(status, o.toString());
    }

    /** The identity a provider token names: for Firebase the "sub" of the stand-in's unsigned ID
     * token (any other token stands for itself); a Facebook access token stands for its own identity. */
    private static String identity(String provider, String token) {
        if (!provider.equals("firebase")) return token;
        try {
            String payload = new String(java.util.Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
            return JsonParser.parseString(payload).getAsJsonObject().get("sub").getAsString();
        } catch (Exception e) {
            return token;
        }
    }

    private void link(String userId, String provider, String id) {
        JsonObject o = new JsonObject();
        o.addProperty("name", provider);
        o.addProperty("id", id);
        if (provider.equals("facebook")) { // an empty token value: the client would check a real one with Facebook's Graph host
            JsonObject fb = new JsonObject();
            fb.addProperty("value", "");
            o.add("facebookToken", fb);
        }
        users.get(userId).getAsJsonArray("providers").add(o);
        identities.put(provider + ":" + id, userId);
    }

    private JsonObject profile(String userId) {
        JsonObject p = users.get(userId).deepCopy();
        JsonArray following = new JsonArray(), followers = new JsonArray();
        for (String f : follows) {
            String[] ab = f.split(">");
            if (ab[0].equals(userId)) following.add(ab[1]);
            if (ab[1].equals(userId)) followers.add(ab[0]);
        }
        p.addProperty("connectionCount", followers.size());
        p.add("following", following);
        p.add("followers", followers);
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

    // ---- filter, sort, events, recommendations ----

    /** The id of a nested {_id} object, or the value itself; "a.b" looks into object a. */
    private static String idOf(JsonObject o, String key) {
        int dot = key.indexOf('.');
        if (dot > 0) {
            JsonElement n = o.get(key.substring(0, dot));
            return n != null && n.isJsonObject() ? idOf(n.getAsJsonObject(), key.substring(dot + 1)) : null;
        }
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonObject() ? (e.getAsJsonObject().has("_id") ? e.getAsJsonObject().get("_id").getAsString() : null)
                : e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** The client's filter: comma-separated "field:value", "field:$in|$nin:a:b", "field:$regex:re" or a bare flag "field". */
    private static boolean passes(JsonObject o, String filter) {
        if (filter == null || filter.isEmpty()) return true;
        for (String term : filter.split(",")) {
            String[] t = term.split(":", 3);
            List<String> have = new ArrayList<>();
            if (o.has(t[0]) && o.get(t[0]).isJsonArray()) {
                for (JsonElement x : o.getAsJsonArray(t[0])) if (x.isJsonPrimitive()) have.add(x.getAsString());
            } else if (idOf(o, t[0]) != null) have.add(idOf(o, t[0]));
            String op = t.length == 3 ? t[1] : "$eq", value = t[t.length - 1];
            List<String> values = Arrays.asList(value.split("[:|]"));
            boolean ok = t.length == 1 ? !have.isEmpty() && !have.contains("false")
                    : op.equals("$nin") ? Collections.disjoint(have, values)
                    : op.equals("$regex") ? have.stream().anyMatch(h -> Pattern.compile(value).matcher(h).find())
                    : !Collections.disjoint(have, values);
            if (!ok) return false;
        }
        return true;
    }

    /** Sorts by one numeric field, "-" first for descending; "created" is created_ts. Ties keep their order. */
    private static List<JsonObject> sorted(List<JsonObject> items, String sort) {
        if (sort == null || sort.isEmpty()) return items;
        String f = sort.replaceFirst("^-", "").replaceFirst("^created$", "created_ts");
        Comparator<JsonObject> c = Comparator.comparingDouble(o -> o.has(f) && o.get(f).isJsonPrimitive()
                && o.get(f).getAsJsonPrimitive().isNumber() ? o.get(f).getAsDouble() : 0);
        items.sort(sort.startsWith("-") ? c.reversed() : c);
        return items;
    }

    /** Resources matching the request's q, filter and sort. */
    private List<JsonObject> listed(Request r, Predicate<JsonObject> test) {
        String q = r.query.get("q"), filter = r.query.get("filter");
        return sorted(resourcesWhere(res -> test.test(res) && matches(res, q, "title", "description") && passes(res, filter)), r.query.get("sort"));
    }

    private void addEvent(String type, String creator, String target, JsonObject payload) {
        JsonObject e = new JsonObject();
        e.addProperty("_id", newId("e"));
        e.addProperty("type", type);
        for (String[] who : new String[][]{{"creator", creator}, {"target", target}}) {
            if (who[1] == null) continue;
            JsonObject u = new JsonObject();
            u.addProperty("_id", who[1]);
            u.add("username", users.get(who[1]).get("username"));
            e.add(who[0], u);
        }
        e.add("payload", payload);
        e.addProperty("created_ts", System.currentTimeMillis() / 1000);
        events.add(0, e);
    }

    /** Events passing test and the filter, as seen by me (isRead, isFollowing the creator), paged. */
    private Response events(Request r, String me, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : events) {
            if (!test.test(e) || !passes(e, r.query.get("filter"))) continue;
            JsonObject c = e.deepCopy();
            c.addProperty("isRead", readEvents.contains(me + ">" + idOf(e, "_id")));
            c.addProperty("isFollowing", follows.contains(me + ">" + idOf(e, "creator")));
            list.add(c);
        }
        return page(r, sorted(list, r.query.get("sort")));
    }

    /** Up to "number" resources other than currentResourceId that pass the filter, most shared metaTags first. */
    private Response recommendations(Request r) {
        JsonObject current = resources.get(r.q("currentResourceId", ""));
        Set<String> tags = new LinkedHashSet<>();
        if (current != null && current.has("metaTags")) for (JsonElement t : current.getAsJsonArray("metaTags")) tags.add(t.getAsString());
        List<JsonObject> list = listed(r, res -> res != current);
        Comparator<JsonObject> shared = Comparator.comparingInt(res -> {
            int n = 0;
            if (res.has("metaTags")) for (JsonElement t : res.getAsJsonArray("metaTags")) if (tags.contains(t.getAsString())) n++;
            return -n;
        });
        list.sort(shared);
        int number = Integer.parseInt(r.q("number", "10"));
        JsonArray out = new JsonArray();
        for (JsonObject res : list.subList(0, Math.min(number, list.size()))) out.add(res);
        return json(out);
    }

    /** The comments passing the filter, grouped by their video position ("payload.position", ms)
     * into intervals of "interval" ms: {index, count, items newest first}; X-Total-Count counts the comments. */
    private Response timeline(Request r, List<JsonObject> comments) {
        long interval = Long.parseLong(r.q("interval", "500"));
        Map<Long, JsonObject> byIndex = new java.util.TreeMap<>();
        int total = 0;
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject c = comments.get(i);
            if (!passes(c, r.query.get("filter"))) continue;
            JsonElement position = c.getAsJsonObject("payload").get("position");
            long index = (position == null ? 0 : position.getAsLong()) / interval;
            JsonObject in = byIndex.computeIfAbsent(index, k -> new JsonObject());
            in.addProperty("index", index);
            in.addProperty("count", (in.has("count") ? in.get("count").getAsInt() : 0) + 1);
            if (!in.has("items")) in.add("items", new JsonArray());
            in.getAsJsonArray("items").add(c);
            total++;
        }
        Response res = page(r, new ArrayList<>(byIndex.values()));
        res.headers.put("X-Total-Count", String.valueOf(total));
        return res;
    }

    private String minClientVersion;

    /** From now on the health check (GET /v4/auth/check-update) answers 419 to clients whose
     * X-Client-Version is below this one. */
    public synchronized void setMinClientVersion(String version) {
        minClientVersion = version;
    }

    private static boolean below(String version, String min) {
        String[] a = version.split("\\."), b = min.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private Response route(Request r) {
        if (r.path.equals("/v4/auth/check-update") && r.verb.equals("GET")) {
            String version = r.headers.getOrDefault("x-client-version", "0");
            return minClientVersion != null && below(version, minClientVersion) ? code(419, "app/version-outdated") : new Response(200, "");
        }
        String[] p = r.path.replaceFirst("^/v2/?", "").split("/");
        for (int i = 0; i < p.length; i++) p[i] = dec(p[i]); // ids such as "youtube:abc" arrive %-encoded
        String v = r.verb;
        String me = r.userId;
        String head = p[0];
        if (me != null && r.query.containsKey("filter")) r.query.put("filter", r.query.get("filter").replace("$me", me));
        byte[] file = files.getOrDefault(r.path + "?id=" + r.q("id", ""), files.get(r.path));
        if (file != null) {
            Response res = new Response(200, "");
            res.raw = file;
            return res;
        }
        if (head.equals("googleplay")) {
            String filter = r.q("filter", "").replace("collections:$in:", "");
            String q = r.query.get("q");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject app : storeApps) {
                if ((filter.isEmpty() || (app.has("collections") && app.getAsJsonArray("collections").toString().contains("\"" + filter + "\"")))
                        && matches(app, q, "title", "developer")) list.add(app);
            }
            return page(r, list);
        }
        if (head.equals("auth") && p.length > 1 && (p[1].equals("firebase") || p[1].equals("facebook")) && v.equals("POST")) {
            JsonObject b = body(r);
            String id = identity(p[1], (b.has("credentials") ? b.get("credentials") : b.get("access_token")).getAsString());
            if (id == null) return error(400, "Invalid token");
            String userId = identities.get(p[1] + ":" + id);
            if (userId == null && p[1].equals("facebook")) link(userId = addAccount(UUID.randomUUID().toString(), "fb" + nextId), "facebook", id);
            return userId == null ? code(403, "auth/user-not-found") : session(userId);
        }
        if (head.equals("register") && p.length > 1 && p[1].equals("firebase") && v.equals("POST")) {
            JsonObject b = body(r);
            String id = identity("firebase", b.get("credentials").getAsString()), name = b.get("username").getAsString();
            if (id == null) return error(400, "Invalid token");
            if (identities.containsKey("firebase:" + id)) return code(400, "register/token-exists");
            for (JsonObject u : users.values()) if (u.get("username").getAsString().equalsIgnoreCase(name)) return code(400, "register/nickname-exists");
            String userId = addAccount(UUID.randomUUID().toString(), name);
            link(userId, "firebase", id);
            return session(userId);
        }
        if (head.equals("register") && v.equals("POST")) {
            String key = UUID.randomUUID().toString();
            return session(addAccount(key, "user" + nextId));
        }
        if (head.equals("auth") && p.length > 1 && p[1].equals("bravebex") && v.equals("POST")) {
            String userId = keys.get(body(r).has("credentials") ? body(r).get("credentials").getAsString() : "");
            return userId == null ? error(400, "Unknown credentials") : session(userId);
        }
        if (head.equals("files") && p.length == 2 && v.equals("GET")) {
            return error(404, "No file " + p[1]);
        }
        if (head.equals("events") && p.length == 1 && v.equals("GET")) return events(r, me, e -> true); // public
        if (head.equals("resources") && p.length == 3 && p[2].equals("stop-watch") && v.equals("POST")) {
            JsonObject w = new JsonObject(), user = new JsonObject(); // a view mark may come without a session
            w.addProperty("_id", newId("w"));
            w.addProperty("targetId", p[1]);
            w.addProperty("created_ts", System.currentTimeMillis() / 1000);
            if (me != null) user.addProperty("_id", me);
            w.add("user", user);
            w.add("payload", body(r));
            watches.add(0, w);
            JsonObject o = new JsonObject();
            o.addProperty("result", "success");
            return json(o);
        }
        if (head.equals("resources") && p.length == 3 && p[2].equals("summary") && v.equals("GET")) { // counts need no session
            Map<String, JsonObject> byType = new LinkedHashMap<>();
            for (JsonObject re : reactions) {
                if (!p[1].equals(idOf(re, "resourceId"))) continue;
                JsonObject sum = byType.computeIfAbsent(idOf(re, "type"), k -> new JsonObject());
                sum.addProperty("type", idOf(re, "type"));
                sum.addProperty("count", (sum.has("count") ? sum.get("count").getAsInt() : 0) + 1);
                sum.addProperty("isUserReacted", sum.has("isUserReacted") && sum.get("isUserReacted").getAsBoolean() || idOf(re, "user._id").equals(me));
            }
            JsonArray out = new JsonArray();
            byType.values().forEach(out::add);
            return json(out);
        }
        if (head.equals("resources") && p.length == 3 && p[1].equals("reacted-by") && v.equals("GET")) { // a user's reacted resources, each with its reaction
            String uid = p[2].equals("me") ? me : p[2];
            if (uid == null || !users.containsKey(uid)) return error(uid == null ? 401 : 404, "Unknown user " + p[2]);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject re : reactions) {
                JsonObject res = resources.get(idOf(re, "resourceId"));
                if (res == null || !uid.equals(idOf(re, "user._id"))) continue;
                JsonObject item = res.deepCopy();
                item.add("reaction", re);
                if (passes(item, r.query.get("filter"))) list.add(item);
            }
            return page(r, sorted(list, r.query.get("sort")));
        }
        if (head.equals("users") && p.length == 3 && p[2].equals("referral") && v.equals("POST")) { // one more user came by the referrer's link
            JsonObject user = users.get(p[1]);
            if (user == null) return error(404, "Unknown user " + p[1]);
            user.addProperty("referralsCount", (user.has("referralsCount") ? user.get("referralsCount").getAsInt() : 0) + 1);
            return success();
        }
        if (head.equals("notifications") && p.length == 2 && p[1].equals("available-topics") && v.equals("GET")) {
            JsonArray out = new JsonArray();
            topics.forEach(out::add);
            return json(out);
        }
        if (head.equals("shares") && p.length == 2 && v.equals("GET")) { // a shared link opens without a session
            JsonObject share = shares.get(p[1]);
            if (share == null) return error(404, "Unknown share " + p[1]);
            JsonObject o = share.deepCopy();
            o.add("resource", resources.get(share.get("resourceId").getAsString()));
            return json(o);
        }
        // The remote tab's list and its search are read without a session.
        if ((head.equals("dive") || head.equals("resources")) && p.length == 1 && v.equals("GET")) return page(r, listed(r, res -> true));
        if (me == null) return error(401, "Authorization required");
        if (head.equals("reactions") && v.equals("GET")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject re : reactions) if (passes(re, r.query.get("filter"))) list.add(re);
            return page(r, sorted(list, r.query.get("sort")));
        }
        if (head.equals("stop-watches") && v.equals("GET")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject w : watches) if (passes(w, r.query.get("filter"))) list.add(w);
            return page(r, sorted(list, r.query.get("sort")));
        }
        if (head.equals("events") && p.length == 3 && p[2].equals("read") && v.equals("POST")) {
            boolean known = false;
            for (JsonObject e : events) known |= p[1].equals(idOf(e, "_id"));
            if (!known) return error(404, "Unknown event " + p[1]);
            readEvents.add(me + ">" + p[1]);
            return success();
        }
        if (head.equals("recommendations") && v.equals("GET")) return recommendations(r);
        if (head.equals("feedbacks") && v.equals("POST")) {
            JsonObject item = body(r);
            item.addProperty("user", me);
            feedbacks.add(item);
            return success();
        }
        if (head.equals("notifications") && p.length == 2 && p[1].equals("register-device") && v.equals("PUT")) {
            JsonElement token = body(r).get("token");
            if (token == null) return error(400, "No token");
            devices.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(token.getAsString());
            return success();
        }
        if (head.equals("inbox") && v.equals("POST")) {
            JsonObject item = body(r);
            item.addProperty("user", me);
            inbox.add(item);
            return success();
        }
        if (head.equals("users")) {
            if (p.length == 1) {
                String q = r.query.get("q");
                return page(r, usersWhere(id -> matches(users.get(id), q, "username", "firstName", "lastName")
                        && passes(profile(id), r.query.get("filter")))); // e.g. "following:$in:<id>": that user's followers
            }
            String id = p[1].equals("me") ? me : p[1];
            if (!users.containsKey(id)) return error(404, "Unknown user " + p[1]);
            if (p.length == 2 && v.equals("GET")) return json(profile(id));
            if (p.length == 2 && v.equals("PUT") && id.equals(me)) {
                JsonObject b = body(r), user = users.get(me);
                for (String k : new String[]{"username", "firstName", "lastName", "title"}) { // the app sends firstname, lastname
                    if (b.has(k.toLowerCase(Locale.ROOT))) user.add(k, b.get(k.toLowerCase(Locale.ROOT)));
                }
                return success();
            }
            String what = p[2];
            if (what.equals("providers") && v.equals("POST") && id.equals(me)) {
                JsonObject b = body(r);
                String name = b.get("name").getAsString(), pid = identity(name, b.get("token").getAsString());
                if (pid == null) return error(400, "Invalid token");
                String owner = identities.get(name + ":" + pid);
                if (owner != null && !owner.equals(me)) return code(403, "providers/account-used-by-another-user");
                for (JsonElement e : users.get(me).getAsJsonArray("providers")) {
                    if (e.getAsJsonObject().get("name").getAsString().equals(name)) return code(403, "providers/another-account-already-linked");
                }
                link(me, name, pid);
                JsonObject o = sessionJson(me);
                o.addProperty("success", true);
                return json(o);
            }
            if (what.equals("share-contacts") && v.equals("POST") && id.equals(me)) {
                contacts.put(me, body(r).getAsJsonArray("contacts"));
                return success();
            }
            if (what.equals("referral-link") && id.equals(me)) {
                JsonObject o = new JsonObject();
                o.addProperty("url", "http://127.0.0.1:" + socket.getLocalPort() + "/r/" + me);
                return json(o);
            }
            if (what.equals("follow") && !id.equals(me)) {
                if (v.equals("POST") && follows.add(me + ">" + id)) addEvent("follow", me, id, new JsonObject());
                if (v.equals("DELETE")) follows.remove(me + ">" + id);
                return new Response(204, "");
            }
            if (what.equals("top-friend") && !id.equals(me)) {
                if (v.equals("POST")) topFriends.add(me + ">" + id);
                if (v.equals("DELETE")) topFriends.remove(me + ">" + id);
                return new Response(204, "");
            }
            if (what.equals("relationships") && p.length > 3) {
                String other = p[3];
                JsonObject o = new JsonObject();
                o.addProperty("isFollower", follows.contains(other + ">" + id));
                o.addProperty("isFollowed", follows.contains(id + ">" + other));
                o.addProperty("isTopFriend", topFriends.contains(id + ">" + other));
                return json(o);
            }
            if (what.equals("following")) return page(r, usersWhere(u -> follows.contains(id + ">" + u)));
            if (what.equals("followers")) return page(r, usersWhere(u -> follows.contains(u + ">" + id)));
            if (what.equals("friends") || what.equals("buddies")) {
                return page(r, usersWhere(u -> follows.contains(id + ">" + u) && follows.contains(u + ">" + id)));
            }
            if (what.equals("events")) return events(r, me, e -> id.equals(idOf(e, "creator")) || id.equals(idOf(e, "target")));
            if (what.equals("friend-events")) return events(r, me, e -> follows.contains(id + ">" + idOf(e, "creator")));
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
        if (head.equals("feed")) return page(r, listed(r, res -> true));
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
            if (p.length == 1) return page(r, listed(r, res -> true));
            JsonObject res = resources.get(p[1]);
            if (p.length > 2 && p[2].equals("abuse") && v.equals("POST")) {
                if (res == null) return error(404, "Unknown resource " + p[1]);
                abuse.computeIfAbsent(p[1], k -> new LinkedHashSet<>()).add(me);
                JsonObject o = new JsonObject();
                o.addProperty("result", "success");
                return json(o);
            }
            // The app POSTs its reactions (type/<t>), comments and shares here; the rest is no route.
            boolean adds = v.equals("POST") && p.length > 2 && Arrays.asList("type", "comments", "share").contains(p[2]);
            if (res == null && !adds) return error(404, "Unknown resource " + p[1]);
            if (res == null) {
                res = new JsonObject();
                res.addProperty("_id", p[1]);
                putResource(res);
            }
            if (p.length == 4 && p[2].equals("type")) { // add (POST) or take back (DELETE) my reaction of this type
                reactions.removeIf(re -> p[1].equals(idOf(re, "resourceId")) && p[3].equals(idOf(re, "type")) && me.equals(idOf(re, "user._id")));
                if (v.equals("POST")) {
                    JsonObject re = new JsonObject(), user = new JsonObject();
                    re.addProperty("_id", newId("r"));
                    re.addProperty("type", p[3]);
                    re.addProperty("resourceId", p[1]);
                    user.addProperty("_id", me);
                    user.add("username", users.get(me).get("username"));
                    re.add("user", user);
                    re.add("payload", body(r));
                    re.addProperty("created_ts", System.currentTimeMillis() / 1000);
                    reactions.add(0, re);
                }
                int count = 0;
                for (JsonObject re : reactions) if (p[1].equals(idOf(re, "resourceId"))) count++;
                res.addProperty("reactionCount", count);
                JsonObject o = new JsonObject();
                o.addProperty("result", "success");
                return json(o);
            }
            List<JsonObject> list = comments.computeIfAbsent(p[1], k -> new ArrayList<>());
            if (p.length > 2 && p[2].equals("comments") && v.equals("POST")) {
                JsonObject comment = new JsonObject(), payload = body(r);
                payload.remove("uid");
                comment.addProperty("_id", newId("c"));
                comment.addProperty("type", "comment");
                comment.addProperty("created_ts", System.currentTimeMillis() / 1000);
                comment.add("user", profile(me));
                comment.add("payload", payload); // the comment views read message and emoji from "payload"
                list.add(comment);
                JsonObject about = new JsonObject();
                about.addProperty("resourceId", p[1]);
                addEvent("comment", me, null, about);
                res.addProperty("commentCount", list.size());
                JsonObject o = new JsonObject();
                o.addProperty("result", "success");
                return json(o);
            }
            if (p.length == 4 && p[2].equals("comments") && p[3].equals("timeline")) return timeline(r, list);
            if (p.length > 2 && p[2].equals("comments")) return page(r, list);
            if (p.length == 3 && p[2].equals("share") && v.equals("POST")) {
                JsonObject share = body(r), o = new JsonObject();
                String id = newId("sh");
                share.addProperty("resourceId", p[1]);
                share.addProperty("user", me);
                shares.put(id, share);
                o.addProperty("url", baseUrl() + "/s/" + id);
                return json(o);
            }
        }
        return error(404, "No route " + r.path);
    }
}

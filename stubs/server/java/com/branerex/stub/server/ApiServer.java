/*
 * Stand-in for the app's own HTTP API (/v1/api/*.php on app.<domain>, JSON in the envelope
 * {"status":"OK"|"ERR","msg":[],"warn":[],"err":[] or {key:text},"elem":{...}}), for the picture
 * hosts of the same domain, and for the bundled ad SDK's server (adx, the creative page its answer
 * names, served, dc, settings), none of which exist here. Content comes from
 * stubs/server/data.json (see ApiData); every answer is
 * computed from the request: search filters (m, ref=now, da/db, ta/tb, c/cf/cp, q, w, tid, eid, ll/r/n,
 * perm, cnt), paging (page -> page, page_last, cnt_per_page, cnt_total), and writes kept in memory
 * (bookmarks, likes, messages, reports, login session by cookie). Plain Java (com.sun.net.httpserver)
 * plus gson; no Android classes.
 *
 * The app reaches it through the JVM proxy setting (http.proxyHost/http.proxyPort), so requests carry
 * the app's host and the handler reads only getRequestURI().getPath() and the query.
 *
 * Use: ApiServer s = new ApiServer(dataFile); int port = s.start(0); ... s.stop();
 */
package com.branerex.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static com.branerex.stub.server.ApiData.arr;
import static com.branerex.stub.server.ApiData.bool;
import static com.branerex.stub.server.ApiData.copy;
import static com.branerex.stub.server.ApiData.intv;
import static com.branerex.stub.server.ApiData.obj;
import static com.branerex.stub.server.ApiData.objects;
import static com.branerex.stub.server.ApiData.str;
import static com.branerex.stub.server.ApiData.strings;

public class ApiServer {

    static final String COOKIE_SESSION = "tmb_sess";
    static final String COOKIE_PRIVATE = "tmb_prv";
    private static final int COOKIE_MAX_AGE = 365 * 24 * 3600;

    private final ApiData data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private HttpServer server;
    private ExecutorService executor;

    // In-memory state (guarded by this).
    private final Map<String, String> sessions = new HashMap<>();          // token -> public tid
    private final Set<String> privateTids = new LinkedHashSet<>();
    private final Map<String, Set<String>> bookmarks = new HashMap<>();   // identity -> eids
    private final Map<String, Map<String, Boolean>> flags = new HashMap<>(); // identity -> "eid:1" -> like?
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<String> adCodes = new ArrayList<>();               // ad codes the ad SDK asked for
    private final Map<String, String> pushIds = new HashMap<>();          // identity -> reg id
    private final List<JsonObject> announcements = new ArrayList<>();     // refresh "msg" entries
    private final Map<String, Set<Integer>> announced = new HashMap<>();  // identity -> those it got
    private final Map<String, JsonObject> extraUsers = new LinkedHashMap<>(); // signed up here, by name
    private int nextMid = 40001;
    private int nextOid = 1076594;
    private final Map<Integer, byte[]> pictures = new HashMap<>();

    public ApiServer(File dataFile) throws IOException {
        this(dataFile.toPath());
    }

    public ApiServer(Path dataFile) throws IOException {
        data = new ApiData(dataFile);
        messages.addAll(objects(data.root, "messages"));
        announcements.addAll(objects(data.root, "refresh_msgs"));
    }

    /**
     * Listens on the loopback address; port 0 picks a free port. Returns the port.
     */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            try {
                executor.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            executor = null;
        }
    }

    //
    // HTTP plumbing
    //

    /** One request as the handlers see it. */
    static final class Req {
        String method;
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        final List<String> setCookies = new ArrayList<>();
        String host;     // the Host the request was sent to
        String pubTid;   // logged-in user
        String prvTid;   // private (install) user

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        boolean has(String key) {
            return !p(key).isEmpty();
        }

        String identity() {
            if (pubTid != null) return "u:" + pubTid;
            if (prvTid != null) return "p:" + prvTid;
            return "anon";
        }
    }

    static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        Req req = new Req();
        try {
            req.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            URI uri = ex.getRequestURI();
            req.path = uri.getPath() == null ? "/" : uri.getPath();
            parseForm(uri.getRawQuery(), req.params);
            if ("POST".equals(req.method)) {
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), req.params);
            }
            parseCookies(ex.getRequestHeaders(), req.cookies);
            req.host = ex.getRequestHeaders().getFirst("Host");
            synchronized (this) {
                String token = req.cookies.get(COOKIE_SESSION);
                req.pubTid = token != null ? sessions.get(token) : null;
                String prv = req.cookies.get(COOKIE_PRIVATE);
                req.prvTid = prv != null && privateTids.contains(prv) ? prv : null;
                if (prv != null && req.prvTid == null && prv.matches("[0-9a-f]{32}")) {
                    // An install registered before a restart of the stand-in keeps its id.
                    privateTids.add(prv);
                    req.prvTid = prv;
                }
                reply = route(req);
            }
        } catch (RuntimeException e) {
            reply = json(500, err("server", "Stand-in error: " + e));
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", reply.type);
        h.set("Cache-Control", "no-cache");
        for (String c : req.setCookies) h.add("Set-Cookie", c);
        if (reply.body.length == 0) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) != -1) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq >= 0 ? pair.substring(0, eq) : pair);
            String v = decode(eq >= 0 ? pair.substring(eq + 1) : "");
            into.put(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseCookies(Headers headers, Map<String, String> into) {
        List<String> values = headers.get("Cookie");
        if (values == null) return;
        for (String line : values) {
            for (String part : line.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) into.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
    }

    private Reply json(int status, JsonObject body) {
        Reply r = new Reply();
        r.status = status;
        r.body = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private Reply ok(JsonObject elem) {
        return json(200, envelope(elem, new JsonArray()));
    }

    private JsonObject envelope(JsonObject elem, JsonArray msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        o.add("msg", msg);
        o.add("warn", new JsonArray());
        o.add("err", new JsonArray());
        if (!elem.has("ts")) elem.addProperty("ts", data.now());
        o.add("elem", elem);
        return o;
    }

    /** An application error: HTTP 200 with status ERR and err {key: text}. */
    private JsonObject err(String key, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ERR");
        o.add("msg", new JsonArray());
        o.add("warn", new JsonArray());
        JsonObject e = new JsonObject();
        e.addProperty(key, text);
        o.add("err", e);
        JsonObject elem = new JsonObject();
        elem.addProperty("ts", data.now());
        o.add("elem", elem);
        return o;
    }

    private Reply fail(String key, String text) {
        return json(200, err(key, text));
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    //
    // Routing
    //

    private Reply route(Req req) {
        if ("CONNECT".equals(req.method)) {
            // https through the proxy is not served; clients are told so at once.
            Reply r = emptyReply();
            r.status = 405;
            return r;
        }
        String path = req.path;
        if (path.matches("/v\\d+/.*")) path = path.substring(path.indexOf('/', 1));
        String lower = path.toLowerCase(Locale.ROOT);
        String last = lower.substring(lower.lastIndexOf('/') + 1);

        // Ad SDK server
        if (last.equals("adx") || last.equals("adx.do")) return adx(req);
        if (last.equals("served") || last.equals("dc") || lower.matches(".*/dc/[^/]+")) return emptyReply();
        if (last.equals("settings") || last.equals("settings.json")) return adSettings();
        if (last.equals("creative")) return creative(req);

        // Pictures of the picture host (and any other picture fetched through the proxy)
        if (lower.matches(".*\\.(png|jpe?g|gif|webp|bmp)")) return picture(path);

        if (!lower.startsWith("/api/")) return htmlPage(path);

        switch (last) {
            case "home.php": return home(req);
            case "search.php": return search(req);
            case "event.php": return event(req);
            case "location.php": return location(req);
            case "page.php": return page(req);
            case "blog.php": return blog(req);
            case "recommend.php": return recommend(req);
            case "pop.php": return sortedList(req, "pop");
            case "fresh.php": return sortedList(req, "fresh");
            case "relate.php": return relate(req);
            case "bookmark.php": return bookmark(req);
            case "ticketing.php": return ticketing(req);
            case "digest.php": return digest(req);
            case "wall.php": return wall(req);
            case "msg_add.php": return msgAdd(req);
            case "msg_remove.php": return msgRemove(req);
            case "report.php": return report(req);
            case "tix.php": return tix(req);
            case "refresh.php": return refresh(req);
            case "login.php": return login(req);
            case "logout.php": return logout(req);
            case "join.php": return join(req);
            case "join_prv.php": return joinPrivate(req);
            case "join_push.php": return joinPush(req);
            case "flag.php": return flag(req);
            default:
                return json(404, err("api", "Unknown API path " + path));
        }
    }

    //
    // Views of objects (copies with per-request fields)
    //

    private String flagKey(String type, String oid) {
        return type + ":" + oid;
    }

    private void addFlags(JsonObject view, Req req, String type, String oid) {
        int likes = 0;
        int dislikes = 0;
        String key = flagKey(type, oid);
        for (Map<String, Boolean> m : flags.values()) {
            Boolean b = m.get(key);
            if (b != null) {
                if (b) likes++;
                else dislikes++;
            }
        }
        view.addProperty("cnt_like", intv(view, "cnt_like") + likes);
        view.addProperty("cnt_dislike", intv(view, "cnt_dislike") + dislikes);
        Boolean mine = flags.getOrDefault(req.identity(), Map.of()).get(key);
        view.add("like", mine == null ? JsonNull.INSTANCE : new JsonPrimitive(mine));
    }

    private int messageCount(String type, String oid) {
        int n = 0;
        for (JsonObject m : messages) {
            if (oid.equals(str(m, type))) n++;
        }
        return n;
    }

    private JsonObject eventView(JsonObject ev, Req req, boolean detail) {
        JsonObject v = copy(ev);
        String eid = str(ev, "oid");
        JsonArray prs = new JsonArray();
        for (JsonObject p : objects(ev, "prs")) {
            JsonObject pv = copy(p);
            JsonObject venue = data.venues.get(str(p, "loc"));
            if (venue != null) pv.add("loc", copy(venue));
            else pv.add("loc", objOf("name", str(p, "loc")));
            prs.add(pv);
        }
        v.add("prs", prs);
        v.addProperty("bm", bookmarks.getOrDefault(req.identity(), Set.of()).contains(eid));
        addFlags(v, req, "eid", eid);
        v.addProperty("cnt_msg", Math.max(intv(ev, "cnt_msg"), messageCount("eid", eid)));
        if (detail) {
            JsonArray rel = new JsonArray();
            for (String id : strings(ev, "relate")) {
                JsonObject r = data.events.get(id);
                if (r != null) rel.add(eventView(r, req, false));
            }
            v.add("relate", rel);
        } else {
            v.remove("relate");
            v.remove("html_detail");
        }
        return v;
    }

    private JsonArray eventViews(List<JsonObject> evs, Req req) {
        JsonArray a = new JsonArray();
        for (JsonObject e : evs) a.add(eventView(e, req, false));
        return a;
    }

    private JsonObject venueView(JsonObject venue, Req req) {
        JsonObject v = copy(venue);
        addFlags(v, req, "lid", str(venue, "oid"));
        return v;
    }

    private JsonArray venueViews(List<JsonObject> vs, Req req) {
        JsonArray a = new JsonArray();
        for (JsonObject v : vs) a.add(venueView(v, req));
        return a;
    }

    private JsonObject pageView(JsonObject page, Req req) {
        JsonObject v = copy(page);
        v.remove("password");
        String tid = str(page, "tid");
        addFlags(v, req, "tid", tid);
        v.addProperty("cnt_msg", Math.max(intv(page, "cnt_msg"), messageCount("tid", tid)));
        return v;
    }

    private JsonObject blogView(JsonObject blog, Req req, boolean detail) {
        JsonObject v = copy(blog);
        String bid = str(blog, "oid");
        addFlags(v, req, "bid", bid);
        v.addProperty("cnt_msg", Math.max(intv(blog, "cnt_msg"), messageCount("bid", bid)));
        JsonArray rel = new JsonArray();
        for (String id : strings(blog, "relate")) {
            JsonObject r = data.events.get(id);
            if (r != null) rel.add(eventView(r, req, false));
        }
        v.add("relate", rel);
        if (detail) {
            List<JsonObject> all = blogsNewestFirst();
            int i = all.indexOf(blog);
            if (i > 0) v.add("blog_next", blogView(all.get(i - 1), req, false));
            if (i >= 0 && i + 1 < all.size()) v.add("blog_last", blogView(all.get(i + 1), req, false));
        } else {
            v.remove("html_detail");
        }
        return v;
    }

    private List<JsonObject> blogsNewestFirst() {
        List<JsonObject> all = new ArrayList<>(data.blogs.values());
        all.sort((a, b) -> Long.compare(b.get("ts_born").getAsLong(), a.get("ts_born").getAsLong()));
        return all;
    }

    private JsonObject userView(JsonObject u) {
        JsonObject v = copy(u);
        v.remove("password");
        v.addProperty("pub", true);
        return v;
    }

    private static JsonObject objOf(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    //
    // Paging
    //

    private int pageParam(Req req) {
        try {
            return Math.max(1, Integer.parseInt(req.p("page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** elem with one page of items under key, plus page, page_last, cnt_per_page, cnt_total. */
    private JsonObject paged(Req req, String key, JsonArray all) {
        JsonObject perKey = obj(data.root, "cnt_per_page_of");
        int per = perKey != null && perKey.has(key) ? perKey.get(key).getAsInt() : data.perPage;
        int total = all.size();
        int last = Math.max(1, (total + per - 1) / per);
        int page = pageParam(req);
        JsonArray slice = new JsonArray();
        boolean countOnly = "1".equals(req.p("cnt"));
        if (!countOnly) {
            for (int i = (page - 1) * per; i < Math.min(total, page * per); i++) slice.add(all.get(i));
        }
        JsonObject elem = new JsonObject();
        elem.add(key, slice);
        elem.addProperty("page", page);
        elem.addProperty("page_last", last);
        elem.addProperty("cnt_per_page", per);
        elem.addProperty("cnt_total", total);
        return elem;
    }

    //
    // Event filtering
    //

    private List<JsonObject> filterEvents(Req req, Iterable<JsonObject> source) {
        String m = req.p("m");
        double[] center = ApiData.latLng(req.p("ll"));
        double radius = 2000;
        try {
            if (req.has("r")) radius = Double.parseDouble(req.p("r"));
        } catch (NumberFormatException ignored) {
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ev : source) {
            if (!data.matchesMode(ev, m, req.p("ref"))) continue;
            if (!data.matchesDates(ev, req.p("da"), req.p("db"))) continue;
            if (!data.matchesHours(ev, req.p("ta"), req.p("tb"))) continue;
            if (!data.matchesCategory(ev, req.p("c"))) continue;
            if (!data.matchesCategory(ev, req.p("cf"))) continue;
            if (!data.matchesCategory(ev, req.p("cp"))) continue;
            if (!data.matchesKeyword(ev, req.p("q"))) continue;
            if ("1".equals(req.p("w")) && !bool(ev, "w")) continue;
            if (req.has("tid") && !req.p("tid").equals(str(ev, "utid"))) continue;
            if (center != null && !data.eventNear(ev, center, radius)) continue;
            out.add(ev);
        }
        out.sort("p".equals(m) ? data.pastOrder() : data.upcomingOrder());
        return out;
    }

    private JsonObject resultElem(Req req, List<JsonObject> evs) {
        JsonObject elem = paged(req, "evs", eventViews(evs, req));
        elem.add("covers", new JsonArray());
        elem.add("q", keywordPairs(req.p("q")));
        elem.add("ads", servedAds(req));
        return elem;
    }

    /** The served city of the request's region (rg), or null when the region is not served. */
    private JsonObject regionOf(Req req) {
        for (JsonObject c : objects(data.root, "cities")) {
            if (str(c, "rg").equals(req.p("rg"))) return c;
        }
        return null;
    }

    /** Ads are served unless the request's region has "ads": false. */
    private boolean adsOn(Req req) {
        JsonObject c = regionOf(req);
        return c == null || !c.has("ads") || bool(c, "ads");
    }

    /** The ad units of a list or detail answer: none where ads are off. */
    private JsonArray servedAds(Req req) {
        return adsOn(req) ? arr(data.root, "ads").deepCopy() : new JsonArray();
    }

    /** Suggested keywords as [keyword, keyword] pairs: the configured ones sharing a word with q. */
    private JsonArray keywordPairs(String q) {
        JsonArray pairs = new JsonArray();
        if (q.trim().isEmpty()) return pairs;
        String lq = q.toLowerCase(Locale.ROOT);
        for (String k : strings(data.root, "q")) {
            if (k.toLowerCase(Locale.ROOT).contains(lq) || lq.contains(k.toLowerCase(Locale.ROOT))) {
                JsonArray pair = new JsonArray();
                pair.add(k);
                pair.add(k);
                pairs.add(pair);
            }
        }
        return pairs;
    }

    //
    // Handlers: lists
    //

    private Reply home(Req req) {
        JsonArray blocks = new JsonArray();
        for (JsonObject t : objects(data.root, "home_blocks")) {
            String type = str(t, "type");
            if (type.equals("ad") && !adsOn(req)) continue;
            JsonObject b = copy(t);
            b.remove("eid");
            if (!b.has("txt")) b.addProperty("txt", "");
            if (!b.has("url")) b.addProperty("url", "");
            switch (type) {
                case "covers":
                    b.add("covers", arr(data.root, "covers").deepCopy());
                    break;
                case "ev":
                case "week": {
                    JsonObject ev = data.events.get(str(t, "eid"));
                    if (ev == null) continue;
                    b.add("ev", eventView(ev, req, false));
                    break;
                }
                default:
                    break;
            }
            blocks.add(b);
        }
        return ok(paged(req, "blocks", blocks));
    }

    /** perm=1 searches places, perm=2 restaurants, anything else events. */
    private Reply search(Req req) {
        String perm = req.p("perm");
        if (perm.equals("1") || perm.equals("2")) {
            return ok(placeResultElem(req, perm.equals("2")));
        }
        return ok(resultElem(req, filterEvents(req, data.events.values())));
    }

    private JsonObject placeResultElem(Req req, boolean resta) {
        double[] center = ApiData.latLng(req.p("ll"));
        double radius = 2000;
        try {
            if (req.has("r")) radius = Double.parseDouble(req.p("r"));
        } catch (NumberFormatException ignored) {
        }
        String q = req.p("q").toLowerCase(Locale.ROOT).trim();
        List<JsonObject> places = new ArrayList<>();
        for (JsonObject v : data.venues.values()) {
            if (bool(v, "resta") != resta) continue;
            if (center != null && !data.venueNear(v, center, radius)) continue;
            if (!q.isEmpty() && !(str(v, "name") + " " + str(v, "addr") + " " + str(v, "detail"))
                    .toLowerCase(Locale.ROOT).contains(q)) continue;
            places.add(v);
        }
        if (center != null) {
            places.sort((a, b) -> Double.compare(
                    ApiData.distanceMeters(center, ApiData.latLng(str(a, "ll"))),
                    ApiData.distanceMeters(center, ApiData.latLng(str(b, "ll")))));
        }
        JsonObject elem = paged(req, "locs", venueViews(places, req));
        elem.add("covers", new JsonArray());
        elem.add("q", keywordPairs(req.p("q")));
        elem.add("ads", servedAds(req));
        return elem;
    }

    private Reply recommend(Req req) {
        String tid = req.p("tid");
        List<String> ids = strings(obj(data.root, "push"), tid);
        List<JsonObject> source = new ArrayList<>();
        for (String id : ids) {
            JsonObject ev = data.events.get(id);
            if (ev != null) source.add(ev);
        }
        Req r = withoutParam(req, "tid");
        return ok(resultElem(req, filterEvents(r, source)));
    }

    private Reply sortedList(Req req, String kind) {
        List<JsonObject> evs = filterEvents(req, data.events.values());
        if (kind.equals("pop")) {
            evs.sort((a, b) -> Integer.compare(intv(b, "cnt_view"), intv(a, "cnt_view")));
        } else {
            evs.sort((a, b) -> Long.compare(b.get("ts_born").getAsLong(), a.get("ts_born").getAsLong()));
        }
        return ok(resultElem(req, evs));
    }

    /** The related events of an event (eid) or of a blog post (bid). */
    private Reply relate(Req req) {
        boolean ofBlog = req.has("bid");
        JsonObject of = ofBlog ? data.blogs.get(req.p("bid")) : data.events.get(req.p("eid"));
        if (of == null) return ofBlog ? fail("bid", "Blog not found") : fail("eid", "Event not found");
        List<JsonObject> rel = new ArrayList<>();
        for (String id : strings(of, "relate")) {
            JsonObject r = data.events.get(id);
            if (r != null) rel.add(r);
        }
        Req r = withoutParam(req, ofBlog ? "bid" : "eid");
        if (!r.has("m")) r.params.put("m", "f");
        return ok(resultElem(req, filterEvents(r, rel)));
    }

    private Req withoutParam(Req req, String key) {
        Req r = new Req();
        r.method = req.method;
        r.path = req.path;
        r.params.putAll(req.params);
        r.params.remove(key);
        r.pubTid = req.pubTid;
        r.prvTid = req.prvTid;
        return r;
    }

    private Reply ticketing(Req req) {
        if (!req.has("tid") && !req.has("q")) {
            JsonObject elem = new JsonObject();
            elem.add("covers", arr(data.root, "ticketing_covers").deepCopy());
            return ok(elem);
        }
        List<JsonObject> source = new ArrayList<>();
        for (JsonObject ev : data.events.values()) {
            if (data.hasTicketing(ev)) source.add(ev);
        }
        JsonObject elem = resultElem(req, filterEvents(req, source));
        // The shop's keyword filter: [q, name] of each category cover that searches a keyword.
        JsonArray pairs = new JsonArray();
        for (JsonObject cover : objects(data.root, "ticketing_covers")) {
            String url = str(cover, "url");
            Map<String, String> query = new LinkedHashMap<>();
            parseForm(url.contains("?") ? url.substring(url.indexOf('?') + 1) : "", query);
            if (query.containsKey("q")) {
                JsonArray pair = new JsonArray();
                pair.add(query.get("q"));
                pair.add(str(cover, "txt"));
                pairs.add(pair);
            }
        }
        elem.add("q", pairs);
        return ok(elem);
    }

    private Reply bookmark(Req req) {
        String id = req.identity();
        if (req.has("eid")) {
            String eid = req.p("eid");
            if (!data.events.containsKey(eid)) return fail("eid", "Event not found");
            Set<String> set = bookmarks.computeIfAbsent(id, k -> new LinkedHashSet<>());
            boolean remove = "1".equals(req.p("remove"));
            if (remove) set.remove(eid);
            else set.add(eid);
            JsonObject elem = new JsonObject();
            elem.addProperty("eid", eid);
            elem.addProperty("bm", !remove);
            return ok(elem);
        }
        List<JsonObject> evs = new ArrayList<>();
        for (String eid : bookmarks.getOrDefault(id, Set.of())) {
            JsonObject ev = data.events.get(eid);
            if (ev != null) evs.add(ev);
        }
        return ok(resultElem(req, filterEvents(req, evs)));
    }

    //
    // Handlers: details
    //

    private Reply event(Req req) {
        String eid = req.has("eid") ? req.p("eid") : req.p("id");
        JsonObject ev = data.events.get(eid);
        if (ev == null) return fail("eid", "Event not found");
        JsonObject elem = new JsonObject();
        elem.add("ev", eventView(ev, req, true));
        JsonArray blogs = new JsonArray();
        for (JsonObject b : data.blogs.values()) {
            if (strings(b, "relate").contains(eid)) blogs.add(blogView(b, req, false));
        }
        elem.add("blogs", blogs);
        JsonArray digests = new JsonArray();
        for (JsonObject d : objects(data.root, "digests")) {
            if (strings(d, "evs").contains(eid)) digests.add(digestView(d, req));
        }
        elem.add("digests", digests);
        List<JsonObject> venues = data.venuesOf(ev);
        if (!venues.isEmpty()) elem.add("loc", venueView(venues.get(0), req));
        elem.add("ads", servedAds(req));
        return ok(elem);
    }

    private JsonObject digestView(JsonObject d, Req req) {
        JsonObject v = new JsonObject();
        v.addProperty("oid", str(d, "oid"));
        v.addProperty("name", str(d, "name"));
        v.addProperty("ll", str(d, "ll"));
        v.addProperty("r", intv(d, "r"));
        v.add("evs", eventViews(byIds(data.events, strings(d, "evs")), req));
        v.add("locs", venueViews(byIds(data.venues, strings(d, "locs")), req));
        v.add("locs_resta", venueViews(byIds(data.venues, strings(d, "locs_resta")), req));
        return v;
    }

    private static List<JsonObject> byIds(Map<String, JsonObject> map, List<String> ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            JsonObject o = map.get(id);
            if (o != null) out.add(o);
        }
        return out;
    }

    private Reply location(Req req) {
        JsonObject venue = null;
        for (String key : new String[]{"lid", "oid", "id", "loc"}) {
            if (venue == null && req.has(key)) venue = data.venues.get(req.p(key));
        }
        if (venue == null) return fail("lid", "Venue not found");
        String lid = str(venue, "oid");

        List<JsonObject> here = new ArrayList<>();
        for (JsonObject ev : data.events.values()) {
            if (data.venuesOf(ev).contains(venue)) here.add(ev);
        }
        List<JsonObject> current = new ArrayList<>();
        for (JsonObject ev : here) if (!data.isPast(ev)) current.add(ev);
        current.sort(data.upcomingOrder());

        JsonObject elem = new JsonObject();
        JsonObject locView = venueView(venue, req);
        elem.add("loc", locView);
        JsonObject ev = data.events.get(req.p("eid"));
        if (ev == null && !current.isEmpty()) ev = current.get(0);
        if (ev == null && !here.isEmpty()) ev = here.get(0);
        if (ev != null) {
            // The event also rides in the venue itself (loc.ev), which the venue screen reads.
            elem.add("ev", eventView(ev, req, false));
            locView.add("ev", eventView(ev, req, false));
        }

        JsonArray blogs = new JsonArray();
        for (JsonObject b : data.blogs.values()) {
            for (JsonObject e : here) {
                if (strings(b, "relate").contains(str(e, "oid"))) {
                    blogs.add(blogView(b, req, false));
                    break;
                }
            }
        }
        elem.add("blogs", blogs);

        double[] center = ApiData.latLng(str(venue, "ll"));
        List<JsonObject> resta = new ArrayList<>();
        for (JsonObject v : data.venues.values()) {
            if (bool(v, "resta") && center != null && data.venueNear(v, center, 1000)) resta.add(v);
        }
        JsonObject digest = new JsonObject();
        digest.addProperty("oid", "loc" + lid);
        digest.addProperty("name", str(venue, "name"));
        digest.addProperty("ll", str(venue, "ll"));
        digest.addProperty("r", 1000);
        digest.add("evs", eventViews(current, req));
        JsonArray locs = new JsonArray();
        locs.add(venueView(venue, req));
        digest.add("locs", locs);
        digest.add("locs_resta", venueViews(resta, req));
        elem.add("digest", digest);
        elem.add("ads", servedAds(req));
        return ok(elem);
    }

    private Reply page(Req req) {
        if (!req.has("tid")) {
            String q = req.p("q").toLowerCase(Locale.ROOT);
            JsonArray usrs = new JsonArray();
            for (JsonObject p : data.pages.values()) {
                String hay = (str(p, "name") + " " + str(p, "detail") + " " + str(p, "tid")).toLowerCase(Locale.ROOT);
                if (q.isEmpty() || hay.contains(q)) usrs.add(pageView(p, req));
            }
            return ok(paged(req, "usrs", usrs));
        }
        String tid = req.p("tid");
        JsonObject page = data.pages.get(tid);
        if (page == null) return fail("tid", "Page not found");
        List<JsonObject> future = new ArrayList<>();
        List<JsonObject> past = new ArrayList<>();
        for (JsonObject ev : data.events.values()) {
            if (!tid.equals(str(ev, "utid"))) continue;
            if (data.isPast(ev)) past.add(ev);
            else future.add(ev);
        }
        future.sort(data.upcomingOrder());
        past.sort(data.pastOrder());
        JsonObject elem = new JsonObject();
        elem.add("usr", pageView(page, req));
        elem.add("evs_f", eventViews(future, req));
        elem.add("evs_p", eventViews(past, req));
        elem.add("evs_push", eventViews(byIds(data.events, strings(obj(data.root, "push"), tid)), req));
        elem.addProperty("cnt_f", future.size());
        elem.addProperty("cnt_p", past.size());
        return ok(elem);
    }

    private Reply blog(Req req) {
        String bid = req.has("bid") ? req.p("bid") : req.has("oid") ? req.p("oid") : req.p("id");
        if (bid.isEmpty()) {
            JsonArray list = new JsonArray();
            for (JsonObject b : blogsNewestFirst()) {
                if (req.has("tid") && !req.p("tid").equals(str(b, "utid"))) continue;
                if (req.has("q") && !(str(b, "name") + " " + str(b, "detail")).toLowerCase(Locale.ROOT)
                        .contains(req.p("q").toLowerCase(Locale.ROOT))) continue;
                list.add(blogView(b, req, false));
            }
            return ok(paged(req, "blogs", list));
        }
        JsonObject blog = data.blogs.get(bid);
        if (blog == null) return fail("bid", "Blog not found");
        JsonObject elem = new JsonObject();
        elem.add("blog", blogView(blog, req, true));
        elem.add("ads", servedAds(req));
        return ok(elem);
    }

    private Reply digest(Req req) {
        double[] center = ApiData.latLng(req.p("ll"));
        double radius = 2500;
        try {
            if (req.has("r")) radius = Double.parseDouble(req.p("r"));
        } catch (NumberFormatException ignored) {
        }
        List<JsonObject> evs = new ArrayList<>();
        for (JsonObject ev : data.events.values()) {
            if (data.isPast(ev)) continue;
            if (center != null && !data.eventNear(ev, center, radius)) continue;
            evs.add(ev);
        }
        evs.sort(data.upcomingOrder());
        List<JsonObject> locs = new ArrayList<>();
        List<JsonObject> resta = new ArrayList<>();
        for (JsonObject v : data.venues.values()) {
            if (center != null && !data.venueNear(v, center, radius)) continue;
            (bool(v, "resta") ? resta : locs).add(v);
        }
        JsonArray blogs = new JsonArray();
        for (JsonObject b : blogsNewestFirst()) {
            for (JsonObject e : evs) {
                if (strings(b, "relate").contains(str(e, "oid"))) {
                    blogs.add(blogView(b, req, false));
                    break;
                }
            }
        }
        JsonObject elem = new JsonObject();
        elem.add("evs", eventViews(evs, req));
        elem.add("blogs", blogs);
        elem.add("locs", venueViews(locs, req));
        elem.add("locs_resta", venueViews(resta, req));
        elem.add("ads", servedAds(req));
        if (center != null) {
            elem.addProperty("ll", req.p("ll"));
            elem.addProperty("r", (int) radius);
        }
        return ok(elem);
    }

    //
    // Handlers: comment wall
    //

    private static final String[] TARGETS = {"eid", "tid", "bid", "lid"};

    private String targetType(Req req) {
        for (String t : TARGETS) if (req.has(t)) return t;
        return null;
    }

    private JsonObject messageView(JsonObject m) {
        JsonObject v = new JsonObject();
        String mid = str(m, "mid");
        v.addProperty("mid", mid);
        v.addProperty("content", str(m, "content"));
        v.add("ts_born", m.get("ts_born"));
        v.addProperty("utid", str(m, "utid"));
        v.addProperty("uname", str(m, "uname"));
        v.addProperty("upic", str(m, "upic"));
        int replies = 0;
        for (JsonObject x : messages) if (mid.equals(str(x, "pmid"))) replies++;
        v.addProperty("cnt_msg", replies);
        return v;
    }

    private Reply wall(Req req) {
        String type = targetType(req);
        if (type == null) return fail("wall", "Nothing to show comments for");
        String oid = req.p(type);
        String pmid = req.p("pmid");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages) {
            if (oid.equals(str(m, type)) && pmid.equals(str(m, "pmid"))) list.add(m);
        }
        // Comments page from the newest (the next page holds older ones), each page oldest first;
        // replies page from the oldest.
        boolean newestFirst = pmid.isEmpty();
        list.sort((a, b) -> newestFirst
                ? Long.compare(b.get("ts_born").getAsLong(), a.get("ts_born").getAsLong())
                : Long.compare(a.get("ts_born").getAsLong(), b.get("ts_born").getAsLong()));
        JsonArray views = new JsonArray();
        for (JsonObject m : list) views.add(messageView(m));
        JsonObject elem = paged(req, "msgs", views);
        if (newestFirst) {
            JsonArray page = elem.getAsJsonArray("msgs");
            JsonArray oldestFirst = new JsonArray();
            for (int i = page.size() - 1; i >= 0; i--) oldestFirst.add(page.get(i));
            elem.add("msgs", oldestFirst);
        }
        return ok(elem);
    }

    private JsonObject loggedInUser(Req req) {
        if (req.pubTid == null) return null;
        if (req.pubTid.equals(str(data.user, "tid"))) return data.user;
        for (JsonObject u : extraUsers.values()) if (req.pubTid.equals(str(u, "tid"))) return u;
        return null;
    }

    private Reply msgAdd(Req req) {
        JsonObject user = loggedInUser(req);
        if (user == null) return fail("auth", "Please log in to comment");
        String type = targetType(req);
        if (type == null) return fail("wall", "Nothing to comment on");
        String content = req.p("content").trim();
        if (content.isEmpty()) return fail("content", "Please write a comment");
        String pmid = req.p("pmid");
        if (!pmid.isEmpty() && messages.stream().noneMatch(m -> pmid.equals(str(m, "mid")))) {
            return fail("pmid", "The comment you reply to was removed");
        }
        JsonObject m = new JsonObject();
        m.addProperty("mid", Integer.toString(nextMid++));
        m.addProperty(type, req.p(type));
        m.addProperty("pmid", pmid);
        m.addProperty("content", content);
        m.addProperty("ts_born", data.now());
        m.addProperty("utid", str(user, "tid"));
        m.addProperty("uname", str(user, "name"));
        JsonArray pics = arr(user, "pics");
        m.addProperty("upic", pics.size() > 0 ? str(pics.get(0).getAsJsonObject(), "url") : "");
        messages.add(m);
        JsonObject elem = new JsonObject();
        elem.add("msg", messageView(m));
        return ok(elem);
    }

    private Reply msgRemove(Req req) {
        JsonObject user = loggedInUser(req);
        if (user == null) return fail("auth", "Please log in");
        String mid = req.p("mid");
        JsonObject m = messages.stream().filter(x -> mid.equals(str(x, "mid"))).findFirst().orElse(null);
        if (m == null) return fail("mid", "Comment not found");
        if (!str(m, "utid").equals(str(user, "tid"))) return fail("auth", "You can only remove your own comments");
        messages.removeIf(x -> mid.equals(str(x, "mid")) || mid.equals(str(x, "pmid")));
        JsonObject elem = new JsonObject();
        elem.addProperty("mid", mid);
        return ok(elem);
    }

    //
    // Handlers: actions
    //

    private Reply flag(Req req) {
        String type = null;
        for (String t : new String[]{"eid", "bid", "tid", "lid"}) if (type == null && req.has(t)) type = t;
        if (type == null) return fail("flag", "Nothing to like");
        String act = req.p("act");
        if (!act.equals("like") && !act.equals("dislike")) return fail("act", "Unknown action");
        String key = flagKey(type, req.p(type));
        Map<String, Boolean> mine = flags.computeIfAbsent(req.identity(), k -> new HashMap<>());
        if ("1".equals(req.p("remove"))) mine.remove(key);
        else mine.put(key, act.equals("like"));
        JsonObject view = new JsonObject();
        JsonObject base = type.equals("eid") ? data.events.get(req.p(type))
                : type.equals("bid") ? data.blogs.get(req.p(type))
                : type.equals("tid") ? data.pages.get(req.p(type)) : data.venues.get(req.p(type));
        view.addProperty("cnt_like", intv(base, "cnt_like"));
        view.addProperty("cnt_dislike", intv(base, "cnt_dislike"));
        addFlags(view, req, type, req.p(type));
        view.addProperty(type, req.p(type));
        return ok(view);
    }

    private Reply report(Req req) {
        boolean any = false;
        for (String k : new String[]{"time_slot", "addr", "website", "email", "tel", "detail"}) {
            if (!req.p(k).trim().isEmpty()) any = true;
        }
        if (!any) return fail("report", "Please tell us what is wrong");
        JsonObject r = new JsonObject();
        for (Map.Entry<String, String> e : req.params.entrySet()) r.addProperty(e.getKey(), e.getValue());
        r.addProperty("identity", req.identity());
        reports.add(r);
        JsonObject elem = new JsonObject();
        elem.addProperty("rid", reports.size());
        return ok(elem);
    }

    /** Reports received so far (for tests). */
    public synchronized List<String> reports() {
        return reports.stream().map(JsonElement::toString).collect(Collectors.toList());
    }

    private Reply tix(Req req) {
        JsonObject user = loggedInUser(req);
        if (user == null) return fail("auth", "Please log in to see your tickets");
        if (!user.equals(data.user)) {
            // Users signed up here own no tickets.
            return ok(paged(req, "tixs", new JsonArray()));
        }
        if (req.has("id_trxn")) {
            for (JsonObject g : data.tixGroups) {
                if (str(g, "id_trxn").equals(req.p("id_trxn"))
                        && (!req.has("id_stock") || str(g, "id_stock").equals(req.p("id_stock")))) {
                    JsonObject elem = new JsonObject();
                    elem.add("tixs", arr(g, "tixs").deepCopy());
                    return ok(elem);
                }
            }
            return fail("id_trxn", "Tickets not found");
        }
        String m = req.p("m");
        JsonArray groups = new JsonArray();
        for (JsonObject g : data.tixGroups) {
            boolean past = bool(g, "is_past");
            if ("p".equals(m) && !past) continue;
            if (("f".equals(m) || "u".equals(m)) && past) continue;
            JsonObject v = copy(g);
            v.remove("tixs");
            groups.add(v);
        }
        return ok(paged(req, "tixs", groups));
    }

    private Reply refresh(Req req) {
        JsonObject elem = new JsonObject();
        for (String k : new String[]{"cities", "locs", "q", "ad", "test_ab", "alikeaudience", "menu"}) {
            if (data.root.has(k)) elem.add(k, data.root.get(k).deepCopy());
        }
        // Where ads are off the ad unit names no network.
        if (!adsOn(req) && elem.has("ad")) elem.getAsJsonObject("ad").add("confs", new JsonArray());
        // Each announcement reaches an install (or account) once, in its next refresh answer.
        JsonArray msg = new JsonArray();
        Set<Integer> got = announced.computeIfAbsent(req.identity(), k -> new HashSet<>());
        for (int i = 0; i < announcements.size(); i++) {
            if (got.add(i)) msg.add(announcements.get(i).deepCopy());
        }
        return json(200, envelope(elem, msg));
    }

    /** Posts an announcement ({title, detail, url, browser, optional}) for the refresh answers. */
    public synchronized void announce(JsonObject msg) {
        announcements.add(msg);
    }

    //
    // Handlers: accounts
    //

    private String sessionCookie(String token, int maxAge) {
        return COOKIE_SESSION + "=" + token + "; Path=/; Max-Age=" + maxAge + "; HttpOnly";
    }

    private Reply login(Req req) {
        if (req.has("token") || req.has("subtype")) {
            return fail("login", "This sign-in method is not available");
        }
        String name = req.p("name").trim();
        String password = req.p("password");
        if (name.isEmpty() || password.isEmpty()) return fail("login", "Please enter your user name and password");
        JsonObject found = null;
        List<JsonObject> candidates = new ArrayList<>();
        candidates.add(data.user);
        candidates.addAll(extraUsers.values());
        for (JsonObject u : candidates) {
            if ((str(u, "name").equalsIgnoreCase(name) || str(u, "mail").equalsIgnoreCase(name))
                    && str(u, "password").equals(password)) {
                found = u;
            }
        }
        if (found == null) return fail("login", "Wrong user name or password");
        String token = newToken();
        sessions.put(token, str(found, "tid"));
        req.setCookies.add(sessionCookie(token, COOKIE_MAX_AGE));
        // The install's bookmarks and likes carry over to the account.
        String before = req.identity();
        String after = "u:" + str(found, "tid");
        if (!before.equals(after)) {
            bookmarks.computeIfAbsent(after, k -> new LinkedHashSet<>()).addAll(bookmarks.getOrDefault(before, Set.of()));
        }
        JsonObject usr = userView(found);
        JsonObject elem = new JsonObject();
        elem.add("usr", usr);
        elem.addProperty("tid", str(found, "tid"));
        elem.addProperty("oid", str(found, "oid"));
        return ok(elem);
    }

    private Reply logout(Req req) {
        String token = req.cookies.get(COOKIE_SESSION);
        if (token != null) sessions.remove(token);
        req.setCookies.add(sessionCookie("", 0));
        return ok(new JsonObject());
    }

    private Reply join(Req req) {
        String name = req.p("name").trim();
        String password = req.p("password");
        if (name.isEmpty() || password.length() < 6) {
            return fail("join", "Please enter a user name and a password of at least 6 characters");
        }
        if (str(data.user, "name").equalsIgnoreCase(name) || extraUsers.containsKey(name.toLowerCase(Locale.ROOT))) {
            return fail("name", "This user name is taken");
        }
        JsonObject u = new JsonObject();
        u.addProperty("tid", "u" + (nextOid++));
        u.addProperty("oid", Integer.toString(nextOid++));
        u.addProperty("name", name);
        u.addProperty("password", password);
        u.addProperty("mail", req.p("mail"));
        u.addProperty("pub", true);
        u.add("pics", new JsonArray());
        extraUsers.put(name.toLowerCase(Locale.ROOT), u);
        JsonObject elem = new JsonObject();
        elem.add("usr", userView(u));
        return ok(elem);
    }

    private Reply joinPrivate(Req req) {
        String tid = newToken();
        privateTids.add(tid);
        req.setCookies.add(COOKIE_PRIVATE + "=" + tid + "; Path=/; Max-Age=" + COOKIE_MAX_AGE + "; HttpOnly");
        JsonObject elem = new JsonObject();
        elem.addProperty("oid", nextOid++);
        elem.addProperty("tid", tid);
        elem.addProperty("ts", data.now());
        return ok(elem);
    }

    private Reply joinPush(Req req) {
        if (!req.has("reg_id")) return fail("reg_id", "Missing registration id");
        pushIds.put(req.identity(), req.p("reg_id"));
        return ok(new JsonObject());
    }

    /** Push registration ids handed over so far (for tests). */
    public synchronized Collection<String> pushIds() {
        return new ArrayList<>(pushIds.values());
    }

    //
    // Ad SDK server
    //

    /**
     * One placeholder HTML ad for the ad codes listed in lorvera_ads; any other code gets id "0"
     * (no ad). The ad object sits under "ad" (the SDK's AdResponse); its "html" is the address the
     * SDK's web view loads: the creative page beside adx on the same host.
     */
    private Reply adx(Req req) {
        String code = req.p("k");
        adCodes.add(code);
        JsonObject conf = obj(obj(data.root, "lorvera_ads"), code);
        JsonObject ad = new JsonObject();
        if (conf == null) {
            ad.addProperty("id", "0");
        } else {
            int w = intv(conf, "w") > 0 ? intv(conf, "w") : 320;
            int h = intv(conf, "h") > 0 ? intv(conf, "h") : 50;
            ad.addProperty("id", "1");
            ad.addProperty("t", newToken());
            ad.addProperty("cid", "placeholder-" + code);
            ad.addProperty("type", 2);
            ad.addProperty("w", w);
            ad.addProperty("h", h);
            ad.addProperty("html", "http://" + req.host + req.path.substring(0, req.path.lastIndexOf('/') + 1)
                    + "creative?k=" + code);
            ad.addProperty("video", "");
            ad.addProperty("url", "");
            ad.addProperty("sc", "0");
            ad.addProperty("isMRAIDSupport", false);
            ad.addProperty("behaviour", 0);
            ad.addProperty("creativeUnit", str(conf, "unit"));
            ad.addProperty("googleAdSize", "");
            ad.addProperty("isInternal", true);
            ad.addProperty("isServingExtra", false);
            ad.addProperty("isTargeted", false);
            ad.addProperty("creativeStandardId", 0);
            JsonObject config = new JsonObject();
            config.addProperty("allowclose", 1);
            config.addProperty("closetimeout", 0);
            ad.add("config", config);
            JsonObject message = new JsonObject();
            message.addProperty("content", "");
            message.addProperty("cancel", "");
            message.addProperty("confirm", "");
            ad.add("message", message);
            JsonObject option = new JsonObject();
            option.addProperty("clicktoaction", "");
            option.addProperty("clicktoaction2", "");
            option.addProperty("promotiontext", "");
            option.addProperty("instantplay", 0);
            option.addProperty("clicktoactiondisplay", 2);
            option.addProperty("mutebuttondisplay", 2);
            ad.add("option", option);
        }
        JsonObject body = new JsonObject();
        body.add("ad", ad);
        return json(200, body);
    }

    /** Ad codes of the ad requests received so far, in order (for tests). */
    public synchronized List<String> adRequests() {
        return new ArrayList<>(adCodes);
    }

    /** The placeholder creative of the ad code k, in the size lorvera_ads gives it. */
    private Reply creative(Req req) {
        JsonObject conf = obj(obj(data.root, "lorvera_ads"), req.p("k"));
        if (conf == null) return json(404, err("k", "Unknown ad code"));
        int w = intv(conf, "w") > 0 ? intv(conf, "w") : 320;
        int h = intv(conf, "h") > 0 ? intv(conf, "h") : 50;
        Reply r = new Reply();
        r.type = "text/html; charset=utf-8";
        r.body = ("<html><body style=\"margin:0\"><div style=\"width:" + w + "px;height:" + h
                + "px;background:#455A64;color:#FFFFFF;font:14px sans-serif;display:flex;align-items:center;"
                + "justify-content:center\">Ad</div></body></html>").getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private Reply adSettings() {
        JsonObject s = new JsonObject();
        s.addProperty("DebugMode", 0);
        s.addProperty("EnableLocation", 0);
        s.addProperty("geoTimeout", 600);
        s.addProperty("InterPageFrequency", 0);
        return json(200, s);
    }

    private Reply emptyReply() {
        Reply r = new Reply();
        r.type = "text/plain";
        return r;
    }

    //
    // Pictures and pages
    //

    private static final int[] PALETTE = {0x5C6BC0, 0x26A69A, 0xEF6C00, 0x8D6E63, 0x7E57C2, 0x42A5F5, 0x9CCC65, 0xEC407A};

    /** A plain PNG of one colour, chosen by the path, for every picture path. */
    private Reply picture(String path) {
        int color = PALETTE[Math.floorMod(path.hashCode(), PALETTE.length)];
        byte[] png = pictures.computeIfAbsent(color, c -> {
            BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(c));
            g.fillRect(0, 0, 320, 180);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
        Reply r = new Reply();
        r.type = "image/png";
        r.body = png;
        return r;
    }

    /** Web pages of the site (cart, sign-up, map agent ...): a plain stand-in page. */
    private Reply htmlPage(String path) {
        String safe = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        Reply r = new Reply();
        r.type = "text/html; charset=utf-8";
        r.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Stand-in</title></head>"
                + "<body><h3>Stand-in page</h3><p>" + safe + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        return r;
    }
}

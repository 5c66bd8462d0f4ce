/*
 * Stand-in for the app's content API (the events guide's server behind /v1/api/*.php), which is not
 * available here. This class holds the content read from stubs/server/data.json and answers the
 * queries the request handlers in ApiServer need (lookups, search filters, dates relative to today).
 * No Android classes; gson only.
 */
package com.branerex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data file after date tokens are resolved against today. Objects are kept as gson trees;
 * callers get copies (see copy) when they change them for an answer.
 */
final class ApiData {

    private static final Pattern DAY_TOKEN = Pattern.compile("@([+-]\\d+(?:\\.\\d+)?)");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);

    final JsonObject root;
    final ZoneOffset zone;
    final int perPage;

    final JsonObject user;
    final Map<String, JsonObject> events = new LinkedHashMap<>();
    final Map<String, JsonObject> venues = new LinkedHashMap<>();
    final Map<String, JsonObject> pages = new LinkedHashMap<>();
    final Map<String, JsonObject> blogs = new LinkedHashMap<>();
    final List<JsonObject> tixGroups = new ArrayList<>();

    ApiData(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        JsonObject raw = JsonParser.parseString(text).getAsJsonObject();
        zone = ZoneOffset.ofTotalSeconds(raw.has("tz") ? raw.get("tz").getAsInt() : 28800);
        root = resolve(raw, "").getAsJsonObject();
        perPage = root.has("cnt_per_page") ? root.get("cnt_per_page").getAsInt() : 10;
        user = obj(root, "user");
        for (JsonObject o : objects(root, "events")) events.put(str(o, "oid"), o);
        for (JsonObject o : objects(root, "venues")) venues.put(str(o, "oid"), o);
        for (JsonObject o : objects(root, "pages")) pages.put(str(o, "tid"), o);
        for (JsonObject o : objects(root, "blogs")) blogs.put(str(o, "oid"), o);
        tixGroups.addAll(objects(root, "tix_groups"));
    }

    //
    // Date tokens
    //

    LocalDate today() {
        return LocalDate.now(zone);
    }

    private JsonElement resolve(JsonElement e, String key) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                out.add(en.getKey(), resolve(en.getValue(), en.getKey()));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(resolve(x, ""));
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if ((key.equals("ts_born") || key.equals("ts_update") || key.equals("ts")) && s.matches("@[+-]\\d+(\\.\\d+)?")) {
                double days = Double.parseDouble(s.substring(1));
                return new JsonPrimitive(Instant.now().getEpochSecond() + Math.round(days * 86400));
            }
            if (s.indexOf('@') >= 0) {
                Matcher m = DAY_TOKEN.matcher(s);
                StringBuffer sb = new StringBuffer();
                while (m.find()) {
                    long days = Math.round(Double.parseDouble(m.group(1)));
                    m.appendReplacement(sb, today().plusDays(days).format(DATE));
                }
                m.appendTail(sb);
                return new JsonPrimitive(sb.toString());
            }
        }
        return e;
    }

    //
    // Periods and times
    //

    long now() {
        return Instant.now().getEpochSecond();
    }

    private long epoch(String date, String time) {
        try {
            LocalDate d = LocalDate.parse(date, DATE);
            LocalTime t = time == null || time.isEmpty() ? LocalTime.MIDNIGHT : LocalTime.parse(time);
            return LocalDateTime.of(d, t).toEpochSecond(zone);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    long periodStart(JsonObject p) {
        return epoch(str(p, "date_a"), str(p, "time_a"));
    }

    /**
     * End of the last occurrence: date_y (last repeat) when later than date_b; all-day periods end
     * at the end of their last day.
     */
    long periodEnd(JsonObject p) {
        String last = str(p, "date_b");
        String y = str(p, "date_y");
        if (!y.isEmpty() && y.compareTo(last) > 0) last = y;
        long end = epoch(last, str(p, "time_b"));
        if (bool(p, "allday")) end = epoch(last, "00:00:00") + 86400;
        if (end < periodStart(p)) end += 86400;
        return end;
    }

    long eventEnd(JsonObject ev) {
        long end = 0;
        for (JsonObject p : objects(ev, "prs")) end = Math.max(end, periodEnd(p));
        return end;
    }

    /**
     * The next start not yet over, else the last start.
     */
    long eventNextStart(JsonObject ev) {
        long now = now();
        long best = Long.MAX_VALUE;
        long last = 0;
        for (JsonObject p : objects(ev, "prs")) {
            long s = periodStart(p);
            long e = periodEnd(p);
            last = Math.max(last, s);
            if (e > now) best = Math.min(best, Math.max(s, Math.min(now, e)));
        }
        return best != Long.MAX_VALUE ? best : last;
    }

    long eventFirstStart(JsonObject ev) {
        long first = Long.MAX_VALUE;
        for (JsonObject p : objects(ev, "prs")) first = Math.min(first, periodStart(p));
        return first == Long.MAX_VALUE ? 0 : first;
    }

    boolean isPast(JsonObject ev) {
        return eventEnd(ev) <= now();
    }

    /**
     * m=p: over; m=u: not started yet; ref=now: on at this moment; anything else: not over.
     */
    boolean matchesMode(JsonObject ev, String m, String ref) {
        if ("p".equals(m)) return isPast(ev);
        if ("u".equals(m)) return eventFirstStart(ev) > now();
        if ("now".equals(ref)) return isOnNow(ev);
        return !isPast(ev);
    }

    /**
     * A repeating period (rpt) is on during its daily hours on each day from date_a to the last
     * date; any other period from its start to its end.
     */
    boolean isOnNow(JsonObject ev) {
        long now = now();
        for (JsonObject p : objects(ev, "prs")) {
            if (periodStart(p) > now || periodEnd(p) <= now) continue;
            if (intv(p, "rpt") == 0 || bool(p, "allday")) return true;
            double h = LocalDateTime.now(zone).getHour() + LocalDateTime.now(zone).getMinute() / 60.0;
            double a = hourOf(str(p, "time_a"));
            double b = hourOf(str(p, "time_b"));
            if (b <= a ? (h >= a || h < b) : (h >= a && h < b)) return true;
        }
        return false;
    }

    boolean matchesDates(JsonObject ev, String da, String db) {
        if (da == null || da.isEmpty()) return true;
        String to = db == null || db.isEmpty() ? da : db;
        for (JsonObject p : objects(ev, "prs")) {
            String a = str(p, "date_a");
            String b = str(p, "date_b");
            String y = str(p, "date_y");
            if (!y.isEmpty() && y.compareTo(b) > 0) b = y;
            if (a.compareTo(to) <= 0 && b.compareTo(da) >= 0) return true;
        }
        return false;
    }

    /**
     * ta/tb are hours ("18", "24"); a period matches when its daily hours overlap [ta, tb).
     */
    boolean matchesHours(JsonObject ev, String ta, String tb) {
        if ((ta == null || ta.isEmpty()) && (tb == null || tb.isEmpty())) return true;
        double from = parseHour(ta, 0);
        double to = parseHour(tb, 24);
        for (JsonObject p : objects(ev, "prs")) {
            if (bool(p, "allday")) return true;
            double a = hourOf(str(p, "time_a"));
            double b = hourOf(str(p, "time_b"));
            if (b <= a) b += 24;
            if (a < to && b > from) return true;
        }
        return false;
    }

    private static double parseHour(String s, double dflt) {
        try {
            return s == null || s.isEmpty() ? dflt : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static double hourOf(String time) {
        try {
            LocalTime t = LocalTime.parse(time);
            return t.getHour() + t.getMinute() / 60.0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    boolean hasTicketing(JsonObject ev) {
        for (JsonObject p : objects(ev, "prs")) {
            if (intv(p, "type") != 0) return true;
        }
        return false;
    }

    //
    // Places
    //

    List<JsonObject> venuesOf(JsonObject ev) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : objects(ev, "prs")) {
            JsonObject v = venues.get(str(p, "loc"));
            if (v != null && !out.contains(v)) out.add(v);
        }
        return out;
    }

    static double[] latLng(String ll) {
        if (ll == null) return null;
        String[] parts = ll.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double distanceMeters(double[] a, double[] b) {
        double r = 6371000;
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    boolean venueNear(JsonObject venue, double[] center, double radius) {
        double[] p = latLng(str(venue, "ll"));
        return p != null && distanceMeters(center, p) <= radius;
    }

    boolean eventNear(JsonObject ev, double[] center, double radius) {
        for (JsonObject v : venuesOf(ev)) {
            if (venueNear(v, center, radius)) return true;
        }
        return false;
    }

    //
    // Text search
    //

    boolean matchesKeyword(JsonObject ev, String q) {
        if (q == null || q.trim().isEmpty()) return true;
        StringBuilder hay = new StringBuilder();
        hay.append(str(ev, "name")).append(' ').append(str(ev, "detail")).append(' ').append(str(ev, "uname")).append(' ');
        for (JsonObject v : venuesOf(ev)) hay.append(str(v, "name")).append(' ').append(str(v, "addr")).append(' ');
        String text = hay.toString().toLowerCase(Locale.ROOT);
        for (String word : q.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.contains(word)) return false;
        }
        return true;
    }

    boolean matchesCategory(JsonObject ev, String code) {
        if (code == null || code.isEmpty()) return true;
        if (code.equals(str(ev, "cat"))) return true;
        for (JsonElement c : arr(ev, "cats")) {
            if (code.equals(c.getAsString())) return true;
        }
        return false;
    }

    //
    // Sorting
    //

    Comparator<JsonObject> upcomingOrder() {
        return Comparator.comparingLong(this::eventNextStart);
    }

    Comparator<JsonObject> pastOrder() {
        return Comparator.comparingLong((JsonObject e) -> eventEnd(e)).reversed();
    }

    //
    // gson helpers
    //

    static String str(JsonObject o, String key) {
        if (o == null) return "";
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return false;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsInt() != 0;
        return "1".equals(p.getAsString()) || "true".equalsIgnoreCase(p.getAsString());
    }

    static int intv(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(o, key)) {
            if (e.isJsonObject()) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : arr(o, key)) {
            if (e.isJsonPrimitive()) out.add(e.getAsString());
        }
        return out;
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? null : o.deepCopy();
    }
}

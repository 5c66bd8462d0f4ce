package com.branerex.model;

import android.net.Uri;

import com.branerex.model.obj.TmbCity;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbTixGroup;
import com.branerex.model.util.Lang;
import com.branerex.model.util.Region;
import com.branerex.model.util.TmbUrlUtils;
import com.branerex.util.TmbSortableKeyComparator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A link inside the app: the native screen it opens (if any), its query and its #fragment.
 *
 * Built from a screen, or parsed from a link:
 * - site links: http(s) on the app's domains and their subdomains (app., m., ...), see
 *   isSiteHost; relative paths ("/event/1") count as site links too;
 * - app links: "tmb://event/1" is the site path "/event/1";
 * - anything else (other hosts, tel:, mailto:, ...) is kept as it is and opens no native screen,
 *   except pictures (PIC) and mailto: (MAIL).
 * A site path may start with a language ("/en", "/zh-hk", "/zh-cn") and/or a region
 * ("/tw" or "/tw/northern"); the region goes into the query as rg and city. Known paths open
 * their screen (see Screen); an id after the path ("/event/1", "/page/urbtix", "/blog/2")
 * goes into the query under the screen's id key (eid, tid, bid); "x.php" reads as "x", and the
 * API paths ("/v1/api/event.php") open the screen serving them.
 */
public class TmbUrl implements Serializable {

    private static final long serialVersionUID = -2591726066290569433L;

    private static final String SCHEME_TMB = "tmb";
    private static final String API_PREFIX = "/api/";
    /**
     * Matched against the lower-cased path end, so ".JPG" counts too.
     */
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    /**
     * The app's screens. path is the site path that names the screen (and its analytics page);
     * apiPath, when set, is the API the screen's content comes from (getApiPath adds the
     * version); idKey is the query key a path id fills; linkable screens are opened by site links,
     * and those needing an id only with one.
     */
    public static enum Screen {
        HOME("/home", "/api/home.php", null, true, false),
        SEARCH("/search", "/api/search.php", null, true, false),
        SEARCH_BASIC("/search_basic", null, null, true, false),
        SEARCH_ADVANCE("/search_advance", null, null, true, false),
        SEARCH_KEYWORD("/search_keyword", null, null, false, false),
        SEARCH_CAT("/search_cat", null, null, false, false),
        SEARCH_TIME("/search_time", null, null, false, false),
        SEARCH_LOC("/search_loc", null, null, false, false),
        SEARCH_PEOPLE("/search_people", null, null, false, false),
        SEARCH_FAV("/search_fav", null, null, false, false),
        SEARCH_HISTORY("/search_history", null, null, false, false),
        /**
         * Shares its API with PUSH; an API link to it opens PUSH (see screenWithApiPath).
         */
        FEATURE("/feature", "/api/recommend.php", null, false, false),
        PUSH("/recommend", "/api/recommend.php", null, true, false),
        POP("/pop", "/api/pop.php", null, true, false),
        FRESH("/fresh", "/api/fresh.php", null, true, false),
        BOOKMARK("/bookmark", "/api/bookmark.php", null, true, false),
        RELATE("/relate", "/api/relate.php", null, true, false),
        /**
         * Needs its id: "/event" alone opens no screen.
         */
        EVENT("/event", "/api/event.php", "eid", true, true),
        EVENT_TIX("/event_tix", null, null, false, false),
        BLOG("/blog", "/api/blog.php", "bid", true, true),
        /**
         * Takes an id from the path but opens without one too.
         */
        PAGE("/page", "/api/page.php", "tid", true, false),
        /**
         * Not linkable: "/location/1" opens no native screen although LOC has an id key.
         */
        LOC("/location", "/api/location.php", "lid", false, false),
        WALL("/wall", "/api/wall.php", null, true, false),
        TICKETING("/ticketing", "/api/ticketing.php", null, true, false),
        TIX("/tix", "/api/tix.php", null, true, false),
        DIGEST("/digest", "/api/digest.php", null, false, false),
        REPORT("/report", null, null, false, false),
        LOGIN("/login", null, null, true, false),
        MORE("/more", null, null, true, false),
        CONTACT("/contact", null, null, true, false),
        SETTING("/setting", null, null, true, false),
        SETTING_MORE("/setting_more", null, null, true, false),
        LANG("/lang", null, null, true, false),
        REGION("/region", null, null, false, false),
        INTEREST("/interest", null, null, true, false),
        QR_SCAN("/qr_scan", null, null, true, false),
        WEB("/web", null, null, false, false),
        PIC("/pic", null, null, false, false),
        VIDEO("/video", null, null, false, false),
        MAIL("/mail", null, null, false, false),
        GOOGLE_MAP("/google_map", null, null, false, false),
        CITYMAPPER("/citymapper", null, null, false, false),
        CAL_ALERT("/cal_alert", null, null, false, false),
        CAL_EXPORT("/cal_export", null, null, false, false),
        WELCOME("/welcome", null, null, false, false),
        WELCOME_LANG("/welcome/lang", null, null, false, false),
        WELCOME_REGION("/welcome/region", null, null, false, false),
        WELCOME_INTEREST("/welcome/interest", null, null, false, false),
        WELCOME_LOGIN("/welcome/login", null, null, false, false);

        public final String path;
        public final String apiPath;
        public final String idKey;
        private final boolean linkable;
        private final boolean needsId;

        Screen(String path, String apiPath, String idKey, boolean linkable, boolean needsId) {
            this.path = path;
            this.apiPath = apiPath;
            this.idKey = idKey;
            this.linkable = linkable;
            this.needsId = needsId;
        }

        /**
         * The screen a site link with this first path part opens ("event" for "/event/1"), or
         * null.
         */
        static Screen linkableScreenWithName(String name) {
            // An empty name ("/" or a path of only language and region) and "home" both open HOME.
            if (name.length() == 0 || name.equals("home")) {
                return HOME;
            }
            for (Screen screen : values()) {
                // Only linkable screens match, so "/search_cat" opens no native screen.
                if (screen.linkable && screen.path.equals("/" + name)) {
                    return screen;
                }
            }
            return null;
        }

        static Screen screenWithApiPath(String apiPath) {
            for (Screen screen : values()) {
                // FEATURE and PUSH share "/api/recommend.php"; skipping FEATURE makes that API
                // link open PUSH.
                if (screen.apiPath != null && screen.apiPath.equals(apiPath) && screen != FEATURE) {
                    return screen;
                }
            }
            return null;
        }

        static boolean isScreenName(String name) {
            for (Screen screen : values()) {
                // Screens that are not linkable count here too, so none of their names is read as
                // a city.
                if (screen.path.equals("/" + name)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The native screen this link opens, or null. */
    public Screen nativeScreen;

    /** True for the app's own links (site links, tmb:// links, relative paths, screens). */
    public boolean isTmb;

    /** The link as given; null for a URL built from a screen. */
    public String originalUrlString;

    /** The link as given (relative paths made absolute); null for screens and malformed links. */
    public transient Uri originalUri;

    /** The part after "#", or null. */
    public String urlFragmentString;

    /**
     * Insertion order is the order the query is written back in.
     */
    private LinkedHashMap<String, String> mQueryMap = new LinkedHashMap<String, String>();

    /** Site path without its language and region parts, e.g. "/event/1"; null for screens. */
    private String mPath;

    /** Language part of a site path ("en", "zh-hk", "zh-cn"), or null. */
    private String mPathLang;

    /** "scheme://host[:port]" of an absolute site link, or null. */
    private String mSiteBase;

    /**
     * Serialized text of originalUri, from which readObject rebuilds the transient Uri.
     */
    private String mOriginalUriString;

    //
    // Creation
    //

    public TmbUrl(Screen screen) {
        this(screen, null);
    }

    /**
     * The query is copied, so later changes to the given map do not reach this URL.
     */
    public TmbUrl(Screen screen, Map<String, String> queryMap) {
        nativeScreen = screen;
        isTmb = true;
        if (queryMap != null) {
            mQueryMap.putAll(queryMap);
        }
    }

    public TmbUrl(String urlString) {
        // Kept as given, untrimmed and even when null or empty; such a link opens no screen and
        // isTmb stays false.
        originalUrlString = urlString;
        if (urlString == null) {
            return;
        }
        String s = urlString.trim();
        if (s.length() == 0) {
            return;
        }
        if (s.startsWith("//")) {
            // A scheme-relative link is read as http.
            s = "http:" + s;
        }

        String scheme = schemeOf(s);
        if (scheme == null) {
            if (s.startsWith("/")) {
                parseSiteLink(null, s);
                // originalUri gets the configured site host, with the query and fragment kept as
                // written.
                setOriginalUri(TmbServer.getAbsUrlString(stripFragmentAndQuery(s)) + queryAndFragmentOf(s));
            } else {
                // not a link of the app, e.g. "www.example.com"
                setOriginalUri(s);
            }
            return;
        }

        if (scheme.equals(SCHEME_TMB)) {
            String rest = s.substring(scheme.length() + 1);
            if (rest.startsWith("//")) {
                rest = rest.substring(2);
            }
            // "tmb:///" has an empty host but a path: not an app link
            if (rest.startsWith("/")) {
                // isTmb stays false and originalUri null, so getAbsUrlString falls back to the
                // trimmed text.
                return;
            }
            parseSiteLink(null, "/" + rest);
            setOriginalUri(s);
            return;
        }

        if (scheme.equals("http") || scheme.equals("https")) {
            String afterScheme = s.substring(scheme.length() + 1);
            if (afterScheme.startsWith("//")) {
                afterScheme = afterScheme.substring(2);
            }
            int end = indexOfAny(afterScheme, "/?#");
            String authority = end < 0 ? afterScheme : afterScheme.substring(0, end);
            String rest = end < 0 ? "" : afterScheme.substring(end);
            String host = hostOf(authority);
            // "http://" or "http:///event/1" has no host: a malformed link
            if (host.length() == 0) {
                return;
            }
            setOriginalUri(s);
            if (isSiteHost(host)) {
                parseSiteLink(scheme + "://" + authority, rest.startsWith("/") ? rest : "/" + rest);
            } else if (isImagePath(stripFragmentAndQuery(rest))) {
                // A picture on another host opens the picture screen but stays a non-app link
                // (isTmb false).
                nativeScreen = Screen.PIC;
                urlFragmentString = fragmentOf(rest);
            }
            return;
        }

        // tel:, mailto: and other schemes are kept as they are
        setOriginalUri(s);
        // scheme is lower-cased, so "MAILTO:" matches too.
        if (scheme.equals("mailto")) {
            nativeScreen = Screen.MAIL;
        }
    }

    private void setOriginalUri(String uriString) {
        mOriginalUriString = uriString;
        // originalUri is transient; readObject rebuilds it from mOriginalUriString.
        originalUri = uriString != null ? Uri.parse(uriString) : null;
    }

    /**
     * Reads a site path with its query and fragment; siteBase is "scheme://host" of an absolute
     * link, null for tmb:// links and relative paths.
     */
    private void parseSiteLink(String siteBase, String pathQueryFragment) {
        isTmb = true;
        mSiteBase = siteBase;

        String rest = pathQueryFragment;
        // The fragment is cut off first, so a "?" after "#" stays in the fragment.
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            urlFragmentString = rest.substring(hash + 1);
            rest = rest.substring(0, hash);
        }
        int question = rest.indexOf('?');
        if (question >= 0) {
            // The link's query replaces the map; the path's id, rg and city are added below only
            // for keys it lacks.
            mQueryMap = queryMapFromQueryString(rest.substring(question + 1));
            rest = rest.substring(0, question);
        }

        List<String> segments = new ArrayList<String>();
        // Empty parts from "//" or a trailing "/" are dropped, so "/event//1/" reads as
        // "/event/1".
        for (String segment : rest.split("/")) {
            if (segment.length() > 0) {
                // "+" is a plain character in a path (only a query reads it as a space)
                segments.add(decode(segment.replace("+", "%2B")));
            }
        }

        // language and region parts
        String rg = null;
        String city = null;
        boolean changed = true;
        // Language and region may come in either order, each at most once, so
        // "/tw/northern/en/event/1" and "/en/tw/event/1" both reach "/event/1".
        while (changed && segments.size() > 0) {
            changed = false;
            String first = segments.get(0);
            if (mPathLang == null && Lang.isLangOk(first)) {
                mPathLang = first;
                segments.remove(0);
                changed = true;
            } else if (rg == null && isRegionCode(first)) {
                rg = first;
                segments.remove(0);
                changed = true;
                // A city can only follow the region directly.
                if (segments.size() > 0 && isCityPart(segments.get(0))) {
                    city = segments.remove(0);
                }
            }
        }
        // When the query already has rg, the path's region and its city are both dropped, so
        // "/tw/northern/x?rg=aa" keeps rg=aa and adds no city.
        if (rg != null && !mQueryMap.containsKey("rg")) {
            mQueryMap.put("rg", rg);
            if (city != null && !mQueryMap.containsKey("city")) {
                mQueryMap.put("city", city);
            }
        }

        StringBuilder path = new StringBuilder();
        for (String segment : segments) {
            path.append('/').append(segment);
        }
        // With no parts left (e.g. "/en") the path is "/".
        mPath = path.length() > 0 ? path.toString() : "/";

        // A picture path opens the picture screen whatever folder it is in.
        if (isImagePath(mPath)) {
            nativeScreen = Screen.PIC;
            return;
        }

        String name = segments.size() > 0 ? withoutPhp(segments.get(0)) : "";
        Screen screen;
        int maxSegments;
        // Versioned API links are matched on the file name, e.g. "/v1/api/event.php" looks up
        // "/api/event.php"; only the first part loses ".php".
        if (name.equals("v1") && segments.size() == 3 && segments.get(1).equals("api")) {
            screen = Screen.screenWithApiPath(API_PREFIX + segments.get(2));
            maxSegments = 3;
        } else if (name.equals("api") && segments.size() == 2) {
            screen = Screen.screenWithApiPath(API_PREFIX + segments.get(1));
            maxSegments = 2;
        } else {
            // E.g. "event.php" reads as "event".
            screen = Screen.linkableScreenWithName(name);
            // One extra part is allowed only for screens with an id key, so "/event/1/x" and
            // "/home/1" open no screen.
            maxSegments = screen != null && screen.idKey != null ? 2 : 1;
            // The path id fills the id key only when the query has none, so "/event/1?eid=2" keeps
            // eid=2.
            if (screen != null && screen.idKey != null && segments.size() == 2) {
                if (!mQueryMap.containsKey(screen.idKey)) {
                    mQueryMap.put(screen.idKey, segments.get(1));
                }
            }
        }
        // mPath and the query are kept even when no screen matches, so such a link can still be
        // shown on the web.
        if (screen == null || segments.size() > maxSegments) {
            return;
        }
        // EVENT and BLOG open only with a non-empty id.
        if (screen.needsId && isEmpty(mQueryMap.get(screen.idKey))) {
            return;
        }
        nativeScreen = screen;
    }

    //
    // Query
    //

    /**
     * The query, in order; changes to the returned map change this URL.
     */
    public LinkedHashMap<String, String> getQueryMap() {
        return mQueryMap;
    }

    /**
     * Makes to's query and fragment a copy of from's.
     */
    public static void copyTmbUrlQueryAndFragment(TmbUrl from, TmbUrl to) {
        if (from == null || to == null) {
            return;
        }
        // A copy, so later changes to either map do not reach the other; a null fragment is copied
        // as null.
        to.mQueryMap = new LinkedHashMap<String, String>(from.mQueryMap);
        to.urlFragmentString = from.urlFragmentString;
    }

    /**
     * Puts the object's ref and ref_pos into the query (empty ones leave the query as it is).
     */
    public static void replaceQueryRef(TmbUrl url, TmbObj obj) {
        if (url != null && obj != null) {
            TmbUrlUtils.replaceQueryRef(url, obj);
        }
    }

    /**
     * "a=1&b=x%20y" with keys and values percent-encoded in UTF-8, in the map's order; a null value
     * gives "key=".
     */
    public static String queryStringFromKeyAndValue(Map<String, String> queryMap) {
        StringBuilder sb = new StringBuilder();
        if (queryMap != null) {
            for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder writes a space as "+"; it becomes "%20" so the text reads alike in a
                // path and a query. A literal "+" is already "%2B" and stays.
                sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        return sb.toString();
    }

    /**
     * Reads "a=1&b=x%20y" (a leading "?" is skipped); keys and values are decoded, a key without
     * "=" has the value "", and a repeated key keeps its first place with the last value.
     */
    public static LinkedHashMap<String, String> queryMapFromQueryString(String queryString) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        if (queryString == null) {
            return map;
        }
        String q = queryString.startsWith("?") ? queryString.substring(1) : queryString;
        for (String pair : q.split("&")) {
            // Empty pairs from "&&" or a trailing "&" are skipped.
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq >= 0 ? pair.substring(0, eq) : pair);
            String value = eq >= 0 ? decode(pair.substring(eq + 1)) : "";
            // A pair with an empty key ("=x") is dropped.
            if (key.length() > 0) {
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * Adds an already encoded query ("lang=en") to a URL string, before its #fragment.
     */
    public static String urlStringWithQuery(String urlString, String query) {
        if (urlString == null) {
            urlString = "";
        }
        if (query == null || query.length() == 0) {
            return urlString;
        }
        // Only one leading "?" or "&" is removed.
        if (query.startsWith("?") || query.startsWith("&")) {
            query = query.substring(1);
        }
        String fragment = "";
        int hash = urlString.indexOf('#');
        if (hash >= 0) {
            fragment = urlString.substring(hash);
            urlString = urlString.substring(0, hash);
        }
        String separator;
        // With "x=1": "/a" gives "/a?x=1", "/a?" gives "/a?x=1", and "/a?b=2" gives "/a?b=2&x=1".
        if (urlString.indexOf('?') < 0) {
            separator = "?";
        } else if (urlString.endsWith("?") || urlString.endsWith("&")) {
            separator = "";
        } else {
            separator = "&";
        }
        return urlString + separator + query + fragment;
    }

    //
    // API
    //

    /**
     * The versioned API path with the query, e.g. ("/api/event.php", {eid=1}) gives
     * "/v1/api/event.php?eid=1".
     */
    public static String getApiPath(String path, Map<String, String> queryMap) {
        // An empty query leaves the path without a trailing "?".
        String apiPath = TmbServer.TmbServerPathApiVersion + (path == null ? "" : path);
        return urlStringWithQuery(apiPath, queryStringFromKeyAndValue(queryMap));
    }

    /**
     * The API path of this URL's screen with its query, or null when the screen has no API (or
     * there is no screen).
     */
    public String getApiPathWithQuery() {
        if (nativeScreen == null || nativeScreen.apiPath == null) {
            return null;
        }
        return getApiPath(nativeScreen.apiPath, mQueryMap);
    }

    //
    // Site paths
    //

    /**
     * A site path in the current language, e.g. "/cart.php" gives "/en/cart.php".
     */
    public static String getPath(String path) {
        return "/" + Lang.currentLang() + (path == null ? "" : path);
    }

    public static String getEventUrl(String eid) {
        // The id is encoded as one path part, so a "/" in it becomes "%2F".
        return Screen.EVENT.path + "/" + encodePathPart(eid);
    }

    public static String getBlogUrl(String bid) {
        return Screen.BLOG.path + "/" + encodePathPart(bid);
    }

    public static String getPageUrl(String tid) {
        return Screen.PAGE.path + "/" + encodePathPart(tid);
    }

    public static String getLocUrl(String lid) {
        return Screen.LOC.path + "/" + encodePathPart(lid);
    }

    public static String getLocMapUrl(String lid) {
        return getLocUrl(lid) + "/map";
    }

    /**
     * The detail screen of what a ticket group was bought for (event, blog or page), or null.
     */
    public static TmbUrl getTixDetailTmbUrl(TmbTixGroup tixGroup) {
        if (tixGroup == null || tixGroup.oid_name == null || isEmpty(tixGroup.oid)) {
            return null;
        }
        Screen screen;
        if (tixGroup.oid_name.equals(Screen.EVENT.idKey)) {
            screen = Screen.EVENT;
        } else if (tixGroup.oid_name.equals(Screen.BLOG.idKey)) {
            screen = Screen.BLOG;
        } else if (tixGroup.oid_name.equals(Screen.PAGE.idKey)) {
            screen = Screen.PAGE;
        } else {
            return null;
        }
        TmbUrl url = new TmbUrl(screen);
        url.mQueryMap.put(screen.idKey, tixGroup.oid);
        return url;
    }

    /**
     * Path of this URL on the site: the screen's path (with its id, "/event/1"), or the path the
     * link had; withLang keeps the link's language part.
     */
    private String relPath(boolean withLang, List<String> skippedKeys) {
        String path;
        // PIC is left out so a picture keeps its own path rather than "/pic".
        if (nativeScreen != null && nativeScreen != Screen.PIC) {
            path = nativeScreen.path;
            String idKey = nativeScreen.idKey;
            if (idKey != null && !isEmpty(mQueryMap.get(idKey))) {
                path = path + "/" + encodePathPart(mQueryMap.get(idKey));
                skippedKeys.add(idKey);
            }
        } else if (mPath != null) {
            // mPath holds decoded parts, so it is encoded again part by part.
            path = encodePath(mPath);
        } else {
            path = "/";
        }
        if (withLang && mPathLang != null) {
            path = "/" + mPathLang + path;
        }
        return path;
    }

    private String relUrlString(boolean withLang, boolean withFragment) {
        List<String> skippedKeys = new ArrayList<String>();
        String path = relPath(withLang, skippedKeys);
        LinkedHashMap<String, String> query = new LinkedHashMap<String, String>(mQueryMap);
        // The id is already in the path, so {eid=1, ref=x} on EVENT gives "/event/1?ref=x".
        for (String key : skippedKeys) {
            query.remove(key);
        }
        String url = urlStringWithQuery(path, queryStringFromKeyAndValue(query));
        if (withFragment && !isEmpty(urlFragmentString)) {
            url = url + "#" + urlFragmentString;
        }
        return url;
    }

    /**
     * The analytics page of this URL: its site path without language, with query and fragment;
     * null for links that are not the app's and open no screen.
     */
    public String getGAPathWithQueryAndFragment() {
        if (!isTmb) {
            // E.g. a mailto: link gives "/mail"; pictures and other links give null.
            if (nativeScreen == null || nativeScreen == Screen.PIC) {
                return null;
            }
            return nativeScreen.path;
        }
        // Without the language: "/en/event/1?ref=x" gives "/event/1?ref=x".
        return relUrlString(false, true);
    }

    /**
     * The link a saved search is stored under: the screen's path with the query sorted and
     * without paging and referrer keys, so the same search always gives the same link; null
     * without a screen.
     */
    public String getBookmarkPath() {
        if (nativeScreen == null) {
            return null;
        }
        List<String> skippedKeys = new ArrayList<String>();
        String path = relPath(false, skippedKeys);
        TreeMap<String, String> sorted = new TreeMap<String, String>(new TmbSortableKeyComparator());
        for (Map.Entry<String, String> entry : mQueryMap.entrySet()) {
            String key = entry.getKey();
            // lang, page, ref and ref_pos are left out so one search matches across pages,
            // referrers and languages; the path id is already in the path.
            if (skippedKeys.contains(key) || key.equals("page") || key.equals("ref")
                    || key.equals("ref_pos") || key.equals("lang")) {
                continue;
            }
            sorted.put(key, entry.getValue());
        }
        return urlStringWithQuery(path, queryStringFromKeyAndValue(sorted));
    }

    /**
     * The absolute http(s) URL to show in a web view: other sites' links as given; the site's
     * "/web?url=..." as its url; site pages without a screen as linked; the app's screens on
     * their site host (the configured domain for screens, tmb:// links and relative paths).
     */
    public String getAbsUrlString() {
        if (!isTmb) {
            // The parsed text, else the trimmed original, else "".
            return mOriginalUriString != null ? mOriginalUriString
                    : (originalUrlString != null ? originalUrlString.trim() : "");
        }
        if (nativeScreen == null && "/web".equals(mPath) && !isEmpty(mQueryMap.get("url"))) {
            return TmbServer.getAbsUrlString(mQueryMap.get("url"));
        }
        // a site page or picture the app has no screen for is shown as it was linked
        if (mSiteBase != null && (nativeScreen == null || nativeScreen == Screen.PIC)) {
            return mOriginalUriString;
        }
        String base = mSiteBase != null ? mSiteBase
                : TmbServer.getHttpScheme() + TmbServer.getTmbServerDomain();
        // The language part is kept, so "/zh-hk/event/1" stays in that language.
        return base + relUrlString(true, true);
    }

    //
    // Hosts and parts
    //

    /**
     * The app's hosts: the production and development domains, the configured domain and the
     * short-link domain, and their subdomains (app., m., ...).
     */
    public static boolean isSiteHost(String host) {
        if (host == null || host.length() == 0) {
            return false;
        }
        String h = host.toLowerCase(Locale.ENGLISH);
        return TmbServer.isTmbDomain(h)
                || isSameOrSubdomain(TmbServer.getTmbServerDomain(), h)
                || isSameOrSubdomain(TmbServer.TmbShtServerDomain, h);
    }

    private static boolean isSameOrSubdomain(String domain, String host) {
        if (domain == null || domain.length() == 0) {
            return false;
        }
        String d = domain.toLowerCase(Locale.ENGLISH);
        // Needs a label before the dot: "a.com" itself or "m.a.com" match, while "xa.com" and
        // ".a.com" do not.
        return host.equals(d) || (host.endsWith("." + d) && host.length() > d.length() + 1);
    }

    private static boolean isRegionCode(String part) {
        // Region codes are exactly two characters; besides the known regions, any city's rg code
        // counts.
        if (part.length() != 2) {
            return false;
        }
        if (Region.isRegionOk(part)) {
            return true;
        }
        return TmbCity.rgCodesWithoutNullAndEmptyFromCities().contains(part);
    }

    /**
     * The part after a region is its city unless it is a language or names a screen.
     */
    private static boolean isCityPart(String part) {
        // A part with a dot ("event.php") is a file, not a city.
        return !Lang.isLangOk(part) && part.indexOf('.') < 0 && !Screen.isScreenName(part)
                && !part.equals("home") && !part.equals("v1") && !part.equals("api");
    }

    private static boolean isImagePath(String path) {
        String p = path.toLowerCase(Locale.ENGLISH);
        for (String extension : IMAGE_EXTENSIONS) {
            if (p.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private static String withoutPhp(String name) {
        return name.endsWith(".php") ? name.substring(0, name.length() - 4) : name;
    }

    /** Lower-case scheme of "scheme:..." or null. */
    private static String schemeOf(String s) {
        int colon = s.indexOf(':');
        // No colon, or a colon first (":x"), means no scheme.
        if (colon <= 0) {
            return null;
        }
        String scheme = s.substring(0, colon);
        // Scheme characters as URIs define them, so "1x:y" or "a b:c" has no scheme.
        if (!scheme.matches("[a-zA-Z][a-zA-Z0-9+.\\-]*")) {
            return null;
        }
        return scheme.toLowerCase(Locale.ENGLISH);
    }

    private static String hostOf(String authority) {
        String host = authority;
        // User info before the last "@" is dropped, so "user@host:80" gives "host".
        int at = host.lastIndexOf('@');
        if (at >= 0) {
            host = host.substring(at + 1);
        }
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        return host.toLowerCase(Locale.ENGLISH);
    }

    private static int indexOfAny(String s, String chars) {
        int best = -1;
        for (int i = 0; i < chars.length(); i++) {
            int index = s.indexOf(chars.charAt(i));
            if (index >= 0 && (best < 0 || index < best)) {
                best = index;
            }
        }
        return best;
    }

    private static String stripFragmentAndQuery(String s) {
        int end = indexOfAny(s, "?#");
        return end < 0 ? s : s.substring(0, end);
    }

    private static String queryAndFragmentOf(String s) {
        int start = indexOfAny(s, "?#");
        return start < 0 ? "" : s.substring(start);
    }

    private static String fragmentOf(String s) {
        int hash = s.indexOf('#');
        return hash < 0 ? null : s.substring(hash + 1);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String decode(String s) {
        try {
            // URLDecoder turns "+" into a space; path parts escape "+" beforehand (see
            // parseSiteLink).
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            // a stray "%" stays as it is
            return s;
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** One path part, encoded except for characters paths keep ("chasing.culture"). */
    private static String encodePathPart(String s) {
        // URLEncoder writes "~" as "%7E"; paths keep it plain.
        return encode(s).replace("%7E", "~");
    }

    private static String encodePath(String path) {
        StringBuilder sb = new StringBuilder();
        // A limit of -1 keeps empty parts, so the leading and any trailing "/" survive: "/a/b"
        // splits into "", "a", "b" and joins back as "/a/b".
        String[] parts = path.split("/", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(encodePathPart(parts[i]));
        }
        return sb.toString();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // originalUri is transient, so it is rebuilt from the stored text.
        originalUri = mOriginalUriString != null ? Uri.parse(mOriginalUriString) : null;
    }

    @Override
    public String toString() {
        return String.format("TmbUrl[screen: %s, tmb: %s, url: %s, query: %s, fragment: %s]",
                nativeScreen, isTmb, originalUrlString, mQueryMap, urlFragmentString);
    }
}

package com.branerex.manager.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.branerex.helper.db.URLCacheOpenHelper;
import com.branerex.model.TmbServer;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbCity;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.util.Lang;
import com.branerex.model.util.TmbJSON;
import com.branerex.test.UiTestLog;
import com.branerex.util.MyPersistentCookieStore;
import com.branerex.util.TmbLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request to the app's API. The request runs with HttpURLConnection on a shared background
 * executor (so the JVM's http.proxyHost / http.proxyPort settings apply), and the answer is handed to
 * the listener on the main looper: connectionDidFinishWithData for every HTTP 200 answer (json is
 * null when the body is not JSON, data is the raw body), connectionDidFailWithError for network
 * errors and other HTTP statuses. After stop() the listener is never called.
 *
 * Paths are resolved by getAbsoluteURL against the app host of the configured domain, with the common
 * query parameters (lang, and rg/city of the current city) added when the path does not carry them.
 * Cookies (the login session) go through MyPersistentCookieStore. JSON GET answers whose status is
 * OK are also written to the URL cache under the absolute URL.
 */
public class TmbConnection {

    /**
     * Callbacks of one connection; both run on the main looper.
     */
    public static abstract class TmbConnectionListener {
        public abstract void connectionDidFinishWithData(TmbConnection connection, TmbJSON json, String data);

        public abstract void connectionDidFailWithError(TmbConnection connection, String error, int statusCode);
    }

    private static final TmbLogger sLogger = TmbLogger.getInstance(TmbConnection.class.getSimpleName());

    private static final int TIMEOUT_MS = 20000;
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    /**
     * Unbounded pool: every concurrent request gets a thread, and idle threads are reused. They
     * are daemon threads so they never keep the process alive.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "TmbConnection-" + mCount.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * The path as given by the caller (relative API path with its query, or an absolute URL).
     */
    public String pathString = "";
    /**
     * POST parameters, pairwise: queryKey.get(i) goes with queryValue.get(i). Empty for GET.
     */
    public List<String> queryKey = new ArrayList<String>();
    public List<String> queryValue = new ArrayList<String>();

    private final Context mContext;
    private final TmbConnectionListener mListener;
    private String mAbsoluteURLString = "";
    /**
     * Volatile because stop() writes it on one thread while the worker and the main looper read
     * it.
     */
    private volatile boolean mStopped;
    private boolean mStarted;
    /**
     * A second request on the same object replaces this, so stop() cancels only the latest one.
     */
    private volatile Future<?> mFuture;
    /**
     * False only for TmbSyncConnection, which waits on another thread for the answer.
     */
    boolean mDeliverOnMainLooper = true;

    public TmbConnection(Context context, TmbConnectionListener listener) {
        // The application context is kept because the worker can outlive the caller's Activity. A
        // null context leaves cookies unsent and unstored.
        mContext = context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mListener = listener;
    }

    //
    // URL
    //

    /**
     * The URL a path is requested from (and cached under). An absolute http(s) URL is kept as it is;
     * a relative path goes to the app host, e.g. "/v1/api/home.php?page=2" becomes
     * "http://app.DOMAIN/v1/api/home.php?page=2&lang=en&rg=hk&city=".
     */
    public static String getAbsoluteURL(String path) {
        if (path == null) {
            path = "";
        }
        // Absolute URLs are returned unchanged; no lang, rg or city is added to them.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String url = TmbServer.getAppUrlString(path);
        return urlWithCommonQuery(url);
    }

    private static String urlWithCommonQuery(String url) {
        StringBuilder extra = new StringBuilder();
        if (!hasQueryKey(url, "lang")) {
            appendQuery(extra, "lang", currentLang());
        }
        // rg and city are added together, and only when the path carries neither. When there is no
        // current city, or looking it up throws, neither is added.
        if (!hasQueryKey(url, "rg") && !hasQueryKey(url, "city")) {
            TmbCity city = currentCity();
            if (city != null) {
                appendQuery(extra, "rg", city.rg);
                appendQuery(extra, "city", city.city);
            }
        }
        if (extra.length() == 0) {
            return url;
        }
        // "/a.php?page=2" gets "&lang=en", while "/a.php" gets "?lang=en".
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + extra;
    }

    private static String currentLang() {
        try {
            String lang = Lang.currentLang();
            return lang != null ? lang : Lang.DFLT_LANG;
        } catch (RuntimeException e) {
            return Lang.DFLT_LANG;
        }
    }

    private static TmbCity currentCity() {
        try {
            return TmbCity.getCurrentCity();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Names are compared as they appear in the URL, not URL-decoded. A pair without '=' counts as
     * a name.
     */
    private static boolean hasQueryKey(String url, String key) {
        int q = url.indexOf('?');
        if (q < 0) {
            return false;
        }
        String query = url.substring(q + 1);
        // A fragment is not part of the query.
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            if (name.equals(key)) {
                return true;
            }
        }
        return false;
    }

    private static void appendQuery(StringBuilder sb, String key, String value) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(encode(key)).append('=').append(encode(value));
    }

    private static String encode(String s) {
        try {
            // URLEncoder turns spaces into '+'. UTF-8 is always supported, so the fallback to ""
            // does not happen in practice.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public String absoluteURLString() {
        return mAbsoluteURLString;
    }

    //
    // Requests
    //

    public void usrRequestGetPath(String path) {
        pathString = path != null ? path : "";
        queryKey = new ArrayList<String>();
        queryValue = new ArrayList<String>();
        // The absolute URL is built when the request is made, so it uses the language and city
        // current at that moment.
        mAbsoluteURLString = getAbsoluteURL(pathString);
        start(METHOD_GET, null, null);
    }

    /**
     * keys and values are paired by index and sent form-encoded in the body.
     */
    public void usrRequestPostPath(String path, List<String> keys, List<String> values) {
        pathString = path != null ? path : "";
        // The caller's lists are stored as given, not copied, and are readable later through
        // queryKey and queryValue.
        queryKey = keys != null ? keys : new ArrayList<String>();
        queryValue = values != null ? values : new ArrayList<String>();
        mAbsoluteURLString = getAbsoluteURL(pathString);
        start(METHOD_POST, formBody(queryKey, queryValue), null);
    }

    /**
     * Fetches the app config (cities, places, keywords, ads, A/B keys, menu, refresh messages).
     */
    public void refreshApp() {
        usrRequestGetPath(TmbUrl.getApiPath(TmbServer.TmbServerPathApiRefresh, null));
    }

    /**
     * Logs in a public user: by name and password, or for an OAuth user (subtype) by token. On an OK
     * answer the user from elem.usr is stored as the public user before the listener hears of it.
     */
    public void login(final TmbUsr usr) {
        List<String> keys = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        if (usr != null) {
            if (usr.isOAuth()) {
                keys.add("subtype");
                values.add(Integer.toString(usr.subtype));
                keys.add("token");
                values.add(nonNull(usr.getToken()));
            } else {
                keys.add("name");
                values.add(nonNull(usr.name));
                keys.add("password");
                values.add(nonNull(usr.getPassword()));
            }
            if (usr.org) {
                keys.add("org");
                values.add("1");
            }
        }
        pathString = TmbUrl.getApiPath(TmbServer.TmbServerPathApiLogin, null);
        queryKey = keys;
        queryValue = values;
        mAbsoluteURLString = getAbsoluteURL(pathString);
        // The hook runs on the worker thread before the listener is called, so the listener
        // already finds the user stored.
        start(METHOD_POST, formBody(keys, values), new AnswerHook() {
            @Override
            public void onOkAnswer(TmbJSON json) {
                // A missing elem or usr stores nothing. The listener is still called.
                TmbJSON usrJSON = json.jsonWithPathString("elem") != null
                        ? json.jsonWithPathString("elem").jsonWithPathString("usr") : null;
                if (usrJSON != null) {
                    TmbUsr.saveUsrPublic(mContext, usrJSON, usr);
                }
            }
        });
    }

    /**
     * Logs the public user out on the server; the session cookie is dropped by the answer.
     */
    public void logout() {
        pathString = TmbUrl.getApiPath(TmbServer.TmbServerPathApiLogout, null);
        queryKey = new ArrayList<String>();
        queryValue = new ArrayList<String>();
        mAbsoluteURLString = getAbsoluteURL(pathString);
        // An empty body is still sent as a POST, with Content-Length 0.
        start(METHOD_POST, "", null);
    }

    /**
     * Registers this install as a private (anonymous) user. On an OK answer elem (oid, tid, ts) is
     * stored as the private user before the listener hears of it.
     */
    public void joinPrivately() {
        pathString = TmbUrl.getApiPath(TmbServer.TmbServerPathApiJoinPrivate, null);
        queryKey = new ArrayList<String>();
        queryValue = new ArrayList<String>();
        mAbsoluteURLString = getAbsoluteURL(pathString);
        start(METHOD_POST, "", new AnswerHook() {
            @Override
            public void onOkAnswer(TmbJSON json) {
                TmbJSON elem = json.jsonWithPathString("elem");
                if (elem != null) {
                    TmbUsr.saveUsrPrivate(mContext, elem);
                }
            }
        });
    }

    /**
     * Adds (cancel false) or removes (cancel true) a bookmark on an event.
     */
    public void bookmarkEventWithID(String eventID, boolean cancel) {
        List<String> keys = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        keys.add("eid");
        values.add(nonNull(eventID));
        if (cancel) {
            keys.add("remove");
            values.add("1");
        }
        usrRequestPostPath(TmbUrl.getApiPath(TmbServer.TmbServerPathApiBookmark, null), keys, values);
    }

    /**
     * type is the id key of the object ("eid", "bid" or "tid").
     */
    public void likeTmbObjWithID(String type, String objID, boolean cancel) {
        flag(type, objID, "like", cancel);
    }

    public void dislikeTmbObjWithID(String type, String objID, boolean cancel) {
        flag(type, objID, "dislike", cancel);
    }

    private void flag(String type, String objID, String act, boolean cancel) {
        List<String> keys = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        keys.add(nonNull(type));
        values.add(nonNull(objID));
        keys.add("act");
        values.add(act);
        if (cancel) {
            keys.add("remove");
            values.add("1");
        }
        usrRequestPostPath(TmbUrl.getApiPath(TmbServer.TmbServerPathApiFlag, null), keys, values);
    }

    /**
     * Cancels the request; no listener call follows, even for an answer already on its way.
     */
    public void stop() {
        // The flag is set before cancelling. Then deliver, and the posted main-looper runnable,
        // both see it and drop any answer already on its way. cancel(true) interrupts a running
        // worker.
        mStopped = true;
        Future<?> future = mFuture;
        if (future != null) {
            future.cancel(true);
        }
    }

    boolean isStarted() {
        return mStarted;
    }

    //
    // Work
    //

    private interface AnswerHook {
        /**
         * Runs on the worker thread for an answer whose status is OK, before the listener.
         */
        void onOkAnswer(TmbJSON json);
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }

    private static String formBody(List<String> keys, List<String> values) {
        StringBuilder sb = new StringBuilder();
        // Entries beyond the shorter list are dropped. For example, 3 keys with 2 values send 2
        // pairs.
        int n = Math.min(keys.size(), values.size());
        for (int i = 0; i < n; i++) {
            appendQuery(sb, keys.get(i), values.get(i));
        }
        return sb.toString();
    }

    /**
     * Once stop() has been called, a request does nothing. The URL is taken here, before the
     * worker starts.
     */
    private synchronized void start(final String method, final String body, final AnswerHook hook) {
        if (mStopped) {
            return;
        }
        mStarted = true;
        final String url = mAbsoluteURLString;
        sLogger.debug("%s", method + " " + url);
        UiTestLog.logApi(url);
        mFuture = sExecutor.submit(new Runnable() {
            @Override
            public void run() {
                perform(method, url, body, hook);
            }
        });
    }

    private void perform(String method, String url, String body, AnswerHook hook) {
        HttpURLConnection http = null;
        try {
            // The URL is parsed as a URI first, so a malformed URL ends in fail(..., -1) without
            // connecting. The same URI is the key for the cookie store.
            URI uri = new URI(url);
            http = (HttpURLConnection) new URL(url).openConnection();
            http.setConnectTimeout(TIMEOUT_MS);
            http.setReadTimeout(TIMEOUT_MS);
            http.setUseCaches(false);
            http.setInstanceFollowRedirects(true);
            http.setRequestMethod(method);
            http.setRequestProperty("Accept", "application/json");
            http.setRequestProperty("Accept-Language", currentLang());
            String cookieHeader = cookieHeader(uri);
            if (cookieHeader.length() > 0) {
                http.setRequestProperty("Cookie", cookieHeader);
            }
            if (METHOD_POST.equals(method)) {
                byte[] bytes = (body != null ? body : "").getBytes(StandardCharsets.UTF_8);
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Content-Length is fixed to the byte count, not the character count. Multi-byte
                // UTF-8 values would make these differ.
                http.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = http.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }

            int status = http.getResponseCode();
            // Cookies are stored for every status, before the status is checked, so a Set-Cookie
            // on an error answer still takes effect.
            storeCookies(uri, http.getHeaderFields());

            if (status != HttpURLConnection.HTTP_OK) {
                // The error body is read and dropped. Only the status message and code reach the
                // listener.
                readAll(http.getErrorStream());
                String message = http.getResponseMessage();
                fail(message != null ? message : "HTTP " + status, status);
                return;
            }

            String data = readAll(http.getInputStream());
            // A 200 answer that is not a JSON object still goes to connectionDidFinishWithData,
            // with json null.
            TmbJSON json = TmbJSON.isJSONObjectString(data) ? TmbJSON.jsonWithJSONString(data) : null;

            // Only an OK status, and only if not stopped, runs the hook or writes the cache. POST
            // answers are never cached.
            if (json != null && json.isStatusOk() && !mStopped) {
                if (hook != null) {
                    hook.onOkAnswer(json);
                }
                if (METHOD_GET.equals(method)) {
                    cacheAnswer(url, data);
                }
            }
            finish(json, data);
        } catch (Exception e) {
            if (!mStopped) {
                sLogger.warn("%s", "request failed: " + url + ": " + e);
            }
            fail(e.getMessage() != null ? e.getMessage() : e.toString(), -1);
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    private String cookieHeader(URI uri) {
        if (mContext == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        List<HttpCookie> cookies = new MyPersistentCookieStore(mContext).get(uri);
        if (cookies != null) {
            for (HttpCookie cookie : cookies) {
                // Expired cookies stay in the store but are not sent.
                if (cookie.hasExpired()) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(cookie.getName()).append('=').append(cookie.getValue());
            }
        }
        return sb.toString();
    }

    private void storeCookies(URI uri, Map<String, List<String>> headers) {
        if (mContext == null || headers == null) {
            return;
        }
        MyPersistentCookieStore store = null;
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // The status line comes back under a null key.
            if (entry.getKey() == null || !entry.getKey().equalsIgnoreCase("Set-Cookie")) {
                continue;
            }
            for (String header : entry.getValue()) {
                List<HttpCookie> cookies;
                try {
                    // A malformed Set-Cookie header is skipped. The other headers are still
                    // stored.
                    cookies = HttpCookie.parse(header);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                // The store is opened only when at least one header parses.
                if (store == null) {
                    store = new MyPersistentCookieStore(mContext);
                }
                for (HttpCookie cookie : cookies) {
                    store.add(uri, cookie);
                }
            }
        }
    }

    private void cacheAnswer(String url, String data) {
        try {
            // One write at a time from the connections, so they do not contend for the database.
            synchronized (TmbConnection.class) {
                URLCacheOpenHelper.getInstance().replace(url, data);
            }
        } catch (RuntimeException e) {
            sLogger.warn("%s", "url cache not written: " + e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private void finish(final TmbJSON json, final String data) {
        deliver(new Runnable() {
            @Override
            public void run() {
                mListener.connectionDidFinishWithData(TmbConnection.this, json, data);
            }
        });
    }

    private void fail(final String error, final int statusCode) {
        deliver(new Runnable() {
            @Override
            public void run() {
                mListener.connectionDidFailWithError(TmbConnection.this, error, statusCode);
            }
        });
    }

    private void deliver(final Runnable call) {
        // Checked here on the worker, and again on the main looper, because stop() can come
        // between the two.
        if (mStopped || mListener == null) {
            return;
        }
        // For TmbSyncConnection, the listener runs on the worker thread itself.
        if (!mDeliverOnMainLooper) {
            call.run();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mStopped) {
                    call.run();
                }
            }
        });
    }

    @Override
    public String toString() {
        return String.format("TmbConnection(%s)", mAbsoluteURLString);
    }
}

package com.branerex.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A java.net.CookieStore whose cookies outlive the process: every cookie with a lifetime is also
 * written to SharedPreferences and read back on first use. Session cookies (no max-age) last until
 * the process ends. All instances share one store, so clear() on any instance clears the cookies
 * the network layer sends. Use it with new java.net.CookieManager(store, policy).
 */
public class MyPersistentCookieStore implements CookieStore {

	private static final String PREFS_NAME = "CookiePrefsFile";
	private static final String KEY_PREFIX = "cookie_";

	/**
	 * The static state below is shared by every instance, and every access to it holds sLock.
	 */
	private static final Object sLock = new Object();
	/** Matching and expiry are left to the platform's in-memory store. */
	private static CookieStore sMemoryStore;
	/** What is saved, by key(); only cookies with a lifetime. */
	private static Map<String, Saved> sSaved;
	private static SharedPreferences sPrefs;

	private static class Saved {
		final URI uri;
		final HttpCookie cookie;
		final long expiresAtMillis;

		Saved(URI uri, HttpCookie cookie, long expiresAtMillis) {
			this.uri = uri;
			this.cookie = cookie;
			this.expiresAtMillis = expiresAtMillis;
		}
	}

	public MyPersistentCookieStore(Context context) {
		synchronized (sLock) {
			// Only the first construction sets up and loads; later contexts change nothing.
			if (sPrefs == null) {
				sPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);
				sMemoryStore = new CookieManager().getCookieStore();
				sSaved = new LinkedHashMap<String, Saved>();
				load();
			}
		}
	}

	// ---- CookieStore ----

	@Override
	public void add(URI uri, HttpCookie cookie) {
		if (cookie == null) {
			return;
		}
		synchronized (sLock) {
			// Added to memory first, so a cookie that is not saved still works for the rest of the
			// process.
			sMemoryStore.add(uri, cookie);
			String key = key(uri, cookie);
			SharedPreferences.Editor editor = sPrefs.edit();
			// max-age is in seconds: 3600 at t ms is saved as expiring at t + 3,600,000.
			if (cookie.getMaxAge() > 0) {
				Saved saved = new Saved(uri, cookie,
						System.currentTimeMillis() + cookie.getMaxAge() * 1000L);
				sSaved.put(key, saved);
				editor.putString(KEY_PREFIX + key, encode(saved));
			} else {
				// A session cookie (max-age -1) is not saved; max-age 0 deletes the cookie.
				sSaved.remove(key);
				editor.remove(KEY_PREFIX + key);
			}
			editor.apply();
		}
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		synchronized (sLock) {
			// Prunes saved entries past their time so they are not read back in a later process.
			dropExpired();
			return sMemoryStore.get(uri);
		}
	}

	@Override
	public List<HttpCookie> getCookies() {
		synchronized (sLock) {
			dropExpired();
			return sMemoryStore.getCookies();
		}
	}

	@Override
	public List<URI> getURIs() {
		synchronized (sLock) {
			return sMemoryStore.getURIs();
		}
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		if (cookie == null) {
			return false;
		}
		synchronized (sLock) {
			boolean removed = sMemoryStore.remove(uri, cookie);
			String key = key(uri, cookie);
			// A cookie found only among the saved entries still counts as removed.
			if (sSaved.remove(key) != null) {
				sPrefs.edit().remove(KEY_PREFIX + key).apply();
				removed = true;
			}
			return removed;
		}
	}

	@Override
	public boolean removeAll() {
		synchronized (sLock) {
			boolean hadCookies = !sMemoryStore.getCookies().isEmpty() || !sSaved.isEmpty();
			sMemoryStore.removeAll();
			sSaved.clear();
			// commit rather than apply, so the file is empty on disk before this returns; clear()
			// wipes every key in this prefs file, not only the cookie_ ones.
			sPrefs.edit().clear().commit();
			return hadCookies;
		}
	}

	/**
	 * Removes every cookie, in memory and saved.
	 */
	public void clear() {
		removeAll();
	}

	// ---- persistence ----

	/**
	 * A cookie is identified by domain, path and name (RFC 6265); the domain defaults to the
	 * host it came from.
	 */
	private static String key(URI uri, HttpCookie cookie) {
		String domain = cookie.getDomain();
		if (domain == null && uri != null) {
			domain = uri.getHost();
		}
		// Domains compare without case, so "Example.com|/|sid" and "example.com|/|sid" are one
		// cookie; a null domain or path becomes empty.
		return (domain == null ? "" : domain.toLowerCase(java.util.Locale.ENGLISH)) + "|"
				+ (cookie.getPath() == null ? "" : cookie.getPath()) + "|" + cookie.getName();
	}

	private void load() {
		long now = System.currentTimeMillis();
		SharedPreferences.Editor editor = sPrefs.edit();
		boolean changed = false;
		for (Map.Entry<String, ?> entry : sPrefs.getAll().entrySet()) {
			// Keys without the prefix and non-string values are skipped and left in place.
			if (!entry.getKey().startsWith(KEY_PREFIX) || !(entry.getValue() instanceof String)) {
				continue;
			}
			Saved saved = decode((String) entry.getValue());
			// Unreadable or expired entries are deleted from the prefs.
			if (saved == null || saved.expiresAtMillis <= now) {
				editor.remove(entry.getKey());
				changed = true;
				continue;
			}
			// The remaining lifetime becomes the new max-age, counted from now.
			saved.cookie.setMaxAge(Math.max(1, (saved.expiresAtMillis - now) / 1000L));
			sMemoryStore.add(saved.uri, saved.cookie);
			// The map key is the pref key without its prefix, matching key().
			sSaved.put(entry.getKey().substring(KEY_PREFIX.length()), saved);
		}
		if (changed) {
			editor.apply();
		}
	}

	private void dropExpired() {
		long now = System.currentTimeMillis();
		List<String> expired = new ArrayList<String>();
		// Collects first and removes afterwards, so sSaved is not changed while it is being
		// iterated.
		for (Map.Entry<String, Saved> entry : sSaved.entrySet()) {
			if (entry.getValue().expiresAtMillis <= now) {
				expired.add(entry.getKey());
			}
		}
		if (!expired.isEmpty()) {
			SharedPreferences.Editor editor = sPrefs.edit();
			for (String key : expired) {
				sSaved.remove(key);
				editor.remove(KEY_PREFIX + key);
			}
			editor.apply();
		}
	}

	private static String encode(Saved saved) {
		HttpCookie c = saved.cookie;
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a null value drops the key, and decode reads a missing uri back
			// as null.
			json.put("uri", saved.uri == null ? null : saved.uri.toString());
			json.put("name", c.getName());
			json.put("value", c.getValue());
			json.put("domain", c.getDomain());
			json.put("path", c.getPath());
			json.put("secure", c.getSecure());
			json.put("httpOnly", c.isHttpOnly());
			json.put("version", c.getVersion());
			json.put("expires", saved.expiresAtMillis);
		} catch (JSONException e) {
			return null;
		}
		return json.toString();
	}

	private static Saved decode(String text) {
		try {
			JSONObject json = new JSONObject(text);
			// A missing name throws JSONException, and an illegal one makes HttpCookie throw
			// IllegalArgumentException; either way the entry is dropped.
			HttpCookie c = new HttpCookie(json.getString("name"), json.optString("value", ""));
			if (json.has("domain") && !json.isNull("domain")) {
				c.setDomain(json.getString("domain"));
			}
			if (json.has("path") && !json.isNull("path")) {
				c.setPath(json.getString("path"));
			}
			c.setSecure(json.optBoolean("secure"));
			c.setHttpOnly(json.optBoolean("httpOnly"));
			c.setVersion(json.optInt("version", 0));
			URI uri = null;
			if (json.has("uri") && !json.isNull("uri")) {
				uri = new URI(json.getString("uri"));
			}
			// A missing expires throws, so the entry is dropped.
			return new Saved(uri, c, json.getLong("expires"));
		} catch (JSONException e) {
			return null;
		} catch (URISyntaxException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}

/*
 * Wraps android.util.Log behind a per-instance tag and drops every message unless
 * TmbAppConfig.DEBUG_MODE is true. The Object overloads call toString and forward to the String
 * overloads. The printf-style overloads run String.format and then forward to the plain overload
 * of the same level. error, warn, info, debug and trace map to Log.e, w, i, d and v.
 */
package com.branerex.util;

import android.util.Log;

import com.branerex.common.TmbAppConfig;

public class TmbLogger {
	/**
	 * Ranks levels numerically, with NOTHING (-1) below ERROR (0). The comparisons use these
	 * numbers, not declaration order.
	 */
	public enum Level {
		NOTHING(-1), ERROR(0), WARN(1), INFO(2), DEBUG(3), VERBOSE(4);
		private int level;

		private Level(int level) {
			this.level = level;
		}

		int level() {
			return level;
		}

		boolean isGreaterOrEqual(Level other) {
			return this.level >= other.level;
		}

		boolean isLessOrEqual(Level other) {
			return this.level <= other.level;
		}
	}

	/**
	 * Tagged "TmbLogger" and shared by the static defaultDebug helpers.
	 */
	private static final TmbLogger DEFAULT_LOGGER = new TmbLogger(TmbLogger.class.getSimpleName());

	private String tag;

	private TmbLogger(String tag) {
		this.tag = tag;
	}

	public static final String GROUP_LIFECYCLE = "lifecycle";
	public static final String GROUP_EVENT = "event";
	public static final String GROUP_VARIABLE = "variable";
	public static final String GROUP_ACTION = "action";

	public static TmbLogger getInstance(String tag) {
		return new TmbLogger(tag);
	}

	/**
	 * Builds the tag as "group-value", for example ("event", "click") gives "event-click".
	 */
	public static TmbLogger getInstance(String group, String value) {
		return TmbLogger.getInstance(String.format("%s-%s", group, value));
	}

	/**
	 * msg must be non-null because toString is called before the enabled check. A String argument
	 * binds to error(String) instead, since that overload is more specific.
	 */
	public void error(Object msg) {
		this.error(msg.toString());
	}

	public void warn(Object msg) {
		this.warn(msg.toString());
	}

	public void info(Object msg) {
		this.info(msg.toString());
	}

	public void debug(Object msg) {
		this.debug(msg.toString());
	}

	/**
	 * A call with no extra arguments binds to the non-varargs error(String), so a bare '%' in such
	 * a message is never passed to String.format.
	 */
	public void error(String string, Object... args) {
		if (!isEnabled()) {
			return;
		}
		this.error(String.format(string, args));
	}

	public void warn(String string, Object... args) {
		if (!isEnabled()) {
			return;
		}
		this.warn(String.format(string, args));
	}

	public void info(String string, Object... args) {
		if (!isEnabled()) {
			return;
		}
		this.info(String.format(string, args));
	}

	public void debug(String string, Object... args) {
		if (!isEnabled()) {
			return;
		}
		this.debug(String.format(string, args));
	}

	public void trace(String string, Object... args) {
		if (!isEnabled()) {
			return;
		}
		this.trace(String.format(string, args));
	}

	public void error(String string) {
		if (!isEnabled()) {
			return;
		}
		Log.e(this.tag, string);
	}

	public void warn(String string) {
		if (!isEnabled()) {
			return;
		}
		Log.w(this.tag, string);
	}

	public void info(String string) {
		if (!isEnabled()) {
			return;
		}
		Log.i(this.tag, string);
	}

	public void debug(String string) {
		if (!isEnabled()) {
			return;
		}
		Log.d(this.tag, string);
	}

	public void trace(String string) {
		if (!isEnabled()) {
			return;
		}
		Log.v(this.tag, string);
	}

	/**
	 * Enabled state is read from the static flag on every call, so each logging method checks it
	 * at call time.
	 */
	private boolean isEnabled() {
		return TmbAppConfig.DEBUG_MODE;
	}

	public static void defaultDebug(String string, Object... args) {
		TmbLogger.defaultDebug(String.format(string, args));
	}

	public static void defaultDebug(String string) {
		TmbLogger.DEFAULT_LOGGER.debug(string);
	}
}

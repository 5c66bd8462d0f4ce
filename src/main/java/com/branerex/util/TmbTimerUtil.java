/*
 * A single static stopwatch shared by all callers. start records the current millis, time returns
 * the elapsed milliseconds, log writes the elapsed time and restarts, and stop resets to -1.
 * Before start, time returns the current millis plus one.
 */
package com.branerex.util;

public class TmbTimerUtil {
	private static final TmbLogger logger = TmbLogger
			.getInstance(TmbTimerUtil.class.getSimpleName());
	private static long startTime = -1;

	public static void start() {
		startTime = System.currentTimeMillis();
	}

	public static long time() {
		return System.currentTimeMillis() - startTime;
	}

	public static void log(String tag) {
		logger.info("tag: %s, time: %s", tag, time());
		TmbTimerUtil.start();
	}

	public static void stop() {
		startTime = -1;
		logger.info("timer stop");
	}
}

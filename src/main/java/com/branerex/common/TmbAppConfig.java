package com.branerex.common;

import com.branerex.model.TmbServer;

/**
 * App-wide constants and settings. The server domain and the secure flag are settings: their
 * values are filled in by TmbMainAppConfig.init from Java system properties.
 */
public class TmbAppConfig {

    /** Logging (TmbLogger) and debug-only behaviour; system property "tmb.debug". */
    public static final boolean DEBUG_MODE = Boolean.getBoolean("tmb.debug");

    /** Set while UI tests drive the app; system property "tmb.ui_test". */
    public static final boolean UI_TEST = Boolean.getBoolean("tmb.ui_test");

    /** Ads are requested through helper/ad/TmbAdController. */
    public static final boolean TmbAdEnabled = true;

    /** Host of the app's server; app. and m. hosts are built on it. */
    public static String TmbServerDomain = TmbServer.TmbPrdServerDomain;

    /** https when true, http when false. */
    public static boolean TmbServerSecure = true;

    /** An unforced refresh of config and content runs at most this often (30 minutes). */
    public static final int REFRESH_UPDATE_INTERVAL_MS = 30 * 60 * 1000;

    /** A position fix older than this (5 minutes) no longer counts as ready. */
    public static final long LATLNG_EXPIRY_MS = 5 * 60 * 1000L;
}

package com.branerex.test.data;

/**
 * One canned answer of the API for tests: which request URLs it answers and the body it gives
 * for one of them. ResultTestDataHelper asks the registered entries in order.
 */
public abstract class ResultTestData {

    /**
     * True when this entry answers the URL.
     */
    public abstract boolean matchUrl(String url);

    /**
     * The response body for a URL this entry matches.
     */
    public abstract String get(String url);

    /**
     * A successful answer in the API's envelope, with empty msg, warn and err arrays around the
     * given elem object text.
     */
    public static String okResult(String elem) {
        // elem is inserted without escaping or checking, so it must already be valid JSON text; a
        // malformed elem makes the whole answer malformed.
        return "{  \n" +
                "   \"status\":\"OK\",\n" +
                "   \"msg\":[  \n" +
                "\n" +
                "   ],\n" +
                "   \"warn\":[  \n" +
                "\n" +
                "   ],\n" +
                "   \"err\":[  \n" +
                "\n" +
                "   ],\n" +
                "   \"elem\":" + elem + "\n" +
                "}";
    }
}

/*
 * Supplies a fixed JSON error body: status ERR, empty msg and warn arrays, an err object with a
 * single auth message written as JSON unicode escapes, and an elem object holding ts.
 */
package com.branerex.test.data;

public class ErrorResultTestData {
    public static String getInvalidAction() {
        return "{  \n" +
                "   \"status\":\"ERR\",\n" +
                "   \"msg\":[  \n" +
                "\n" +
                "   ],\n" +
                "   \"warn\":[  \n" +
                "\n" +
                "   ],\n" +
                "   \"err\":{  \n" +
                "      \"auth\":\"\\u4e0d\\u5408\\u6cd5\\u52d5\\u4f5c\"\n" +
                "   },\n" +
                "   \"elem\":{  \n" +
                "      \"ts\":1454472202\n" +
                "   }\n" +
                "}";
    }
}

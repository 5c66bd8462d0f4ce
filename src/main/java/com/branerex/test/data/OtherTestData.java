/*
 * Supplies a fixed successful JSON body: status OK, empty msg, warn and err arrays, and an elem
 * object holding a numeric oid, a tid string and ts.
 */
package com.branerex.test.data;

public class OtherTestData {


    /**
     * err is an empty array here, whereas the error body in ErrorResultTestData uses an object.
     */
    public static String joinPrivate() {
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
                "   \"elem\":{  \n" +
                "      \"oid\":1076594,\n" +
                "      \"tid\":\"36bb8ceebc7d9618c3a0816774cdbbbc\",\n" +
                "      \"ts\":1455166117\n" +
                "   }\n" +
                "}";
    }
}

/*
 * Serves canned response bodies for test URLs from the shared static sTestDatas list, which starts
 * empty and must be filled before get can find anything. get returns the body from the first
 * entry, in list order, whose matchUrl accepts the URL, or an empty string when none does. page
 * reads the page query parameter as an int.
 */
package com.branerex.test;

import com.branerex.test.data.ResultTestData;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class ResultTestDataHelper {

    public static List<ResultTestData> sTestDatas;

    static {
        sTestDatas = new ArrayList<ResultTestData>();
    }

    public static int page(String url) {
        List<NameValuePair> params = Collections.emptyList();
        // A malformed URL only prints its stack trace and leaves params empty, which ends in -1
        // below.
        try {
            params
                    = URLEncodedUtils.parse(
                    new URI(url), "utf-8");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // When a name repeats, put keeps the last value, so ?page=1&page=3 yields 3.
        LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<String, String>();
        for (NameValuePair param : params) {
            nameValuePairs.put(param.getName(), param.getValue());
        }
        try {
            // A missing page key gives null, which parseInt rejects with NumberFormatException, so
            // absence and non-numeric text both return -1.
            return Integer.parseInt(nameValuePairs.get("page"));
        } catch (NumberFormatException e) {
            return -1;
        }

    }

    public static String get(String url) {
        for (ResultTestData testData : sTestDatas) {
            if (testData.matchUrl(url)) {
                return testData.get(url);
            }
        }

        return "";
    }
}

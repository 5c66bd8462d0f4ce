/*
 * Opens directions in external map services. Each method builds a query string from the parameters
 * that are set, using TmbUrl.queryStringFromKeyAndValue, and formats it into a Google Maps or
 * Citymapper URL. Google directions try the Maps app first and fall back to the external browser;
 * Citymapper directions go straight to the browser.
 */
package com.branerex.helper;

import android.content.Context;

import com.branerex.common.TmbMainApp;
import com.branerex.model.TmbUrl;

import java.util.LinkedHashMap;

/**
 * External map helper for Google Map and CityMapper
 */

public class MapHelper {

    private static final String GOOGLE_MAP_APP_URI_FORMAT = "google.navigation:q=%s";
    private static final String GOOGLE_MAP_APP_PACKAGE = "com.google.android.apps.maps";

    private static final String GOOGLE_MAP_URL_FORMAT = "http://maps.google.com/maps?f=d&%s";
    private static final String CITYMAPPER_URL_FORMAT = "https://citymapper.com/directions?%s&referrer=branerex";

    /*
     * For Google Maps
     */
    public static void googleMapFindWay(Context context, String originName, String destinationName, int zoom) {
        LinkedHashMap<String, String> pairs = new LinkedHashMap<String, String>();
        // Null or empty names are left out of the query instead of being sent as empty saddr or
        // daddr values.
        if (originName != null && originName.length() > 0) {
            pairs.put("saddr", originName);
        }
        if (destinationName != null && destinationName.length() > 0) {
            pairs.put("daddr", destinationName);
        }
        // zoom is added unconditionally after the optional saddr and daddr, and the LinkedHashMap
        // keeps that insertion order in the query.
        pairs.put("zoom", Integer.toString(zoom));

        String queryStr = TmbUrl.queryStringFromKeyAndValue(pairs);
        if (queryStr.length() > 0) {
            final String url = String.format(GOOGLE_MAP_URL_FORMAT, queryStr);
            // When openApp returns false, the same http URL is opened in the external browser
            // instead.
            if (!TmbMainApp.openApp(url, GOOGLE_MAP_APP_PACKAGE)) {
                TmbMainApp.openExternalBrowser(url);
            }
        }
    }

    /*
     * For CityMapper
     */
    public static void cityMapperFindWay(Context context, String address) {
        // A single address is treated as the destination, and the start is left out.
        cityMapperFindWay(context, null, address);
    }

    public static void cityMapperFindWay(Context context, String startAddress, String endAddress) {
        // Addresses only: coordinates and names are passed as null, so they are left out of the
        // query.
        cityMapperFindWay(context, startAddress, null, null, endAddress, null, null);
    }

    public static void cityMapperFindWay(Context context, String startCoord, String startName, String startAddress, String endCoord, String endName, String endAddress) {
        LinkedHashMap<String, String> pairs = new LinkedHashMap<String, String>();
        // Each parameter is added only when it is non-null and non-empty, in start-then-end order
        // kept by the LinkedHashMap.
        if (startCoord != null && startCoord.length() > 0) {
            pairs.put("startcoord", startCoord);
        }
        if (startName != null && startName.length() > 0) {
            pairs.put("startname", startName);
        }
        if (startAddress != null && startAddress.length() > 0) {
            pairs.put("startaddress", startAddress);
        }
        if (endCoord != null && endCoord.length() > 0) {
            pairs.put("endcoord", endCoord);
        }
        if (endName != null && endName.length() > 0) {
            pairs.put("endname", endName);
        }
        if (endAddress != null && endAddress.length() > 0) {
            pairs.put("endaddress", endAddress);
        }

        String queryStr = TmbUrl.queryStringFromKeyAndValue(pairs);
        // An empty query string skips opening anything.
        if (queryStr.length() > 0) {
            final String url = String.format(CITYMAPPER_URL_FORMAT, queryStr);
            TmbMainApp.openExternalBrowser(url);
        }
    }

}

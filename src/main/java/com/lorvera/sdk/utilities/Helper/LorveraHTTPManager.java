/*
 * Fetches a URL's body with a GET on a new background thread and hands the outcome back on the
 * activity's UI thread. Both request methods share fetchUrlContent and differ only in whether the
 * text is parsed into a JSONObject before it is delivered. Results arrive through the empty
 * connectionSuccess and connectionFailure hooks, so acting on them takes an override of those
 * methods.
 */
package com.lorvera.sdk.utilities.Helper;

import android.app.Activity;

import com.lorvera.sdk.utilities.LorveraLogController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LorveraHTTPManager {

	/**
	 * Used by the worker threads to post each callback onto this activity's UI thread.
	 */
	private Activity activity = null;
	
	public LorveraHTTPManager(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Start a http request for the url content
	 * @param urlStr url
	 */
	public void startRequest(final String urlStr){
		new Thread() {
        	public void run() {		
        		try {
        			// The blocking network call runs here, off the UI thread; a malformed URL, an
        			// HTTP error or a timeout throws into the catch below and ends in
        			// connectionFailure.
        			final String resultString = fetchUrlContent(urlStr);
	                if (resultString != null) {
	                	// Posting back means connectionSuccess runs on the UI thread and may touch
	                	// views directly.
	                	activity.runOnUiThread(new Runnable(){
	    					public void run() {
		    		    		connectionSuccess(resultString);
	    		            }
	                	});
	                }
	            } 
        		catch (Exception e) {
        			LorveraLogController.error("[LorveraHTTPManager] Error", e);
        			activity.runOnUiThread(new Runnable(){
    					public void run() {
    						connectionFailure();
    		            }
                	});
        		}
        	}
		}.start();
	}

	private String fetchUrlContent(String url) throws Exception {
		URL u = new URL(url);
	    HttpURLConnection con = (HttpURLConnection)u.openConnection();
	    // Times are in milliseconds: up to 10 s waiting for data and 30 s to open the connection;
	    // exceeding either throws.
	    con.setReadTimeout(10000);
	    con.setConnectTimeout(30000);
	    con.setRequestMethod("GET");
	    con.connect();
	
	    BufferedReader responseBuffer = new BufferedReader(new InputStreamReader((con.getInputStream()),"UTF-8"));
	    String line, resultString = "";
		// A newline is appended after every line, so a two-line body comes back ending in a
		// newline; an empty body yields an empty string.
		while ((line = responseBuffer.readLine()) != null)
		    resultString += line + "\n";
		con.disconnect();
		return resultString;

	}
	
	/**
	 * Start a http request and parse the response into a JSON object
	 * @param urlStr url
	 */
	public void startJSONRequest(final String urlStr){
		new Thread() {
        	public void run() {		
        		try {
        			final String resultString = fetchUrlContent(urlStr);
	                if (resultString != null) {
	                	// Parsing on the worker thread means a body that is not a JSON object
	                	// throws here and is reported as connectionFailure instead.
	                	final JSONObject jsonObj = new JSONObject(resultString);
	                	activity.runOnUiThread(new Runnable(){
	    					public void run() {
		    		    		connectionSuccess(jsonObj);
	    		            }
	                	});
	                }
	            } 
        		catch (Exception e) {
        			activity.runOnUiThread(new Runnable(){
    					public void run() {
    						connectionFailure();
    		            }
                	});
        		}
        	}
		}.start();
	}

	public void connectionFailure() {
		
	}

	public void connectionSuccess(Object returnObj) {
		
	}

}

/*
 * Starts network requests on a background thread through AsyncTask.execute, building one
 * TmbConnection per request with sFactory when it is set, else with the default constructor.
 * Connections made by requestGet and requestPost are recorded by track() so that stop() can stop
 * them all; refreshApp is static and records nothing. stop() is one-way: after it, queued
 * runnables that see mStopped create nothing, and any that already passed that check have their
 * connection stopped in track().
 */
package com.branerex.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.branerex.common.TmbApp;
import com.branerex.manager.network.TmbConnection;
import com.branerex.manager.network.TmbConnection.TmbConnectionListener;
import com.branerex.model.TmbUrl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TmbConnectionHelper {
    public static interface Factory {
        TmbConnection createConnection(Context context, TmbConnectionListener listener);
    }

    /**
     * Shared by every instance and by the static refreshApp; when null, createConnection falls
     * back to new TmbConnection.
     */
    private static Factory sFactory;

    private Context mContext;
    private List<TmbConnection> mTmbConnections;

    /**
     * Set once by stop() and never cleared, so a stopped helper cannot be reused.
     */
    private boolean mStopped;

    protected TmbConnectionHelper(Context context) {
        mContext = context;
        mTmbConnections = new ArrayList<>();
    }

    /**
     * Each call builds a new helper, so stop() on one instance leaves connections started through
     * another instance running.
     */
    public static TmbConnectionHelper getInstance() {
        return new TmbConnectionHelper(TmbApp.get());
    }

    public synchronized void stop() {
        if (!mStopped) {
            mStopped = true;

            for (TmbConnection conn : mTmbConnections) {
                conn.stop();
            }
            mTmbConnections.clear();
            // Setting the list to null makes the runnables' null check fail as well as their
            // mStopped check.
            mTmbConnections = null;
        }
    }

    public void requestGet(final String url, final TmbConnectionListener listener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // A stop() after this check is met by track(), which stops the connection
                // instead of adding it.
                List<TmbConnection> connections = mTmbConnections;
                if (connections != null && !mStopped) {
                    // A null or empty url creates no connection and nothing is tracked.
                    if (url != null && url.length() > 0) {
                        TmbConnection connection = createConnection(mContext, listener);
                        connection.usrRequestGetPath(url);
                        track(connection);
                    }
                }
            }
        });
    }

    public void requestPost(final String url, final String postQuery, final TmbConnectionListener listener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<TmbConnection> connections = mTmbConnections;
                if (connections != null && !mStopped) {
                    TmbConnection connection = createConnection(mContext, listener);
                    LinkedHashMap<String, String> queryMap = TmbUrl.queryMapFromQueryString(postQuery);

                    ArrayList<String> keys = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();

                    // LinkedHashMap returns keySet and values in the same order, so keys.get(i)
                    // and values.get(i) form one pair of the query.
                    keys.addAll(queryMap.keySet());
                    values.addAll(queryMap.values());

                    connection.usrRequestPostPath(url, keys, values);
                    track(connection);
                }
            }
        });
    }

    public static void refreshApp(final TmbConnectionListener listener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                TmbConnection connection = createConnection(TmbApp.get(), listener);
                connection.refreshApp();
            }
        });
    }

    /**
     * Synchronized with stop(), so the mStopped check and the add happen as one step; without it a
     * connection could be added to a list that stop() has already set to null.
     */
    private synchronized void track(TmbConnection connection) {
        if (mStopped) {
            connection.stop();
        } else {
            mTmbConnections.add(connection);
        }
    }

    private static TmbConnection createConnection(Context context, TmbConnectionListener listener) {
        if (sFactory != null) {
            return sFactory.createConnection(context, listener);
        }

        return new TmbConnection(context, listener);
    }
}

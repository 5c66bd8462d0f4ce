/*
 * Queues the home screen's API path with query on the connection before calling start, then
 * asserts through JUnit that mFinished is set once start returns.
 */
package com.branerex.test;

import com.branerex.manager.network.TmbSyncConnection;
import com.branerex.model.TmbUrl;

import junit.framework.Assert;

public class TmbSyncConnectionTest {

    public static void start() {
        TmbSyncConnection tmbSyncConnection = new TmbSyncConnection();
        tmbSyncConnection.mTmbConnection.usrRequestGetPath(new TmbUrl(TmbUrl.Screen.HOME).getApiPathWithQuery());
        tmbSyncConnection.start();
        Assert.assertTrue(tmbSyncConnection.mFinished);
    }
}

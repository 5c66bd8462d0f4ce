/*
 * One ad network adapter; a false requestAd makes the controller try mediation.
 */
package com.branerex.helper.ad;

import com.branerex.model.TmbAd;

public interface TmbAdWrapper {
    boolean requestAd(TmbAd ad);

    void removeAd();

    void refreshAd();
}

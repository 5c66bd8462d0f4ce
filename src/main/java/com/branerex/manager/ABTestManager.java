/*
 * Assigns the current user to variant A or B of the A/B tests and logs analytics events tagged
 * with that variant. A lazily created singleton reads the private user's tid once: an even first
 * character code selects A. It enables only those of the two constant keys that also appear in the
 * config's test key list. isA answers true for any key that is not enabled, so untested features
 * behave as A, and log sends an event only for enabled keys.
 */
package com.branerex.manager;

import com.branerex.common.TmbApp;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbConfig;
import com.branerex.model.obj.TmbUsr;

import java.util.ArrayList;
import java.util.List;

public class ABTestManager {

    public static final String HOME_COVER = "home_cover";
    public static final String TIX_WORKSHOP = "tix_workshop";
    public static final int DONT_TEST_COVERS_INDEX = 1;

    public static final String TEST_AB = "test_ab";
    private static ABTestManager sInstance;
    private List<String> mKeys = new ArrayList<String>();
    private boolean mIsA;

    public static List<String> abTestKeys() {
        List<String> abTestKeys = new ArrayList<>();
        TmbConfig config = TmbConfig.get();
        // A missing key list in the config yields an empty list, so no test is enabled.
        if (config.mABTestKeys == null) {
            return abTestKeys;
        }
        return config.mABTestKeys;
    }

    private ABTestManager() {
        TmbUsr tmbUsr = TmbUsr.usrPrivate(TmbApp.get());
        // With no user or an empty tid, the instance keeps no keys and every isA call returns
        // true; the singleton is built only once, so this stays so for the life of the process.
        if (tmbUsr == null || tmbUsr.tid.length() <= 0) {
            return;
        }

        // Uses the char code's parity, e.g. '4' (52) gives A and 'a' (97) gives B.
        mIsA = (tmbUsr.tid.charAt(0) % 2 == 0);

        List<String> abTestKeys = abTestKeys();
        addKeyIfExist(abTestKeys, HOME_COVER);
        addKeyIfExist(abTestKeys, TIX_WORKSHOP);
    }

    private static ABTestManager get() {
        if (sInstance == null) {
            sInstance = new ABTestManager();
        }
        return sInstance;
    }

    private void addKeyIfExist(List<String> target, String key) {
        if (target.contains(key))
            mKeys.add(key);
    }

    private boolean isEnabled(String key) {
        return mKeys.contains(key);
    }

    /**
     * Returns true for disabled keys, so only enabled keys can ever report B.
     */
    public static boolean isA(String key) {
        ABTestManager service = get();
        if (!service.isEnabled(key)) return true;
        return service.mIsA;
    }

    // event = {A|B}_{name}, param = {key}
    public static void log(String key, String name) {
        if (get().isEnabled(key)) {
            TmbGATracker.trackEvent(
                    TEST_AB,
                    String.format("%s_%s", isA(key) ? "A" : "B", name),
                    key
            );

        }
    }
}

/*
 * Keeps one process-wide TmbAdConfig in step with the user defaults. The instance is created
 * lazily and starts from the default config, then applies any JSON saved under "/adConfig". Each
 * refreshed server JSON with an elem.ad section is applied to that same object and saved back
 * under the key, so the next launch starts from it.
 */
package com.branerex.manager;

import android.content.Context;

import com.branerex.common.TmbApplication;
import com.branerex.model.obj.TmbAdConfig;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.util.TmbJSON;
import com.branerex.util.TmbLogger;

public class TmbConfigManager {

    private TmbLogger mLogger = TmbLogger.getInstance(this.getClass().getSimpleName());

    private Context mContext;
    private static TmbConfigManager sInstance;

    /**
     * Never reassigned, so getAdConfig always returns this same object.
     */
    private TmbAdConfig mAdConfig = TmbAdConfig.defaultAdConfig();

    public static TmbConfigManager getInstance() {
        // Created on first call with the application context, so it outlives any single activity.
        if(sInstance == null){
            sInstance = new TmbConfigManager(TmbApplication.getApplication());
        }
        return sInstance;
    }

    private TmbConfigManager(Context context){
        mLogger.debug("<init>()");
        // mContext must be set before loadConfigFromPreferences, which reads it.
        mContext = context;
        loadConfigFromPreferences();
    }
    private void loadConfigFromPreferences() {
        mLogger.debug("loadConfigFromPreferences(...)");
        String appConfigJsonString = TmbUsr.userDefaultsStringForKey(mContext, "/adConfig");
        TmbJSON json = TmbJSON.jsonWithJSONString(appConfigJsonString);
        // If jsonWithJSONString returns null, the defaults stay as they are.
        if (json != null) {
            mLogger.debug("app config json found, refresh TmbAdConfig");
            TmbAdConfig.replaceConfigFromJson(mAdConfig, json);
        }
    }

    public void onRefreshedJsonReceived(TmbJSON json) {
        mLogger.debug("onRefreshedJsonReceived(...)");
        TmbJSON elem = json.jsonWithPathString("elem");
        // If either the elem or the ad level is missing, both the config and its saved copy stay
        // unchanged.
        if (elem != null) {
            TmbJSON ad = elem.jsonWithPathString("ad");
            if (ad != null) {
                mLogger.debug("app config json found, refresh TmbAdConfig");
                TmbAdConfig.replaceConfigFromJson(mAdConfig, ad);
                // The whole merged config is saved, not just the received ad section, so the
                // stored value matches what getAdConfig returns.
                TmbUsr.setUserDefaultsStringForKey(mContext, "/adConfig", TmbAdConfig.toJson(mAdConfig).toString());
            }
        }
    }

    public TmbAdConfig getAdConfig() {
        return mAdConfig;
    }


}

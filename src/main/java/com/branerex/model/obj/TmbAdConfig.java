/*
 * Holds which ad networks are enabled for banners and popups, the popup frequency and two link
 * strings, read once from an ad JSON object through adConfigWithJson. Each field starts from a
 * built-in default, and the constructor overwrites it only where the "banner" or "popup"
 * sub-object supplies a value. A null JSON or a missing sub-object leaves the defaults in place.
 */
package com.branerex.model.obj;

import com.branerex.model.util.TmbJSON;

public class TmbAdConfig {
    public boolean enableLorveraBanner = true;
    public boolean enableGoogleBanner = true;
    public boolean enableGoogleBannerDFP = true;
    public boolean enableHKMovieBanner = true;
    public boolean enableLorveraPopup = true;
    public boolean enableGooglePopup = true;
    public int popupFrequency = 60;

    private TmbAdConfig(TmbJSON adJson) {
        if (adJson != null){
            TmbJSON bannerAdJson = adJson.jsonWithPathString("banner");
            TmbJSON popupAdJson = adJson.jsonWithPathString("popup");

            if (bannerAdJson != null) {
                enableLorveraBanner = bannerAdJson.boolWithPathString("lorvera", enableLorveraBanner);
                enableGoogleBanner = bannerAdJson.boolWithPathString("google", enableGoogleBanner);
                enableGoogleBannerDFP = bannerAdJson.boolWithPathString("google_dfp", enableGoogleBannerDFP);
                enableHKMovieBanner = bannerAdJson.boolWithPathString("hkmovie",enableHKMovieBanner);
                // The hkmovie link fields are declared below the constructor, but Java runs all
                // field initializers before the constructor body, so their defaults are already
                // set when passed as fallbacks here.
                hkmovieApp = bannerAdJson.stringWithPathString("hkmovie_app",hkmovieApp);
                hkmovieWeb = bannerAdJson.stringWithPathString("hkmovie_web",hkmovieWeb);
            }

            if (popupAdJson != null) {
                enableLorveraPopup = popupAdJson.boolWithPathString("lorvera", enableLorveraPopup);
                enableGooglePopup = popupAdJson.boolWithPathString("google", enableGooglePopup);
                popupFrequency = popupAdJson.integerWithPathString("freq", popupFrequency);

                //A negative frequency is clamped to zero
                if (popupFrequency < 0) popupFrequency = 0;
            }
        }
    }

    public String hkmovieApp = "hkmovie://home";
    public String hkmovieWeb = "http://hkmovie6.com/web/showing";

    public static TmbAdConfig adConfigWithJson( TmbJSON adJson ){
        return new TmbAdConfig( adJson );
    }
}

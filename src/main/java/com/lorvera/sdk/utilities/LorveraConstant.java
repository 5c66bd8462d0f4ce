/*
 * Declares SDK-wide enums and public static settings. The boolean flags are not final, so any code
 * can change them at runtime and every later reader sees the new value.
 */
package com.lorvera.sdk.utilities;

/**
 * Shared flags, enums and URL marker lists. LorveraClickHandler reads the lists once into its own
 * static fields.
 */
public class LorveraConstant {

    public static boolean DEBUGGING = false;

    public static boolean showSurveyWhenFirstLaunch = false;

    public static enum LorveraBannerType {
        LORVERA_BANNER_TYPE_BANNER,
        LORVERA_BANNER_TYPE_POPUP,
        LORVERA_BANNER_TYPE_SURVEY
    }

    public static enum LorveraBannerCampaignType {
        LORVERA_CAMPAIGN_TYPE_IMAGE,
        LORVERA_CAMPAIGN_TYPE_HTML,
        LORVERA_CAMPAIGN_TYPE_VIDEO,
        LORVERA_CAMPAIGN_TYPE_MRAID,
        LORVERA_CAMPAIGN_TYPE_UNKNOWN
    }

    /**
     * Result type of LorveraClickHandler.getLorveraWebRequestActionType. ERROR is returned when no
     * predicate matches.
     */
    public static enum LorveraWebRequestActionType {
        LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR,
        LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK,
        LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK,
        LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK,
        LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK,
        LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK,
        LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK,
        LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK,
        LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK,
        LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK,
        LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION,
        LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION,
        LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK
    }
    
    /**
     * Arrays are mutable despite being final. Changing an element changes what every classifier in
     * LorveraClickHandler matches.
     */
    public final static String[] directLoadList = new String[]{"http://","https://"};
    /**
     * File extensions tested against the URL with its query and fragment removed, so a.mp4?x=1
     * counts as video.
     */
    public final static String[] newIntentLoadList = new String[]{".mp4", ".3gp"};
    public final static String[] androidHandleList = new String[]{"tel:", "sms:", "market:"};
    /**
     * Both spellings, with and without the colon, are accepted. openExternalBrowser strips
     * whichever one matched before opening.
     */
    public final static String[] externalURLprefixList = new String[]{"http://external://", "http://external//"};
    /**
     * A URL ending in this suffix is classed as external before the video test runs, and
     * openExternalBrowser removes the suffix before opening.
     */
    public final static String[] externalURLSuffixList = new String[]{"#.mp4"};
    /**
     * cropInternalPrefix removes these to get the internal target, trying the colon form first.
     */
    public final static String[] internalURLprefixList = new String[]{"http://internal://", "http://internal//"};

    public static boolean MRAID_SUPPORTED_FEATURES_CALENDAR = true;
    public static boolean MRAID_SUPPORTED_FEATURES_INLINEVIDEO = true;
    public static boolean MRAID_SUPPORTED_FEATURES_SMS = true;
    public static boolean MRAID_SUPPORTED_FEATURES_STOREPICTURE = false;
    public static boolean MRAID_SUPPORTED_FEATURES_TEL = true;


    public enum LorveraBannerStatus {
        LORVERA_STATUS_INIT,
        LORVERA_STATUS_LOADING,
        LORVERA_STATUS_LOADED
    }

    public enum LorveraBannerAPIType {
        LORVERA_BANNER_API_AD_SERVE,
        LORVERA_BANNER_API_SETTINGS,
        LORVERA_BANNER_API_UNKNOWN
    }
}

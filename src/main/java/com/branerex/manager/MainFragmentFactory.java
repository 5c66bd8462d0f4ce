/*
 * Turns a TmbPack into the Fragment that shows it, choosing by the pack's TmbUrl. For app urls
 * with a native screen, a switch sends each screen to a helper. Most helpers use the pack's
 * contentObj when it holds the expected model type, and otherwise build from the url's query map
 * and the pack's title. Other urls are routed by tel or mailto scheme or to the image viewer, and
 * anything left with an original uri opens in a web view. The login helper resolves its redirect
 * by calling this dispatcher again.
 */
package com.branerex.manager;

import android.app.Activity;
import android.content.res.Resources;
import androidx.fragment.app.Fragment;

import com.branerex.activity.TmbActivity;
import com.branerex.common.TmbApp;
import com.branerex.factory.FragmentFactory;
import com.branerex.foundation.R;
import com.branerex.fragment.ImageViewerFragment;
import com.branerex.fragment.TmbBlogListFragment;
import com.branerex.fragment.TmbBookmarkedSearchFragment;
import com.branerex.fragment.TmbContactFragment;
import com.branerex.fragment.TmbDigestFragment;
import com.branerex.fragment.TmbEventDetailTicketingFragment;
import com.branerex.fragment.TmbHomeFragment;
import com.branerex.fragment.TmbInterestFragment;
import com.branerex.fragment.TmbLangSettingFragment;
import com.branerex.fragment.TmbLoginFragment;
import com.branerex.fragment.TmbMessageFragment;
import com.branerex.fragment.TmbMoreFragment;
import com.branerex.fragment.TmbPageListFragment;
import com.branerex.fragment.TmbQrScanFragment;
import com.branerex.fragment.TmbRegionFragment;
import com.branerex.fragment.TmbReportFragment;
import com.branerex.fragment.TmbSearchFragment;
import com.branerex.fragment.TmbSettingFragment;
import com.branerex.fragment.TmbSettingMoreFragment;
import com.branerex.fragment.TmbTixGroupFragment;
import com.branerex.fragment.dummy.TmbMailFragment;
import com.branerex.fragment.dummy.TmbTelFragment;
import com.branerex.fragment.request.TmbBlogDetailFragment;
import com.branerex.fragment.request.TmbEventDetailFragment;
import com.branerex.fragment.request.TmbLocDetailFragment;
import com.branerex.fragment.request.TmbPageDetailFragment;
import com.branerex.fragment.request.TmbTicketingCatFragment;
import com.branerex.fragment.result.TmbRelatedEventResultFragment;
import com.branerex.fragment.result.TmbTitleResultFragment;
import com.branerex.fragment.tab.TmbBookmarkTabFragment;
import com.branerex.fragment.tab.TmbDateTabFragment;
import com.branerex.fragment.tab.TmbFeatureTabFragment;
import com.branerex.fragment.tab.TmbPushTabFragment;
import com.branerex.fragment.tab.TmbSearchTabFragment;
import com.branerex.fragment.tab.TmbTicketingTabFragment;
import com.branerex.fragment.web.WebViewFragment;
import com.branerex.model.TmbPack;
import com.branerex.model.TmbPeriod;
import com.branerex.enums.WebViewFragmentMode;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbServer;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbCover;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbReport;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.util.GPS;
import com.branerex.util.TmbLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Holds no state apart from the logger; every method is static, and the one instance method only
 * adapts the FragmentFactory interface.
 */
public class MainFragmentFactory implements FragmentFactory {

    private static final TmbLogger sLogger = TmbLogger.getInstance(MainFragmentFactory.class.getSimpleName());

    /**
     * Delegates to the static version, which getFragmentForLogin also calls to resolve redirects,
     * so both paths choose fragments the same way.
     */
    @Override
    public Fragment getFragmentWithPack(TmbPack pack) {
        return getFragmentWithPackStatic(pack);
    }

    public static Fragment getFragmentWithPackStatic(TmbPack pack) {
        sLogger.debug("getFragmentWithPack()");

        // Stays null until a branch assigns it; the fallback check at the end uses that to detect
        // the unmatched case.
        Fragment fragment = null;
        TmbUrl tmbUrl = pack.url;
        // Both conditions are needed: an app url whose nativeScreen is null skips the switch and
        // goes to the scheme checks below.
        if(tmbUrl.isTmb && tmbUrl.nativeScreen != null) {
            switch (tmbUrl.nativeScreen) {
                case BLOG:
                    fragment = getFragmentForBlog(pack);
                    break;
                case BOOKMARK:
                    fragment = getFragmentForBookmark(pack);
                    break;
                case CONTACT:
                    fragment = getFragmentForContact(pack);
                    break;
                case EVENT:
                    fragment = getFragmentForEventDetail(pack);
                    break;
                case EVENT_TIX:
                    fragment = getFragmentForEventTix(pack);
                    break;
                // FEATURE, FRESH and POP share the feature tab fragment, which receives only the
                // url, so anything that tells them apart must come from the url.
                case FEATURE:
                    fragment = getFragmentForFeature(pack);
                    break;
                case FRESH:
                    fragment = getFragmentForFeature(pack);
                    break;
                case HOME:
                    fragment = getFragmentForHome(pack);
                    break;
                case INTEREST:
                    fragment = getFragmentForInterest(pack);
                    break;
                case LANG:
                    fragment = getFragmentForLang(pack);
                    break;
                case LOGIN:
                    fragment = getFragmentForLogin(pack);
                    break;
                case MAIL:
                    fragment = getFragmentForMail(pack);
                    break;
                case MORE:
                    fragment = getFragmentForMore(pack);
                    break;
                case PAGE:
                    fragment = getFragmentForPage(pack);
                    break;
                case PIC:
                    fragment = getFragmentForPic(pack);
                    break;
                case POP:
                    fragment = getFragmentForFeature(pack);
                    break;
                case PUSH:
                    fragment = getFragmentForPush(pack);
                    break;
                case RELATE:
                    fragment = getFragmentForRelated(pack);
                    break;
                case SEARCH:
                    fragment = getFragmentForResult(pack);
                    break;
                // SEARCH_ADVANCE and SEARCH_BASIC both open the search form; SEARCH above opens
                // the results instead.
                case SEARCH_ADVANCE:
                    fragment = getFragmentForSearch(pack);
                    break;
                case SEARCH_BASIC:
                    fragment = getFragmentForSearch(pack);
                    break;
                case SETTING:
                    fragment = getFragmentForSetting(pack);
                    break;
                case TICKETING:
                    fragment = getFragmentForTicketing(pack);
                    break;
                case TIX:
                    fragment = getFragmentForTix(pack);
                    break;
                case WALL:
                    fragment = getFragmentForWall(pack);
                    break;
                case WEB:
                    fragment = getFragmentForWeb(pack);
                    break;
                case LOC:
                    fragment = getFragmentForLoc(pack);
                    break;
                // These screens build their fragment inline from the url alone, or from nothing
                // for QR_SCAN, without reading contentObj or title.
                case DIGEST:
                    fragment = TmbDigestFragment.fragmentWithTmbUrl(pack.url);
                    break;
                case REPORT:
                    fragment = getFragmentForReport(pack);
                    break;
                case REGION:
                    fragment = TmbRegionFragment.fragmentWithTmbUrl(pack.url);
                    break;
                case QR_SCAN:
                    fragment = TmbQrScanFragment.fragmentWithNothing();
                    break;
                case SETTING_MORE:
                    fragment = TmbSettingMoreFragment.fragmentWithTmbUrl(pack.url);
                    break;
                // Saved searches and search history are two tabs of one screen.
                case SEARCH_FAV:
                case SEARCH_HISTORY:
                    fragment = TmbBookmarkedSearchFragment.fragmentWithNothing();
                    break;
            }
        } else if (tmbUrl.originalUri != null) {
            // getScheme() returns null for a relative uri, hence the null checks before equals.
            if (tmbUrl.originalUri.getScheme() != null && tmbUrl.originalUri.getScheme().equals("tel")) {
                fragment = getFragmentForTel(pack);
            } else if (tmbUrl.originalUri.getScheme() != null && tmbUrl.originalUri.getScheme().equals("mailto")) {
                fragment = getFragmentForMail(pack);
            } else if (tmbUrl.nativeScreen == TmbUrl.Screen.PIC) {
                fragment = getFragmentForPic(pack);
            }
        }
        if (fragment == null && tmbUrl.originalUri != null && !tmbUrl.originalUrlString.startsWith("tmb://web")) {
            fragment = getFragmentForWeb(pack);
        }
        return fragment;
    }

    private static Fragment getFragmentForBlog(TmbPack pack) {
        sLogger.debug("getFragmentForBlog()");
        Fragment fragment;
        // A loaded TmbBlog takes priority over the url, and its detail is built from the object
        // alone.
        if (pack.contentObj instanceof TmbBlog) {
            fragment = TmbBlogDetailFragment.fragmentWithBlog((TmbBlog) pack.contentObj);
        } else if (!pack.url.getQueryMap().containsKey("bid")) {
            // Without a blog id the blog screen is the list of blogs.
            fragment = TmbBlogListFragment.fragmentWithTmbUrlAndTitle(pack.url);
        } else {
            fragment = TmbBlogDetailFragment.fragmentWithTmbUrlAndTitle(pack.url, pack.title);
        }
        return fragment;
    }

    private static Fragment getFragmentForBookmark(TmbPack pack) {
        sLogger.debug("getFragmentForBookmark()");
        return TmbBookmarkTabFragment.fragmentWithTmbUrl(pack.url);
    }

    private static Fragment getFragmentForContact(TmbPack pack) {
        sLogger.debug("getFragmentForContact()");
        Fragment fragment = TmbContactFragment.fragmentWithTmbUrl(pack.url);
        return fragment;
    }

    private static Fragment getFragmentForFeature(TmbPack pack) {
        sLogger.debug("getFragmentForFeature()");
        Fragment fragment = TmbFeatureTabFragment.fragmentWithTmbUrl(pack.url);
        return fragment;
    }

    private static Fragment getFragmentForPush(TmbPack pack) {
        sLogger.debug("getFragmentForPush()");
        Fragment fragment;

        // A tid parameter selects the push tab; without it the push screen falls back to the
        // feature tab.
        if (pack.url.getQueryMap().containsKey("tid")) {
            fragment = TmbPushTabFragment.fragmentWithTmbUrl(pack.url);
        } else {
            fragment = getFragmentForFeature(pack);
        }

        return fragment;
    }

    private static Fragment getFragmentForHome(TmbPack pack) {
        sLogger.debug("getFragmentForFeature()");
        Fragment fragment;
        // A TmbContactFragment passed as contentObj sends the home screen to a web view of the
        // pack's url; since that object is neither Boolean nor String, the web view gets the flag
        // false.
        if (pack.contentObj instanceof TmbContactFragment) {
            fragment = getFragmentForWeb(pack);
        } else {
            fragment = TmbHomeFragment.fragmentWithTmbUrl(pack.url);
        }
        return fragment;
    }

    private static Fragment getFragmentForRelated(TmbPack pack) {
        sLogger.debug("getFragmentForRelated()");
        Fragment fragment = null;
        Map queryMap = pack.url.getQueryMap();
        // Any of tid, eid or bid loads related events from the url; otherwise a TmbObj in
        // contentObj is used, and with neither the result is null, leaving the dispatcher's web
        // fallback to act when the url has an original uri.
        if (queryMap.containsKey("tid") || queryMap.containsKey("eid") || queryMap.containsKey("bid")) {
            fragment = TmbRelatedEventResultFragment.fragmentWithTmbUrl(pack.url);
        } else if (pack.contentObj instanceof TmbObj) {
            fragment = TmbRelatedEventResultFragment.fragmentWithTmbObj((TmbObj) pack.contentObj);
        }
        return fragment;
    }

    private static Fragment getFragmentForEventDetail(TmbPack pack) {
        sLogger.debug("getFragmentForEventDetail()");
        Fragment fragment;
        // A TmbEvent in contentObj is shown directly; otherwise the detail loads from the url with
        // GPS.NotFound as the location argument.
        if (pack.contentObj instanceof TmbEvent) {
            fragment = TmbEventDetailFragment.fragmentWithEvent((TmbEvent) pack.contentObj);
        } else {
            fragment = TmbEventDetailFragment.fragmentWithTmbUrlAndTitle(pack.url, pack.title, GPS.NotFound);
        }
        return fragment;
    }

    /**
     * Expects contentObj to be another TmbPack whose own contentObj is an ArrayList of TmbPeriod;
     * the inner pack's url, not the outer one, reaches the ticketing fragment, and any other shape
     * makes the casts throw.
     */
    private static Fragment getFragmentForEventTix(TmbPack pack) {
        TmbPack realPack = (TmbPack) pack.contentObj;
        ArrayList<TmbPeriod> periods = (ArrayList<TmbPeriod>) realPack.contentObj;
        return TmbEventDetailTicketingFragment.fragmentWithTmbUrlAndPeriods(realPack.url, periods);
    }

    private static Fragment getFragmentForInterest(TmbPack pack) {
        sLogger.debug("getFragmentForInterest()");
        Fragment fragment = TmbInterestFragment.fragmentWithTmbUrl(pack.url);
        return fragment;
    }

    private static Fragment getFragmentForLang(TmbPack pack) {
        sLogger.debug("getFragmentForLang()");
        Fragment fragment = TmbLangSettingFragment.fragmentWithTmbUrl(pack.url);
        return fragment;
    }

    private static Fragment getFragmentForLogin(TmbPack pack) {
        sLogger.debug("getFragmentForLogin()");
        Fragment redirectFragment = null;
        // The optional url query parameter names the screen to open after login; the cast requires
        // that value to be a String.
        String redirectPath = (String) pack.url.getQueryMap().get("url");
        if (redirectPath != null && !redirectPath.isEmpty()) {
            sLogger.debug("redirectPath: %s", redirectPath);
            // Resolved through the same dispatcher, so the redirect can be any screen the factory
            // handles.
            TmbPack redirectPack = TmbPack.initWithTmbUrl(new TmbUrl(redirectPath));
            redirectFragment = getFragmentWithPackStatic(redirectPack);
        }

        // With a TmbActivity current, a signed-in user and a resolved redirect, the redirect
        // fragment is returned as is; otherwise the login fragment is returned. Without a
        // TmbActivity the redirect is dropped.
        Activity activity = TmbApp.get().getCurrentActivity();
        if (activity instanceof TmbActivity) {
            TmbActivity tmbActivity = (TmbActivity) activity;
            TmbUsr tmbUsr = TmbUsr.usrPublic(activity);
            // Example: with no user, a resolved redirect is parked in postLoginFragment and login
            // is shown; with a user but no url parameter, login is shown as well.
            if (tmbUsr == null || redirectFragment == null) {
                if (redirectFragment != null) {
                    tmbActivity.postLoginFragment = redirectFragment;
                }
                redirectFragment = TmbLoginFragment.fragmentWithTmbUrl(pack.url);
            }
        } else {
            redirectFragment = TmbLoginFragment.fragmentWithTmbUrl(pack.url);
        }

        return redirectFragment;
    }

    private static Fragment getFragmentForTicketing(TmbPack pack) {
        sLogger.debug("getFragmentForTicketing()");
        Fragment fragment = null;
        Map queryMap = pack.url.getQueryMap();
        // A tid or q parameter opens the ticketing tab, and without either the category fragment
        // is shown; in the tab branch contentObj is cast to TmbCover, so it must be null or a
        // cover, whose txt then becomes the title.
        if (queryMap.containsKey("tid") || queryMap.containsKey("q")) {
            TmbCover cover = (TmbCover)pack.contentObj;
            if (cover != null) {
                fragment = TmbTicketingTabFragment.fragmentWithTmbUrlAndTitle(pack.url, cover.txt);
            } else {
                fragment = TmbTicketingTabFragment.fragmentWithTmbUrl(pack.url);
            }
        } else {
            fragment = TmbTicketingCatFragment.fragmentWithTmbUrl(pack.url);
        }
        return fragment;
    }

    private static Fragment getFragmentForTix(TmbPack pack) {
        sLogger.debug("getFragmentForTix()");
        Fragment fragment = TmbTixGroupFragment.fragmentWithTmbUrl(pack.url);
        return fragment;
    }

    private static Fragment getFragmentForPic(TmbPack pack) {
        sLogger.debug("getFragmentForPic()");
        ImageViewerFragment fragment;
        // Every branch rebuilds the url from its absolute string via TmbServer.getAbsUrlString;
        // only the title differs: the event's name, the cover's txt, or the pack's title.
        if (pack.contentObj instanceof TmbEvent) {
            TmbEvent event = (TmbEvent) pack.contentObj;
            fragment = ImageViewerFragment.fragmentWithTmbUrlAndTitle(new TmbUrl(TmbServer.getAbsUrlString(pack.url.getAbsUrlString())), event.name);
        } else if (pack.contentObj instanceof TmbCover) {
            TmbCover cover = (TmbCover) pack.contentObj;
            fragment = ImageViewerFragment.fragmentWithTmbUrlAndTitle(new TmbUrl(TmbServer.getAbsUrlString(pack.url.getAbsUrlString())), cover.txt);
        } else {
            fragment = ImageViewerFragment.fragmentWithTmbUrlAndTitle(new TmbUrl(TmbServer.getAbsUrlString(pack.url.getAbsUrlString())), pack.title);
        }
        return fragment;
    }

    private static Fragment getFragmentForResult(TmbPack pack) {
        sLogger.debug("getFragmentForSearch()");
        Fragment fragment;
        // tid is checked first, so a url carrying it becomes a search tab whatever contentObj
        // holds.
        if (pack.url.getQueryMap().containsKey("tid")) {
            fragment = TmbSearchTabFragment.fragmentWithTmbUrlAndTitle(pack.url, pack.title);
        } else if (pack.contentObj instanceof Date) {
            fragment = TmbDateTabFragment.fragmentWithTmbUrl(pack.url);
        } else if (pack.contentObj instanceof TmbSearch) {
            // Only the TmbSearch path passes the pack's isShowHKMovie, isShowFav and
            // isDigestPanelShow flags; the other title paths pass false for all.
            fragment = TmbTitleResultFragment.fragmentWithTmbSearch((TmbSearch) pack.contentObj, pack.title, pack.isShowHKMovie, pack.isShowFav, pack.isDigestPanelShow);
        } else if (pack.contentObj instanceof TmbCover) {
            TmbCover cover =(TmbCover) pack.contentObj;
            // The cover's txt replaces the pack's title.
            fragment = TmbTitleResultFragment.fragmentWithTmbUrlAndTitle(pack.url, cover.txt, false, false, false);
        } else {
            fragment = TmbTitleResultFragment.fragmentWithTmbUrlAndTitle(pack.url, pack.title, false, false, false);
        }
        return fragment;
    }

    private static Fragment getFragmentForSearch(TmbPack pack) {
        sLogger.debug("getFragmentForSearch()");
        Fragment fragment = TmbSearchFragment.fragmentWithTmbUrl(pack.url);
        return fragment;
    }

    private static Fragment getFragmentForSetting(TmbPack pack) {
        sLogger.debug("getFragmentForSetting()");
        Fragment fragment = TmbSettingFragment.fragmentWithTmbUrl(pack.url);
        return fragment;
    }

    private static Fragment getFragmentForTel(TmbPack pack) {
        // Reached only from the tel scheme branch, with the whole url passed on.
        return TmbTelFragment.fragmentWithTmbUrl(pack.url);
    }

    private static Fragment getFragmentForMail(TmbPack pack) {
        // For an event, subject and body come from the event's name and link; the pack's title
        // and contentObj are set to the same values.
        String subject = pack.title;
        // Outside the event case the body is empty and the subject is just the pack's title.
        String body = "";
        Resources res = TmbApp.get().getResources();
        if (pack.contentObj instanceof TmbEvent) {
            TmbEvent event = (TmbEvent) pack.contentObj;
            // Example: an event named "Expo" gives the subject "Expo - " followed by the tmb_event
            // string resource, and its canonical link as body.
            subject = event.name + " - " + res.getString(R.string.tmb_event);
            body = event.getCanonUrlString();
            pack.title = subject;
            // After this, passing the same pack to getFragmentForWeb would take the String branch
            // and render the link text as HTML.
            pack.contentObj = body;
        }
        Fragment fragment = TmbMailFragment.fragmentWithTmbUrlAndContent(pack.url, subject, body);
        return fragment;
    }

    private static Fragment getFragmentForPage(TmbPack pack) {
        sLogger.debug("getFragmentForPage()");
        Fragment fragment;
        // A TmbUsr in contentObj opens that user's page directly; otherwise tid selects a page
        // detail by url and title, and without tid the page list is shown.
        if (pack.contentObj instanceof TmbUsr) {
            fragment = TmbPageDetailFragment.fragmentWithTmbUsr((TmbUsr) pack.contentObj);
        } else {
            Map qm = pack.url.getQueryMap();
            if (qm.containsKey("tid")) {
                fragment = TmbPageDetailFragment.fragmentWithTmbUrlAndTitle(pack.url, pack.title);

            } else {
                fragment = TmbPageListFragment.fragmentWithTmbUrl(pack.url);
            }
        }
        return fragment;

    }

    private static Fragment getFragmentForLoc(TmbPack pack) {
        sLogger.debug("getFragmentForLoc()");
        Fragment fragment;
        // A TmbLoc in contentObj is shown directly; otherwise the detail loads from the url with
        // GPS.NotFound as the location argument.
        if (pack.contentObj instanceof TmbLoc) {
            fragment = TmbLocDetailFragment.fragmentWithLoc((TmbLoc) pack.contentObj);
        } else {
            fragment = TmbLocDetailFragment.fragmentWithTmbUrlAndTitle(pack.url, pack.title, GPS.NotFound);
        }
        return fragment;
    }

    /**
     * The report made by TmbObjClick.report travels as contentObj; the fragment reads it from its
     * arguments under KEY_Object.
     */
    private static Fragment getFragmentForReport(TmbPack pack) {
        sLogger.debug("getFragmentForReport()");
        TmbReportFragment fragment = TmbReportFragment.fragmentWithTmbUrl(pack.url);
        // Adding the report requires getArguments() to be non-null; without a TmbReport the
        // fragment gets only the url.
        if (pack.contentObj instanceof TmbReport) {
            fragment.getArguments().putSerializable(TmbReportFragment.KEY_Object, (TmbReport) pack.contentObj);
        }
        return fragment;
    }

    private static Fragment getFragmentForMore(TmbPack pack) {
        Fragment fragment = TmbMoreFragment.fragmentWithTmbUrl(pack.url);
        return fragment;
    }

    private static Fragment getFragmentForWall(TmbPack pack) {
        sLogger.debug("getFragmentForWall()");
        Fragment fragment;
        // TmbObj is tested before TmbCover, so an object that is both takes the first branch; with
        // neither, the message fragment gets a null cover.
        if (pack.contentObj instanceof TmbObj) {
            fragment = TmbMessageFragment.fragmentWithTmbObj(pack.url, (TmbObj) pack.contentObj);
        } else if (pack.contentObj instanceof TmbCover) {
            fragment = TmbMessageFragment.fragmentWithTmbUrlAndCover(pack.url, (TmbCover) pack.contentObj);
        } else {
            fragment = TmbMessageFragment.fragmentWithTmbUrlAndCover(pack.url, null);
        }
        return fragment;
    }

    private static Fragment getFragmentForWeb(TmbPack pack) {
        sLogger.debug("getFragmentForWeb()");
        Fragment fragment;
        // contentObj picks the mode: a Boolean is passed as the page's flag, a String is loaded as
        // HTML together with the url's absolute string, and anything else loads the url with the
        // flag false.
        if (pack.contentObj instanceof Boolean) {
            fragment = WebViewFragment.fragmentWithUrlAndTitle(pack.url, pack.title, (Boolean) pack.contentObj, WebViewFragmentMode.NORMAL);
        } else if(pack.contentObj instanceof String) {
            fragment = WebViewFragment.fragmentWithHtml((String) pack.contentObj, pack.url.getAbsUrlString(), WebViewFragmentMode.NORMAL);
        } else {
            fragment = WebViewFragment.fragmentWithUrlAndTitle(pack.url, pack.title, false, WebViewFragmentMode.NORMAL);
        }
        return fragment;
    }


}

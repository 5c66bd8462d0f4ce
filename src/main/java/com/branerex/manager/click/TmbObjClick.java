/*
 * Turns user taps on content items (blogs, events, users, locations, digests, categories) into
 * navigation, server requests and analytics events. Most navigation methods build a TmbUrl or
 * TmbPack and pass it to TmbScreenManager, while search-style actions hand a TmbSearch to
 * TmbMainScreenManager. Like, dislike and bookmark pick the id key from the object's runtime type
 * and send a request through a new TmbConnection. Like, bookmark and share also raise the rating
 * manager's positive-action count before the request. UI-bound actions read
 * BaseActivity.sCurrentActivity and do nothing when it is null.
 */
package com.branerex.manager.click;

import android.content.DialogInterface;
import android.net.Uri;

import com.branerex.activity.BaseActivity;
import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.helper.TmbShareHelper;
import com.branerex.manager.TmbMainScreenManager;
import com.branerex.manager.TmbRatingManager;
import com.branerex.manager.TmbScreenManager;
import com.branerex.manager.network.TmbConnection;
import com.branerex.manager.network.TmbGATracker;
import com.branerex.manager.share.EmailShare;
import com.branerex.model.TmbCat;
import com.branerex.model.TmbPack;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbServer;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbDigest;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbReport;
import com.branerex.model.obj.TmbUsr;
import com.branerex.view.ListAlertView;

import java.util.LinkedHashMap;
import java.util.Map;

public class TmbObjClick {

    /**
     * Builds the labels of the contact dialog, and the same labels are the keys of its action map,
     * so an item's text is what finds its Runnable.
     */
    private static final String CONTACT_STRING_FORMAT = "%s: %s";   // field name: field value

    /**
     * Opens the detail screen matching the object's runtime type; objects of other types, or with
     * an empty id, produce no pack and nothing happens.
     */
    public static void viewDetail(TmbObj contentObj) {
        if (contentObj == null) {
            return;
        }

        TmbPack toPack = null;

        // Blogs alone get a hand-built BLOG URL with a bid parameter, and the object is attached
        // to the pack so the target screen has its data.
        if (contentObj instanceof TmbBlog && contentObj.oid.length() > 0) { // view blog detail
            TmbBlog blog = (TmbBlog) contentObj;
            TmbUrl toUrl = new TmbUrl(TmbUrl.Screen.BLOG);
            toUrl.getQueryMap().put("bid", blog.oid);
            toPack = TmbPack.initWithTmbUrl(toUrl, blog.name, null);
            toPack.contentObj = contentObj;
        } else if (contentObj instanceof TmbEvent && contentObj.oid.length() > 0) {  // view event detail
            toPack = TmbPack.initWithEvent((TmbEvent) contentObj);
        } else if (contentObj instanceof TmbUsr && ((TmbUsr) contentObj).tid.length() > 0) {  // view user detail
            toPack = TmbPack.initWithTmbUsr((TmbUsr) contentObj);
        } else if (contentObj instanceof TmbLoc && contentObj.oid.length() > 0) {
            toPack = TmbPack.initWithLoc((TmbLoc) contentObj);
        }

        if (toPack != null) {
            TmbScreenManager.handleTmbPack(toPack, false);
        }
    }

    /**
     * Navigates to a PAGE screen for the author's tid; ref is added for any non-null fromUrl, even
     * an empty one.
     */
    public static void viewUserDetail(TmbObj contentObj, String fromUrl) {
        String tid = getUserDetailTid(contentObj);
        if (tid.length() > 0) { // view user detail
            TmbUrl toUrl = new TmbUrl(TmbUrl.Screen.PAGE);
            toUrl.getQueryMap().put("tid", tid);
            if (fromUrl != null) {
                toUrl.getQueryMap().put("ref", fromUrl);
            }
            TmbScreenManager.handleTmbUrl(toUrl, false);
        }
    }

    /**
     * An empty title falls back to the object's name; no screen opens unless a non-empty banner
     * URL comes back.
     */
    public static void banner(TmbObj contentObj, String title) {
        if (contentObj == null) {
            return ;
        }

        if (title.isEmpty()) {
            title = contentObj.name;
        }

        String bannerUrl = contentObj.bannerImageURL(true);
        if (bannerUrl != null && bannerUrl.length() > 0) {
            TmbScreenManager.handleTmbPack(
                    TmbPack.initWithTmbUrl(new TmbUrl(bannerUrl), title, null),
                false);
        }
    }

    public static void bookmark(TmbObj contentObj, boolean liked, String fromUrl) {
        if (contentObj instanceof TmbEvent && contentObj.oid.length() > 0) {
            // The flag is the state after the tap, so it is negated: a tap that leaves the item
            // not bookmarked removes the bookmark.
            bookmarkEventWithID(contentObj.oid, !liked);
        }

        // Tracked for every call, even when the object is not an event and no bookmark request is
        // sent.
        TmbGATracker.trackEvent("click", "bookmark",
                fromUrl);
    }

    /**
     * Same negation as bookmark: liked false reaches likeTmbObjWithID as isUnlike true. For
     * example, a TmbBlog with oid "b1" and liked true sends ("bid", "b1", false), which also
     * counts a positive action.
     */
    public static void like(TmbObj contentObj, boolean liked, String fromUrl) {
        TmbApp.get();

        if (contentObj instanceof TmbBlog && contentObj.oid.length() > 0) {
            likeTmbObjWithID("bid", contentObj.oid, !liked);
        } else if (contentObj instanceof TmbEvent && contentObj.oid.length() > 0) {
            likeTmbObjWithID("eid", contentObj.oid, !liked);
        } else if (contentObj instanceof TmbUsr && ((TmbUsr) contentObj).tid.length() > 0) {
            likeTmbObjWithID("tid", ((TmbUsr) contentObj).tid, !liked);
        } else if (contentObj instanceof TmbLoc && contentObj.oid.length() > 0) {
            likeTmbObjWithID("lid", contentObj.oid, !liked);
        } else {
            // Objects of other types, or with an empty id, return before tracking, so no analytics
            // event is logged.
            return;
        }

        TmbGATracker.trackEvent("click", "like", fromUrl);
    }

    /**
     * Uses the same key selection as like (bid, eid, tid, lid), but the request goes through
     * dislikeTmbObjWithID, which leaves the rating counter alone.
     */
    public static void dislike(TmbObj contentObj, boolean liked, String fromUrl) {
        TmbApp.get();

        if (contentObj instanceof TmbBlog && contentObj.oid.length() > 0) {
            dislikeTmbObjWithID("bid", contentObj.oid, !liked);
        } else if (contentObj instanceof TmbEvent && contentObj.oid.length() > 0) {
            dislikeTmbObjWithID("eid", contentObj.oid, !liked);
        } else if (contentObj instanceof TmbUsr && ((TmbUsr) contentObj).tid.length() > 0) {
            dislikeTmbObjWithID("tid", ((TmbUsr) contentObj).tid, !liked);
        } else if (contentObj instanceof TmbLoc && contentObj.oid.length() > 0) {
            dislikeTmbObjWithID("lid", contentObj.oid, !liked);
        } else {
            return;
        }

        TmbGATracker.trackEvent("click", "dislike", fromUrl);
    }

    /**
     * Opens the WALL screen with one id parameter chosen by type; any other object returns before
     * navigation.
     */
    public static void comment(TmbObj contentObj, String fromUrl) {
        if (contentObj == null) {
            return;
        }
            TmbUrl toUrl = new TmbUrl(TmbUrl.Screen.WALL);
            if (contentObj instanceof TmbBlog && contentObj.oid.length() > 0) {
                toUrl.getQueryMap().put("bid", contentObj.oid);
            } else if (contentObj instanceof TmbEvent && contentObj.oid.length() > 0) {
                toUrl.getQueryMap().put("eid", contentObj.oid);
            } else if (contentObj instanceof TmbUsr && ((TmbUsr) contentObj).tid.length() > 0) {
                toUrl.getQueryMap().put("tid", ((TmbUsr) contentObj).tid);
            } else if (contentObj instanceof TmbLoc && contentObj.oid.length() > 0) {
                toUrl.getQueryMap().put("lid", contentObj.oid);
            } else {
                return;
            }

            // Unlike viewUserDetail, ref is added here only when fromUrl is non-empty.
            if (fromUrl != null && fromUrl.length() > 0) {
                toUrl.getQueryMap().put("ref", fromUrl);
            }
            // The pack gets an empty title and carries the content object itself.
            TmbPack toPack = TmbPack.initWithTmbUrl(toUrl, "", contentObj);
            TmbScreenManager.handleTmbPack(toPack, false);

    }

    /**
     * The share event is tracked even if shareTmbObj returned early because no activity was
     * current.
     */
    public static void share(TmbObj contentObj, String fromUrl) {
        TmbObjClick.shareTmbObj(contentObj);
        TmbGATracker.trackEvent("click", "share", fromUrl);
    }

    /**
     * Builds a report from the object's server URL and its name, then opens the report screen.
     */
    public static void report(TmbObj contentObj) {
        TmbReport report = new TmbReport(TmbServer.urlWithTmbObj(contentObj), contentObj.name);
        TmbScreenManager.handleTmbPack(TmbPack.initWithReport(report), false);
    }

    public static void contact(final TmbObj tmbObj) {
        final BaseActivity activity = BaseActivity.sCurrentActivity;
        if (activity == null) {
            return ;
        }

        if (tmbObj == null) {
            return ;
        }

        // Checked before building anything, so the dialog never opens with zero choices.
        if (isContactEmpty(tmbObj)) {
            return ;
        }

        boolean hasTel = !tmbObj.tel.trim().isEmpty();
        boolean hasMail = !tmbObj.mail.trim().isEmpty();
        boolean hasUrl = !tmbObj.url.trim().isEmpty();

        // LinkedHashMap keeps insertion order, so the dialog lists call, email and browse in that
        // order, leaving out each one that is blank.
        Map<String, Runnable> contactMethodMap = new LinkedHashMap<>();
        if (hasTel) {
            contactMethodMap.put(String.format(CONTACT_STRING_FORMAT, activity.getString(R.string.opt_call),
                            TmbApp.formatTel(tmbObj.area, tmbObj.tel)),
                    new Runnable() {
                        @Override
                        public void run() {
                            // Dials "+" then area then tel without separators, e.g. area "44" and
                            // tel "123" give "+44123"; the label shows TmbApp.formatTel of the
                            // same parts.
                            TmbApp.startTelActivity(String.format("+%s%s", tmbObj.area, tmbObj.tel));
                        }
                    });
        }
        if (hasMail) {
            contactMethodMap.put(String.format(CONTACT_STRING_FORMAT, activity.getString(R.string.name_email),
                   tmbObj.mail),
                   new Runnable() {
                       @Override
                       public void run() {
                           // The current activity is read again when tapped, since the one
                           // captured when the dialog opened may have changed by then.
                           BaseActivity activity_ = BaseActivity.sCurrentActivity;
                           if (activity_ != null) {
                               EmailShare.shareOnEmail(activity_, tmbObj.mail, "", "");
                           }
                       }
                   });
        }
        if (hasUrl) {
            // The label shows only the URL's host, while the action opens the full URL.
            String domain = Uri.parse(tmbObj.url).getHost();
            contactMethodMap.put(String.format(CONTACT_STRING_FORMAT, activity.getString(R.string.opt_browse), domain),
                    new Runnable() {
                        @Override
                        public void run() {
                            TmbScreenManager.handleUrlString(tmbObj.url, false);
                        }
                    });
        }

        // Freezes the labels into an array in map order, so the index the dialog reports maps back
        // to the label and then to its Runnable.
        final CharSequence[] contactMethods = contactMethodMap.keySet().toArray(
                new CharSequence[contactMethodMap.size()]);

        ListAlertView.showItems(activity, contactMethods,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        contactMethodMap.get(contactMethods[which]).run();
                    }
                }, activity.getString(R.string.opt_cancel), null);
    }

    /**
     * Opens the RELATE screen for blogs and events with a non-empty oid; any other object is
     * ignored.
     */
    public static void relatedEvent(TmbObj contentObj) {
        if (contentObj == null || contentObj.oid.length() == 0) {
            return;
        }

        TmbPack toPack = null;
        if (contentObj instanceof TmbBlog) {
            toPack = TmbPack.initWithBlog((TmbBlog) contentObj, TmbUrl.Screen.RELATE);
        } else if (contentObj instanceof TmbEvent) {
            toPack = TmbPack.initWithEvent((TmbEvent) contentObj, TmbUrl.Screen.RELATE);
        }

        if (toPack != null) {
            TmbScreenManager.handleTmbPack(toPack, false);
        }
    }

    public static void blog() {
        TmbScreenManager.handleTmbPack(TmbPack.initWithScreen(TmbUrl.Screen.BLOG), false);
    }

    /**
     * Searches around the digest's coordinates with its radius truncated to an int; the three
     * digest methods differ only in the third argument.
     */
    public static void digestEvents(TmbObj contentObj) {
        TmbDigest digest = (TmbDigest) contentObj;
        TmbSearch search = TmbSearch.searchLocation(digest.ll, digest.r.intValue(), "0");
        TmbMainScreenManager.handleTmbSearch(search, false);
    }

    public static void digestLocs(TmbObj contentObj) {
        TmbDigest digest = (TmbDigest) contentObj;
        TmbSearch search = TmbSearch.searchLocation(digest.ll, digest.r.intValue(), "1");
        TmbMainScreenManager.handleTmbSearch(search, false);
    }

    public static void digestLocsResta(TmbObj contentObj) {
        TmbDigest digest = (TmbDigest) contentObj;
        TmbSearch search = TmbSearch.searchLocation(digest.ll, digest.r.intValue(), "2");
        TmbMainScreenManager.handleTmbSearch(search, false);
    }

    /**
     * The category alone is checked with isOkForSearch before region, city and ref are added, and
     * a failing check ends the call without navigation.
     */
    public static void cat(TmbObj contentObj, TmbCat cat, String fromUrl) {
        if (cat == null) {
            return;
        }

        TmbSearch search = new TmbSearch();
        search.setCategory(cat);

        if (!search.isOkForSearch()) {
            return;
        }

        // Region and city come from the object when one is given; a null object still gives a
        // category search without them.
        if (contentObj != null) {
            search.getQueryMap().put("rg", contentObj.rg);
            search.getQueryMap().put("city", contentObj.city);
        }

        if (fromUrl != null && fromUrl.length() > 0) {
            search.getQueryMap().put("ref", fromUrl);
        }

        TmbMainScreenManager.handleTmbSearch(search, false);
    }

    /**
     * Returns the author tid for blogs and events and "" for anything else, null included, since
     * instanceof is false for null; callers treat "" as no user.
     */
    public static String getUserDetailTid(TmbObj contentObj) {
        String tid = "";

        if (contentObj instanceof TmbBlog) {
            tid = contentObj.utid;
        } else if (contentObj instanceof TmbEvent) {
            tid = contentObj.utid;
        }
        return tid;
    }

    /**
     * Null counts as empty; otherwise it is empty only when tel, mail and url are all blank after
     * trimming.
     */
    public static boolean isContactEmpty(TmbObj tmbObj) {
        if (tmbObj == null) {
            return true;
        }

        boolean hasTel = !tmbObj.tel.trim().isEmpty();
        boolean hasMail = !tmbObj.mail.trim().isEmpty();
        boolean hasUrl = !tmbObj.url.trim().isEmpty();

        return !hasTel && !hasMail && !hasUrl;
    }

    /**
     * isUnbookmark true removes the bookmark; only adding one counts as a positive action and may
     * show the rating dialog.
     */
    private static void bookmarkEventWithID(String eid, boolean isUnbookmark) {
        // Rating Dialog
        if (!isUnbookmark) {
            TmbRatingManager.increasePositiveActionCount();
            TmbRatingManager.showRatingDialogIfNeed();
        }

        TmbApp app = TmbApp.get();
        // A new connection is made for each request, with the application object as its first
        // argument.
        TmbConnection connection = new TmbConnection(app, null);
        connection.bookmarkEventWithID(eid, isUnbookmark);
    }

    /**
     * Mirrors bookmarkEventWithID: the rating prompt is reached only when a like is being added,
     * and idKey tells the server which id type idValue is.
     */
    private static void likeTmbObjWithID(String idKey, String idValue, boolean isUnlike) {
        // Rating Dialog
        if (!isUnlike) {
            TmbRatingManager.increasePositiveActionCount();
            TmbRatingManager.showRatingDialogIfNeed();
        }

        TmbApp app = TmbApp.get();
        TmbConnection connection = new TmbConnection(app, null);
        connection.likeTmbObjWithID(idKey, idValue, isUnlike);
    }

    /**
     * Sends the dislike or its undo without touching the rating counter.
     */
    private static void dislikeTmbObjWithID(String idKey, String idValue, boolean isUnDislike) {
        TmbApp app = TmbApp.get();
        TmbConnection connection = new TmbConnection(app, null);
        connection.dislikeTmbObjWithID(idKey, idValue, isUnDislike);
    }

    private static void shareTmbObj(TmbObj tmbObj) {
        BaseActivity activity = BaseActivity.sCurrentActivity;
        if (activity == null || tmbObj == null) {
            return;
        }

        // Rating Dialog
        TmbRatingManager.increasePositiveActionCount();
        // The positive action is counted before the share sheet opens, so it is counted even if
        // the user then cancels the share.
        TmbRatingManager.showRatingDialogIfNeed();

        TmbShareHelper.shareTmbObj(activity, tmbObj);
    }
}

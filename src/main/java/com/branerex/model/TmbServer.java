package com.branerex.model;

import com.branerex.common.TmbAppConfig;
import com.branerex.model.obj.TmbBlog;
import com.branerex.model.obj.TmbCity;
import com.branerex.model.obj.TmbEvent;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbObj;
import com.branerex.model.obj.TmbTixGroup;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.util.Lang;

public class TmbServer {

    /**
     * isTmbDomain matches against these two hosts and their subdomains; URL building uses the host
     * from TmbAppConfig instead.
     */
    public static final String TmbPrdServerDomain = "prd-server.example";
    public static final String TmbDevServerDomain = "dev-server.office.example";
    public static final String TmbShtServerDomain = "short-link.example";
    public static final String TmbServerPathApiVersion = "/v1";
    public static final String TmbServerAppDownload = "http://app.prd-server.example/download";
    public static final String TmbServerScheme = "tmb";

    // Paths

    public static final String TmbServerPathEvent = "/event";
    public static final String TmbServerPathBlog = "/blog";
    public static final String TmbServerPathPage = "/page";
    public static final String TmbServerPathWall = "/wall";
    public static final String TmbServerPathFresh = "/fresh";
    public static final String TmbServerPathPop = "/pop";
    public static final String TmbServerPathSearch = "/search";
    public static final String TmbServerPathRecover = "/account_recover";
    public static final String TmbServerPathRelate = "/relate";
    public static final String TmbServerPathRecommend = "/recommend";
    public static final String TmbServerPathTicketing = "/ticketing";
    public static final String TmbServerPathHtmlCart = "/cart.php";
    public static final String TmbServerPathHtmlEvent = "/event.php";
    public static final String TmbServerPathHtmlWall = "/wall.php";
    public static final String TmbServerPathHtmlStock = "/stock.php";
    public static final String TmbServerPathHtmlJoin = "/join.php";
    /**
     * Unlike the other path constants, this one already carries its own query string.
     */
    public static final String TmbServerPathHtmlJoinOrg = "/join.php?org=1";
    public static final String TmbServerPathApiPop = "/api/pop.php";
    public static final String TmbServerPathApiHome = "/api/home.php";
    public static final String TmbServerPathApiBlog = "/api/blog.php";
    public static final String TmbServerPathApiEvent = "/api/event.php";
    public static final String TmbServerPathApiPage = "/api/page.php";
    public static final String TmbServerPathApiFresh = "/api/fresh.php";
    public static final String TmbServerPathApiPush = "/api/recommend.php";
    public static final String TmbServerPathApiLogin = "/api/login.php";
    public static final String TmbServerPathApiLogout = "/api/logout.php";
    public static final String TmbServerPathApiDigest = "/api/digest.php";
    public static final String TmbServerPathApiRefresh = "/api/refresh.php";
    public static final String TmbServerPathApiListComment = "/api/wall.php";
    public static final String TmbServerPathApiAddComment = "/api/msg_add.php";
    public static final String TmbServerPathApiRemoveComment = "/api/msg_remove.php";
    public static final String TmbServerPathApiSearch = "/api/search.php";
    public static final String TmbServerPathApiTix = "/api/tix.php";
    public static final String TmbServerPathApiTimestamp = "/api/ts.php";
    public static final String TmbServerPathApiBookmark = "/api/bookmark.php";
    public static final String TmbServerPathAgentMap = "/agent/map.php";
    public static final String TmbServerPathApiLocation = "/api/location.php";
    public static final String TmbServerPathApiJoin = "/api/join.php";
    public static final String TmbServerPathApiJoinPrivate = "/api/join_prv.php";
    public static final String TmbServerPathApiJoinPush = "/api/join_push.php";
    public static final String TmbServerPathApiSyncTixs = "/api/sync_tix.php";
    public static final String TmbServerPathApiStockDashboard = "/api/stock_dashboard.php";
    public static final String TmbServerPathApiStockManage = "/api/stock_manage.php";
    public static final String TmbServerPathApiRelatedEvent = "/api/relate.php";
    public static final String TmbServerPathApiFlag = "/api/flag.php";
    public static final String TmbServerPathApiReport = "/api/report.php";
    public static final String TmbServerPathApiTicketing = "/api/ticketing.php";

    //
    // Server
    //

    static public String getTmbServerDomain() {
        // Every URL builder below reads the host through here, so changing the configured domain
        // moves all generated links.
        return TmbAppConfig.TmbServerDomain;
    }

    static public String getTmbServerDomainApp(){
        // The app host is the main host with an "app." prefix, e.g. "app.prd-server.example" when
        // the configured domain is "prd-server.example".
        return "app." + getTmbServerDomain();
    }

    static public boolean getTmbServerSecure() {
        return TmbAppConfig.TmbServerSecure;
    }

    static public String getTmbServerDomainPic() {
        // Pictures come from the same host as everything else; urlPicWithPath, and through it ad
        // image links, rely on this.
        return getTmbServerDomain();
    }

    static public String getHttpScheme() {
        return (getTmbServerSecure() ? "https" : "http") + "://";
    }

    static private String getTmbScheme() {
        return "tmb:/";
    }

    //
    // URL
    //

    static public String getAbsUrlString(String url) {
        return getAbsUrlString(url, false, false, false);
    }

    static public String getAbsUrlString(String url, boolean withLang) {
        return getAbsUrlString(url, false, false, withLang);
    }

    /**
     * Shared worker for the public overloads. isTmb selects the custom scheme, and isApp is then
     * ignored; isApp selects the "app." host; withLang appends the current language as a query.
     */
    static private String getAbsUrlString(String url, boolean isTmb, boolean isApp, boolean withLang) {
        // Null or empty input is treated as the site root, so getAbsUrlString(null) gives scheme
        // plus host plus "/".
        url = (url != null && 0 < url.length()) ? url : "/";
        // Anything not starting with "/" counts as already complete, for example a full http link.
        // It is returned untouched, without the language query even when withLang is set.
        if (!url.startsWith("/")) {
            return url;
        }
        url = withLang ? urlStringWithCurrentLang(url) : url;
        return isTmb ? getTmbScheme() + url : getHttpScheme() + (isApp ? getTmbServerDomainApp() : getTmbServerDomain()) + url;
    }

    static public String getAppUrlString(String url) {
        return getAppUrlString(url, false);
    }

    static public String getAppUrlString(String url, boolean withLang) {
        return getAbsUrlString(url, false, true, withLang);
    }

    static public String getTmbUrlString(String url) {
        return getAbsUrlString(url, true, false, false);
    }

    static public boolean isTmbDomain(String domain) {
        return isSameDomain(TmbDevServerDomain, domain) || isSameDomain(TmbPrdServerDomain, domain);
    }
    
    /**
     * Matches an exact host or any subdomain of localDomain; a null on either side gives false.
     */
    static private boolean isSameDomain(String localDomain, String inputDomain) {
        if (localDomain == null || inputDomain == null) {
            return false;
        }
        if (inputDomain.equals(localDomain)) {
            return true;
        }
        // The suffix is checked with a leading dot, so "a.prd-server.example" matches while
        // "xprd-server.example" does not.
        String subDomain = "." + localDomain;
        // The input must be strictly longer than the dotted suffix; ".prd-server.example" alone
        // has equal length and is rejected.
        if (inputDomain.length() <= subDomain.length()) {
            return false;
        } else {
            return subDomain.equals(inputDomain.substring(inputDomain.length() - subDomain.length()));
        }
    }

    static public String urlStringWithCurrentCity(String urlString) {
        TmbCity city = TmbCity.getCurrentCity();
        // Adds two parameters taken from the current city, giving a query like
        // "rg=<rg>&city=<city>"; TmbUrl decides how this joins any existing query.
        return TmbUrl.urlStringWithQuery(urlString, String.format("%s=%s&%s=%s",
                "rg", city.rg,
                "city", city.city));
    }

    static public String currentLang() {
        return Lang.currentLang();
    }

    static public String urlStringWithCurrentLang(String urlString) {
        return TmbUrl.urlStringWithQuery(urlString, "lang=" + currentLang());
    }

    /**
     * Picks the link builder by runtime class: users are linked by tid, the others by oid. A null
     * or any other kind of object gives an empty string. Links are plain http because appUrl is
     * passed as false.
     */
    static public String urlWithTmbObj(TmbObj obj) {
        if (obj instanceof TmbBlog) {
            return urlBlogWithID(obj.oid, false);

        } else if (obj instanceof TmbEvent) {
            return urlEventWithID(obj.oid, false);

        } else if (obj instanceof TmbUsr) {
            return urlPageWithID(((TmbUsr) obj).tid, false);
        } else if (obj instanceof TmbLoc) {
            return urlLocWithID(((TmbLoc) obj).oid, false);
        }
        return "";
    }



    static public String urlWithTixGroup(TmbTixGroup tixGroup) {
        if (tixGroup != null) {
            // The id-name string decides the kind: "eid" gives an event, "bid" a blog and "tid" a
            // page. Any other name, and a null group, fall through to an empty string.
            switch (tixGroup.oid_name) {
                case "eid":
                    return urlEventWithID(tixGroup.oid, false);
                case "bid":
                    return urlBlogWithID(tixGroup.oid, false);
                case "tid":
                    return urlPageWithID(tixGroup.oid, false);
                default:
                    break;
            }
        }
        return "";
    }
    
    static public String urlBlogWithID(String oid, boolean appUrl) {
        return (appUrl ? getHttpScheme() : "http://") + getTmbServerDomain() + TmbUrl.getBlogUrl(oid);
    }

    static public String urlEventWithID(String oid, boolean appUrl) {
        return (appUrl ? getHttpScheme() : "http://") + getTmbServerDomain() + TmbUrl.getEventUrl(oid);
    }

    static public String urlPageWithID(String oid, boolean appUrl) {
        return (appUrl ? getHttpScheme() : "http://") + getTmbServerDomain() + TmbUrl.getPageUrl(oid);
    }

    static public String urlLocMapWithID(String oid, boolean appUrl) {
        return (appUrl ? getHttpScheme() : "http://") + getTmbServerDomain() + TmbUrl.getLocMapUrl(oid);
    }

    static public String urlLocWithID(String oid, boolean appUrl) {
        return (appUrl ? getHttpScheme() : "http://") + getTmbServerDomain() + TmbUrl.getLocUrl(oid);
    }

    static public String urlPicWithPath(String path) {
        // The path is appended exactly as given, with no language query or other processing.
        return getHttpScheme() + getTmbServerDomainPic() + path; // path should start with /
    }

    static public String urlCart() {
        return getHttpScheme() + "m." + getTmbServerDomain() + TmbUrl.getPath(TmbServerPathHtmlCart);
    }

}

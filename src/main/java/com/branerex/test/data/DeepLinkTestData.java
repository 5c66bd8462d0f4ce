/*
 * Holds deep-link URL fixtures and a debug dump of how TmbUrl reads them. urlFragmentMap pairs
 * URLs over http, https and the tmb scheme with a Fragment class or null, and urls lists the URLs
 * to print. printLogForUrls parses each listed URL with TmbUrl and logs its screen path, API path
 * and analytics path as three separate blocks.
 */
package com.branerex.test.data;

import androidx.fragment.app.Fragment;

import com.branerex.fragment.TmbContactFragment;
import com.branerex.fragment.TmbHomeFragment;
import com.branerex.fragment.TmbLangSettingFragment;
import com.branerex.fragment.TmbLoginFragment;
import com.branerex.fragment.TmbMessageFragment;
import com.branerex.fragment.TmbMoreFragment;
import com.branerex.fragment.TmbPageListFragment;
import com.branerex.fragment.TmbSearchFragment;
import com.branerex.fragment.TmbSettingFragment;
import com.branerex.fragment.request.TmbBlogDetailFragment;
import com.branerex.fragment.request.TmbEventDetailFragment;
import com.branerex.fragment.request.TmbPageDetailFragment;
import com.branerex.fragment.request.TmbTicketingCatFragment;
import com.branerex.fragment.result.TmbRelatedEventResultFragment;
import com.branerex.fragment.result.TmbTitleResultFragment;
import com.branerex.fragment.tab.TmbBookmarkTabFragment;
import com.branerex.fragment.tab.TmbFeatureTabFragment;
import com.branerex.fragment.tab.TmbPushTabFragment;
import com.branerex.fragment.tab.TmbSearchTabFragment;
import com.branerex.fragment.tab.TmbTicketingTabFragment;
import com.branerex.fragment.web.WebViewFragment;
import com.branerex.model.TmbUrl;
import com.branerex.util.TmbLogger;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkTestData {

    /**
     * Each block has one line per URL in urls() order, and a null result writes an empty line
     * instead of being skipped, so line n of every block belongs to the same URL and the blocks
     * can be read side by side.
     */
    public static void printLogForUrls() {
        String log = "screen path: \n";

        for (String urlString : urls()) {
            TmbUrl tmbUrl = new TmbUrl(urlString);
            if (tmbUrl.nativeScreen != null) {
                log += tmbUrl.nativeScreen.path + "\n";
            } else {
                log += "\n";
            }
        }

        TmbLogger.defaultDebug(log);

        // log is reset rather than appended to, so each debug call carries only its own block.
        log = "api path: \n";

        for (String urlString : urls()) {
            TmbUrl tmbUrl = new TmbUrl(urlString);
            String apiPath = tmbUrl.getApiPathWithQuery();
            if (apiPath != null) {
                log += apiPath + "\n";
            } else {
                log += "\n";
            }
        }

        TmbLogger.defaultDebug(log);

        log = "ga path: \n";

        for (String urlString : urls()) {
            TmbUrl tmbUrl = new TmbUrl(urlString);
            // The getter runs twice per URL, once for the null check and once for the text, on the
            // same TmbUrl.
            if (tmbUrl.getGAPathWithQueryAndFragment() != null) {
                log += tmbUrl.getGAPathWithQueryAndFragment() + "\n";
            } else {
                log += "\n";
            }
        }

        TmbLogger.defaultDebug(log);
    }

    /**
     * Builds a new HashMap on each call, so each caller gets its own map, but iteration does not
     * follow the put order below. Some keys hold null; get returns null both for those and for
     * URLs that are not keys, so only containsKey tells them apart.
     */
    public static Map<String, Class<? extends Fragment>> urlFragmentMap() {
        Map<String, Class<? extends Fragment>> result = new HashMap<String, Class<? extends Fragment>>();

        // Bare host, trailing slash, /home with or without slash, an rg query, the app, m and xyz
        // subdomains, https, and the tmb scheme with an empty or home path all map to the home
        // fragment.
        result.put("http://eventhub.example", TmbHomeFragment.class);
        result.put("http://eventhub.example/", TmbHomeFragment.class);
        result.put("http://eventhub.example/home", TmbHomeFragment.class);
        result.put("http://eventhub.example/home/", TmbHomeFragment.class);
        result.put("http://eventhub.example/home?rg=hk", TmbHomeFragment.class);
        result.put("http://eventhub.example/home/?rg=hk", TmbHomeFragment.class);
        result.put("http://app.eventhub.example", TmbHomeFragment.class);
        result.put("http://m.eventhub.example", TmbHomeFragment.class);
        result.put("http://xyz.eventhub.example", TmbHomeFragment.class);
        result.put("https://eventhub.example", TmbHomeFragment.class);
        result.put("https://m.eventhub.example/", TmbHomeFragment.class);
        result.put("https://xyz.eventhub.example/home", TmbHomeFragment.class);
        result.put("tmb://", TmbHomeFragment.class);
        result.put("tmb://home", TmbHomeFragment.class);
        result.put("tmb://home/", TmbHomeFragment.class);

        // search_basic and search_advance both map to TmbSearchFragment, while /search with m and
        // c queries maps to the title result fragment whether or not page or rg is added or the
        // path ends in .php.
        result.put("http://eventhub.example/search_basic", TmbSearchFragment.class);
        result.put("http://eventhub.example/search_advance", TmbSearchFragment.class);
        result.put("http://eventhub.example/search?m=f&c=mu", TmbTitleResultFragment.class);
        result.put("http://eventhub.example/search?m=f&c=mu&page=2", TmbTitleResultFragment.class);
        result.put("http://eventhub.example/search?rg=tw&m=f&c=mu", TmbTitleResultFragment.class);
        result.put("https://xyz.eventhub.example/search.php?m=f&c=mu", TmbTitleResultFragment.class);
        result.put("tmb://search.php?m=f&c=mu", TmbTitleResultFragment.class);

        // These three paths without a query map to the feature tab; /recommend with a tid query
        // below maps to TmbPushTabFragment instead.
        result.put("http://eventhub.example/recommend", TmbFeatureTabFragment.class);
        result.put("http://eventhub.example/pop", TmbFeatureTabFragment.class);
        result.put("http://eventhub.example/fresh", TmbFeatureTabFragment.class);

        result.put("http://eventhub.example/bookmark", TmbBookmarkTabFragment.class);
        // /relate with an eid query maps to the related-event result, whereas /event?eid=1 below
        // maps to event detail.
        result.put("http://eventhub.example/relate?eid=1", TmbRelatedEventResultFragment.class);

        // Plain /ticketing maps to the category fragment over http, https and tmb, and with an en,
        // zh-hk or zh-cn segment in front; a tid or q query below switches it to the tab fragment.
        result.put("http://eventhub.example/ticketing", TmbTicketingCatFragment.class);
        result.put("https://eventhub.example/ticketing", TmbTicketingCatFragment.class);
        result.put("tmb://ticketing", TmbTicketingCatFragment.class);
        result.put("http://eventhub.example/en/ticketing", TmbTicketingCatFragment.class);
        result.put("http://eventhub.example/zh-hk/ticketing", TmbTicketingCatFragment.class);
        result.put("http://eventhub.example/zh-cn/ticketing", TmbTicketingCatFragment.class);
        result.put("tmb://en/ticketing", TmbTicketingCatFragment.class);
        result.put("tmb://zh-hk/ticketing", TmbTicketingCatFragment.class);
        result.put("tmb://zh-cn/ticketing", TmbTicketingCatFragment.class);

        // Any tid or q query on /ticketing maps to TmbTicketingTabFragment, for m of o or u, with
        // extra page or rg keys too.
        result.put("http://eventhub.example/ticketing?tid=branerex", TmbTicketingTabFragment.class);
        result.put("http://eventhub.example/ticketing?m=o&tid=branerex", TmbTicketingTabFragment.class);
        result.put("http://eventhub.example/ticketing?m=o&tid=branerex&page=10", TmbTicketingTabFragment.class);
        result.put("http://eventhub.example/ticketing?m=o&tid=branerex&rg=tw", TmbTicketingTabFragment.class);
        result.put("http://eventhub.example/ticketing?m=u&tid=branerex", TmbTicketingTabFragment.class);
        // These q values are stored unencoded in the key, unlike the percent-encoded url values
        // further down.
        result.put("http://eventhub.example/ticketing?m=o&q=演唱會", TmbTicketingTabFragment.class);
        result.put("http://eventhub.example/ticketing?m=u&q=演唱會", TmbTicketingTabFragment.class);
        result.put("http://eventhub.example/ticketing?m=o&q=舞台劇", TmbTicketingTabFragment.class);
        result.put("http://eventhub.example/ticketing?m=u&q=舞台劇", TmbTicketingTabFragment.class);

        // Event detail is reached through three shapes of the same id: a path segment as in
        // /event/1, an eid query on /event or /event/, and an eid query on event.php; a lang
        // query, unrelated query keys or a trailing slash keep the same fragment.
        result.put("http://eventhub.example/event/1", TmbEventDetailFragment.class);
        result.put("http://eventhub.example/event/1?lang=en", TmbEventDetailFragment.class);
        result.put("http://eventhub.example/event/1?lang=zh-hk", TmbEventDetailFragment.class);
        result.put("http://eventhub.example/event/1?lang=zh-cn", TmbEventDetailFragment.class);
        result.put("http://eventhub.example/event/1?ref=test&test=ref", TmbEventDetailFragment.class);
        result.put("http://eventhub.example/event/1/", TmbEventDetailFragment.class);
        result.put("http://eventhub.example/event?eid=1", TmbEventDetailFragment.class);
        result.put("http://eventhub.example/event/?eid=1", TmbEventDetailFragment.class);
        result.put("http://eventhub.example/event.php?eid=1", TmbEventDetailFragment.class);
        // The same forms under the app, m and xyz subdomains, https and the tmb scheme still map
        // to event detail.
        result.put("http://app.eventhub.example/event/1", TmbEventDetailFragment.class);
        result.put("http://m.eventhub.example/event/1", TmbEventDetailFragment.class);
        result.put("http://xyz.eventhub.example/event/1", TmbEventDetailFragment.class);
        result.put("https://eventhub.example/event/1", TmbEventDetailFragment.class);
        result.put("https://xyz.eventhub.example/event.php?eid=1", TmbEventDetailFragment.class);
        result.put("tmb://event/1", TmbEventDetailFragment.class);
        result.put("tmb://event/1/", TmbEventDetailFragment.class);
        result.put("tmb://event?eid=1", TmbEventDetailFragment.class);
        result.put("tmb://event.php?eid=1", TmbEventDetailFragment.class);
        // An en, zh-hk or zh-cn segment before event/1 still maps to event detail, as it does for
        // ticketing above.
        result.put("http://eventhub.example/en/event/1", TmbEventDetailFragment.class);
        result.put("http://eventhub.example/zh-hk/event/1", TmbEventDetailFragment.class);
        result.put("http://eventhub.example/zh-cn/event/1", TmbEventDetailFragment.class);
        result.put("tmb://en/event/1", TmbEventDetailFragment.class);
        result.put("tmb://zh-hk/event/1", TmbEventDetailFragment.class);
        result.put("tmb://zh-cn/event/1", TmbEventDetailFragment.class);

        // /page with no further segment maps to the list fragment even with a q query, while one
        // more segment such as branerex, chasing.culture or urbtix maps to the detail fragment,
        // with or without a trailing slash or a dot in the segment.
        result.put("http://eventhub.example/page", TmbPageListFragment.class);
        result.put("http://eventhub.example/page/", TmbPageListFragment.class);
        result.put("http://eventhub.example/page?q=film", TmbPageListFragment.class);
        result.put("http://eventhub.example/page/?q=film", TmbPageListFragment.class);
        result.put("http://eventhub.example/page/branerex", TmbPageDetailFragment.class);
        result.put("http://eventhub.example/page/branerex/", TmbPageDetailFragment.class);
        result.put("http://eventhub.example/page/chasing.culture", TmbPageDetailFragment.class);
        result.put("http://eventhub.example/page/urbtix", TmbPageDetailFragment.class);
        result.put("https://eventhub.example/page/urbtix", TmbPageDetailFragment.class);
        result.put("tmb://page/urbtix", TmbPageDetailFragment.class);

        // /recommend carrying tid maps to TmbPushTabFragment whether m is absent, f or p, unlike
        // bare /recommend above.
        result.put("http://eventhub.example/recommend?tid=chasing.culture", TmbPushTabFragment.class);
        result.put("http://eventhub.example/recommend?m=f&tid=chasing.culture", TmbPushTabFragment.class);
        result.put("http://eventhub.example/recommend?m=p&tid=chasing.culture", TmbPushTabFragment.class);

        // /search carrying tid maps to TmbSearchTabFragment, whereas /search with c and no tid
        // above maps to the title result fragment.
        result.put("http://eventhub.example/search?m=f&tid=urbtix", TmbSearchTabFragment.class);
        result.put("http://eventhub.example/search?m=p&tid=urbtix", TmbSearchTabFragment.class);

        // /wall maps to the message fragment whether its query holds eid or tid.
        result.put("http://eventhub.example/wall?eid=1", TmbMessageFragment.class);
        result.put("http://eventhub.example/wall?tid=urbtix", TmbMessageFragment.class);

        // /login maps to TmbLoginFragment with or without a percent-encoded url query, over http,
        // https and tmb.
        result.put("http://eventhub.example/login", TmbLoginFragment.class);
        result.put("http://eventhub.example/login?url=%2Fwall%3Ftid%3Durbtix", TmbLoginFragment.class);
        result.put("https://eventhub.example/login?url=%2Fwall%3Ftid%3Durbtix", TmbLoginFragment.class);
        result.put("tmb://login?url=%2Fwall%3Ftid%3Durbtix", TmbLoginFragment.class);

        // Single-segment paths more, contact, setting and lang each map to their own fragment.
        result.put("http://eventhub.example/more", TmbMoreFragment.class);
        result.put("http://eventhub.example/contact", TmbContactFragment.class);
        result.put("http://eventhub.example/setting", TmbSettingFragment.class);
        result.put("http://eventhub.example/lang", TmbLangSettingFragment.class);
        result.put("http://eventhub.example/blog", WebViewFragment.class);
        result.put("http://eventhub.example/blog/826521", TmbBlogDetailFragment.class);
        result.put("http://eventhub.example/location", WebViewFragment.class);
        result.put("http://eventhub.example/location/8500", WebViewFragment.class);
        result.put("http://eventhub.example/map", WebViewFragment.class);
        result.put("tmb://music", WebViewFragment.class);

        // Over http, /web maps to WebViewFragment with or without a url query, and so do other
        // hosts, even yahoo.com with an /event/1 path.
        result.put("http://eventhub.example/web", WebViewFragment.class);
        result.put("http://eventhub.example/web?url=%2Fblog%2F710370", WebViewFragment.class);
        result.put("http://eventhub.example/web?url=http%3A%2F%2Fgoogle.com%2F", WebViewFragment.class);
        result.put("http://google.com", WebViewFragment.class);
        result.put("https://google.com/", WebViewFragment.class);
        result.put("http://yahoo.com/event/1", WebViewFragment.class);
        // The same /web path and queries under the tmb scheme hold null, so for this path the
        // expected value differs by scheme.
        result.put("tmb://web", null);
        result.put("tmb://web?url=%2Fblog%2F710370", null);
        result.put("tmb://web?url=http%3A%2F%2Fgoogle.com%2F", null);

        result.put("http://eventhub.example/xyz", WebViewFragment.class);
        result.put("https://xyz.eventhub.example/xyz", WebViewFragment.class);
        result.put("tmb://xyz", WebViewFragment.class);
        result.put("tmb:///", null);

        return result;
    }

    public static String[] urls() {
        return new String[] {
                "http://listing.example",
                "http://listing.example/event/1",
                "http://listing.example/page/urbtix",
                "http://xyz.listing.example/pop",
                "https://listing.example",

                "http://eventhub.example",
                "http://eventhub.example/",
                "http://eventhub.example/home",
                "http://eventhub.example/home/",
                "http://eventhub.example/home?rg=hk",
                "http://eventhub.example/home/?rg=hk",
                "http://eventhub.example/home/?rg=tw&city=northern",
                "http://eventhub.example/home/?rg=tw&city=",
                "http://app.eventhub.example",
                "http://m.eventhub.example",
                "http://xyz.eventhub.example",
                "https://eventhub.example",
                "https://m.eventhub.example/",
                "https://xyz.eventhub.example/home",
                "tmb://",
                "tmb://home",
                "tmb://home/",

                "http://eventhub.example/search_basic",
                "http://eventhub.example/search_advance",
                "http://eventhub.example/search?m=f&c=mu",
                "http://eventhub.example/search?m=f&c=mu&page=2",
                "http://eventhub.example/search?rg=tw&m=f&c=mu",
                "https://xyz.eventhub.example/search.php?m=f&c=mu",
                "tmb://search.php?m=f&c=mu",
                "tmb://search.php?m=f&c=mu&rg=mo",
                "tmb://search.php?m=f&c=mu&rg=tw&city=",

                "http://eventhub.example/recommend",
                "http://eventhub.example/pop",
                "http://eventhub.example/fresh",

                "http://eventhub.example/bookmark",
                "http://eventhub.example/hk/en/recommend",
                "http://eventhub.example/tw/zh-cn/pop",
                "http://eventhub.example/tw/northern/fresh",
                "http://eventhub.example/relate?eid=1",

                "http://eventhub.example/ticketing",
                "https://eventhub.example/ticketing",
                "tmb://ticketing",
                "http://eventhub.example/en/ticketing",
                "http://eventhub.example/zh-hk/ticketing",
                "http://eventhub.example/zh-cn/ticketing",
                "tmb://en/ticketing",
                "tmb://zh-hk/ticketing",
                "tmb://zh-cn/ticketing",
                "http://eventhub.example/ticketing?tid=branerex",
                "http://eventhub.example/ticketing?m=o&tid=branerex",
                "http://eventhub.example/ticketing?m=o&tid=branerex&page=10",
                "http://eventhub.example/ticketing?m=o&tid=branerex&rg=tw",
                "http://eventhub.example/ticketing?m=u&tid=branerex",
                "http://eventhub.example/ticketing?m=o&q=演唱會",
                "http://eventhub.example/ticketing?m=u&q=演唱會",
                "http://eventhub.example/ticketing?m=o&q=舞台劇",
                "http://eventhub.example/ticketing?m=u&q=舞台劇",

                "http://eventhub.example/event/1",
                "http://eventhub.example/event/1?lang=en",
                "http://eventhub.example/event/1?lang=zh-hk",
                "http://eventhub.example/event/1?lang=zh-cn",
                "http://eventhub.example/event/1?ref=test&test=ref",
                "http://eventhub.example/event/1/",
                "http://eventhub.example/event?eid=1",
                "http://eventhub.example/event/?eid=1",
                "http://eventhub.example/event.php?eid=1",
                "http://app.eventhub.example/event/1",
                "http://m.eventhub.example/event/1",
                "http://xyz.eventhub.example/event/1",
                "https://eventhub.example/event/1",
                "https://xyz.eventhub.example/event.php?eid=1",
                "tmb://event/1",
                "tmb://event/1/",
                "tmb://event?eid=1",
                "tmb://event.php?eid=1",
                "http://eventhub.example/en/event/1",
                "http://eventhub.example/zh-hk/event/1",
                "http://eventhub.example/zh-cn/event/1",
                "tmb://en/event/1",
                "tmb://zh-hk/event/1",
                "tmb://zh-cn/event/1",

                "http://eventhub.example/page",
                "http://eventhub.example/page/",
                "http://eventhub.example/page?q=film",
                "http://eventhub.example/page/?q=film",
                "http://eventhub.example/page/branerex",
                "http://eventhub.example/page/branerex/",
                "http://eventhub.example/page/chasing.culture",
                "http://eventhub.example/page/urbtix",
                "https://eventhub.example/page/urbtix",
                "tmb://page/urbtix",

                "http://eventhub.example/recommend?tid=chasing.culture",
                "http://eventhub.example/recommend?m=f&tid=chasing.culture",
                "http://eventhub.example/recommend?m=p&tid=chasing.culture",

                "http://eventhub.example/search?m=f&tid=urbtix",
                "http://eventhub.example/search?m=p&tid=urbtix",

                "http://eventhub.example/wall?eid=1",
                "http://eventhub.example/wall?tid=urbtix",

                "http://eventhub.example/login",
                "http://eventhub.example/login?url=%2Fwall%3Ftid%3Durbtix",
                "https://eventhub.example/login?url=%2Fwall%3Ftid%3Durbtix",
                "tmb://login?url=%2Fwall%3Ftid%3Durbtix",

                "http://eventhub.example/more",
                "http://eventhub.example/contact",
                "http://eventhub.example/setting",
                "http://eventhub.example/lang",
                "http://eventhub.example/blog",
                "http://eventhub.example/blog/826521",
                "http://eventhub.example/location",
                "http://eventhub.example/location/8500",
                "http://eventhub.example/map",
                "tmb://music",

                "http://google.com",
                "https://google.com/",
                "http://yahoo.com/event/1",
                "http://eventhub.example/web",
                "http://eventhub.example/web?url=%2Fblog%2F710370",
                "http://eventhub.example/web?url=http%3A%2F%2Fgoogle.com%2F",
                "tmb://web",
                "tmb://web?url=%2Fblog%2F710370",
                "tmb://web?url=http%3A%2F%2Fgoogle.com%2F",
                "tmb://web?url=http%3A%2F%2Fgoogle.com%2F",

                "http://eventhub.example/xyz",
                "https://xyz.eventhub.example/xyz",
                "tmb://xyz",
                "tmb:///",
        };
    }
}

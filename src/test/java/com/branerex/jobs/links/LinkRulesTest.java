/*
 * Checks the rules under link routing. TmbUrl reads a link into its screen kind, API path,
 * analytics path and query map, and the installed FragmentFactory turns a pack made from that
 * TmbUrl into a fragment, or into null when the link opens no page. Most tests work only on TmbUrl
 * and the factory, without starting the app. siteLinksFromOtherAppsResolveToTheMainActivity
 * instead asks the package manager which activities accept given links, and the QR test starts the
 * app to open the scanner.
 */
package com.branerex.jobs.links;

import static com.branerex.jobs.links.LinkRoutingTest.site;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import com.branerex.activity.TmbActivity;
import com.branerex.app.AppTestBase;
import com.branerex.common.TmbAppConfig;
import com.branerex.factory.FragmentFactory;
import com.branerex.fragment.TmbQrScanFragment;
import com.branerex.fragment.web.WebViewFragment;
import com.branerex.manager.MainFragmentFactory;
import com.branerex.model.TmbPack;
import com.branerex.model.TmbServer;
import com.branerex.model.TmbUrl;
import com.branerex.model.TmbUrl.Screen;
import com.branerex.test.data.DeepLinkTestData;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules job 3 rests on: how a link is read, and which screen the factory installed at start makes of it. */
public class LinkRulesTest extends AppTestBase {

  /**
   * Builds a TmbUrl, wraps it in a pack and asks the factory for its fragment; the result is null
   * for links that open no screen.
   */
  private static Fragment screenFor(String link) {
    return FragmentFactory.Instance.get().getFragmentWithPack(TmbPack.initWithTmbUrl(new TmbUrl(link)));
  }

  @Test
  public void everyLinkOfTheDeepLinkTableOpensItsScreen() {
    // The table's expectations only hold for the factory installed at start, so that factory's
    // class is checked first.
    assertTrue(FragmentFactory.Instance.get() instanceof MainFragmentFactory);
    List<String> wrong = new ArrayList<>();
    // Every mismatch is collected and then compared with an empty list, so a single failure
    // reports all wrong links together.
    for (Map.Entry<String, Class<? extends Fragment>> entry : DeepLinkTestData.urlFragmentMap().entrySet()) {
      // the table is written for eventhub.example; the app's site is its configured domain
      String link = entry.getKey().replace("eventhub.example", TmbAppConfig.TmbServerDomain);
      Fragment fragment = screenFor(link);
      Class<?> got = fragment == null ? null : fragment.getClass();
      // The classes are compared for identity, so a subclass of the expected fragment also counts
      // as wrong, and a null fragment is recorded as null.
      if (got != entry.getValue()) {
        wrong.add(link + " opened " + got + ", expected " + entry.getValue());
      }
    }
    assertEquals(new ArrayList<String>(), wrong);
  }

  @Test
  public void languageAndRegionPrefixesAndApiPathsReachTheScreensApi() {
    // The path "/hk/en/recommend" carries a region and a language. The region moves into the query
    // as rg=hk on the API, analytics and absolute forms, the language is kept only in the absolute
    // URL, and the path is read as the push screen.
    TmbUrl push = new TmbUrl(site("/hk/en/recommend"));
    assertEquals(Screen.PUSH, push.nativeScreen);
    assertEquals("/v1/api/recommend.php?rg=hk", push.getApiPathWithQuery());
    assertEquals("/recommend?rg=hk", push.getGAPathWithQueryAndFragment());
    assertEquals(site("/en/recommend?rg=hk"), push.getAbsUrlString());

    // A segment after the region is read as a city, so "/tw/northern/fresh" gives
    // rg=tw&city=northern.
    assertEquals("/v1/api/fresh.php?rg=tw&city=northern", new TmbUrl(site("/tw/northern/fresh")).getApiPathWithQuery());
    // a region in the query wins over the one in the path
    assertEquals("/v1/api/pop.php?rg=hk", new TmbUrl(site("/tw/pop?rg=hk")).getApiPathWithQuery());
    // A language prefix on the tmb scheme is dropped from the API path.
    assertEquals("/v1/api/event.php?eid=1", new TmbUrl("tmb://zh-cn/event/1").getApiPathWithQuery());

    // An API path maps back to its screen, and its analytics path keeps the fragment.
    TmbUrl api = new TmbUrl(site("/v1/api/event.php?eid=3#tix"));
    assertEquals(Screen.EVENT, api.nativeScreen);
    assertEquals("/event/3#tix", api.getGAPathWithQueryAndFragment());
    assertEquals(Screen.SEARCH, new TmbUrl("tmb://api/search.php?m=f").nativeScreen);
    // an event link needs its id
    assertNull(new TmbUrl(site("/event")).nativeScreen);
    // A second id segment also leaves the link without a screen.
    assertNull(new TmbUrl(site("/event/1/2")).nativeScreen);
  }

  @Test
  public void onlyTheAppsDomainsAndTheirSubdomainsAreSiteLinks() {
    // Scheme and host are matched regardless of case, and a subdomain or a port does not stop the
    // link from counting as a site link.
    assertEquals(Screen.EVENT, new TmbUrl("HTTPS://M." + TmbAppConfig.TmbServerDomain.toUpperCase() + ":8080/event/1").nativeScreen);
    assertEquals(Screen.EVENT, new TmbUrl("http://" + TmbServer.TmbShtServerDomain + "/event/2").nativeScreen);
    // A bare path counts as a site link.
    assertEquals(Screen.EVENT, new TmbUrl("/event/1").nativeScreen);
    // A host that only starts or ends with the domain text is another site, so each of these links
    // opens the web view.
    for (String other : new String[] {
        "http://evil" + TmbAppConfig.TmbServerDomain + "/event/1",
        "http://" + TmbAppConfig.TmbServerDomain + ".evil.example/event/1",
        "http://listing.example/event/1"}) {
      TmbUrl url = new TmbUrl(other);
      assertFalse(other, url.isTmb);
      assertTrue(other, screenFor(other) instanceof WebViewFragment);
    }
    // a picture on another host still opens the picture viewer
    assertEquals(Screen.PIC, new TmbUrl("http://cdn.example/a.JPG").nativeScreen);
  }

  @Test
  public void queriesAreDecodedAndEncodedByTheirOwnRules() {
    // Parsing "?q=a+b&k=%E6%BC%94&flag&q=c": "+" becomes a space, the percent bytes are decoded as
    // UTF-8, a key without "=" gets an empty value, and the repeated q keeps its first position
    // while taking the last value, c.
    LinkedHashMap<String, String> query = TmbUrl.queryMapFromQueryString("?q=a+b&k=%E6%BC%94&flag&q=c");
    assertEquals("{q=c, k=演, flag=}", query.toString());
    // "+" is a space only in a query; in a path it stays
    assertEquals("a b", new TmbUrl(site("/search?q=a+b")).getQueryMap().get("q"));
    // In a path, "+" is kept as it is; the page segment is stored under tid.
    assertEquals("a+b", new TmbUrl(site("/page/a+b")).getQueryMap().get("tid"));
    // A query value is percent-decoded once, so an encoded URL comes back as a path with its own
    // query.
    assertEquals("/wall?tid=urbtix", new TmbUrl("tmb://login?url=%2Fwall%3Ftid%3Durbtix").getQueryMap().get("url"));

    LinkedHashMap<String, String> out = new LinkedHashMap<>();
    out.put("q", "演唱會 a&b");
    out.put("city", null);
    // Encoding turns a space into %20 rather than "+", "&" into %26, and a null value into an
    // empty one.
    assertEquals("q=%E6%BC%94%E5%94%B1%E6%9C%83%20a%26b&city=", TmbUrl.queryStringFromKeyAndValue(out));
    // The extra query is joined with "&" and placed before the fragment.
    assertEquals("/event/1?ref=home&x=1#tix", TmbUrl.urlStringWithQuery("/event/1?ref=home#tix", "x=1"));
    // an id in the query wins over the id in the path
    assertEquals("/v1/api/event.php?eid=2", new TmbUrl(site("/event/1?eid=2")).getApiPathWithQuery());
  }

  @Test
  public void telMailtoAndMalformedLinksOpenNoPage() {
    // tel is not a site link, yet its URI is kept, and it has no analytics path.
    TmbUrl tel = new TmbUrl("tel:+852 2123 4567");
    assertFalse(tel.isTmb);
    assertEquals("tel", tel.originalUri.getScheme());
    assertNull(tel.getGAPathWithQueryAndFragment());
    assertEquals(Screen.MAIL, new TmbUrl("mailto:info@example.com").nativeScreen);
    // Blank, whitespace-only, host-less and empty-host links have no URI and open no screen.
    for (String malformed : new String[] {"", "  ", "tmb:///", "http://", "https:///event/1"}) {
      TmbUrl url = new TmbUrl(malformed);
      assertNull(malformed, url.originalUri);
      assertNull(malformed, screenFor(malformed));
    }
  }

  @Test
  public void siteLinksFromOtherAppsResolveToTheMainActivity() {
    // Asks the package manager, through the app's intent filters, which activity handles each
    // browsable link: the production domain with a subdomain and a language, the development
    // domain, and the tmb scheme.
    PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    for (String link : new String[] {"https://m." + TmbServer.TmbPrdServerDomain + "/en/event/1005",
        "http://" + TmbServer.TmbDevServerDomain + "/event/1", "tmb://event/1005"}) {
      Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
      List<ResolveInfo> found = pm.queryIntentActivities(view, PackageManager.MATCH_DEFAULT_ONLY);
      // Exactly one activity must match each link, so a duplicate filter would fail here as well.
      assertEquals(link, 1, found.size());
      assertEquals(TmbActivity.class.getName(), found.get(0).activityInfo.name);
    }
    // A link on another host matches no activity in the app.
    Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("https://listing.example/event/1"));
    assertTrue(pm.queryIntentActivities(other, PackageManager.MATCH_DEFAULT_ONLY).isEmpty());
  }

  @Test
  public void qrScanLinkOpensTheScanner() throws Exception {
    // The QR link needs the started app, unlike the TmbUrl checks above.
    startApp();
    assertTrue(open("tmb://qr_scan") instanceof TmbQrScanFragment);
  }
}

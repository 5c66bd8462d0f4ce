package com.branerex.jobs.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.branerex.app.AppTestBase;
import com.branerex.enums.TmbDatePeriod;
import com.branerex.enums.TmbTimeSection;
import com.branerex.model.TmbCat;
import com.branerex.model.TmbSearch;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbLoc;
import com.branerex.model.obj.TmbLocGroup;
import com.branerex.model.util.GPS;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the search form, the dialogs and the filter panel build searches by (model TmbSearch). */
public class SearchRulesTest extends AppTestBase {

  /**
   * Each constant pairs a category type with a code; MUSIC is later passed to setPeople to show a
   * non-people category being dropped there.
   */
  private static final TmbCat MUSIC = TmbCat.getCat(TmbCat.Type.NATURE, "mu");
  private static final TmbCat SHOW = TmbCat.getCat(TmbCat.Type.FORM, "sh");
  private static final TmbCat FAMILY = TmbCat.getCat(TmbCat.Type.PEOPLE, "fa");

  @Test
  public void onlyAComingOrPastSearchWithoutAnyFilterIsTooVague() {
    assertTrue(new TmbSearch().isOkForSearch());  // no mode: what is on now

    // The same steps run for both periods, and each filter is set alone and cleared again, so each
    // assertTrue shows that one filter is enough.
    for (TmbDatePeriod period : new TmbDatePeriod[] {TmbDatePeriod.FUTURE, TmbDatePeriod.PAST}) {
      TmbSearch s = new TmbSearch();
      s.setDatePeriod(period);
      assertFalse(period.name(), s.isOkForSearch());
      s.setKeyword("jazz");
      assertTrue(s.isOkForSearch());
      s.setKeyword("");
      s.setCategory(MUSIC);
      assertTrue(s.isOkForSearch());
      s.setCategory(null);
      s.setPeople(FAMILY);
      assertTrue(s.isOkForSearch());
      s.setPeople(null);
      s.setLoc(central());
      assertTrue(s.isOkForSearch());
      // TmbLoc.ALL counts as no location, so the search is too vague again.
      s.setLoc(TmbLoc.ALL);
      assertFalse(s.isOkForSearch());
    }
  }

  @Test
  public void eachFilterClearsWhatItExcludes() {
    TmbSearch s = new TmbSearch();
    s.setPeople(FAMILY);
    s.setCategory(MUSIC);
    s.setCategory(SHOW);  // a form category replaces the nature one, the people one stays
    assertEquals(null, s.getQueryMap().get("c"));
    assertEquals("sh", s.getQueryMap().get("cf"));
    assertEquals("fa", s.getQueryMap().get("cp"));
    s.setPeople(MUSIC);  // not a people category: clears the people filter
    assertNull(s.getPeople());

    // NIGHT gives the hours 18 to 24, read back as strings.
    s.setTimeSection(TmbTimeSection.NIGHT);
    assertEquals("18", s.ta());
    assertEquals("24", s.tb());
    assertEquals(TmbTimeSection.NIGHT, s.getTimeSection());
    s.setDatePeriod(TmbDatePeriod.PAST);  // a period drops the time of day
    assertEquals("p", s.mode());
    assertEquals(TmbTimeSection.ALL, s.getTimeSection());
    s.setDatePeriod(TmbDatePeriod.NOW);
    assertEquals("d", s.mode());
    assertEquals("now", s.getQueryMap().get("ref"));
    // The ref key separates a NOW period from an explicit day, although both give mode d.
    s.setDate(new java.util.Date());  // a day: mode d, no period
    assertEquals("d", s.mode());
    assertEquals("today", s.getQueryMap().get("ref"));
    assertNull(s.getDatePeriod());
    s.setDate(null);  // no day: all coming events
    assertEquals("f", s.mode());
    assertNull(s.da());

    // A GPS position switches the location to NEARBY, and setting ALL afterwards must remove all
    // three nearby query keys.
    s.setNearby(new GPS(22.28, 114.17, 0, 2500));
    assertEquals(TmbLoc.NEARBY, s.getLoc());
    s.setLoc(TmbLoc.ALL);
    Map<String, String> q = s.getQueryMap();
    assertFalse(q.containsKey("n") || q.containsKey("ll") || q.containsKey("r"));
  }

  @Test
  public void titlesNameTheSearchPartByPart() {
    assertEquals("May 4 night, Music, Hong Kong", title("m=d&da=2030-05-04&ta=18&tb=24&c=mu"));
    // Hours 06 to 12 read as morning, rg and city add no place to the title, and w=1 below adds
    // Walk-in.
    assertEquals("May 4 morning", title("m=d&da=2030-05-04&ta=06&tb=12&rg=hk&city=x"));
    assertEquals("May 4 10:00 - 14:00, Walk-in, Hong Kong", title("m=d&da=2030-05-04&ta=10&tb=14&w=1"));
    // whole days: the end date is the last day searched
    assertEquals("May 4 - May 6, Family, Hong Kong", title("m=d&da=2030-05-04&db=2030-05-06&cp=fa"));
    assertEquals("Past, Hong Kong, jazz", title("m=p&q=jazz"));
    // A link with no mode is a search of what is on now, titled Now.
    assertEquals("Now, Hong Kong", title("ref=home"));
  }

  /**
   * Parses the query into a TmbSearch through a TmbUrl and renders its title with the Robolectric
   * application as context.
   */
  private static String title(String query) {
    Context c = RuntimeEnvironment.getApplication();
    return TmbSearch.searchWithTmbUrl(new TmbUrl("tmb://search?" + query)).getTitle(c, false);
  }

  /**
   * Returns the first child named Central across all location groups, and fails the test if there
   * is none.
   */
  private static TmbLoc central() {
    for (TmbLocGroup g : TmbLocGroup.getLocGroups()) {
      for (TmbLoc l : g.children) {
        if (l.name.equals("Central")) return l;
      }
    }
    throw new AssertionError("no Central");
  }
}

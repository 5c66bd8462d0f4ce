package com.branerex.jobs.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerex.app.AppTestBase;
import com.branerex.model.result.TmbResult;
import com.branerex.model.result.TmbResultResultPage;
import com.branerex.model.util.TmbJSON;
import org.junit.Test;

/** The paging rules the result lists and the home feed rest on (TmbResult, TmbResultPage). */
public class PagingRulesTest extends AppTestBase {

  private static final TmbResultResultPage.Factory FACTORY = new TmbResultResultPage.Factory();

  /** An answer of the search API: page of last, with count events. */
  private static TmbResultResultPage answer(int page, int last, int count) {
    // Ids are page * 100 + i, so pages never share ids. For example, answer(2, 3, 5) gives ids 200
    // to 204 and cnt_total 15.
    StringBuilder evs = new StringBuilder();
    for (int i = 0; i < count; i++) {
      evs.append(i > 0 ? "," : "").append("{\"oid\":\"").append(page * 100 + i).append("\",\"name\":\"E\"}");
    }
    String json = "{\"status\":\"OK\",\"msg\":[],\"warn\":[],\"err\":[],\"elem\":{\"evs\":[" + evs
        + "],\"page\":" + page + ",\"page_last\":" + last + ",\"cnt_per_page\":5,\"cnt_total\":" + (last * 5) + "}}";
    return FACTORY.fromRemote(url(page), TmbJSON.jsonWithJSONString(json));
  }

  /** A request that got no answer. */
  private static TmbResultResultPage failed(int page) {
    // A null JSON stands for a request that got no answer.
    return FACTORY.fromRemote(url(page), null);
  }

  private static String url(int page) {
    return "http://app.prd-server.example/v1/api/search.php?m=f&page=" + page + "&paging-rules-test";
  }

  @Test
  public void pagesComeInOrderAndAFailedPageIsAskedForAgain() {
    TmbResult<TmbResultResultPage> result = new TmbResult<>();
    assertTrue(result.setResultPage(answer(1, 3, 5), 1));
    assertTrue(result.hasNextPage());
    assertEquals(2, result.nextPageNumber());

    // false: a page is only taken if it is the next one expected.
    assertFalse(result.setResultPage(answer(3, 3, 5), 3));  // no skipping ahead
    // A failure of the expected page is accepted, but the next page number does not move past it.
    assertTrue(result.setResultPage(failed(2), 2));
    assertTrue(result.hasNextPage());
    assertEquals(2, result.nextPageNumber());  // the failed page again
    assertTrue(result.setResultPage(answer(2, 3, 5), 2));
    assertEquals(3, result.nextPageNumber());

    // A failed page one does not replace the page one already held.
    assertFalse(result.setResultPage(failed(1), 1));  // a failed reload keeps the page shown
    assertTrue(result.setResultPage(answer(3, 3, 5), 3));
    assertFalse(result.hasNextPage());
    // 15 is cnt_total, 3 pages * 5 per page, not a count of the events received.
    assertEquals(15, result.getCountTotal());

    // only page one may be empty (a search that finds nothing); an empty later page is asked again
    assertTrue(answer(1, 1, 0).isOk());
    assertFalse(answer(2, 3, 0).isOk());
  }
}

/*
 * Walks the blog screens through the router and row taps, against the local API server. The path
 * goes from an event to its blog list, into a post and across its previous and next links, then to
 * an unknown post, and separately from a post to its related events. Each row is read as one
 * string whose fields are separated by " | ", so title() takes the first field for comparison.
 */
package com.branerex.jobs.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerex.app.AppTestBase;
import com.branerex.fragment.TmbBlogListFragment;
import com.branerex.fragment.request.TmbBlogDetailFragment;
import com.branerex.fragment.result.TmbRelatedEventResultFragment;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Job 14: blog list and blog detail with the previous and next posts. */
public class BlogTest extends AppTestBase {

  @Test
  public void blogsOfAnEventListAndOpenWithTheirPreviousAndNextPosts() throws Exception {
    startApp();
    open("tmb://event/1");
    // Tapping a row only starts the request; idle waits for the answer before the new screen is
    // checked.
    Rows.tap(Rows.list(current()), "More Blogs");
    api.idle();
    assertTrue(current() instanceof TmbBlogListFragment);
    List<String> list = Rows.texts(Rows.list(current()));
    // Row 0 is the header, and the three posts follow from row 1 in served order.
    assertEquals("Blogs | 3 Blogs found", list.get(0));
    assertEquals(Arrays.asList("Ten Things To Do This Weekend", "A Guide to the Theatre Festival",
        "Why Film Noir Still Matters"), Arrays.asList(title(list.get(1)), title(list.get(2)), title(list.get(3))));

    Rows.tap(Rows.list(current()), "A Guide to the Theatre Festival");
    api.idle();
    assertTrue(current() instanceof TmbBlogDetailFragment);
    List<String> rows = Rows.texts(Rows.list(current()));
    assertEquals("A Guide to the Theatre Festival", rows.get(0));
    assertTrue(rows.get(1).endsWith(" | City Box Office"));
    // Previous and next are read from the row right after their labels. For the middle post,
    // previous is the post listed after it and next is the post listed before it.
    assertEquals("Why Film Noir Still Matters", title(rows.get(rows.indexOf("Previous post") + 1)));
    assertEquals("Ten Things To Do This Weekend", title(rows.get(rows.indexOf("Next post") + 1)));

    Rows.tap(Rows.list(current()), "Ten Things To Do This Weekend");
    api.idle();
    rows = Rows.texts(Rows.list(current()));
    assertEquals("Ten Things To Do This Weekend", rows.get(0));
    assertEquals("A Guide to the Theatre Festival", title(rows.get(rows.indexOf("Previous post") + 1)));
    // The first post in the list has no later neighbour, so the "Next post" label is not shown at
    // all.
    assertFalse(rows.contains("Next post"));

    // An id the server does not know leads to a not-found text instead of a post.
    open("tmb://blog/9");
    assertTrue(texts().contains("Blog not found"));
  }

  /** A post's "more related events" lists the events the post is about. */
  @Test
  public void morePostEventsListTheEventsOfThePost() throws Exception {
    startApp();
    open("tmb://blog/826521");
    Rows.tap(Rows.list(current()), "More related events");
    api.idle();
    assertTrue(current() instanceof TmbRelatedEventResultFragment);
    List<String> rows = Rows.texts(Rows.list(current()));
    assertEquals(Arrays.asList("Harbour Jazz Night", "Weekend Craft Market", "Pottery Workshop for Beginners"),
        Arrays.asList(title(rows.get(0)), title(rows.get(1)), title(rows.get(2))));
  }

  private static String title(String row) {
    // The text before the first " | ". A row without that separator is returned whole.
    return row.split(" \\| ")[0];
  }
}

/*
 * Walks an event's ticket screens through TixTestBase's helpers for tapping, submitting the period
 * form and the login, and reading the web view's URL. In-house periods need a login: the first
 * submit leads to TmbLoginFragment, and after the login and its confirmation dialog the user is
 * back on the periods, where the same submit opens the checkout. A period sold by an outside
 * seller opens its own page directly, and the cart menu item is shown only after a login.
 */
package com.branerex.jobs.tix;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.branerex.app.R;
import com.branerex.fragment.TmbEventDetailTicketingFragment;
import com.branerex.fragment.TmbLoginFragment;
import com.branerex.fragment.request.TmbEventDetailFragment;
import com.branerex.fragment.web.WebViewFragment;
import org.junit.Test;

/** Job 18: an event's ticket periods, login before in-house tickets, the checkout and the cart. */
public class BuyTicketsTest extends TixTestBase {

  /** From the app's start: the ticket shop, concerts, the string quartet, its ticket button. */
  private void openConcertTickets() throws Exception {
    // Reaches the string quartet through the ticket shop's tab and rows, so each tap must find its
    // text on the screen in front.
    startApp();
    tapBottomTab("Ticket shop");
    tapRow("Concerts");
    tapRow("Chamber Strings at City Hall");
    assertTrue(current() instanceof TmbEventDetailFragment);
    tapText("Buy tickets");
    assertTrue(current() instanceof TmbEventDetailTicketingFragment);
  }

  @Test
  public void inHouseTicketsAskForALoginThenOpenTheCheckout() throws Exception {
    openConcertTickets();
    assertTrue(texts().containsAll(asList("Evening", "Matinee")));

    // Submitting period 0 before any login must lead to the login screen instead of the checkout.
    submitPeriodForm(0);
    assertTrue(current() instanceof TmbLoginFragment);
    submitLogin("demo", "demo1234");
    okDialog();
    // the periods wait behind the login
    assertTrue(current() instanceof TmbEventDetailTicketingFragment);

    submitPeriodForm(0);
    assertTrue(current() instanceof WebViewFragment);
    assertEquals("http://prd-server.example/checkout.php", webUrl());
  }

  @Test
  public void theCartIsOfferedOnlyToALoggedInUser() throws Exception {
    openConcertTickets();
    // Before a login the cart item is hidden; the login here is reached by submitting period 1.
    assertFalse(menuShows(R.id.action_cart));

    submitPeriodForm(1);
    submitLogin("demo", "demo1234");
    okDialog();
    tapMenu(R.id.action_cart);
    assertTrue(current() instanceof WebViewFragment);
    assertEquals("http://m.prd-server.example/en/cart.php", webUrl());
  }

  @Test
  public void anOutsideSellersPeriodOpensItsPageWithoutLoginAndAFreeEventSellsNothing() throws Exception {
    startApp();
    open("tmb://event/1005");
    // Event 1005's period is sold outside: Go opens that seller's own URL in a web view, with no
    // login asked.
    tapText("Reserve");
    assertTrue(texts().contains("Screening"));
    // no form of ours: the period's own page, logged in or not
    tapText("Go");
    assertTrue(current() instanceof WebViewFragment);
    assertEquals("http://example.com/film-tickets", webUrl());

    // Event 1002 is free: its title shows, but the bottom card button that leads to tickets is not
    // visible.
    open("tmb://event/1002");
    assertTrue(texts().contains("Weekend Craft Market"));
    assertNotEquals(View.VISIBLE, current().getView().findViewById(R.id.tmbBottomCardButton).getVisibility());
  }
}

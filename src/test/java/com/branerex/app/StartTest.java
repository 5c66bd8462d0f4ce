/*
 * Checks both start paths of the launcher activity against the local API server. With no welcomed
 * flag it hands over to the welcome activity, which shows the language choice. After startApp sets
 * that flag it opens on the home feed fragment.
 */
package com.branerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.branerex.activity.TmbActivity;
import com.branerex.activity.TmbWelcomeActivity;
import com.branerex.fragment.TmbHomeFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class StartTest extends AppTestBase {

  @Test
  public void firstStartOpensTheWelcomeFlowOnItsLanguagePage() throws Exception {
    TmbActivity launcher = Robolectric.buildActivity(TmbActivity.class).setup().get();
    // Robolectric only records the started intent, so the welcome activity is built from that
    // intent by hand.
    Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
    assertEquals(TmbWelcomeActivity.class.getName(), next.getComponent().getClassName());
    TmbWelcomeActivity welcome = Robolectric.buildActivity(TmbWelcomeActivity.class, next).setup().get();
    api.idle();
    assertTrue(texts(welcome).contains("English"));
  }

  @Test
  public void returningUserStartsOnTheHomeFeed() throws Exception {
    startApp();
    assertTrue(current() instanceof TmbHomeFragment);
  }
}

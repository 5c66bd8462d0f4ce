/*
 * Checks when the app asks for a rating and where each answer leads. Launch and positive-action
 * counts live in user defaults. The tests reach the thresholds either by real launches and likes
 * or by seeding the counts. They move the saved cancel date 15 days back to pass the wait without
 * touching the clock. installStore registers an activity for market links so the "Rate it" answer
 * resolves to something.
 */
package com.branerex.jobs.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import com.branerex.activity.TmbActivity;
import com.branerex.app.R;
import com.branerex.model.obj.TmbUsr;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class RatingJobTest extends NotifJobBase {

  /** A store app that opens market:// links. */
  static void installStore() {
    ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("market");
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
    try {
      // addIntentFilterForActivity declares a checked exception; wrapping it lets the helper be
      // called without declaring one.
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** Leaves the app and starts it again (a second launch). */
  void relaunch() throws Exception {
    controller.pause().stop().destroy();
    controller = Robolectric.buildActivity(TmbActivity.class).setup();
    activity = controller.get();
    api.idle();
  }

  @Test
  public void askedAfterTwoLaunchesAndTwoPositiveActionsAtMostEvery14Days() throws Exception {
    installStore();
    startApp();
    // The relaunch makes two launches, meeting the launch half of the rule.
    relaunch();
    open("tmb://event?eid=1");
    tapBar(R.id.tmbObj_like);
    // One like is not enough, so no dialog appears yet.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    open("tmb://event?eid=1002");
    tapBar(R.id.tmbObj_like);
    assertEquals("Do you enjoy the app?", shadowOf(dialog()).getTitle().toString());
    // reset forgets the dialogs shown so far, so the next null check sees only new ones.
    ShadowAlertDialog.reset();
    // later: another positive action within 14 days asks nothing
    open("tmb://event?eid=1003");
    tapBar(R.id.tmbObj_like);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    // 15 days on it asks again; "Rate it" opens the store page
    TmbUsr.setUserDefaultsLongForKey(activity, "/rate/cancelDate", System.currentTimeMillis() - 15 * 86400000L);
    open("tmb://event?eid=1004");
    tapBar(R.id.tmbObj_like);
    choose("Rate it");
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals("market://details?id=com.branerex.app", store.getDataString());
  }

  @Test
  public void notReallyOpensAMailToTheTeamAndARatedAppIsNotAskedAgain() throws Exception {
    // Seeding one launch and one positive action means startApp and a single like bring each count
    // to two, with no relaunch needed.
    TmbUsr.setUserDefaultsIntForKey(RuntimeEnvironment.getApplication(), TmbUsr.TmbUsrDfltLaunchCount, 1);
    TmbUsr.setUserDefaultsIntForKey(RuntimeEnvironment.getApplication(), TmbUsr.TmbUsrDfltPositiveActionCount, 1);
    startApp();
    open("tmb://event?eid=1");
    tapBar(R.id.tmbObj_like);
    choose("Not really");
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    // The started activity is a chooser, and the mail intent sits inside its EXTRA_INTENT.
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals(List.of("contact@app.example"), List.of(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    ShadowAlertDialog.reset();
    TmbUsr.setUserDefaultsLongForKey(activity, "/rate/cancelDate", System.currentTimeMillis() - 15 * 86400000L);
    open("tmb://event?eid=1002");
    tapBar(R.id.tmbObj_like);
    // The wait has passed, yet no prompt appears after the earlier answer.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }
}

/*
 * Checks that page views and taps reach the analytics log, and that the home cover A/B test
 * follows the install's group. Each test saves a user record with a chosen tid, starts the app,
 * and reads the page-view and event lists of a fresh UiTestLog. newProcessStart rebuilds the
 * activity after clearing the A/B manager's static instance, so the keys stored by the first
 * start's refresh take effect. homeShows looks through the home list's adapter for a row type.
 */
package com.branerex.jobs.notif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.branerex.activity.TmbActivity;
import com.branerex.app.R;
import com.branerex.manager.ABTestManager;
import com.branerex.model.obj.TmbUsr;
import com.branerex.model.util.TmbJSON;
import com.branerex.test.UiTestLog;
import com.branerex.view.listview.itemtype.HomeItem;
import android.widget.ListView;
import com.branerex.view.listview.listitem.ItemView;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AnalyticsJobTest extends NotifJobBase {

  /** The app's process ends and the app starts again (static state gone, preferences kept). */
  void newProcessStart() throws Exception {
    // The old activity is destroyed before a new one is built, so only one main screen is alive,
    // as after a real relaunch.
    controller.pause().stop().destroy();
    // The private static instance is cleared by reflection so the manager is rebuilt from saved
    // preferences on its next use, as in a new process. Without this, the first start's in-memory
    // state would survive.
    Field instance = ABTestManager.class.getDeclaredField("sInstance");
    instance.setAccessible(true);
    instance.set(null, null);
    controller = Robolectric.buildActivity(TmbActivity.class).setup();
    activity = controller.get();
    // Lets the new start's requests and posted work finish before anything is checked.
    api.idle();
  }

  /**
   * The JSON is saved as the private user record, and only tid differs between tests.
   */
  static void installWithId(String tid) {
    TmbUsr.saveUsrPrivate(RuntimeEnvironment.getApplication(),
        TmbJSON.jsonWithJSONString("{\"oid\": \"1076600\", \"tid\": \"" + tid + "\"}"));
  }

  boolean homeShows(HomeItem type) {
    ListView lv = find(current().getView(), ListView.class);
    // The search runs over adapter items rather than visible children, so rows scrolled off screen
    // still count.
    for (int i = 0; i < lv.getAdapter().getCount(); i++) {
      Object o = lv.getAdapter().getItem(i);
      if (o instanceof ItemView.Data && ((ItemView.Data) o).mViewType == type) return true;
    }
    return false;
  }

  @Test
  public void pageViewsClicksAndTheHomeCoverAbTest() throws Exception {
    UiTestLog log = new UiTestLog();
    // Making this the shared instance sends the app's logging calls into this object's lists.
    UiTestLog.setInstance(log);
    // an install the server gave its anonymous id (tid "4...": group A)
    installWithId("4f0c2a9e51b3d7c86e1f0a2b3c4d5e6f");
    startApp();
    open("tmb://event?eid=1");
    tapBar(R.id.tmbObj_share);
    // The start logs the home page view, then the link logs the event page.
    assertEquals(List.of("/home?page=1", "/event/1"), log.mGaLog);
    assertEquals(List.of("click, share, event"), log.mGaEventLog);

    // the refresh's A/B keys (test_ab: home_cover) hold from the next start
    newProcessStart();
    assertEquals(true, homeShows(HomeItem.COVERS));
    // Clearing the list first leaves only the events this tap causes.
    log.mGaEventLog.clear();
    tapRow(HomeItem.EVENT);
    assertEquals(List.of("test_ab, A_click, home_cover"), log.mGaEventLog);
    // the ticket shop's A/B key (tix_workshop) was not among the keys: the A way, nothing logged
    activity.onHome(true);
    api.idle();
    log.mGaEventLog.clear();
    shadowOf(activity).clickMenuItem(R.id.action_ticketing);
    api.idle();
    // An empty list shows that the ticket menu logged no A/B event.
    assertEquals(List.of(), log.mGaEventLog);
  }

  @Test
  public void groupBSeesNoTestedCoversOnHome() throws Exception {
    UiTestLog log = new UiTestLog();
    UiTestLog.setInstance(log);
    installWithId("5d1e0f2a3b4c5d6e7f8091a2b3c4d5e6");
    startApp();
    // The group's keys only hold from the next start, so a second process start comes before the
    // check.
    newProcessStart();
    assertEquals(false, homeShows(HomeItem.COVERS));
    log.mGaEventLog.clear();
    tapRow(HomeItem.EVENT);
    // The same tap logs the B label for this install.
    assertEquals(List.of("test_ab, B_click, home_cover"), log.mGaEventLog);
  }
}

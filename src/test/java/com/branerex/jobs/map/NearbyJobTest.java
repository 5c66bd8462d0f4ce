/*
 * Checks "Nearby" on the home toolbar. With a fix, it opens a digest of what is near the device,
 * whose rows open events and whose buttons list more venues, restaurants and events. Without
 * permission it asks for fine location and shows no alert, and with GPS off it says the location
 * is not available. nearbyFromHomeAt drives the path with a fix: the first tap, made before any
 * fix, only shows a wait alert, the test then simulates a fix, and the second tap opens the
 * digest.
 */
package com.branerex.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.location.LocationManager;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.fragment.TmbDigestFragment;
import com.branerex.fragment.TmbHomeFragment;
import com.branerex.fragment.request.TmbEventDetailFragment;
import com.branerex.fragment.result.TmbTitleResultFragment;
import com.branerex.manager.TmbNearbyManager;
import com.branerex.view.home.DigestView;
import com.branerex.view.listview.listitem.TmbEventItem;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;

/** Job 12: "near me now" from the home screen, the digest of where the device is, and its taps. */
public class NearbyJobTest extends AppTestBase {

  @Before
  public void device() throws Exception {
    // The location singletons are built again so that each test starts with its own application
    // and no fix from an earlier test.
    Device.newLocationSingletons();
  }

  /** On home, taps "Nearby"; the first tap waits for a fix, which the device then finds. */
  private void nearbyFromHomeAt(double lat, double lng) throws Exception {
    // The grant comes before startApp so that the permission is already held at the first tap.
    Device.grantLocation();
    startApp();
    Device.tapMenu(current(), R.id.action_nearby);
    api.idle();
    // The alert shows exactly its message and a single button, in that order.
    assertEquals(Arrays.asList("Finding your location, please wait.", "OK"), Device.alertTexts());
    Device.tapAlertButton("OK");
    // The fix goes to the LocationManager of both the application and the activity before the
    // second tap.
    Device.locate(activity, lat, lng);
    api.idle();
    Device.tapMenu(current(), R.id.action_nearby);
    api.idle();
  }

  @Test
  public void nearbyOpensTheDigestOfWhereTheDeviceIs() throws Exception {
    // At these coordinates the digest is titled "Near Wan Chai". It includes the jazz and film
    // events but not the science fair.
    nearbyFromHomeAt(22.2806, 114.1725);

    assertTrue(current() instanceof TmbDigestFragment);
    assertTrue(texts().contains("Near Wan Chai"));
    String rows = Device.rows(current()).toString();
    assertTrue(rows, rows.contains("Harbour Jazz Night") && rows.contains("Midnight Film Club: Noir Classics"));
    assertTrue(rows, !rows.contains("Family Science Fair"));

    // Rows are found by one of their texts, so tapping the film's title opens that event's detail
    // screen.
    Device.tapRow(current(), "Midnight Film Club: Noir Classics");
    api.idle();
    assertTrue(current() instanceof TmbEventDetailFragment);
    assertTrue(texts().contains("Midnight Film Club: Noir Classics"));
  }

  @Test
  public void nearbyWithLocationRefusedAsksForItAndStaysHome() throws Exception {
    startApp();
    Device.tapMenu(current(), R.id.action_nearby);
    api.idle();

    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
        Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    assertTrue(current() instanceof TmbHomeFragment);
    // No alert shows at all: the permission request is the only thing the tap produces.
    assertEquals(Collections.emptyList(), Device.alertTexts());
  }

  @Test
  public void nearbyWithGpsOffSaysTheLocationIsNotAvailable() throws Exception {
    Device.grantLocation();
    // GPS is turned off on the application's LocationManager before the app starts, so the tap
    // gets the not-available alert instead of the wait alert.
    Shadows.shadowOf(Device.locationManager(Device.app())).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    startApp();
    Device.tapMenu(current(), R.id.action_nearby);
    api.idle();

    assertTrue(Device.alertTexts().contains("Your location is not available."));
    assertTrue(current() instanceof TmbHomeFragment);
  }

  @Test
  public void digestButtonsListMoreOfEachKindNearTheDeviceAndTheCountAgrees() throws Exception {
    // At the Kowloon Park Plaza coordinates, "More venues" lists that venue but neither the Sha
    // Tin hall nor the cafe, which "More restaurants" lists instead.
    nearbyFromHomeAt(22.3003, 114.1700);

    Device.tapRow(current(), "More venues");
    api.idle();
    assertTrue(current() instanceof TmbTitleResultFragment);
    String venues = Device.rows(current()).toString();
    assertTrue(venues, venues.contains("Kowloon Park Plaza") && !venues.contains("Sha Tin Town Hall")
        && !venues.contains("Austin Road Cafe"));
    // Back returns to the digest before its next button is tapped.
    activity.onBackPressed();
    api.idle();

    Device.tapRow(current(), "More restaurants");
    api.idle();
    String restaurants = Device.rows(current()).toString();
    assertTrue(restaurants, restaurants.contains("Austin Road Cafe") && !restaurants.contains("Kowloon Park Plaza"));
    activity.onBackPressed();
    api.idle();

    Device.tapRow(current(), "More events");
    api.idle();
    // Both count the events on now (the time of day decides how many).
    assertEquals(TmbNearbyManager.getInstance().getNowNearby().count, Device.count(current(), TmbEventItem.class));
  }

  @Test
  public void removingThePlaceOfTheDigestGoesBackAndRemovingTheTimeReloadsIt() throws Exception {
    nearbyFromHomeAt(22.2806, 114.1725);
    // Unselecting the time chip reloads the digest: it keeps "Near Wan Chai" but loses "Now".
    DigestView digest = Device.row(current(), DigestView.class);
    digest.findViewById(R.id.digest_chip_time_item).findViewById(R.id.digest_chip_unselect_view).performClick();
    api.idle();
    assertTrue(current() instanceof TmbDigestFragment);
    assertTrue(texts().contains("Near Wan Chai"));
    assertTrue(!texts().contains("Now"));

    // The digest row is looked up again after the reload instead of reusing the earlier view.
    digest = Device.row(current(), DigestView.class);
    digest.findViewById(R.id.digest_chip_loc_item).findViewById(R.id.digest_chip_unselect_view).performClick();
    api.idle();
    // With the place chip unselected, the digest has nothing left to show and the app goes back to
    // home.
    assertTrue(current() instanceof TmbHomeFragment);
  }
}

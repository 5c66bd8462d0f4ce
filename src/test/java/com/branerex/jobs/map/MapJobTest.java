/*
 * Checks the map screen that a venue opens from an event's dates: the venue's text on the map, the
 * camera, the directions menu that sends out a link, the nearby list, and a my-location mode that
 * follows simulated fixes. Before each test the location singletons are made again and a browser
 * that takes http(s) links is installed. nextBrowserUrl then reads each link that a menu tap
 * starts. The location tests install Play services and grant both location permissions before
 * startApp, and feed fixes through Device.locate.
 */
package com.branerex.jobs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import com.branerex.app.AppTestBase;
import com.branerex.app.R;
import com.branerex.app.Screenshots;
import com.branerex.fragment.TmbMapFragment;
import com.branerex.fragment.result.TmbTitleResultFragment;
import com.branerex.view.listview.listitem.TmbEventDetailPeriod;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Job 11: a venue's map (marker, camera) and its menu: directions and what is nearby. */
public class MapJobTest extends AppTestBase {

  @Before
  public void device() throws Exception {
    // LocManager and TmbNearbyManager are cleared so that they are built again with this test's
    // application, not the one an earlier test left in them.
    Device.newLocationSingletons();
    // The browser's filter takes the http and https links that the directions items start.
    Device.installBrowser();
  }

  /** Taps the venue of an event's dates, which opens its map. */
  private void openVenueMapOfEvent(String eid) throws Exception {
    open("tmb://event/" + eid);
    // The location text of the first TmbEventDetailPeriod row is what opens the map. The caller
    // asserts only after api.idle() has followed the click.
    Device.row(current(), TmbEventDetailPeriod.class).findViewById(R.id.event_detail_period_loc_text).performClick();
    api.idle();
  }

  private GoogleMap map() {
    MapView view = current().getView().findViewById(R.id.map_mapView);
    // getMapAsync hands the map to a callback, so a one-element array carries it out of the
    // lambda.
    GoogleMap[] map = new GoogleMap[1];
    view.getMapAsync(m -> map[0] = m);
    // Idling the main looper runs the callback before map[0] is read; without it the result could
    // still be null.
    ShadowLooper.idleMainLooper();
    return map[0];
  }

  private List<String> mapTexts() {
    // The venue name and its address come back as one string with a line break, e.g. "Kowloon Park
    // Plaza\n22 Austin Road, Tsim Sha Tsui".
    return Screenshots.texts(current().getView().findViewById(R.id.map_mapView));
  }

  private static void assertCamera(CameraPosition camera, double lat, double lng, float zoom) {
    // A tolerance of 1e-6 degrees for the target and 1e-3 for the zoom lets 22.3003 match a camera
    // position computed in floating point.
    assertEquals(lat, camera.target.latitude, 1e-6);
    assertEquals(lng, camera.target.longitude, 1e-6);
    assertEquals(zoom, camera.zoom, 1e-3);
  }

  private String nextBrowserUrl() {
    // Each call takes the next started intent off the activity's queue, so a second read after one
    // tap gives null.
    Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
    return intent == null ? null : intent.getDataString();
  }

  @Test
  public void venuesOfEventsOpenTheirMapsWithDirectionsAndNearbyEvents() throws Exception {
    startApp();

    openVenueMapOfEvent("1002");
    assertTrue(current() instanceof TmbMapFragment);
    assertEquals(Arrays.asList("Kowloon Park Plaza\n22 Austin Road, Tsim Sha Tsui"), mapTexts());
    assertCamera(map().getCameraPosition(), 22.3003, 114.1700, 15);

    Device.tapMenu(current(), R.id.action_map_way);
    Device.tapAlertItem("Google Maps");
    // The venue's coordinates appear with six decimals and the comma is encoded as %2C, so 22.3003
    // becomes 22.300300; the map's zoom, 15, is appended.
    assertEquals("http://maps.google.com/maps?f=d&daddr=22.300300%2C114.170000&zoom=15", nextBrowserUrl());

    Device.tapMenu(current(), R.id.action_map_nearby);
    api.idle();
    assertTrue(current() instanceof TmbTitleResultFragment);
    // "Nearby" on the map opens a title result screen named after the venue and listing events
    // there.
    assertTrue(texts().contains("Near Kowloon Park Plaza"));
    String results = Device.rows(current()).toString();
    assertTrue(results, results.contains("Weekend Craft Market") && results.contains("Pottery Workshop for Beginners"));

    openVenueMapOfEvent("1004");
    // A second venue shows its own text and camera, so the map screen does not keep the first
    // venue's state.
    assertEquals(Arrays.asList("Sha Tin Town Hall\n1 Yuen Wo Road, Sha Tin"), mapTexts());
    assertCamera(map().getCameraPosition(), 22.3823, 114.1871, 15);
  }

  @Test
  public void myLocationRefusedAsksForItAndKeepsTheVenue() throws Exception {
    startApp();
    openVenueMapOfEvent("1002");

    Device.tapMenu(current(), R.id.action_map_gps);
    api.idle();

    // With no grant, the gps item asks for fine location first, and the camera stays on the venue.
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
        Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    assertCamera(map().getCameraPosition(), 22.3003, 114.1700, 15);
  }

  @Test
  public void myLocationFollowsTheUserUntilTappedAgainAndStartsTheCitymapperWay() throws Exception {
    Device.installPlayServices();
    Device.grantLocation();
    startApp();
    openVenueMapOfEvent("1002");

    // The first fix (asked for on arrival) is where the directions start.
    Device.locate(activity, 22.2806, 114.1725);
    api.idle();
    Device.tapMenu(current(), R.id.action_map_way);
    Device.tapAlertItem("Citymapper");
    // The start coordinates are the first fix, 22.2806 written as 22.280600, and the end is the
    // venue. Its name is encoded with %20 for spaces.
    assertEquals("https://citymapper.com/directions?startcoord=22.280600%2C114.172500"
        + "&endcoord=22.300300%2C114.170000&endname=Kowloon%20Park%20Plaza&referrer=branerex", nextBrowserUrl());

    Device.tapMenu(current(), R.id.action_map_gps);
    api.idle();
    Device.locate(activity, 22.2810, 114.1730);
    api.idle();
    GoogleMap map = map();
    // After the gps tap, a new fix moves the camera onto it at a zoom below 15 and turns scroll
    // gestures off.
    assertEquals(22.2810, map.getCameraPosition().target.latitude, 1e-6);
    assertTrue(map.getCameraPosition().zoom < 15);
    assertTrue(!map.getUiSettings().isScrollGesturesEnabled());

    Device.tapMenu(current(), R.id.action_map_gps);
    api.idle();
    // A second gps tap leaves the mode: the camera goes back to the venue at zoom 15 and scrolling
    // is on again.
    assertCamera(map.getCameraPosition(), 22.3003, 114.1700, 15);
    assertTrue(map.getUiSettings().isScrollGesturesEnabled());
  }

  /** Back from the background in my-location mode, the map follows the user again. */
  @Test
  public void myLocationIsFollowedAgainWhenTheAppComesBack() throws Exception {
    Device.installPlayServices();
    Device.grantLocation();
    startApp();
    openVenueMapOfEvent("1002");
    Device.locate(activity, 22.2806, 114.1725);
    api.idle();
    Device.tapMenu(current(), R.id.action_map_gps);
    api.idle();
    // Pausing and resuming the activity stands for the trip to the background; a fix sent
    // afterwards must still move the camera.
    controller.pause().resume();
    Device.locate(activity, 22.2810, 114.1730);
    api.idle();
    assertEquals(22.2810, map().getCameraPosition().target.latitude, 1e-6);
  }
}

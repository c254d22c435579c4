/*
 * Shows a device's trips in RouteDirectionActivity on the stub map, then checks markers, lines,
 * the "PARCOURS : n" title, the dates and the trip list. The trips helper sets StaticDevice.device
 * from loadedDevice, builds the activity and waits for the title to fill. The route field then
 * holds that activity for the map, list and text helpers. Some tests edit the stub server's data
 * first to check trip sorting, the sharing cut-off and a device that has gone.
 */
package com.fentedex.android;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.android.managers.DevicesManager;
import com.fentedex.android.model.StaticDevice;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 8: a device's trips: drawn one at a time, stepped through, listed, lines on and off. */
public class RouteDirectionTest extends AppTest {

    /**
     * Set by trips or by a test itself. map, list and text all read it, so it must be built before
     * any of them is called.
     */
    private RouteDirectionActivity route;

    @Test
    public void drawsTheNewestTripAndStepsToTheOlderOne() {
        logInAsAlice();
        trips(101);
        // Three markers and two lines are what the newest trip of the stub data draws; it comes
        // first as PARCOURS : 1.
        assertEquals(3, map().getMarkers().size());
        assertEquals(2, map().getPolylines().size());
        assertEquals("PARCOURS : 1", text(R.id.title_route));
        // "Le 02/03/2026" is 13 characters, so substring(0, 13) keeps the date and drops whatever
        // follows.
        assertEquals("Le 02/03/2026", text(R.id.start_at_route).substring(0, 13));
        assertEquals("Le 02/03/2026", text(R.id.end_at_route).substring(0, 13));
        // The left button steps to an older trip and is hidden (GONE) on the oldest one. The right
        // button steps back to the newer trip.
        route.findViewById(R.id.button_left_route).performClick();
        assertEquals("PARCOURS : 2", text(R.id.title_route));
        assertEquals("Le 01/03/2026", text(R.id.start_at_route).substring(0, 13));
        assertEquals(View.GONE, route.findViewById(R.id.button_left_route).getVisibility());
        route.findViewById(R.id.button_right_route).performClick();
        assertEquals("PARCOURS : 1", text(R.id.title_route));
    }

    @Test
    public void listPicksATripAndLinesGoOffAndOn() {
        logInAsAlice();
        trips(101);
        ListView rows = list();
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(null, 1, 1);
        assertEquals("PARCOURS : 2", text(R.id.title_route));
        // onDeleteClick toggles the lines. The first call removes both lines and leaves the three
        // markers; the second call draws the two lines again.
        route.onDeleteClick(null);
        assertEquals(0, map().getPolylines().size());
        assertEquals(3, map().getMarkers().size());
        route.onDeleteClick(null);
        assertEquals(2, map().getPolylines().size());
    }

    @Test
    public void sharedDeviceKeepsOnlyTripsStartedAfterTheSharing() {
        // Bob's sharing time is moved forward, so only trips that started at or after it are kept
        // for him. The older trip drops out, leaving a single trip with no left button.
        StubServer.data().getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonArray("shared_with")
                .get(0).getAsJsonObject().addProperty("shared_time", "2026-03-02T00:00:00.000Z");
        waitForStarted(logIn("bob@example.com", "bob-pass"), MainActivity.class);
        trips(101);
        assertFalse(StaticDevice.device.own_device);
        assertEquals("Le 02/03/2026", text(R.id.start_at_route).substring(0, 13));
        assertEquals(View.GONE, route.findViewById(R.id.button_left_route).getVisibility());
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void tripsAreSortedNewestFirstAndTheirPointsOldestFirst() {
        // The first trip is moved to the end, and the first position of the trip now at index 1 is
        // moved to its end. The camera must still land on the same coordinates, so the app sorts
        // trips and points itself rather than trusting the server's order.
        JsonArray trips = StubServer.data().getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonArray("trips");
        trips.add(trips.remove(0));
        JsonArray points = trips.get(1).getAsJsonObject().getAsJsonArray("positions");
        points.add(points.remove(0));
        logInAsAlice();
        trips(101);
        assertEquals(48.8532, map().getCameraPosition().target.latitude, 1e-9);
        assertEquals(2.3692, map().getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void linesToggledBeforeTheMapIsReadyApplyOnceItIs() {
        logInAsAlice();
        StaticDevice.device = loadedDevice(101);
        // create() alone stops before start and resume, so the onDeleteClick toggle runs before
        // the map is ready. Once a trip is drawn, its markers show but the lines stay off.
        route = Robolectric.buildActivity(RouteDirectionActivity.class).create().get();
        route.onDeleteClick(null);
        waitFor("a trip drawn", () -> text(R.id.title_route).length() > 0);
        assertEquals(3, map().getMarkers().size());
        assertEquals(0, map().getPolylines().size());
    }

    @Test
    public void withoutTheDeviceAnUpdateShowsNoTrips() {
        logInAsAlice();
        loadedDevice(101);
        // A new process: the device manager reads the list again, the shared device is gone.
        DevicesManager.getInstance(null).removeDeviceManager();
        // No StaticDevice is set for this screen; it gets only position 0. After loadedDevice runs
        // again, it must show the no_zen_list_map toast and draw no markers.
        route = Robolectric.buildActivity(RouteDirectionActivity.class, new Intent().putExtra("DEVICE_DETAIL_POSITION", 0)).setup().get();
        loadedDevice(101);
        assertEquals(route.getString(R.string.no_zen_list_map), ShadowToast.getTextOfLatestToast());
        assertEquals(0, map().getMarkers().size());
    }

    /**
     * The title text becoming non-empty is taken as the sign that a trip has been drawn.
     */
    private void trips(int id) {
        StaticDevice.device = loadedDevice(id);
        route = Robolectric.buildActivity(RouteDirectionActivity.class).setup().get();
        waitFor("a trip drawn", () -> text(R.id.title_route).length() > 0);
    }

    private ListView list() {
        // onClickList opens an AlertDialog listing the trips. Its ListView is returned for
        // counting and tapping rows.
        route.onClickList(null);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private GoogleMap map() {
        return ((SupportMapFragment) route.getSupportFragmentManager().findFragmentById(R.id.map_route)).getMap();
    }

    private String text(int id) {
        return ((TextView) route.findViewById(id)).getText().toString();
    }
}

/*
 * Opens ZenMapActivity once Alice's devices are loaded and checks the markers on the stub map.
 * Each device with trips gets one marker at its newest position; a device with no trips or an
 * empty trip list gets none. A tap on a marker opens BeepingZENActivity for that device.
 * logInAndLoadDevices waits on DevicesManager and returns the device list, which a test may edit
 * before the map reads it. markers waits for the expected marker count.
 */
package com.fentedex.android;

import com.fentedex.android.fragments.BeepingZENActivity;
import com.fentedex.android.managers.DevicesManager;
import com.fentedex.android.model.Device;
import com.fentedex.android.model.StaticDevice;
import com.fentedex.android.model.TripPath;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the devices on the map, a tap opens one. */
public class ZenMapTest extends AppTest {

    @Test
    public void mapShowsEachDeviceAtItsNewestPositionAndOpensTheTappedOne() {
        logInAndLoadDevices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(MainActivity.MENU_MAP);
        ZenMapActivity zen = Robolectric.buildActivity(ZenMapActivity.class, waitForStarted(main, ZenMapActivity.class)).setup().get();
        GoogleMap map = markers(zen, 2);
        // Marker order is not fixed, so the Vélo marker is picked by its title.
        Marker velo = map.getMarkers().get(map.getMarkers().get(0).getTitle().equals("Vélo") ? 0 : 1);
        assertEquals(48.8532, velo.getPosition().latitude, 1e-9);
        assertEquals(2.3692, velo.getPosition().longitude, 1e-9);
        // Its picture is fetched by id: nothing of it is stored on the phone yet.
        assertNotNull(velo.getIcon().getBitmap());
        // The camera must end on the first marker's position.
        assertEquals(map.getMarkers().get(0).getPosition(), map.getCameraPosition().target);
        map.clickMarker(velo);
        waitForStarted(zen, BeepingZENActivity.class);
        // The tapped marker must set StaticDevice.device, here to the device with id 101.
        assertEquals(101, StaticDevice.device.getId());
    }

    @Test
    public void deviceWithoutTripsHasNoMarker() {
        StubServer.data().getAsJsonArray("devices").get(1).getAsJsonObject().remove("trips");
        logInAndLoadDevices();
        GoogleMap map = markers(Robolectric.buildActivity(ZenMapActivity.class).setup().get(), 1);
        assertEquals("Vélo", map.getMarkers().get(0).getTitle());
    }

    @Test
    public void deviceWithAnEmptyTripListLeavesTheNextOnTheMap() {
        List<Device> devices = logInAndLoadDevices();
        // The test relies on this list being the one the map later reads. Emptying the first
        // device's trips then leaves only the second device's marker.
        devices.get(0).setTrips(new ArrayList<TripPath>());
        GoogleMap map = markers(Robolectric.buildActivity(ZenMapActivity.class).setup().get(), 1);
        assertEquals(devices.get(1).getName(), map.getMarkers().get(0).getTitle());
    }

    /** Answers the device manager's list once it holds both of Alice's devices. */
    private static List<Device> logInAndLoadDevices() {
        logInAsAlice();
        // Each check clears live and asks the manager again. The list handed to the callback is
        // read at index 0 and must hold both devices.
        List<List<Device>> live = new ArrayList<>();
        waitFor("devices", () -> {
            live.clear();
            DevicesManager.getInstance(null).getDevices(live::add);
            return live.get(0).size() == 2;
        });
        return live.get(0);
    }

    private static GoogleMap markers(ZenMapActivity zen, int count) {
        GoogleMap map = ((SupportMapFragment) zen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        waitFor(count + " markers", () -> map.getMarkers().size() == count);
        return map;
    }
}

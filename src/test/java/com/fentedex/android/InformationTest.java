/*
 * Builds the device-information screen from the first device in the stub server's data, passed as
 * the DEVICE_KEY extra. It checks the name, reference and activation-date texts, then taps close
 * and expects the activity to finish.
 */
package com.fentedex.android;

import android.content.Intent;
import android.widget.TextView;

import com.fentedex.android.fragments.InformationActivity;
import com.fentedex.android.model.Device;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

/** Job 9: device information. */
public class InformationTest extends AppTest {

    @Test
    public void showsTheDeviceAndCloses() {
        Device device = new Gson().fromJson(StubServer.data().getAsJsonArray("devices").get(0), Device.class);
        Intent intent = new Intent(getApplication(), InformationActivity.class).putExtra("DEVICE_KEY", device);
        InformationActivity screen = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        assertEquals("Vélo", text(screen, R.id.main_txt_info));
        assertEquals("Ref. n° BZ-0101", text(screen, R.id.referene_txt));
        assertEquals("Activé le 10/01/2026", text(screen, R.id.activeDate_txt));
        screen.findViewById(R.id.close_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Reads a view's current text as a String. The cast throws ClassCastException if the id names
     * a view that is not a TextView.
     */
    private static String text(InformationActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
